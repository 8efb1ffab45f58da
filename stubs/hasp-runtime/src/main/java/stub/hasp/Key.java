// Stand-in for a protection key attached to this machine (its state); not the vendor's code.
package stub.hasp;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One attached key: identity, counters, products with their features and license terms (kept as
 * the readable-state elements {@code <product><id/><name/><feature>…</feature></product>}), and its
 * read-write (file 65524) and read-only (file 65525) memory.
 */
final class Key {

    static final long RW_FILE = 65524;
    static final long RO_FILE = 65525;

    String id;
    String vendor;
    /** The key's own vendor code, or null to use the vendor list's. */
    String vendorCode;
    /** "HL", "SL-AdminMode", "SL-UserMode" or "SL-Legacy". */
    String type;
    /** Hardware model ("Pro", "Max", …); null for SL keys. */
    String model;
    String configuration;
    String formFactor;
    String rehost;
    String vclockTime;
    int updateCounter;
    boolean cloneDetected;
    final List<Element> products = new ArrayList<>();
    byte[] rw = new byte[4032];
    byte[] ro = new byte[2048];

    /** Reads a {@code <key>} element of the key data file; products stay in its document. */
    static Key fromXml(Element e) {
        Key k = new Key();
        k.id = Xml.attr(e, "id");
        k.vendor = Xml.attr(e, "vendor");
        if (k.id == null || k.vendor == null) {
            throw new IllegalArgumentException("a <key> needs id and vendor");
        }
        k.vendorCode = Xml.attr(e, "vendor_code");
        k.type = Xml.attr(e, "type") == null ? "HL" : Xml.attr(e, "type");
        k.model = Xml.attr(e, "model");
        k.configuration = Xml.attr(e, "configuration");
        k.formFactor = Xml.attr(e, "form_factor");
        k.rehost = Xml.attr(e, "rehost");
        k.vclockTime = Xml.attr(e, "vclock_time");
        String counter = Xml.attr(e, "update_counter");
        k.updateCounter = counter == null ? 0 : Integer.parseInt(counter);
        k.cloneDetected = "yes".equalsIgnoreCase(Xml.attr(e, "clone_detected"));
        k.products.addAll(Xml.children(e, "product"));
        k.rw = memory(Xml.child(e, "rw_memory"), 4032);
        k.ro = memory(Xml.child(e, "ro_memory"), 2048);
        return k;
    }

    /** Memory of the given size (attribute size, else the default), filled from hex digits. */
    private static byte[] memory(Element e, int defaultSize) {
        if (e == null) {
            return new byte[defaultSize];
        }
        int size = e.hasAttribute("size") ? Integer.parseInt(e.getAttribute("size").trim()) : defaultSize;
        String hex = e.getTextContent().replaceAll("\\s", "");
        if (hex.length() % 2 != 0 || hex.length() / 2 > size) {
            throw new IllegalArgumentException("memory hex of " + e.getTagName() + " is odd or longer than " + size + " bytes");
        }
        byte[] bytes = new byte[size];
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return bytes;
    }

    Key copy() {
        Key k = new Key();
        k.id = id;
        k.vendor = vendor;
        k.vendorCode = vendorCode;
        k.type = type;
        k.model = model;
        k.configuration = configuration;
        k.formFactor = formFactor;
        k.rehost = rehost;
        k.vclockTime = vclockTime;
        k.updateCounter = updateCounter;
        k.cloneDetected = cloneDetected;
        for (Element p : products) {
            k.products.add((Element) p.cloneNode(true));
        }
        k.rw = rw.clone();
        k.ro = ro.clone();
        return k;
    }

    boolean hardware() {
        return type.toUpperCase().startsWith("HL");
    }

    /** The key's type attribute in getInfo replies and scopes. */
    String runtimeType() {
        return hardware() ? "HASP-HL" : "HASP-SL";
    }

    /** The key's type in its readable state, e.g. "HL-Max" or "SL-AdminMode". */
    String readableType() {
        return hardware() ? "HL-" + (model == null ? "" : model) : type;
    }

    byte[] memory(long fileId) throws HaspError {
        if (fileId == RW_FILE) {
            return rw;
        }
        if (fileId == RO_FILE) {
            return ro;
        }
        throw new HaspError(HaspError.INVALID_FILE, "no memory file " + fileId);
    }

    static String id(Element productOrFeature) {
        String id = Xml.text(productOrFeature, "id");
        return id == null ? "" : id;
    }

    Element product(String productId) {
        for (Element p : products) {
            if (id(p).equals(productId)) {
                return p;
            }
        }
        return null;
    }

    /** The readable key state: what a C2V carries, base64-encoded. */
    String readableState() {
        Document doc = Xml.newDocument();
        Element root = doc.createElement("hasp_info");
        doc.appendChild(root);
        Element key = Xml.add(root, "key");
        Xml.add(key, "id", id);
        Xml.add(key, "type", readableType());
        Element config = Xml.add(key, "configuration_info");
        if (configuration != null) {
            for (String token : configuration.split(",")) {
                if (!token.isBlank()) {
                    Xml.add(config, token.trim());
                }
            }
        }
        Xml.add(Xml.add(key, "vendor"), "id", vendor);
        Xml.add(key, "update_counter", String.valueOf(updateCounter));
        Xml.add(key, "clone_detected", cloneDetected ? "Yes" : "No");
        if (rehost != null) {
            Xml.add(Xml.add(root, "rehost"), "type", rehost);
        }
        for (Element p : products) {
            Element copy = (Element) doc.importNode(p, true);
            root.appendChild(copy);
            for (Element f : Xml.children(copy, "feature")) {
                if (Xml.child(f, "locked") == null) {
                    Element locked = doc.createElement("locked");
                    locked.setTextContent("Yes");
                    f.insertBefore(locked, Xml.child(f, "license_properties"));
                }
            }
        }
        Xml.add(root, "rw_memory", Base64.getEncoder().encodeToString(rw));
        Xml.add(root, "ro_memory", Base64.getEncoder().encodeToString(ro));
        if (vclockTime != null) {
            Xml.add(root, "vclock_time", vclockTime);
        }
        return Xml.write(root);
    }

    /** A C2V: the key's id and vendor, and its readable state in base64. */
    static String c2v(String keyId, String vendorId, String readableState) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hasp_info>\n  <hasp id=\"" + Xml.escape(keyId)
                + "\"><vendor id=\"" + Xml.escape(vendorId) + "\"/></hasp>\n  <c2v>"
                + Base64.getEncoder().encodeToString(readableState.getBytes(StandardCharsets.UTF_8))
                + "</c2v>\n</hasp_info>\n";
    }

    // ---- license terms of a feature, as the runtime reports them ----

    /**
     * The feature's license as runtime fields: license_type perpetual, executions (counter_fix,
     * counter_var = executions used), trial (time_start, total_time in seconds) or expiration
     * (exp_date in epoch seconds).
     */
    static Map<String, String> license(Element feature) {
        Map<String, String> m = new LinkedHashMap<>();
        Element lp = Xml.child(feature, "license_properties");
        String expiration = Xml.text(lp, "expiration_date");
        String executions = Xml.text(lp, "execution_count");
        String days = Xml.text(lp, "days_to_expiration");
        if (expiration != null) {
            m.put("license_type", "expiration");
            m.put("exp_date", String.valueOf(epochSeconds(expiration)));
        } else if (executions != null) {
            String used = Xml.text(lp, "used_execution_count");
            m.put("license_type", "executions");
            m.put("counter_fix", executions);
            m.put("counter_var", used == null ? "0" : used);
        } else if (days != null) {
            long total = Long.parseLong(days) * 86400L;
            String end = Xml.text(lp, "usage_end_date");
            boolean started = end != null && !end.isEmpty() && !end.equalsIgnoreCase("uninitialized");
            m.put("license_type", "trial");
            m.put("time_start", started ? String.valueOf(epochSeconds(end) - total) : "uninitialized");
            m.put("total_time", String.valueOf(total));
        } else {
            m.put("license_type", "perpetual");
        }
        return m;
    }

    static boolean expired(Element feature) {
        Map<String, String> l = license(feature);
        long now = System.currentTimeMillis() / 1000L;
        switch (l.get("license_type")) {
            case "expiration":
                return now >= Long.parseLong(l.get("exp_date"));
            case "executions":
                return Long.parseLong(l.get("counter_var")) >= Long.parseLong(l.get("counter_fix"));
            case "trial":
                return !l.get("time_start").equals("uninitialized")
                        && now >= Long.parseLong(l.get("time_start")) + Long.parseLong(l.get("total_time"));
            default:
                return false;
        }
    }

    /** export (local, network, display), and with concurrency count (criterion) and seats. */
    static Map<String, String> concurrency(Element feature) {
        Map<String, String> m = new LinkedHashMap<>();
        Element lp = Xml.child(feature, "license_properties");
        Element conc = lp == null ? null : Xml.child(lp, "concurrency");
        String export = "local";
        if (conc != null && yes(Xml.text(conc, "network_access"))) {
            export += ",network";
        }
        if (yes(Xml.text(lp, "remote_desktop_access"))) {
            export += ",display";
        }
        m.put("export", export);
        if (conc != null) {
            String criterion = Xml.text(conc, "count_criteria");
            String count = Xml.text(conc, "count");
            m.put("count", criterion == null ? "station" : criterion.toLowerCase().replace("per", "").trim());
            m.put("seats", count == null || count.equalsIgnoreCase("unlimited") ? "unlimited" : count);
        }
        return m;
    }

    static boolean vmEnabled(Element feature) {
        return yes(Xml.text(Xml.child(feature, "license_properties"), "virtual_machine_access"));
    }

    static boolean detachable(Element feature) {
        Element lp = Xml.child(feature, "license_properties");
        return yes(Xml.text(lp == null ? null : Xml.child(lp, "concurrency"), "detachable"));
    }

    private static boolean yes(String s) {
        return s != null && (s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true"));
    }

    /** Epoch seconds of "yyyy-MM-dd" (midnight UTC, any time part ignored) or of a plain number. */
    static long epochSeconds(String date) {
        if (date.matches("\\d+")) {
            return Long.parseLong(date);
        }
        return LocalDate.parse(date.substring(0, Math.min(10, date.length()))).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }
}
