// Stand-in for the EMS web server (not the product's server): serves, under /ems/, the pages the
// protection-key applets of hasp-applets call and the static files they load, answering from its data
// file (ems-data.xml) and its in-memory state; every V2C it makes and every C2V it reads goes
// through the project's license generator plug-in (see Licensing). Under /ems/v90/ it serves the
// web services of emsWSDemo (see WebServices); over HTTPS when started with a key store.
package stub.ems;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.telbevo.ems.util.EMSException;

/**
 * EmsServer port [data file [key store password]]
 * <p>
 * Listens on 127.0.0.1:port (0: a free port) and opens one session for the data file's first
 * user; prints the address and that session's {@code chash} (the applets' parameter: the session
 * id in base64). Pages and their replies are described at {@link #page}. Every page needs the
 * cookie {@code JSESSIONID} of an open session; without one it answers only the header
 * {@code sessionValid: false}, with an empty body, and does nothing. The static files under
 * {@code applet/} need no session.
 * <p>
 * All requests run on one thread, because the plug-in keeps a per-thread handle on the license
 * generation library; the in-memory state (update counters seen per key, pending updates,
 * activations left per order line, the order line each session asked for) is touched only there.
 */
public class EmsServer {

	public static final String CONTEXT = "/ems/";
	/** Separates the parts of a check-in reply. */
	public static final String SEPARATOR = "@#$$#@";

	/** recycler.html: the key holds no product (the library's "nothing to generate"; the applets take it as formatted). */
	public static final int NOTHING_TO_FORMAT = 5030;
	/** A C2V of a vendor the data file does not have. */
	public static final int UNKNOWN_VENDOR = 9005;
	/** A C2V that does not decode (not XML, no vendor, or refused by the plug-in's DecodeC2V). */
	public static final int INVALID_C2V = 9007;
	/** A vClockTimeTag that is not one {@code <vclock_time>} element. */
	public static final int INVALID_VCLOCK = 9009;
	/** burner.html get_order_info: an order or order line the data file does not have. */
	public static final int UNKNOWN_ORDER = 5009;
	/** burner.html burn refusals. */
	public static final int NO_ACTIVATIONS_LEFT = 9101;
	public static final int KEY_TYPE_NOT_ORDERED = 9102;
	public static final int OTHER_VENDOR = 9103;
	public static final int NO_SUCH_ORDER = 9104;

	private static final String PAGE_TYPE = "text/html; charset=UTF-8";
	private static final String TEXT_TYPE = "text/plain; charset=UTF-8";

	static class Session {
		final String id;
		final String user;
		/** pkId to the order line get_order_info last asked for in this session. */
		final Map<String, String> lines = new HashMap<String, String>();

		Session(String id, String user) {
			this.id = id;
			this.user = user;
		}
	}

	/** A reply: status, content type and body. */
	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply page(String text) {
			return new Reply(200, PAGE_TYPE, text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply error(int status, String text) {
			return new Reply(status, TEXT_TYPE, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A refusal with a code, a label and a text, written in each page's error shape. */
	static class ServerError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;
		final String label;

		ServerError(int code, String label, String text) {
			super(text);
			this.code = code;
			this.label = label;
		}
	}

	/** A C2V read: its vendor and the key state the plug-in decoded. */
	static class Key {
		final EmsData.Vendor vendor;
		final KeyState state;
		final String c2v;

		Key(EmsData.Vendor vendor, KeyState state, String c2v) {
			this.vendor = vendor;
			this.state = state;
			this.c2v = c2v;
		}
	}

	private final EmsData data;
	private final Licensing licensing;
	private final HttpServer http;
	private final ExecutorService worker;
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** key id to the highest update counter a check-in has shown (or the data file names). */
	private final Map<String, Integer> history;
	private final List<EmsData.Pending> pendings;
	/** "pkId/lineId" to activations left. */
	private final Map<String, Integer> activationsLeft = new HashMap<String, Integer>();

	private EmsServer(int port, EmsData data, File keyStore, String password) throws Exception {
		this.data = data;
		this.history = new HashMap<String, Integer>(data.history);
		this.pendings = new ArrayList<EmsData.Pending>(data.pendings);
		for (EmsData.Order o : data.orders) {
			for (EmsData.Line l : o.lines) {
				activationsLeft.put(o.pkId + "/" + l.id, l.activations);
			}
		}
		this.licensing = new Licensing();
		if (!new File(licensing.library()).isFile())
			throw new IllegalStateException("no license generation library " + licensing.library()
					+ " (build stubs/licgen, or name it with -D" + Licensing.LIBRARY_PROPERTY + "=)");
		final ClassLoader loader = EmsServer.class.getClassLoader();
		worker = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "ems-stand-in");
			t.setContextClassLoader(loader);
			return t;
		});
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
		http = keyStore == null ? HttpServer.create(address, 0) : https(address, keyStore, password);
		http.createContext(CONTEXT, this::handle);
		http.createContext(CONTEXT + "v90/", new WebServices(this, data));
		http.setExecutor(worker);
		http.start();
	}

	/** Starts a server on 127.0.0.1:port (0: a free port) with the default data file. */
	public static EmsServer start(int port) throws Exception {
		return start(port, defaultDataFile());
	}

	public static EmsServer start(int port, File dataFile) throws Exception {
		return start(port, dataFile, null, null);
	}

	/** With a key store (JKS or PKCS12, e.g. made with the JDK's keytool): HTTPS with its key. */
	public static EmsServer start(int port, File dataFile, File keyStore, String password) throws Exception {
		return new EmsServer(port, EmsData.read(dataFile), keyStore, password);
	}

	private static HttpServer https(InetSocketAddress address, File keyStore, String password) throws Exception {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(keyStore, password.toCharArray()), password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(address, 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return https;
	}

	/** stubs/ems-server/ems-data.xml relative to the working directory, else ems-data.xml. */
	public static File defaultDataFile() {
		File file = new File("stubs/ems-server/ems-data.xml");
		return file.isFile() ? file : new File("ems-data.xml");
	}

	public void stop() {
		http.stop(0);
		worker.shutdownNow();
		try {
			worker.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Opens a session for a user and gives its id. */
	public String openSession(String user) {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(id, new Session(id, user));
		return id;
	}

	/** Ends a session: its id then gets the sessionValid: false answer. */
	public void closeSession(String id) {
		sessions.remove(id);
	}

	/** The applets' chash parameter for a session: its id in base64 (UTF-8). */
	public static String chash(String sessionId) {
		return Base64.getEncoder().encodeToString(sessionId.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || args.length > 4 || args.length == 3) {
			System.err.println("usage: EmsServer <port> [<data file> [<key store> <password>]]");
			System.exit(2);
		}
		File dataFile = args.length > 1 ? new File(args[1]) : defaultDataFile();
		EmsServer server = start(Integer.parseInt(args[0].trim()), dataFile, args.length > 2 ? new File(args[2]) : null,
				args.length > 2 ? args[3] : null);
		String user = server.data.users.isEmpty() ? "admin" : server.data.users.keySet().iterator().next();
		String session = server.openSession(user);
		System.out.println("EMS stand-in listening on http" + (args.length > 2 ? "s" : "") + "://127.0.0.1:" + server.port() + CONTEXT + " (data "
				+ dataFile.getAbsolutePath() + ", library " + server.licensing.library() + ")");
		System.out.println("session " + session + " of user " + user);
		System.out.println("chash=" + chash(session));
		System.out.flush();
	}

	// ---- requests ----

	private void handle(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		Reply reply;
		boolean sessionInvalid = false;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String name = path.length() > CONTEXT.length() ? path.substring(CONTEXT.length()) : "";
			if (name.startsWith("applet/")) {
				reply = staticFile(name);
			} else if (!isPage(name)) {
				reply = Reply.error(404, "no page " + path);
			} else {
				Session session = session(exchange);
				if (session == null) {
					sessionInvalid = true;
					reply = new Reply(200, PAGE_TYPE, new byte[0]);
				} else {
					reply = page(name, session, body, query(exchange.getRequestURI()));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			reply = Reply.error(500, "EMS stand-in: " + t);
		}
		try {
			if (sessionInvalid)
				exchange.getResponseHeaders().set("sessionValid", "false");
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			// A length of 0 would mean chunked; -1 sends Content-Length: 0 and no body.
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			if (reply.body.length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(reply.body);
				}
			}
			System.err.println("ems stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
					+ reply.status + (sessionInvalid ? " (no session)" : "") + ", " + reply.body.length + " bytes");
		} catch (Exception e) {
			System.err.println("ems stand-in: " + path + ": reply not sent: " + e);
		} finally {
			exchange.close();
		}
	}

	/** The session of the request's JSESSIONID cookie, or null. */
	Session session(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies == null)
			return null;
		for (String header : cookies) {
			for (String cookie : header.split(";")) {
				cookie = cookie.trim();
				if (cookie.startsWith("JSESSIONID=")) {
					Session s = sessions.get(cookie.substring("JSESSIONID=".length()).trim());
					if (s != null)
						return s;
				}
			}
		}
		return null;
	}

	private static Form query(URI uri) throws Exception {
		return new Form(uri.getRawQuery() == null ? "" : uri.getRawQuery());
	}

	/**
	 * A request body as a servlet container reads the form the applets post
	 * (application/x-www-form-urlencoded), or a URL's query: {@code k=v&...}, each name and value
	 * URL-decoded; the first of a repeated name counts.
	 */
	static class Form {
		private final Map<String, String> fields = new HashMap<String, String>();

		Form(String body) throws Exception {
			for (String part : body.split("&")) {
				int eq = part.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
				if (!name.isEmpty() && !fields.containsKey(name))
					fields.put(name, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}

		String get(String name) {
			return fields.get(name);
		}
	}

	// ---- pages ----

	private static final String[] PAGES = { "vcode.html", "v2b.html", "getUserLocaleCode.html", "upgradeToLatestRTE.html",
			"vendorLib.html", "c2vinfo.html", "recycler.html", "clearClone.html", "clearTimeTamper.html",
			"keyAdditionalInfo.html", "forceIntroduce.html", "removeAllPending.html", "burner.html" };

	private static boolean isPage(String name) {
		for (String p : PAGES) {
			if (p.equals(name))
				return true;
		}
		return false;
	}

	/**
	 * The pages (POST bodies and GET queries as the applets send them):
	 * <ul>
	 * <li>vcode.html {@code v=<vendor id or identifier>}: the vendor code (empty for an unknown vendor).</li>
	 * <li>v2b.html {@code vi=<vendor id>}: the vendor's batch name (empty for an unknown vendor).</li>
	 * <li>getUserLocaleCode.html: the session user's locale.</li>
	 * <li>upgradeToLatestRTE.html: {@code true} or {@code false}.</li>
	 * <li>vendorLib.html {@code ?ver=true&v=<ids>}: {@code id@@@version;;;…} for the known ones;
	 * {@code ?rtj=true}: the HASPJava.dll version; {@code ?rtv=true}: the runtime version;
	 * {@code ?v=<id>}: the vendor's runtime library (placeholder, 404 for an unknown vendor).</li>
	 * <li>c2vinfo.html: no {@code c2v} or an empty one: nothing (session probe);
	 * {@code view=true&c2v=}: the info XML or {@code ERR_CODE:<code>$<label>: <text>};
	 * {@code c2v=..&isAcknowledged=..}: the key's {@code <vclock_time>} element (empty without one);
	 * {@code c2v=} (check-in): {@code <info XML>@#$$#@<pending_updates>@#$$#@<true|false>};
	 * errors of the last two {@code ERR_CODE:<label>: <text> [<code>]}.</li>
	 * <li>recycler.html, clearClone.html, clearTimeTamper.html ({@code c2v=..&vClockTimeTag=<vclock_time>..</vclock_time>}):
	 * the V2C, {@code 5030} (format of a key without products) or {@code <code>@@@<label>: <text> [<code>]}.</li>
	 * <li>keyAdditionalInfo.html {@code data=<request>}: {@code <names>} with {@code <product pid pname/>}
	 * and {@code <feature fid fname/>} for the known ids, the ids as sent.</li>
	 * <li>forceIntroduce.html, removeAllPending.html {@code c2v=}: {@code 0}, or the error code.</li>
	 * <li>burner.html {@code &pkId=..&lineItemId=..&action=get_order_info}:
	 * {@code <info><error>0</error><keys><key>T</key>…</keys></info>;;;;<activations left>}
	 * ({@code 5009} and no keys for an unknown order line); {@code pkId=..&action=burn&c2v=..}: the
	 * V2C, or {@code <code>@@@<msg1>:<msg2>}.</li>
	 * </ul>
	 */
	private Reply page(String name, Session session, String body, Form query) throws Exception {
		switch (name) {
		case "vcode.html": {
			EmsData.Vendor vendor = data.vendor(new Form(body).get("v"));
			return Reply.page(vendor == null ? "" : vendor.code);
		}
		case "v2b.html": {
			EmsData.Vendor vendor = data.vendor(new Form(body).get("vi"));
			return Reply.page(vendor == null ? "" : vendor.batch);
		}
		case "getUserLocaleCode.html":
			return Reply.page(data.users.containsKey(session.user) ? data.users.get(session.user) : "en");
		case "upgradeToLatestRTE.html":
			return Reply.page(String.valueOf(data.upgradeToLatestRte));
		case "vendorLib.html":
			return vendorLib(query);
		case "c2vinfo.html":
			return Reply.page(c2vinfo(new Form(body)));
		case "recycler.html":
		case "clearClone.html":
		case "clearTimeTamper.html":
			return Reply.page(update(name, new Form(body)));
		case "keyAdditionalInfo.html":
			return keyAdditionalInfo(new Form(body).get("data"));
		case "forceIntroduce.html":
			return Reply.page(forceIntroduce(new Form(body).get("c2v")));
		case "removeAllPending.html":
			return Reply.page(removeAllPending(new Form(body).get("c2v")));
		case "burner.html":
			return burner(session, new Form(body));
		default:
			return Reply.error(404, "no page " + name);
		}
	}

	private Reply vendorLib(Form query) {
		if ("true".equalsIgnoreCase(query.get("ver"))) {
			StringBuilder out = new StringBuilder();
			for (String id : (query.get("v") == null ? "" : query.get("v")).split(",")) {
				EmsData.Vendor vendor = data.vendor(id);
				if (vendor != null)
					out.append(out.length() > 0 ? ";;;" : "").append(id.trim()).append("@@@").append(vendor.dllVersion);
			}
			return Reply.page(out.toString());
		}
		if ("true".equalsIgnoreCase(query.get("rtj")))
			return Reply.page(data.haspJavaDllVersion);
		if ("true".equalsIgnoreCase(query.get("rtv")))
			return Reply.page(data.runtimeVersion);
		if (query.get("v") != null) {
			EmsData.Vendor vendor = data.vendor(query.get("v"));
			if (vendor == null)
				return Reply.error(404, "no runtime library for vendor " + query.get("v"));
			return vendorDll(vendor);
		}
		return Reply.error(400, "vendorLib.html takes ver=true&v=, rtj=true, rtv=true or v=");
	}

	// ---- c2vinfo.html ----

	private String c2vinfo(Form form) throws Exception {
		String c2v = form.get("c2v");
		if (c2v == null || c2v.trim().isEmpty())
			return "";
		try {
			if ("true".equalsIgnoreCase(form.get("view"))) {
				try {
					return read(c2v).state.infoXml();
				} catch (ServerError e) {
					return "ERR_CODE:" + e.code + "$" + e.label + ": " + e.getMessage();
				}
			}
			Key key = read(c2v);
			if (form.get("isAcknowledged") != null) {
				String vclock = key.state.vclockTime;
				return vclock == null ? "" : "<vclock_time>" + Xml.escape(vclock) + "</vclock_time>";
			}
			return checkIn(key);
		} catch (ServerError e) {
			return "ERR_CODE:" + e.label + ": " + e.getMessage() + " [" + e.code + "]";
		}
	}

	/**
	 * A check-in: the info XML, the key's pending updates (each with a V2C made now for the C2V
	 * checked in; one whose products and features the key already holds counts as delivered and
	 * is dropped), and whether the key's history differs from the server's: true when the C2V's
	 * update counter is lower than the highest one the server has seen for the key. Otherwise the
	 * server remembers this counter.
	 */
	private String checkIn(Key key) throws Exception {
		String pending = pendingUpdates(key);
		boolean differs = false;
		String id = key.state.keyId;
		if (!id.isEmpty()) {
			Integer seen = history.get(id);
			differs = seen != null && key.state.updateCounter < seen;
			if (!differs)
				history.put(id, key.state.updateCounter);
		}
		return key.state.infoXml() + SEPARATOR + pending + SEPARATOR + differs;
	}

	private String pendingUpdates(Key key) throws ServerError {
		StringBuilder x = new StringBuilder("<pending_updates key=\"" + Xml.escape(key.state.keyId) + "\">");
		for (Iterator<EmsData.Pending> it = pendings.iterator(); it.hasNext();) {
			EmsData.Pending p = it.next();
			if (!p.keyId.equals(key.state.keyId) || !p.vendor.equals(key.vendor.id))
				continue;
			if (delivered(p, key.state)) {
				it.remove();
				continue;
			}
			String v2c;
			try {
				v2c = licensing.generate(key.vendor, key.state, key.c2v, p.products, p.order);
			} catch (EMSException e) {
				throw new ServerError(code(e), "LicenseGenerationException", e.getMessage());
			}
			StringBuilder products = new StringBuilder();
			for (EmsData.Product product : p.products) {
				String productName = key.vendor.productNames.get(product.id);
				products.append(products.length() > 0 ? ", " : "").append(productName == null ? product.id : productName);
			}
			x.append("<pending><order_id>").append(Xml.escape(p.order)).append("</order_id><product>")
					.append(Xml.escape(products.toString())).append("</product><date>").append(Xml.escape(p.date))
					.append("</date><v2c>").append(Xml.escape(v2c)).append("</v2c></pending>");
		}
		return x.append("</pending_updates>").toString();
	}

	private static boolean delivered(EmsData.Pending pending, KeyState state) {
		for (EmsData.Product product : pending.products) {
			List<String> features = new ArrayList<String>();
			for (EmsData.Feature f : product.features) {
				features.add(f.id);
			}
			if (!state.holds(product.id, features))
				return false;
		}
		return true;
	}

	/** Reads a C2V: its vendor (the last {@code <vendor id>}) must be known, and the plug-in must decode it. */
	private Key read(String c2v) throws ServerError {
		String vendorId = null;
		try {
			NodeList vendors = Xml.parse(c2v).getElementsByTagName("vendor");
			if (vendors.getLength() > 0)
				vendorId = ((Element) vendors.item(vendors.getLength() - 1)).getAttribute("id").trim();
		} catch (Exception e) {
			throw new ServerError(INVALID_C2V, "InvalidC2V", "the C2V is not well-formed XML");
		}
		if (vendorId == null || vendorId.isEmpty())
			throw new ServerError(INVALID_C2V, "InvalidC2V", "the C2V names no vendor");
		EmsData.Vendor vendor = null;
		for (EmsData.Vendor v : data.vendors) {
			if (v.id.equals(vendorId))
				vendor = v;
		}
		if (vendor == null)
			throw new ServerError(UNKNOWN_VENDOR, "UnknownVendor", "vendor " + vendorId + " is not known to this server");
		KeyState state;
		try {
			state = new KeyState(licensing.decode(vendor, c2v));
		} catch (EMSException e) {
			throw new ServerError(INVALID_C2V, "LicenseDecodeException", e.getMessage());
		} catch (Exception e) {
			throw new ServerError(INVALID_C2V, "InvalidC2V", "the decoded key state does not read: " + e.getMessage());
		}
		if (!vendorId.equals(state.vendorId))
			throw new ServerError(INVALID_C2V, "InvalidC2V", "the C2V names vendor " + vendorId + ", its key state vendor "
					+ state.vendorId);
		return new Key(vendor, state, c2v);
	}

	// ---- recycler.html, clearClone.html, clearTimeTamper.html ----

	private String update(String page, Form form) {
		try {
			String c2v = form.get("c2v");
			if (c2v == null || c2v.trim().isEmpty())
				throw new ServerError(INVALID_C2V, "InvalidC2V", "no C2V was sent");
			Key key = read(c2v);
			try {
				if (page.equals("recycler.html")) {
					if (key.state.products.isEmpty())
						return String.valueOf(NOTHING_TO_FORMAT);
					return licensing.format(key.vendor, key.state, c2v);
				}
				if (page.equals("clearClone.html"))
					return licensing.clearClone(key.vendor, key.state, c2v);
				String vclock = form.get("vClockTimeTag");
				if (vclock == null || !vclock.trim().matches("<vclock_time>[^<>&]+</vclock_time>"))
					throw new ServerError(INVALID_VCLOCK, "InvalidVclock", "vClockTimeTag is not one vclock_time element");
				return licensing.clearTimeTamper(key.vendor, key.state, c2v, vclock.trim());
			} catch (EMSException e) {
				throw new ServerError(code(e), "LicenseGenerationException", e.getMessage());
			}
		} catch (ServerError e) {
			return e.code + "@@@" + e.label + ": " + e.getMessage().replace("@", "") + " [" + e.code + "]";
		}
	}

	// ---- keyAdditionalInfo.html ----

	private Reply keyAdditionalInfo(String request) {
		Document doc;
		try {
			doc = Xml.parse(request == null ? "" : request);
		} catch (Exception e) {
			return Reply.error(400, "keyAdditionalInfo.html takes data=<request>..</request>");
		}
		Element root = doc.getDocumentElement();
		EmsData.Vendor vendor = null;
		Element v = Xml.child(root, "vendor");
		for (EmsData.Vendor candidate : data.vendors) {
			if (v != null && candidate.id.equals(v.getAttribute("vid").trim()))
				vendor = candidate;
		}
		StringBuilder x = new StringBuilder("<names>");
		if (vendor != null) {
			names(x, "product", "pid", "pname", Xml.child(root, "products"), vendor.productNames);
			names(x, "feature", "fid", "fname", Xml.child(root, "features"), vendor.featureNames);
		}
		return Reply.page(x.append("</names>").toString());
	}

	/** One element per known id of the list, the id as sent (untrimmed) and its name. */
	private static void names(StringBuilder x, String element, String idAttribute, String nameAttribute, Element list,
			Map<String, String> names) {
		if (list == null)
			return;
		for (String id : list.getAttribute("ids").split(",")) {
			String name = names.get(id.trim());
			if (name != null)
				x.append("<").append(element).append(" ").append(idAttribute).append("=\"").append(Xml.escape(id))
						.append("\" ").append(nameAttribute).append("=\"").append(Xml.escape(name)).append("\"/>");
		}
	}

	// ---- forceIntroduce.html, removeAllPending.html ----

	/** Takes the key's history as it is: the server's remembered update counter becomes the C2V's. */
	private String forceIntroduce(String c2v) {
		try {
			Key key = read(c2v == null ? "" : c2v);
			if (key.state.keyId.isEmpty())
				throw new ServerError(INVALID_C2V, "InvalidC2V", "the C2V is of no key");
			history.put(key.state.keyId, key.state.updateCounter);
			return "0";
		} catch (ServerError e) {
			return String.valueOf(e.code);
		}
	}

	/** Drops the key's pending updates. */
	private String removeAllPending(String c2v) {
		try {
			Key key = read(c2v == null ? "" : c2v);
			pendings.removeIf(p -> p.keyId.equals(key.state.keyId) && p.vendor.equals(key.vendor.id));
			return "0";
		} catch (ServerError e) {
			return String.valueOf(e.code);
		}
	}

	// ---- burner.html ----

	private Reply burner(Session session, Form form) {
		String action = form.get("action");
		String pkId = form.get("pkId") == null ? "" : form.get("pkId").trim();
		EmsData.Order order = data.order(pkId);
		if ("get_order_info".equals(action)) {
			EmsData.Line line = order == null ? null : order.line(form.get("lineItemId"));
			if (line == null)
				return Reply.page("<info><error>" + UNKNOWN_ORDER + "</error><keys></keys></info>;;;;0");
			session.lines.put(pkId, line.id);
			StringBuilder x = new StringBuilder("<info><error>0</error><keys>");
			for (String type : line.keyTypes) {
				x.append("<key>").append(Xml.escape(type)).append("</key>");
			}
			x.append("</keys></info>;;;;").append(activationsLeft.get(order.pkId + "/" + line.id));
			return Reply.page(x.toString());
		}
		if ("burn".equals(action))
			return Reply.page(burn(session, order, pkId, form.get("c2v")));
		return Reply.error(400, "burner.html takes action=get_order_info or action=burn");
	}

	/**
	 * Activates the order line (the one this session last asked for, else the order's first) on
	 * the key or host of the C2V: the line's products through GenerateLicense, one activation less.
	 */
	private String burn(Session session, EmsData.Order order, String pkId, String c2v) {
		if (order == null || order.lines.isEmpty())
			return NO_SUCH_ORDER + "@@@Activation refused:order " + pkId.replace(":", "").replace("@", "") + " is not known";
		EmsData.Line line = order.line(session.lines.get(order.pkId));
		if (line == null)
			line = order.lines.get(0);
		String lineKey = order.pkId + "/" + line.id;
		if (activationsLeft.get(lineKey) <= 0)
			return NO_ACTIVATIONS_LEFT + "@@@Activation refused:no activations are left on line " + line.id + " of order "
					+ order.pkId;
		Key key;
		try {
			key = read(c2v == null ? "" : c2v);
		} catch (ServerError e) {
			return e.code + "@@@" + e.label + ":" + e.getMessage().replace(":", " -").replace("@", "");
		}
		if (!key.vendor.id.equals(order.vendor))
			return OTHER_VENDOR + "@@@Activation refused:the key is of vendor " + key.vendor.id + ", the order of vendor "
					+ order.vendor;
		if (!allowed(line, key.state))
			return KEY_TYPE_NOT_ORDERED + "@@@Activation refused:order line " + line.id + " allows " + String.join(", ", line.keyTypes)
					+ ", not " + key.state.type;
		String v2c;
		try {
			v2c = licensing.generate(key.vendor, key.state, c2v, line.products, order.pkId);
		} catch (EMSException e) {
			String message = e.getMessage() == null ? "" : e.getMessage().replace("@", "");
			int colon = message.indexOf(':');
			String first = colon < 0 ? "License generation failed" : message.substring(0, colon);
			String rest = colon < 0 ? message : message.substring(colon + 1).trim();
			return code(e) + "@@@" + first + ":" + rest.replace(":", " -");
		}
		activationsLeft.put(lineKey, activationsLeft.get(lineKey) - 1);
		return v2c;
	}

	/** The library's status of a plug-in error, else the error code of its message key (errorCodes.properties). */
	private static int code(EMSException e) {
		return e.getStatusCode() != 0 ? e.getStatusCode() : e.getErrorCode();
	}

	/** The activation applet's rule: an ordered type (dashes dropped, any case) contains the key's type. */
	private static boolean allowed(EmsData.Line line, KeyState state) {
		String type = state.type.replace("-", "").toLowerCase();
		if (type.isEmpty())
			return false;
		for (String t : line.keyTypes) {
			if (t.replace("-", "").toLowerCase().contains(type))
				return true;
		}
		return false;
	}

	// ---- static files under applet/ ----

	private Reply staticFile(String name) throws Exception {
		if (name.matches("applet/local/(localization|appletStyleSheet)_[A-Za-z_]+\\.properties")) {
			String file = name.substring("applet/local/".length());
			return new Reply(200, TEXT_TYPE, ("# " + file + " of the EMS stand-in: no entries, the applets keep their built-in texts"
					+ " and styles\n").getBytes(StandardCharsets.UTF_8));
		}
		if (name.matches("applet/images/[A-Za-z0-9_.-]+\\.png"))
			return new Reply(200, "image/png", blankImage());
		if (name.equals("applet/dlls/HASPJava.dll"))
			return new Reply(200, "application/octet-stream", placeholder(data.haspJavaDllVersion,
					"HASPJava.dll, the Java binding of the key runtime"));
		if (name.matches("applet/dlls/hasp_windows_[A-Za-z0-9]+\\.dll")) {
			EmsData.Vendor vendor = data.vendor(name.substring("applet/dlls/hasp_windows_".length(), name.length() - ".dll".length()));
			if (vendor != null)
				return vendorDll(vendor);
		}
		if (name.equals("applet/dlls/HASPUserSetup.exe"))
			return new Reply(200, "application/octet-stream", placeholder(data.runtimeVersion, "HASPUserSetup.exe, the key runtime installer"));
		return Reply.error(404, "no file " + CONTEXT + name);
	}

	private Reply vendorDll(EmsData.Vendor vendor) {
		return new Reply(200, "application/octet-stream", placeholder(vendor.dllVersion, "the key runtime library of vendor "
				+ vendor.id));
	}

	/** A placeholder file: a line version=a.b.c.d, then what it stands for. */
	private static byte[] placeholder(String version, String what) {
		return ("version=" + version + "\n# placeholder for " + what + ", served by the EMS stand-in; not a program\n")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** A blank 20x19 PNG, the size of the applets' key icons. */
	private static byte[] blankImage() throws Exception {
		BufferedImage image = new BufferedImage(20, 19, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
