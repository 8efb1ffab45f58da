// Stand-in for the protection-key runtime API (class HaspStatus); not the vendor's code.
package Aladdin;

/** Status codes of the runtime API; the failure codes are listed in stub.hasp.HaspError. */
public final class HaspStatus {

    public static final int HASP_STATUS_OK = 0;

    private HaspStatus() {
    }
}
