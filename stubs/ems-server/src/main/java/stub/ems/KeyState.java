// Stand-in for the EMS server's reading of a key's state (not the product's code): what it takes
// from the readable key state the license generator plug-in decodes out of a C2V.
package stub.ems;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A readable key state ({@code <hasp_info><key><id/><type/><configuration_info/><vendor><id/></vendor>
 * <update_counter/><clone_detected/></key><product>…</product><rw_memory/><ro_memory/><vclock_time/></hasp_info>},
 * see notes/standins.md) and the info XML c2vinfo.html answers with: the same document with an
 * {@code <isv_memory attribute="rw|ro"><file_id/><content/></isv_memory>} per memory file added.
 */
public class KeyState {

	public final String readable;
	public final String keyId;
	/** e.g. "HL-Max", "SL-AdminMode". */
	public final String type;
	public final String vendorId;
	public final int updateCounter;
	public final boolean cloneDetected;
	/** Text of {@code <vclock_time>}, or null when the key has no clock. */
	public final String vclockTime;
	/** product id to its feature ids. */
	public final Map<String, Set<String>> products = new LinkedHashMap<String, Set<String>>();
	private final Document doc;

	public KeyState(String readable) throws Exception {
		this.readable = readable;
		doc = Xml.parse(readable);
		Element root = doc.getDocumentElement();
		Element key = Xml.child(root, "key");
		if (key == null)
			throw new IllegalArgumentException("the key state has no <key>");
		keyId = Xml.text(key, "id") == null ? "" : Xml.text(key, "id");
		type = Xml.text(key, "type") == null ? "" : Xml.text(key, "type");
		vendorId = Xml.text(Xml.child(key, "vendor"), "id");
		String counter = Xml.text(key, "update_counter");
		updateCounter = counter == null ? 0 : Integer.parseInt(counter);
		cloneDetected = "yes".equalsIgnoreCase(Xml.text(key, "clone_detected"));
		vclockTime = Xml.text(root, "vclock_time");
		for (Element p : Xml.children(root, "product")) {
			Set<String> features = new LinkedHashSet<String>();
			for (Element f : Xml.children(p, "feature")) {
				features.add(Xml.text(f, "id"));
			}
			products.put(Xml.text(p, "id"), features);
		}
	}

	/** The enforcement type a license for this key is made for: "HL" for every hardware key, else its type. */
	public String enforcementType() {
		return type.toUpperCase().startsWith("HL") ? "HL" : type;
	}

	/** True when the key holds this product with every one of these features. */
	public boolean holds(String productId, Iterable<String> featureIds) {
		Set<String> features = products.get(productId);
		if (features == null)
			return false;
		for (String f : featureIds) {
			if (!features.contains(f))
				return false;
		}
		return true;
	}

	/**
	 * The info XML: the key state with one isv_memory element per memory file (65524 read-write,
	 * 65525 read-only), whose content is the file's bytes up to the last non-zero one, in base64.
	 */
	public String infoXml() throws Exception {
		Document info = (Document) doc.cloneNode(true);
		Element root = info.getDocumentElement();
		String[][] files = { { "rw", "rw_memory", "65524" }, { "ro", "ro_memory", "65525" } };
		for (String[] file : files) {
			String memory = Xml.text(root, file[1]);
			if (memory == null)
				continue;
			byte[] bytes = Base64.getMimeDecoder().decode(memory);
			int used = bytes.length;
			while (used > 0 && bytes[used - 1] == 0)
				used--;
			byte[] content = new byte[used];
			System.arraycopy(bytes, 0, content, 0, used);
			Element isv = Xml.add(root, "isv_memory", null);
			isv.setAttribute("attribute", file[0]);
			Xml.add(isv, "file_id", file[2]);
			Xml.add(isv, "content", Base64.getEncoder().encodeToString(content));
		}
		return Xml.write(root);
	}
}
