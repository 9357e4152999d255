// Stand-in for the card billing service behind activities.StripePayment (Stripe). A charge is
// unpaid (null) unless a test's own call to approveNextChargeForTest set up an approval, which the
// next charge consumes and answers with that charge id.
package billing;

public final class BillingStandIn {

    private static String approvedChargeId;

    private BillingStandIn() {
    }

    /** Makes the next charge succeed with this charge id (tests only). */
    public static synchronized void approveNextChargeForTest(String chargeId) {
        approvedChargeId = chargeId;
    }

    /** Charges the amount to the payer; returns the charge id, or null when not paid. */
    public static synchronized String charge(String amount, String email) {
        String id = approvedChargeId;
        approvedChargeId = null;
        return id;
    }
}
