// Stand-in for the device camera used for QR code scanning: what is "in front of the camera" is
// set by setNextScan, and one scan reads and clears it.
package camera;

public final class CameraStandIn {

    private static String nextScan;

    private CameraStandIn() {
    }

    /** Puts a QR code with this text in front of the camera. */
    public static synchronized void setNextScan(String text) {
        nextScan = text;
    }

    /** The text of the QR code in front of the camera, or null when there is none. */
    public static synchronized String scan() {
        String text = nextScan;
        nextScan = null;
        return text;
    }
}
