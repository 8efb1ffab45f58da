// Stand-in for the EMS server's database (not the product's): vendors with their vendor codes,
// batch names and library versions, product and feature names, activation orders, pending updates
// per key, and users with their web-service credentials, read from one plain XML data file (stubs/ems-server/ems-data.xml).
package stub.ems;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The data file's content (its format is described at the top of ems-data.xml). Read once; the
 * lists and maps are the server's starting state, which {@link EmsServer} copies where it changes.
 */
public class EmsData {

	public static class Vendor {
		public String id;
		public String identifier;
		public String code;
		public String batch;
		public String dllVersion;
		public final Map<String, String> productNames = new LinkedHashMap<String, String>();
		public final Map<String, String> featureNames = new LinkedHashMap<String, String>();
	}

	/** A feature with its license terms: the feature element's attributes other than id. */
	public static class Feature {
		public String id;
		public final Map<String, String> terms = new LinkedHashMap<String, String>();
	}

	public static class Product {
		public String id;
		public final List<Feature> features = new ArrayList<Feature>();
	}

	public static class Line {
		public String id;
		public final List<String> keyTypes = new ArrayList<String>();
		public int activations;
		public final List<Product> products = new ArrayList<Product>();
	}

	public static class Order {
		public String pkId;
		public String vendor;
		public final List<Line> lines = new ArrayList<Line>();

		public Line line(String lineId) {
			for (Line l : lines) {
				if (l.id.equals(lineId == null ? null : lineId.trim()))
					return l;
			}
			return null;
		}
	}

	public static class Pending {
		public String keyId;
		public String vendor;
		public String order;
		public String date;
		public final List<Product> products = new ArrayList<Product>();
	}

	public String haspJavaDllVersion;
	public String runtimeVersion;
	public boolean upgradeToLatestRte;
	/** user name to locale code, in file order. */
	public final Map<String, String> users = new LinkedHashMap<String, String>();
	/** web-service credentials: user name to password (users with one), contact e-mail to password. */
	public final Map<String, String> passwords = new LinkedHashMap<String, String>();
	public final Map<String, String> contacts = new LinkedHashMap<String, String>();
	/** entitlement ids, product keys and PC ids the web-service logins take. */
	public final List<String> eids = new ArrayList<String>();
	public final List<String> productKeys = new ArrayList<String>();
	public final List<String> pcIds = new ArrayList<String>();
	public final List<Vendor> vendors = new ArrayList<Vendor>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<Pending> pendings = new ArrayList<Pending>();
	/** key id to the update counter the server has seen. */
	public final Map<String, Integer> history = new LinkedHashMap<String, Integer>();

	public static EmsData read(File file) throws IOException {
		Element root;
		try {
			root = Xml.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getDocumentElement();
		} catch (Exception e) {
			throw new IOException(file + ": not a data file: " + e.getMessage(), e);
		}
		EmsData data = new EmsData();
		Element runtime = Xml.child(root, "runtime");
		data.haspJavaDllVersion = required(runtime, "haspjava_dll_version");
		data.runtimeVersion = required(runtime, "runtime_version");
		data.upgradeToLatestRte = "true".equalsIgnoreCase(runtime.getAttribute("upgrade_to_latest_rte").trim());
		for (Element u : Xml.children(root, "user")) {
			String locale = u.getAttribute("locale").trim();
			data.users.put(required(u, "name"), locale.isEmpty() ? "en" : locale);
			if (u.hasAttribute("password"))
				data.passwords.put(required(u, "name"), u.getAttribute("password"));
		}
		for (Element c : Xml.children(root, "contact")) {
			required(c, "password");
			data.contacts.put(required(c, "email"), c.getAttribute("password"));
		}
		for (Element e : Xml.children(root, "entitlement")) {
			data.eids.add(required(e, "eid"));
			if (e.hasAttribute("product_key"))
				data.productKeys.add(required(e, "product_key"));
			if (e.hasAttribute("pc_id"))
				data.pcIds.add(required(e, "pc_id"));
		}
		for (Element v : Xml.children(root, "vendor")) {
			Vendor vendor = new Vendor();
			vendor.id = required(v, "id");
			vendor.identifier = v.getAttribute("identifier").trim().isEmpty() ? vendor.id : v.getAttribute("identifier").trim();
			vendor.code = required(v, "code").replaceAll("\\s", "");
			vendor.batch = required(v, "batch");
			vendor.dllVersion = required(v, "dll_version");
			for (Element p : Xml.children(v, "product")) {
				vendor.productNames.put(required(p, "id"), required(p, "name"));
				for (Element f : Xml.children(p, "feature")) {
					vendor.featureNames.put(required(f, "id"), required(f, "name"));
				}
			}
			data.vendors.add(vendor);
		}
		for (Element o : Xml.children(root, "order")) {
			Order order = new Order();
			order.pkId = required(o, "pk_id");
			order.vendor = required(o, "vendor");
			for (Element l : Xml.children(o, "line")) {
				Line line = new Line();
				line.id = required(l, "id");
				for (String t : required(l, "key_types").split(",")) {
					if (!t.trim().isEmpty())
						line.keyTypes.add(t.trim());
				}
				line.activations = Integer.parseInt(required(l, "activations"));
				readProducts(l, line.products);
				order.lines.add(line);
			}
			data.orders.add(order);
		}
		for (Element p : Xml.children(root, "pending")) {
			Pending pending = new Pending();
			pending.keyId = required(p, "key");
			pending.vendor = required(p, "vendor");
			pending.order = required(p, "order");
			pending.date = required(p, "date");
			readProducts(p, pending.products);
			data.pendings.add(pending);
		}
		for (Element h : Xml.children(root, "history")) {
			data.history.put(required(h, "key"), Integer.valueOf(required(h, "update_counter")));
		}
		return data;
	}

	private static void readProducts(Element parent, List<Product> products) {
		for (Element p : Xml.children(parent, "product")) {
			Product product = new Product();
			product.id = required(p, "id");
			for (Element f : Xml.children(p, "feature")) {
				Feature feature = new Feature();
				feature.id = required(f, "id");
				for (int i = 0; i < f.getAttributes().getLength(); i++) {
					Node a = f.getAttributes().item(i);
					if (!a.getNodeName().equals("id"))
						feature.terms.put(a.getNodeName(), a.getNodeValue().trim());
				}
				required(f, "license");
				product.features.add(feature);
			}
			products.add(product);
		}
	}

	private static String required(Element e, String attribute) {
		if (e == null)
			throw new IllegalArgumentException("data file: an element is missing");
		String value = e.getAttribute(attribute).trim();
		if (value.isEmpty())
			throw new IllegalArgumentException("data file: <" + e.getTagName() + "> needs " + attribute);
		return value;
	}

	/** The vendor whose id or identifier this is, or null. */
	public Vendor vendor(String idOrIdentifier) {
		String s = idOrIdentifier == null ? "" : idOrIdentifier.trim();
		for (Vendor v : vendors) {
			if (v.id.equals(s) || v.identifier.equalsIgnoreCase(s))
				return v;
		}
		return null;
	}

	public Order order(String pkId) {
		for (Order o : orders) {
			if (o.pkId.equals(pkId == null ? null : pkId.trim()))
				return o;
		}
		return null;
	}
}
