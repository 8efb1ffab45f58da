// Stand-in for the protection-key runtime's getInfo (scope and format XML); not the vendor's code.
package stub.hasp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Answers one getInfo call over the keys one vendor code can see. The scope picks keys (and may
 * narrow them to a product or feature); the format is either a fixed one (updateinfo,
 * host_fingerprint) or a template whose elements hasp, vendor, product, feature and
 * license_manager repeat for every match, with {@code <attribute name/>} and
 * {@code <element name/>} asking for values.
 */
final class InfoQuery {

    /** A key matched by the scope, with the product and feature ids the scope narrowed it to. */
    static final class Pick {
        final Key key;
        final String product;
        final String feature;

        Pick(Key key, String product, String feature) {
            this.key = key;
            this.product = product;
            this.feature = feature;
        }
    }

    private final KeyStore store;
    private final List<Key> visible;
    private final String vendor;

    /** vendor: the vendor id of the vendor code passed (null when no key data is loaded). */
    InfoQuery(KeyStore store, List<Key> visible, String vendor) {
        this.store = store;
        this.visible = visible;
        this.vendor = vendor;
    }

    // ---- scope ----

    List<Pick> picks(String scope) throws HaspError {
        Element root;
        try {
            root = Xml.parse(scope).getDocumentElement();
        } catch (Exception e) {
            throw new HaspError(HaspError.INVALID_SCOPE, "scope is not XML");
        }
        if (!root.getTagName().equals("haspscope")) {
            throw new HaspError(HaspError.INVALID_SCOPE, "scope root is not haspscope");
        }
        List<Pick> picks = new ArrayList<>();
        for (Element c : Xml.children(root, null)) {
            String id = null;
            String type = null;
            Element product = null;
            Element feature = null;
            switch (c.getTagName()) {
                case "license_manager":
                    break;
                case "hasp":
                    id = Xml.attr(c, "id");
                    type = Xml.attr(c, "type");
                    product = Xml.child(c, "product");
                    feature = Xml.child(product != null ? product : c, "feature");
                    break;
                case "product":
                    product = c;
                    feature = Xml.child(c, "feature");
                    break;
                case "feature":
                    feature = c;
                    break;
                default:
                    throw new HaspError(HaspError.INVALID_SCOPE, "unknown scope element " + c.getTagName());
            }
            String productId = product == null ? null : Xml.attr(product, "id");
            String featureId = feature == null ? null : Xml.attr(feature, "id");
            for (Key k : visible) {
                boolean known = picks.stream().anyMatch(p -> p.key == k);
                if (!known && (id == null || id.equals(k.id)) && (type == null || type.equalsIgnoreCase(k.runtimeType()))) {
                    Pick p = new Pick(k, productId, featureId);
                    if ((productId == null || !products(p).isEmpty()) && (featureId == null || featureId.equals("0") || !features(p).isEmpty())) {
                        picks.add(p);
                    }
                }
            }
        }
        return picks;
    }

    private static List<Element> products(Pick p) {
        List<Element> list = new ArrayList<>();
        for (Element product : p.key.products) {
            if (p.product == null || p.product.equals(Key.id(product))) {
                list.add(product);
            }
        }
        return list;
    }

    /** Features of a pick as {product, feature} pairs. */
    static List<Element[]> features(Pick p) {
        List<Element[]> list = new ArrayList<>();
        for (Element product : products(p)) {
            for (Element feature : Xml.children(product, "feature")) {
                if (p.feature == null || p.feature.equals(Key.id(feature))) {
                    list.add(new Element[] {product, feature});
                }
            }
        }
        return list;
    }

    // ---- format ----

    String answer(String scope, String format) throws HaspError {
        Element fmt;
        try {
            fmt = Xml.parse(format).getDocumentElement();
        } catch (Exception e) {
            throw new HaspError(HaspError.INVALID_FORMAT, "format is not XML");
        }
        if (!fmt.getTagName().equals("haspformat")) {
            throw new HaspError(HaspError.INVALID_FORMAT, "format root is not haspformat");
        }
        List<Pick> picks = picks(scope);
        String fixed = Xml.attr(fmt, "format");
        if ("updateinfo".equals(fixed)) {
            if (picks.isEmpty()) {
                throw new HaspError(HaspError.KEY_NOT_FOUND, "no key in scope");
            }
            Key k = picks.get(0).key;
            return Key.c2v(k.id, k.vendor, k.readableState());
        }
        if ("host_fingerprint".equals(fixed)) {
            if (vendor == null) {
                throw new HaspError(HaspError.INVALID_VENDOR_CODE, "vendor code unknown");
            }
            String readable = "<hasp_info>\n  <key>\n    <id></id>\n    <type>SL-AdminMode</type>\n    <vendor>\n      <id>"
                    + Xml.escape(vendor) + "</id>\n    </vendor>\n    <update_counter>0</update_counter>\n    <host_fingerprint>"
                    + KeyStore.hostFingerprint() + "</host_fingerprint>\n  </key>\n</hasp_info>";
            return Key.c2v("", vendor, readable);
        }
        if (fixed != null) {
            throw new HaspError(HaspError.INVALID_FORMAT, "unknown format " + fixed);
        }
        boolean keysAsked = false;
        for (Element t : Xml.children(fmt, null)) {
            keysAsked |= !t.getTagName().equals("license_manager");
        }
        if (keysAsked && picks.isEmpty()) {
            throw new HaspError(HaspError.KEY_NOT_FOUND, "no key in scope");
        }
        Document doc = Xml.newDocument();
        String rootName = Xml.attr(fmt, "root");
        Element root = doc.createElement(rootName == null ? "hasp_info" : rootName);
        doc.appendChild(root);
        Entity top = new Entity("root", null, null, null);
        for (Element t : Xml.children(fmt, null)) {
            for (Entity e : top.children(t.getTagName(), picks)) {
                render(root, t, e, picks);
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + Xml.write(root) + "\n";
    }

    private void render(Element parent, Element template, Entity e, List<Pick> picks) throws HaspError {
        Element out = Xml.add(parent, template.getTagName());
        for (Element t : Xml.children(template, null)) {
            String tag = t.getTagName();
            if (tag.equals("attribute") || tag.equals("element")) {
                String name = Xml.attr(t, "name");
                if (name == null) {
                    throw new HaspError(HaspError.INVALID_FORMAT, tag + " without name");
                }
                Map<String, String> values = e.values(name);
                if (tag.equals("attribute")) {
                    values.forEach(out::setAttribute);
                } else if (name.equals("license") || name.equals("concurrency")) {
                    Element group = Xml.add(out, name);
                    values.forEach((k, v) -> Xml.add(group, k, v));
                } else if (values.containsKey(name)) {
                    Element value = Xml.add(out, name, values.get(name));
                    if (name.equals("host_fingerprint")) {
                        value.setAttribute("type", "SL-AdminMode");
                    }
                }
            } else {
                for (Entity c : e.children(tag, picks)) {
                    render(out, t, c, picks);
                }
            }
        }
    }

    /** What a format element describes: a key, its vendor, a product, a feature or the license manager. */
    private final class Entity {
        final String kind;
        final Pick pick;
        final Element product;
        final Element feature;

        Entity(String kind, Pick pick, Element product, Element feature) {
            this.kind = kind;
            this.pick = pick;
            this.product = product;
            this.feature = feature;
        }

        List<Entity> children(String tag, List<Pick> picks) throws HaspError {
            List<Entity> list = new ArrayList<>();
            List<Pick> from = kind.equals("root") ? picks : List.of(pick);
            if (tag.equals("license_manager") && (kind.equals("root") || kind.equals("hasp"))) {
                list.add(new Entity("license_manager", null, null, null));
            } else if (tag.equals("hasp") && (kind.equals("root") || kind.equals("product") || kind.equals("feature"))) {
                for (Pick p : from) {
                    list.add(new Entity("hasp", p, null, null));
                }
            } else if (tag.equals("vendor") && (kind.equals("root") || kind.equals("hasp"))) {
                for (Pick p : from) {
                    list.add(new Entity("vendor", p, null, null));
                }
            } else if (tag.equals("product") && kind.equals("feature")) {
                list.add(new Entity("product", pick, product, null));
            } else if (tag.equals("product") && (kind.equals("root") || kind.equals("hasp"))) {
                for (Pick p : from) {
                    for (Element pr : products(p)) {
                        list.add(new Entity("product", p, pr, null));
                    }
                }
            } else if (tag.equals("feature") && kind.equals("product")) {
                for (Element f : Xml.children(product, "feature")) {
                    if (pick.feature == null || pick.feature.equals(Key.id(f))) {
                        list.add(new Entity("feature", pick, product, f));
                    }
                }
            } else if (tag.equals("feature") && (kind.equals("root") || kind.equals("hasp"))) {
                for (Pick p : from) {
                    for (Element[] pf : features(p)) {
                        list.add(new Entity("feature", p, pf[0], pf[1]));
                    }
                }
            } else {
                throw new HaspError(HaspError.INVALID_FORMAT, "no " + tag + " under " + kind);
            }
            return list;
        }

        /** The value(s) of one attribute name; "license" and "concurrency" give several. */
        Map<String, String> values(String name) throws HaspError {
            Map<String, String> m = new LinkedHashMap<>();
            Key k = pick == null ? null : pick.key;
            switch (kind + "." + name) {
                case "hasp.id": m.put(name, k.id); break;
                case "hasp.type": m.put(name, k.runtimeType()); break;
                case "hasp.key_model": m.put(name, k.model); break;
                case "hasp.configuration": m.put(name, k.configuration); break;
                case "hasp.form_factor": m.put(name, k.formFactor); break;
                case "vendor.id": m.put(name, k.vendor); break;
                case "product.id":
                case "feature.id": m.put(name, Key.id(feature != null ? feature : product)); break;
                case "product.name":
                case "feature.name": m.put(name, Xml.text(feature != null ? feature : product, "name")); break;
                case "feature.license": m.putAll(Key.license(feature)); break;
                case "feature.concurrency": m.putAll(Key.concurrency(feature)); break;
                case "feature.vmenabled": m.put(name, String.valueOf(Key.vmEnabled(feature))); break;
                case "feature.detachable": m.put(name, String.valueOf(Key.detachable(feature))); break;
                case "feature.expired": m.put(name, String.valueOf(Key.expired(feature))); break;
                case "feature.usable": m.put(name, String.valueOf(!Key.expired(feature))); break;
                case "license_manager.version": m.put(name, store.lmsVersion); break;
                case "license_manager.host_fingerprint": m.put(name, KeyStore.hostFingerprint()); break;
                default: throw new HaspError(HaspError.INVALID_FORMAT, "no " + name + " of " + kind);
            }
            m.values().removeIf(v -> v == null);
            return m;
        }
    }
}
