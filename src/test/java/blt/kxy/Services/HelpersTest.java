/*
 * Tests the app's HTTP helper, its config storage and its JSON reader. The HTTP tests run against
 * a local echo server. Each test gets a fresh HttpServer on a free loopback port, started before
 * the test and stopped after it. The echo reply is the method followed by the raw query or the
 * request body, so the assertions see exactly what the helper sent.
 */
package blt.kxy.Services;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import blt.kxy.App.KXYApp;
import blt.kxy.Tools.JsonTools;
import blt.kxy.Views.HtmlActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	HttpServer echo;
	String base;

	/** A server that answers GET /echo with the query and POST /echo with the body; other paths 404. */
	@Before
	public void startEcho() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound,
		// so the test needs no fixed port.
		echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		echo.createContext("/echo", ex -> {
			// For GET the raw query is used, which is null when the URL has none; that is why a
			// bare doGet gets the reply GET null.
			byte[] body = (ex.getRequestMethod() + " " + (ex.getRequestMethod().equals("GET") ? ex.getRequestURI().getRawQuery()
					: new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		echo.start();
		base = "http://127.0.0.1:" + echo.getAddress().getPort();
	}

	@After
	public void stopEcho() {
		echo.stop(0);
	}

	@Test
	public void httpClientHelperGetsAndPosts() {
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("a", " 1 "), new BasicNameValuePair("b", "x"));
		assertEquals("GET null", new HttpClientHelper(base + "/echo").doGet());
		// The space-padded value arrives as plain 1 in the GET query.
		assertEquals("GET a=1&b=x", new HttpClientHelper(base + "/echo").doGet(params));
		// In GET queries, non-ASCII text, spaces and & are percent-encoded, with a space becoming
		// %20 rather than +.
		assertEquals("GET q=%E5%B0%81%E5%A5%97%20A%26B", new HttpClientHelper(base + "/echo").doGet(Arrays.<NameValuePair>asList(new BasicNameValuePair("q", "封套 A&B"))));
		HttpClientHelper h = new HttpClientHelper(base + "/echo");
		// FormatParams puts & before every pair, yet doGet(String) still produces the same query
		// as the list form.
		assertEquals("&a=1&b=x", h.FormatParams(params));
		assertEquals("GET a=1&b=x", h.doGet(h.FormatParams(params)));
		assertFalse(h.GetErr());
		// POST keeps values untrimmed and form-encodes spaces as +, unlike GET.
		assertEquals("POST a=+1+&b=x", new HttpClientHelper(base + "/echo").doPost(params));
	}

	@Test
	public void httpClientHelperReportsErrors() {
		HttpClientHelper missing = new HttpClientHelper(base + "/none");
		// An HTTP error status comes back as text starting with error: and also sets the error
		// flag.
		assertEquals("error: HTTP/1.1 404 Not Found", missing.doGet());
		assertTrue(missing.GetErr());
		HttpClientHelper down = new HttpClientHelper("http://127.0.0.1:1/echo");
		// Port 1 has no listener. The GET path reports the failed connection with an err: prefix,
		// and the POST path with error:.
		assertTrue(down.doGet(new ArrayList<NameValuePair>()).startsWith("err:"));
		assertTrue(down.GetErr());
		HttpClientHelper post = new HttpClientHelper("http://127.0.0.1:1/echo");
		assertTrue(post.doPost(new ArrayList<NameValuePair>()).startsWith("error: "));
		assertTrue(post.GetErr());
	}

	@Test
	public void configStoresShareTheAppsPreferences() {
		HtmlActivity activity = Robolectric.buildActivity(HtmlActivity.class).create().get();
		KXYApp app = (KXYApp) activity.getApplication();
		Tools tools = new Tools(activity);
		// Both stores read the same preferences, but an unset key reads as null through Tools and
		// as empty through the app.
		assertNull(tools.GetConfig("username"));
		assertEquals("", app.GetConfigData("username"));
		tools.SaveConfigData("username", "13800000001");
		assertEquals("13800000001", app.GetConfigData("username"));
		app.SaveConfigData(Arrays.<NameValuePair>asList(new BasicNameValuePair("password", "123456"), new BasicNameValuePair("savepassword", "1")));
		assertEquals("123456", tools.GetConfig("password"));
		// Saving an empty string overwrites the key instead of removing it, and other keys are
		// left alone.
		app.SaveConfigData("username", "");
		assertEquals("", tools.GetConfig("username"));
		assertEquals("1", app.GetConfigData("savepassword"));
	}

	@Test
	public void jsonToolsReadsWhatTheServicesReturn() {
		JsonTools jt = new JsonTools("{\"msg\":\"1\",\"msbox\":\"success\",\"J\":[{\"Id\":\"7\",\"Time\":\"2026-01-02 10:20\"},{\"Id\":\"8\",\"Time\":\"2026-01-03\"}]}");
		assertEquals("1", jt.GetValue("msg"));
		// A missing key gives null, and GetCollection on a plain string value also gives null.
		assertNull(jt.GetValue("grade"));
		List<JsonTools> rows = jt.GetCollection("J").GetCollection();
		assertEquals(2, rows.size());
		assertEquals("7", rows.get(0).GetValue("Id"));
		assertEquals("2026-01-02 10:20", rows.get(0).GetValue("Time"));
		assertEquals("8", rows.get(1).GetValue("Id"));
		assertNull(jt.GetCollection("msg"));
		assertTrue(new JsonTools("{\"J\":[]}").GetCollection("J").GetCollection().isEmpty());
		// A top-level JSON array is read as a collection directly, without a key.
		assertEquals(3, new JsonTools("[{\"Id\":\"1\"},{\"Id\":\"2\"},{\"Id\":\"3\"}]").GetCollection().size());
	}
}
