// Stand-in for the protection keys attached to this machine and the runtime serving them; not the vendor's code.
package stub.hasp;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The attached keys, read once from the key data file named by the system property
 * {@value #KEYS_PROPERTY} (read again only when the property changes) and kept in memory, so an
 * update shows in every later call of this JVM. No property or no file: no key is attached.
 * <p>
 * Vendor codes are compared without whitespace against the file's vendor list and the keys' own
 * codes; a call with any other vendor code fails with status 22. Only without any key data can a
 * vendor code not be checked: such calls find no key (50).
 */
public final class KeyStore {

    public static final String KEYS_PROPERTY = "hasp.keys";
    public static final String FINGERPRINT_PROPERTY = "hasp.host.fingerprint";

    private static KeyStore current;

    private final String path;
    private final Document doc;
    /** vendor id to vendor code (whitespace removed). */
    private final Map<String, String> vendorCodes = new LinkedHashMap<>();
    private final List<Key> keys = new ArrayList<>();
    final String lmsVersion;
    private final int[] apiVersion = new int[3];

    /** The keys attached now: those of the file {@value #KEYS_PROPERTY} names. */
    public static synchronized KeyStore get() {
        String path = System.getProperty(KEYS_PROPERTY);
        if (current == null || !Objects.equals(current.path, path)) {
            current = new KeyStore(path);
        }
        return current;
    }

    private KeyStore(String path) {
        this.path = path;
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            doc = Xml.newDocument();
            lmsVersion = "8.0";
            parseVersion("8.0.0");
            return;
        }
        try {
            doc = Xml.parse(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            Element root = doc.getDocumentElement();
            lmsVersion = Xml.attr(root, "lms_version") == null ? "8.0" : Xml.attr(root, "lms_version");
            parseVersion(Xml.attr(root, "api_version") == null ? "8.0.0" : Xml.attr(root, "api_version"));
            for (Element v : Xml.children(root, "vendor")) {
                vendorCodes.put(Xml.attr(v, "id"), strip(v.getAttribute("code")));
            }
            for (Element k : Xml.children(root, "key")) {
                keys.add(Key.fromXml(k));
            }
        } catch (Exception e) {
            throw new IllegalStateException(KEYS_PROPERTY + "=" + path + ": bad key data file: " + e.getMessage(), e);
        }
    }

    private void parseVersion(String text) {
        String[] parts = text.split("\\.");
        for (int i = 0; i < apiVersion.length && i < parts.length; i++) {
            apiVersion[i] = Integer.parseInt(parts[i].trim());
        }
    }

    private static String strip(String vendorCode) {
        return vendorCode == null ? "" : vendorCode.replaceAll("\\s", "");
    }

    private String codeOf(Key k) {
        return k.vendorCode != null ? strip(k.vendorCode) : vendorCodes.get(k.vendor);
    }

    /**
     * The vendor id of a vendor code; null only when there is no key data to check it against.
     * An unknown code fails with 22.
     */
    private String vendorOf(String vendorCode) throws HaspError {
        String code = strip(vendorCode);
        if (!code.isEmpty()) {
            for (Map.Entry<String, String> v : vendorCodes.entrySet()) {
                if (code.equals(v.getValue())) {
                    return v.getKey();
                }
            }
            for (Key k : keys) {
                if (code.equals(codeOf(k))) {
                    return k.vendor;
                }
            }
        }
        if (vendorCodes.isEmpty() && keys.isEmpty()) {
            return null;
        }
        throw new HaspError(HaspError.INVALID_VENDOR_CODE, "unknown vendor code");
    }

    private InfoQuery query(String vendorCode) throws HaspError {
        String vendor = vendorOf(vendorCode);
        List<Key> visible = new ArrayList<>();
        for (Key k : keys) {
            if (vendor != null && strip(vendorCode).equals(codeOf(k))) {
                visible.add(k);
            }
        }
        return new InfoQuery(this, visible, vendor);
    }

    private Key key(String id) {
        for (Key k : keys) {
            if (k.id.equals(id == null ? null : id.trim())) {
                return k;
            }
        }
        return null;
    }

    /** True when a key with this id is attached, whatever its vendor. */
    public synchronized boolean attached(String id) {
        return key(id) != null;
    }

    public synchronized String getInfo(String scope, String format, String vendorCode) throws HaspError {
        return query(vendorCode).answer(scope, format);
    }

    /**
     * Logs into a feature (0: the key itself) of the first key in scope that has it unexpired.
     *
     * @return the id of the key logged into
     */
    public synchronized String login(String scope, String vendorCode, long feature) throws HaspError {
        List<InfoQuery.Pick> picks = query(vendorCode).picks(scope);
        if (picks.isEmpty()) {
            throw new HaspError(HaspError.KEY_NOT_FOUND, "no key in scope");
        }
        if (feature == 0) {
            return picks.get(0).key.id;
        }
        boolean expired = false;
        for (InfoQuery.Pick p : picks) {
            for (Element[] pf : InfoQuery.features(p)) {
                if (Key.id(pf[1]).equals(String.valueOf(feature))) {
                    if (!Key.expired(pf[1])) {
                        return p.key.id;
                    }
                    expired = true;
                }
            }
        }
        throw new HaspError(expired ? HaspError.FEATURE_EXPIRED : HaspError.FEATURE_NOT_FOUND, "feature " + feature);
    }

    public synchronized int size(String keyId, long fileId) throws HaspError {
        return loggedIn(keyId).memory(fileId).length;
    }

    public synchronized void read(String keyId, long fileId, int offset, byte[] buffer) throws HaspError {
        byte[] memory = loggedIn(keyId).memory(fileId);
        if (buffer == null || offset < 0 || offset + buffer.length > memory.length) {
            throw new HaspError(HaspError.MEMORY_RANGE, "read past the end of file " + fileId);
        }
        System.arraycopy(memory, offset, buffer, 0, buffer.length);
    }

    private Key loggedIn(String keyId) throws HaspError {
        Key k = keyId == null ? null : key(keyId);
        if (k == null) {
            throw new HaspError(HaspError.NOT_LOGGED_IN, "not logged in");
        }
        return k;
    }

    /** Major, minor and build number of the runtime API (from the key data file's api_version). */
    public synchronized int[] apiVersion(String vendorCode) throws HaspError {
        vendorOf(vendorCode);
        return apiVersion.clone();
    }

    /** This machine's fingerprint: 16 hex digits of SHA-256 of {@value #FINGERPRINT_PROPERTY}, else of the host name. */
    public static String hostFingerprint() {
        String source = System.getProperty(FINGERPRINT_PROPERTY);
        try {
            if (source == null) {
                source = InetAddress.getLocalHost().getHostName();
            }
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash, 0, 8);
        } catch (Exception e) {
            throw new IllegalStateException("no host fingerprint: " + e.getMessage(), e);
        }
    }

    // ---- update (V2C) ----

    /**
     * Applies a V2C, all or nothing: {@code <hasp id/>} names the key and {@code <v2c>} carries
     * {@code <update license_type vendor_id [host_fingerprint]>definition</update>} in base64.
     */
    public synchronized void update(String v2c) throws HaspError {
        String keyId;
        Element update;
        try {
            Element root = Xml.parse(v2c).getDocumentElement();
            Element hasp = (Element) root.getElementsByTagName("hasp").item(0);
            Element body = (Element) root.getElementsByTagName("v2c").item(0);
            keyId = hasp.getAttribute("id").trim();
            byte[] text = Base64.getMimeDecoder().decode(body.getTextContent().trim());
            update = Xml.parse(new String(text, StandardCharsets.UTF_8)).getDocumentElement();
            if (keyId.isEmpty() || !update.getTagName().equals("update")) {
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            throw new HaspError(HaspError.INVALID_FORMAT, "the V2C does not parse");
        }
        String type = update.getAttribute("license_type").trim();
        String vendor = Xml.attr(update, "vendor_id");
        String fingerprint = Xml.attr(update, "host_fingerprint");
        Key old = key(keyId);
        Key next;
        if (old != null) {
            next = old.copy();
        } else if (fingerprint != null && vendor != null && fingerprint.equalsIgnoreCase(hostFingerprint())) {
            next = new Key();
            next.id = keyId;
            next.vendor = vendor;
            next.type = "SL-AdminMode";
            next.configuration = "sl-adminmode";
        } else {
            throw new HaspError(HaspError.KEY_NOT_FOUND, "key " + keyId + " is not attached");
        }
        if (vendor != null && !vendor.equals(next.vendor)) {
            throw new HaspError(HaspError.INVALID_VENDOR_CODE, "the V2C is for vendor " + vendor);
        }
        try {
            apply(next, type, Xml.children(update, null).stream().findFirst().orElse(null));
        } catch (HaspError e) {
            throw e;
        } catch (RuntimeException e) {
            throw new HaspError(HaspError.INVALID_FORMAT, "the V2C does not parse: " + e);
        }
        if (old != null) {
            keys.set(keys.indexOf(old), next);
        } else {
            keys.add(next);
        }
    }

    /** Counter + 1; type 3 formats first, type 6 clears the clone flag; then the definition. */
    private void apply(Key k, String licenseType, Element definition) throws HaspError {
        k.updateCounter++;
        if (licenseType.equals("3")) {
            k.products.clear();
            Arrays.fill(k.rw, (byte) 0);
            Arrays.fill(k.ro, (byte) 0);
        }
        if (licenseType.equals("6")) {
            k.cloneDetected = false;
        }
        if (definition == null) {
            return;
        }
        if (definition.getElementsByTagName("vclock_time").getLength() > 0) {
            k.vclockTime = definition.getElementsByTagName("vclock_time").item(0).getTextContent().trim();
        }
        if (Xml.text(Xml.child(definition, "rehost"), "type") != null) {
            k.rehost = Xml.text(Xml.child(definition, "rehost"), "type");
        }
        for (Element p : Xml.children(definition, "product")) {
            applyProduct(k, p);
        }
        Element memory = Xml.child(definition, "memory");
        if (memory != null) {
            for (Element s : Xml.children(memory, "ro_memory_segment")) {
                write(k.ro, s);
            }
            for (Element s : Xml.children(memory, "rw_memory_segment")) {
                write(k.rw, s);
            }
        }
        Element dynamic = Xml.child(definition, "dynamic_resource");
        for (Element isv : dynamic == null ? List.<Element>of() : Xml.children(dynamic, "isv_memory")) {
            long fileId = Long.parseLong(Xml.text(isv, "file_id"));
            // Only the two fixed memory files are simulated; segments for other files are dropped.
            if (fileId == Key.RW_FILE || fileId == Key.RO_FILE) {
                for (Element s : Xml.children(isv, "segment")) {
                    write(k.memory(fileId), s);
                }
            }
        }
    }

    /** Adds or replaces a product's parts and features; action "cancel" removes. */
    private void applyProduct(Key k, Element product) {
        Element stored = k.product(Key.id(product));
        if ("cancel".equalsIgnoreCase(product.getAttribute("action"))) {
            k.products.remove(stored);
            return;
        }
        if (stored == null) {
            stored = doc.createElement("product");
            k.products.add(stored);
        }
        for (Element part : Xml.children(product, null)) {
            Element old = null;
            for (Element e : Xml.children(stored, part.getTagName())) {
                if (!part.getTagName().equals("feature") || Key.id(e).equals(Key.id(part))) {
                    old = e;
                }
            }
            if (part.getTagName().equals("feature") && "cancel".equalsIgnoreCase(part.getAttribute("action"))) {
                if (old != null) {
                    stored.removeChild(old);
                }
                continue;
            }
            Element copy = (Element) doc.importNode(part, true);
            Xml.dropActions(copy);
            Element lp = Xml.child(copy, "license_properties");
            Element date = lp == null ? null : Xml.child(lp, "expiration_date");
            if (date != null && date.getTextContent().trim().matches("\\d+")) {
                date.setTextContent(LocalDate.ofEpochDay(Key.epochSeconds(date.getTextContent().trim()) / 86400).toString());
            }
            if (old != null) {
                stored.replaceChild(copy, old);
            } else {
                stored.insertBefore(copy, part.getTagName().equals("feature") ? null : Xml.child(stored, "feature"));
            }
        }
    }

    /** Writes one {@code <segment>} (offset, base64 content) into memory. */
    private static void write(byte[] memory, Element segment) throws HaspError {
        int offset = Integer.decode(Xml.text(segment, "offset"));
        byte[] data = Base64.getMimeDecoder().decode(Xml.text(segment, "content"));
        if (offset < 0 || offset + data.length > memory.length) {
            throw new HaspError(HaspError.INVALID_FORMAT, "memory segment past the end");
        }
        System.arraycopy(data, 0, memory, offset, data.length);
    }
}
