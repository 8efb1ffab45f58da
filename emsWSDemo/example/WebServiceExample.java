// Example of the web-service demo helpers: loads emsWSDemo.properties and webServicesList.xml, logs
// in, creates, reads, updates and deletes a customer through ConnectionUtils.callWebService, updates
// it once more through callJsonWebService and prints the sample SampleGenerator renders for the
// create. Needs the server of emsWSDemo.properties, e.g. the EMS stand-in:
//   mvn -q -f stubs/ems-server/pom.xml exec:java@server -Dexec.args="8088"
// Run (after mvn install): mvn -q -f emsWSDemo/pom.xml exec:exec@example
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.telbevo.ems.emsWSDemo.ConnectionUtils;
import com.telbevo.ems.emsWSDemo.SampleGenerator;

public class WebServiceExample {

	static final String ACCEPT = "application/vnd.ems.v12";

	static Map<String, String> form(String... kv) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			form.put(kv[i], kv[i + 1]);
		return form;
	}

	/** The path of the listed operation with this url. */
	static String operation(NodeList list, String url) {
		for (int i = 0; i < list.getLength(); i++) {
			if (((Element) list.item(i)).getAttribute("url").equals(url))
				return "/ems/" + url;
		}
		throw new IllegalArgumentException("webServicesList.xml has no " + url);
	}

	public static void main(String[] args) throws Exception {
		ConnectionUtils.loadPropertiesFile();
		ConnectionUtils.loadWebServiceList();
		ConnectionUtils ws = new ConnectionUtils();
		String login = operation(ws.getNodeList(), "v90/verifyLogin.json");
		String customers = operation(ws.getNodeList(), "v90/customers");

		System.out.println("login:  " + ws.callWebService(form("userName", "admin", "password", "admin"), "", login, "POST", false, null, ACCEPT));
		String customer = ws.callWebService(form("customer", "{\"name\":\"Acme\"}"), "", customers, "PUT", false, null, ACCEPT);
		System.out.println("create: " + customer);
		System.out.println("read:   " + ws.callWebService(form(), "", customer, "GET", false, null, ACCEPT));
		System.out.println("update: " + ws.callWebService(form("customer", "{\"name\":\"Acme Ltd\"}"), "", customer, "POST", false, null, ACCEPT));
		System.out.println("json:   " + ws.callJsonWebService("{\"name\":\"Acme Group\"}", customer, "POST"));
		System.out.println("delete: " + ws.callWebService(form(), "", customer, "DELETE", false, null, ACCEPT));
		System.out.println("read:   " + ws.callWebService(form(), "", customer, "GET", false, null, ACCEPT));

		String sample = SampleGenerator.renderPutSample(customers.substring("/ems/".length()),
				form("businessOperation", "Create Customer", "customer", "{\"name\":\"Acme\"}"), false);
		// the sample is text for an HTML page
		System.out.println("sample:" + sample.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&"));
	}
}
