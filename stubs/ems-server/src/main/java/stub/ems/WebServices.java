// Stand-in for the EMS server's web services (not the product's): the login operations and the
// entity calls under /ems/v90/ that the web-service demo helpers of emsWSDemo make. The
// credentials come from the data file (ems-data.xml); the entities are kept in memory.
package stub.ems;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * The paths under {@code /ems/v90/}:
 * <ul>
 * <li>logins (POST; the fields form-encoded, or the value of a one-field login as the raw body):
 * {@code verifyLogin.xml|.json} userName, password; {@code loginByContact.xml|.json} email,
 * password; {@code loginByEID.xml|.json} eid; {@code loginByProductKey} productKey;
 * {@code loginByPCID} pcId. Accepted: 200 {@code {"sessionId":"<id>","stat":"ok"}}
 * ({@code <login><sessionId>..</sessionId><stat>ok</stat></login>} for .xml) and
 * {@code Set-Cookie: JSESSIONID=<id>; Path=/ems}.</li>
 * <li>any other path P, with the JSESSIONID cookie of a session: PUT stores the body as a new
 * entity P/n (201, {@code Location: P/n}); GET gives the entity at P, POST replaces it with the
 * body (200 and the body); DELETE removes it (204); no entity at P: 404.</li>
 * </ul>
 * Wrong credentials, no session or another method: 400. Every error carries
 * {@code EMS_APPLICATION_ERROR: <message>} and {@code {"stat":"fail","message":"<message>"}}
 * (XML for a path ending in .xml). Replies always have a Content-Length.
 */
class WebServices implements HttpHandler {

	/** Each login: its name, then the fields it takes. */
	private static final String[][] LOGINS = { { "verifyLogin", "userName", "password" }, { "loginByContact", "email", "password" },
			{ "loginByEID", "eid" }, { "loginByProductKey", "productKey" }, { "loginByPCID", "pcId" } };

	/** An entity: its body and the content type it came with. */
	private static class Entity {
		final String type;
		final String body;

		Entity(String type, String body) {
			this.type = type;
			this.body = body;
		}
	}

	private final EmsServer server;
	private final EmsData data;
	/** path to entity; touched only on the server's one thread. */
	private final Map<String, Entity> entities = new HashMap<String, Entity>();
	private int lastId;

	WebServices(EmsServer server, EmsData data) {
		this.server = server;
		this.data = data;
	}

	@Override
	public void handle(HttpExchange exchange) {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		boolean xml = path.endsWith(".xml");
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int status;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String[] login = login(path.substring(path.lastIndexOf('/') + 1));
			if (login != null && method.equals("POST")) {
				String user = check(login, fields(login, type, body));
				if (user == null) {
					status = fail(exchange, 400, "wrong credentials for " + login[0], xml);
				} else {
					String id = server.openSession(user);
					exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/ems");
					status = send(exchange, 200, xml ? "application/xml" : "application/json", xml
							? "<login><sessionId>" + id + "</sessionId><stat>ok</stat></login>"
							: "{\"sessionId\":\"" + id + "\",\"stat\":\"ok\"}");
				}
			} else if (server.session(exchange) == null) {
				status = fail(exchange, 400, "no session: log in first", xml);
			} else if (method.equals("PUT")) {
				String location = (path.endsWith("/") ? path.substring(0, path.length() - 1) : path) + "/" + (++lastId);
				entities.put(location, new Entity(type, body));
				exchange.getResponseHeaders().set("Location", location);
				status = send(exchange, 201, null, "");
			} else if (!method.matches("GET|POST|DELETE")) {
				status = fail(exchange, 400, "method " + method + " is not served", xml);
			} else if (!entities.containsKey(path)) {
				status = fail(exchange, 404, "no entity " + path, xml);
			} else if (method.equals("DELETE")) {
				entities.remove(path);
				status = send(exchange, 204, null, "");
			} else {
				if (method.equals("POST"))
					entities.put(path, new Entity(type, body));
				status = send(exchange, 200, entities.get(path).type, entities.get(path).body);
			}
		} catch (Exception e) {
			System.err.println("ems stand-in: " + path + ": reply not sent: " + e);
			status = 0;
		} finally {
			exchange.close();
		}
		System.err.println("ems stand-in: " + method + " " + exchange.getRequestURI() + " -> " + status);
	}

	/** The login whose name the last path segment is (with or without .xml/.json), or null. */
	private static String[] login(String segment) {
		for (String[] login : LOGINS) {
			if (segment.equals(login[0]) || segment.equals(login[0] + ".xml") || segment.equals(login[0] + ".json"))
				return login;
		}
		return null;
	}

	/** The request's fields: a form's, or the raw body as the value of a one-field login. */
	private static Map<String, String> fields(String[] login, String type, String body) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			for (String part : body.split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0)
					fields.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		} else if (login.length == 2) {
			fields.put(login[1], body);
		}
		return fields;
	}

	/** The user the credentials name, or null when the data file does not have them. */
	private String check(String[] login, Map<String, String> fields) {
		String id = fields.get(login[1]);
		if (id == null)
			return null;
		if (login.length == 3) {
			Map<String, String> passwords = login[0].equals("verifyLogin") ? data.passwords : data.contacts;
			return passwords.containsKey(id) && passwords.get(id).equals(fields.get("password")) ? id : null;
		}
		List<String> known = login[0].equals("loginByEID") ? data.eids : login[0].equals("loginByProductKey") ? data.productKeys : data.pcIds;
		return known.contains(id) ? id : null;
	}

	private static int fail(HttpExchange exchange, int status, String message, boolean xml) throws Exception {
		exchange.getResponseHeaders().set("EMS_APPLICATION_ERROR", message);
		String text = xml ? Xml.escape(message) : message.replace("\\", "\\\\").replace("\"", "\\\"");
		return send(exchange, status, xml ? "application/xml" : "application/json", xml
				? "<response><stat>fail</stat><message>" + text + "</message></response>"
				: "{\"stat\":\"fail\",\"message\":\"" + text + "\"}");
	}

	/** Sends a reply; an empty body as Content-Length: 0 (a length of 0 would mean chunked). */
	private static int send(HttpExchange exchange, int status, String type, String body) throws Exception {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (type != null)
			exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		return status;
	}
}
