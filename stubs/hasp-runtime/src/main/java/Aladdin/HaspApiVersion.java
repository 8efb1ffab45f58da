// Stand-in for the protection-key runtime API (class HaspApiVersion); not the vendor's code.
package Aladdin;

/** Version of the runtime API, as getVersion reports it. */
public record HaspApiVersion(int majorVersion, int minorVersion, int buildNumber) {
}
