// Stand-in for the protection-key runtime (its failure statuses); not the vendor's code.
package stub.hasp;

/**
 * A failed runtime call and the status getLastError() then reports. The codes the callers test
 * are 15, 22, 36, 41 and 50; the others are this stand-in's own choice.
 */
public final class HaspError extends Exception {

    private static final long serialVersionUID = 1L;

    /** Offset and length reach past the end of the memory file (stand-in's choice). */
    public static final int MEMORY_RANGE = 8;
    /** Memory access or logout without a login (stand-in's choice). */
    public static final int NOT_LOGGED_IN = 9;
    /** A memory file id other than 65524 (read-write) and 65525 (read-only) (stand-in's choice). */
    public static final int INVALID_FILE = 10;
    /** The format is not XML or asks for something unknown; also a V2C that does not parse. */
    public static final int INVALID_FORMAT = 15;
    /** The vendor code is unknown, or a V2C is for another vendor than its key's. */
    public static final int INVALID_VENDOR_CODE = 22;
    /** The login feature is on none of the keys in scope (stand-in's choice). */
    public static final int FEATURE_NOT_FOUND = 31;
    /** The scope is not XML or names something unknown. */
    public static final int INVALID_SCOPE = 36;
    /** The login feature's license has run out. */
    public static final int FEATURE_EXPIRED = 41;
    /** No attached key matches (also: no key data at all, or a V2C for a key not attached). */
    public static final int KEY_NOT_FOUND = 50;

    public final int status;

    public HaspError(int status, String message) {
        super(message);
        this.status = status;
    }
}
