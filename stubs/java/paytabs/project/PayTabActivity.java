// Stand-in for paytabs.project.PayTabActivity (PayTabs payment SDK). Like the SDK it answers in
// the SharedPreferences file named by the "pt_shared_prefs_name" extra (pt_response_code,
// pt_transaction_id) and finishes. It answers unpaid (a code other than "100") unless a test's own
// call to approveNextPaymentForTest set up an approval, which the next payment consumes.
package paytabs.project;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class PayTabActivity extends Activity {

    private static final String PAID = "100";
    private static final String NOT_PAID = "0";

    private static String approvedTransactionId;

    /** Makes the next payment succeed with this transaction id (tests only). */
    public static synchronized void approveNextPaymentForTest(String transactionId) {
        approvedTransactionId = transactionId;
    }

    private static synchronized String takeApproval() {
        String id = approvedTransactionId;
        approvedTransactionId = null;
        return id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String transactionId = takeApproval();
        getSharedPreferences(getIntent().getStringExtra("pt_shared_prefs_name"), Context.MODE_PRIVATE).edit()
                .putString("pt_response_code", transactionId != null ? PAID : NOT_PAID)
                .putString("pt_transaction_id", transactionId != null ? transactionId : "")
                .commit();
        setResult(transactionId != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
