// Stand-in for the protection-key runtime API (class Hasp); not the vendor's code.
package Aladdin;

import stub.hasp.HaspError;
import stub.hasp.KeyStore;

/**
 * A handle on the keys attached to this machine, for one feature (0: the key itself). Every call
 * sets the status getLastError() returns: 0, or the HaspError code of the failure. The keys and
 * their state come from {@link KeyStore}.
 */
public class Hasp {

    public static final long HASP_DEFAULT_FID = 0;
    public static final int HASP_STATUS_OK = HaspStatus.HASP_STATUS_OK;

    private final long feature;
    private int status = HASP_STATUS_OK;
    /** Id of the key this handle is logged into, or null. */
    private String loggedIn;

    public Hasp(long feature) {
        this.feature = feature;
    }

    public int getLastError() {
        return status;
    }

    /** Answers a scope and a format (XML) for a vendor code; null when the status is not 0. */
    public String getInfo(String scope, String format, String vendorCode) {
        try {
            String reply = KeyStore.get().getInfo(scope, format, vendorCode);
            status = HASP_STATUS_OK;
            return reply;
        } catch (HaspError e) {
            status = e.status;
            return null;
        }
    }

    /** Applies a V2C to the key it names. */
    public void update(String v2c) {
        try {
            KeyStore.get().update(v2c);
            status = HASP_STATUS_OK;
        } catch (HaspError e) {
            status = e.status;
        }
    }

    /** Logs into this handle's feature on the first key in scope that has it. */
    public boolean loginScope(String scope, String vendorCode) {
        try {
            loggedIn = KeyStore.get().login(scope, vendorCode, feature);
            status = HASP_STATUS_OK;
            return true;
        } catch (HaspError e) {
            loggedIn = null;
            status = e.status;
            return false;
        }
    }

    public void logout() {
        status = loggedIn == null ? HaspError.NOT_LOGGED_IN : HASP_STATUS_OK;
        loggedIn = null;
    }

    /** Size in bytes of a memory file of the logged-in key (65524 read-write, 65525 read-only). */
    public int getSize(long fileId) {
        try {
            int size = KeyStore.get().size(loggedIn, fileId);
            status = HASP_STATUS_OK;
            return size;
        } catch (HaspError e) {
            status = e.status;
            return 0;
        }
    }

    /** Fills buffer from a memory file of the logged-in key, starting at offset. */
    public boolean read(long fileId, int offset, byte[] buffer) {
        try {
            KeyStore.get().read(loggedIn, fileId, offset, buffer);
            status = HASP_STATUS_OK;
            return true;
        } catch (HaspError e) {
            status = e.status;
            return false;
        }
    }

    /** The runtime's API version (all 0 when the status is not 0). */
    public HaspApiVersion getVersion(String vendorCode) {
        try {
            int[] v = KeyStore.get().apiVersion(vendorCode);
            status = HASP_STATUS_OK;
            return new HaspApiVersion(v[0], v[1], v[2]);
        } catch (HaspError e) {
            status = e.status;
            return new HaspApiVersion(0, 0, 0);
        }
    }
}
