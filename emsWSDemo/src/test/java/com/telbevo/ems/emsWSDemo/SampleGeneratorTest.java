package com.telbevo.ems.emsWSDemo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class SampleGeneratorTest {

	private static Map<String, String> form(String... kv) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			map.put(kv[i], kv[i + 1]);
		return map;
	}

	@Test
	public void postSampleNamesItsMethodAfterTheOperationAndPostsEachParameter() {
		Map<String, String> map = form("businessOperation", "Add Customer", "name", "A&B");
		String sample = SampleGenerator.renderPostSample("customers.xml", map, false);
		assertTrue(sample.contains("public static String customers()throws Exception {"));
		assertTrue(sample.contains("new HttpPost(\"http://localhost:8080/ems/customers.xml\")"));
		assertTrue(sample.contains("nvps.add(new BasicNameValuePair(\"name\", \"A&amp;B\"));"));
		assertFalse(sample.contains("businessOperation"));
		assertFalse(map.containsKey("businessOperation"));
	}

	@Test
	public void putSampleTakesItsMethodNameFromTheBusinessOperationWithoutExtension() {
		String sample = SampleGenerator.renderPutSample("customers/7", form("businessOperation", "Update Customer", "k", "v"), true);
		assertTrue(sample.contains("public static String updateCustomer()"));
		assertTrue(sample.contains("new HttpPut(\"https://localhost:8443/ems/customers/7\")"));
	}

	@Test
	public void getSampleStripsXmlAndSetsEachParameterInTheQuery() {
		String sample = SampleGenerator.renderGetSample("customers.xml", form("businessOperation", "Get Customers", "id", "3"), false);
		assertTrue(sample.contains("public static String getCustomers()"));
		assertTrue(sample.contains("new HttpGet(\"http://localhost:8080/ems/customers\")"));
		assertTrue(sample.contains("setParameter(\"id\", \"3\");"));
		assertTrue(sample.contains("static void setParameter(String key, String value) {"));
	}

	@Test
	public void samplesEndTheirStatementsAndQuoteValuesAsJava() {
		String put = SampleGenerator.renderPutSample("v90/customers", form("businessOperation", "Create Customer", "c", "{\"n\":\"a\\b\"}"), false);
		assertTrue(put.contains("private static String version = \"application/vnd.ems.v12\";"));
		assertTrue(put.contains("nvps.add(new BasicNameValuePair(\"c\", \"{\\&quot;n\\&quot;:\\&quot;a\\\\b\\&quot;}\"));"));
		String get = SampleGenerator.renderGetSample("v90/customers", form("businessOperation", "Get Customers"), false);
		assertTrue(get.contains("private static String version = \"application/vnd.ems.v12\";"));
		assertTrue(get.contains("get.addHeader(\"Accept\", version);"));
	}

	@Test
	public void loginOperationsRenderTheirOwnLoginMethod() {
		assertTrue(SampleGenerator.renderPostSample("verifyLogin.json", form("userName", "admin"), false)
				.contains("https://localhost:8443/ems/verifyLogin.json"));
		assertTrue(SampleGenerator.renderPostSample("loginByContact.xml", form(), false).contains("loginByContact()"));
		assertTrue(SampleGenerator.renderPutSample("loginByEID.xml", form(), false).contains("loginByEID()"));
		// a GET only knows the admin login: loginByContact is an ordinary GET
		assertTrue(SampleGenerator.renderGetSample("loginByContact.json", form(), false).contains("new HttpGet("));
	}
}
