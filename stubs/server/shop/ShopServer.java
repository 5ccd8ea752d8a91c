/*
 * Stand-in for the print shop's two SOAP services, VipUser.asmx and QuotedPrice2s.asmx, and for
 * its SMS gateway, none of which can be had here. It answers SOAP 1.1 as ksoap2 sends it, from the
 * data in stubs/shop-data.txt and what is registered or changed while it runs; the SMS gateway is
 * an outbox that prints each code and that a test reads with lastCode.
 *
 * Start: java stubs/server/shop/ShopServer.java [port [data file]]   (port 0: any free one)
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ShopServer {
	public static final String NS = "http://www.printshop.example/";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final int PAGE_SIZE = 5;
	static final String[] MEMBER_FIELDS = { "Id", "mobile", "password", "grade", "account", "person", "email", "qq", "company", "province", "city", "regional", "address" };

	final HttpServer server;
	final List<String[]> records = new ArrayList<String[]>();
	final List<Map<String, String>> members = new ArrayList<Map<String, String>>();
	final Map<String, String> outbox = new HashMap<String, String>();
	final Random random = new Random();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		ShopServer s = start(port, new File(args.length > 1 ? args[1] : "stubs/shop-data.txt"));
		System.out.println("shop services on http://127.0.0.1:" + s.port());
	}

	public static ShopServer start(int port, File data) throws IOException {
		return new ShopServer(port, data);
	}

	ShopServer(int port, File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] r = line.split("\t", -1);
			if (r[0].equals("member")) {
				Map<String, String> m = new HashMap<String, String>();
				for (int i = 0; i < MEMBER_FIELDS.length; i++) {
					m.put(MEMBER_FIELDS[i], r[i + 1]);
				}
				members.add(m);
			} else {
				records.add(r);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code the SMS gateway sent to this mobile, or null. */
	public synchronized String lastCode(String mobile) {
		return outbox.get(mobile);
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (ex.getRequestMethod().equals("GET") && path.matches("/ad/\\d+\\.png")) {
				reply(ex, 200, "image/png", picture(Integer.parseInt(path.replaceAll("\\D", ""))));
				return;
			}
			Element method = firstChild(body(ex));
			String name = method.getLocalName();
			String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
			if (!action.equals(NS + name) || !NS.equals(method.getNamespaceURI())) {
				throw new IllegalArgumentException("wrong SOAPAction or namespace for " + name);
			}
			Map<String, Element> p = new HashMap<String, Element>();
			for (Element e = element(method.getFirstChild()); e != null; e = next(e)) {
				p.put(e.getLocalName(), e);
			}
			String result;
			synchronized (this) {
				result = path.equals("/VipUser.asmx") ? user(name, p) : path.equals("/QuotedPrice2s.asmx") ? quote(name, p, ex) : null;
			}
			if (result == null) {
				throw new IllegalArgumentException("no method " + name + " at " + path);
			}
			String xml = "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + (name.equals("GetOrderShow") ? result : esc(result)) + "</" + name + "Result></" + name + "Response>";
			reply(ex, 200, "text/xml; charset=utf-8", envelope(xml));
		} catch (Exception e) {
			String fault = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
			reply(ex, 500, "text/xml; charset=utf-8", envelope(fault));
		}
	}

	static Element body(HttpExchange ex) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
		for (Element e = firstChild(env); e != null; e = next(e)) {
			if (ENV.equals(e.getNamespaceURI()) && e.getLocalName().equals("Body")) {
				return e;
			}
		}
		throw new IllegalArgumentException("no SOAP Body");
	}

	/** The first element from this node on among its siblings, or null. */
	static Element element(Node c) {
		while (c != null && !(c instanceof Element)) {
			c = c.getNextSibling();
		}
		return (Element) c;
	}

	static Element firstChild(Node n) {
		Element e = element(n.getFirstChild());
		if (e == null) {
			throw new IllegalArgumentException("empty " + n.getLocalName());
		}
		return e;
	}

	static Element next(Element e) {
		return element(e.getNextSibling());
	}

	static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String text(Map<String, Element> p, String name) {
		Element e = p.get(name);
		if (e == null) {
			throw new IllegalArgumentException("missing parameter " + name);
		}
		return e.getTextContent().trim();
	}

	/** A JSON object the app's JsonTools can read: values lose commas, quotes and brackets. */
	@SuppressWarnings("unchecked")
	static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			String val = v instanceof List ? "[" + String.join(",", (List<String>) v) + "]" : "\"" + String.valueOf(v).replaceAll("[,\"{}\\[\\]]", " ") + "\"";
			sb.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":").append(val);
		}
		return sb.append('}').toString();
	}

	List<String[]> rows(String kind) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] r : records) {
			if (r[0].equals(kind)) {
				list.add(r);
			}
		}
		return list;
	}

	String[] row(String kind, int field, String value) {
		for (String[] r : rows(kind)) {
			if (r[field].equals(value)) {
				return r;
			}
		}
		return null;
	}

	Map<String, String> member(String field, String value) {
		for (Map<String, String> m : members) {
			if (m.get(field).equals(value)) {
				return m;
			}
		}
		return null;
	}

	/** The member whose id is key and whose mobile is username, or null. */
	Map<String, String> member(Map<String, Element> p) {
		Map<String, String> m = member("Id", text(p, "key"));
		return m != null && m.get("mobile").equals(text(p, "username")) ? m : null;
	}

	String sendCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		outbox.put(mobile, code);
		System.out.println("SMS to " + mobile + ": 验证码 " + code);
		return json("msg", "0", "msbox", "验证码已发送，请查收短信");
	}

	boolean takeCode(String mobile, String code) {
		if (code.length() > 0 && code.equals(outbox.get(mobile))) {
			outbox.remove(mobile);
			return true;
		}
		return false;
	}

	String user(String method, Map<String, Element> p) {
		switch (method) {
		case "Authentication": {
			Map<String, String> m = member("mobile", text(p, "username"));
			return m != null && m.get("password").equals(text(p, "password")) ? m.get("Id") : "0";
		}
		case "SendRegisterCode": {
			String mobile = text(p, "mobile");
			return member("mobile", mobile) != null ? json("msg", "1", "msbox", "该手机号已注册") : sendCode(mobile);
		}
		case "SendPasswordCode": {
			String mobile = text(p, "mobile");
			return member("mobile", mobile) == null ? json("msg", "1", "msbox", "该手机号未注册") : sendCode(mobile);
		}
		case "Register": {
			String mobile = text(p, "mobile");
			if (member("mobile", mobile) != null) {
				return json("msg", "2", "msbox", "该手机号已注册");
			}
			if (!takeCode(mobile, text(p, "code"))) {
				return json("msg", "1", "msbox", "验证码错误");
			}
			Map<String, String> m = new HashMap<String, String>();
			for (String f : MEMBER_FIELDS) {
				m.put(f, "");
			}
			int id = members.size() + 1;
			while (member("Id", String.valueOf(id)) != null) {
				id++;
			}
			m.put("Id", String.valueOf(id));
			m.put("mobile", mobile);
			m.put("password", text(p, "password"));
			m.put("grade", "普通会员");
			m.put("account", "0.00");
			members.add(m);
			return json("msg", "0", "msbox", "注册成功");
		}
		case "GetPassword": {
			String mobile = text(p, "mobile");
			Map<String, String> m = member("mobile", mobile);
			if (m == null || !takeCode(mobile, text(p, "code"))) {
				return json("msg", "1", "msbox", "验证码错误");
			}
			m.put("password", text(p, "password"));
			return json("msg", "0", "msbox", "密码已重置");
		}
		case "GetArea": {
			List<String> list = new ArrayList<String>();
			for (String[] r : rows("area")) {
				if (r[2].equals(text(p, "deep")) && r[3].equals(text(p, "pid"))) {
					list.add(json("Id", r[1], "Name", r[4]));
				}
			}
			return json("msg", "1", "msbox", "success", "json", list);
		}
		}
		Map<String, String> m = member(p);
		if (m == null) {
			return method.matches("GetUserIndex|SetPassword|GetUserInfo|SetUserInfo|GetUserAccount|GetUserOrder") ? json("msg", "0", "msbox", "用户信息错误，请重新登录")
					: method.equals("GetOrderShow") ? "" : null;
		}
		switch (method) {
		case "GetUserIndex":
			return json("msg", "1", "msbox", "success", "mobile", m.get("mobile"), "grade", m.get("grade"), "account", m.get("account"));
		case "SetPassword":
			if (!m.get("password").equals(text(p, "pwd"))) {
				return json("msg", "0", "msbox", "原密码错误");
			}
			m.put("password", text(p, "newpwd"));
			return json("msg", "1", "msbox", "修改成功");
		case "GetUserInfo":
			return json("msg", "1", "msbox", "success", "person", m.get("person"), "email", m.get("email"), "qq", m.get("qq"), "company", m.get("company"),
					"address", m.get("address"), "province", m.get("province"), "city", m.get("city"), "regional", m.get("regional"));
		case "SetUserInfo":
			for (String f : new String[] { "company", "email", "person", "qq", "province", "city", "regional", "address" }) {
				m.put(f, text(p, f));
			}
			return json("msg", "1", "msbox", "修改成功");
		case "GetUserAccount":
			return page(m, "ledger", text(p, "State"), Integer.parseInt(text(p, "PageIndex")));
		case "GetUserOrder":
			return page(m, "order", text(p, "OrderState"), Integer.parseInt(text(p, "PageIndex")));
		case "GetOrderShow": {
			String[] o = row("order", 2, text(p, "orderid"));
			if (o == null || !o[1].equals(m.get("Id"))) {
				return "";
			}
			String[] names = { "Order_SN", "2", "Order_ProductName", "4", "Order_AddTime", "5", "Order_TotalPrice", "6", "Order_ProductNumber", "7", "Order_Delivery", "8",
					"Order_ToTime", "9", "Order_ProductAttribute", "10", "Order_ProductTechnics", "11", "Order_Explain", "12", "Jd", "13" };
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < names.length; i += 2) {
				sb.append('<').append(names[i]).append('>').append(esc(o[Integer.parseInt(names[i + 1])].replace("\\n", "\n"))).append("</").append(names[i]).append('>');
			}
			return sb.toString();
		}
		}
		return null;
	}

	/** One page of the member's ledger entries or orders in the given state, 0 for all. */
	String page(Map<String, String> m, String kind, String state, int pageIndex) {
		boolean ledger = kind.equals("ledger");
		List<String> list = new ArrayList<String>();
		int skip = (pageIndex - 1) * PAGE_SIZE;
		for (String[] r : rows(kind)) {
			String rowState = ledger ? r[5] : r[3];
			if (r[1].equals(m.get("Id")) && (state.equals("0") || state.equals(rowState)) && skip-- <= 0 && list.size() < PAGE_SIZE) {
				list.add(ledger ? json("Id", r[2], "Name", r[6], "Time", r[3], "Price", r[4], "State", rowState.equals("1") ? "收入" : "支出")
						: json("Id", r[2], "Name", r[4], "Time", r[5], "Price", r[6], "State", orderState(rowState)));
			}
		}
		return list.isEmpty() ? json("msg", "0", "msbox", "没有数据") : json("msg", "1", "msbox", "success", "J", list);
	}

	static String orderState(String code) {
		return code.equals("1") ? "待付款" : code.equals("3") ? "生产中" : code.equals("4") ? "已发货" : "已完成";
	}

	String quote(String method, Map<String, Element> p, HttpExchange ex) {
		switch (method) {
		case "GetNotice": {
			List<String[]> notice = rows("notice");
			return notice.isEmpty() ? "" : notice.get(0)[1];
		}
		case "GetIndexImages": {
			List<String> list = new ArrayList<String>();
			String host = ex.getRequestHeaders().getFirst("Host");
			List<String[]> ads = rows("ad");
			for (int i = 0; i < ads.size(); i++) {
				list.add(json("Title", ads.get(i)[1], "Url", ads.get(i)[2], "Image", "http://" + host + "/ad/" + i + ".png"));
			}
			return "[" + String.join(",", list) + "]";
		}
		case "GetPaper": {
			List<String> list = new ArrayList<String>();
			for (String[] r : rows("paper")) {
				if (r[1].equals(text(p, "product"))) {
					list.add(json("Id", r[2], "Name", r[3], "Weight", r[4], "Pid", r[5]));
				}
			}
			return "[" + String.join(",", list) + "]";
		}
		case "GetDanYePrice":
		case "GetYangBenPrice":
		case "GetFengTaoPrice":
		case "GetGuaLiPrice":
		case "GetShouTiDaiPrice":
			return String.format("%.2f", price(method, p));
		}
		return null;
	}

	double number(String kind, String key, int field) {
		String[] r = row(kind, kind.equals("paper") ? 5 : 1, key);
		if (r == null) {
			throw new IllegalArgumentException("unknown " + kind + " " + key);
		}
		return Double.parseDouble(r[field]);
	}

	/**
	 * The job's price from the table: the setup cost, each sheet's paper and printing by its size,
	 * each finishing (a piece price for every copy, and an area price), and the delivery.
	 */
	double price(String method, Map<String, Element> p) {
		double size = number("size", text(p, "size"), 2);
		int copies = Integer.parseInt(text(p, "fenshu"));
		int kinds = p.containsKey("zhongshu") ? Integer.parseInt(text(p, "zhongshu")) : 1;
		double printing = number("print", text(p, "mianshu"), 2);
		double sheet;
		if (method.equals("GetYangBenPrice")) {
			sheet = (number("paper", text(p, "fmpaperid"), 6) + printing) * Integer.parseInt(text(p, "fmpnumber")) / 4
					+ (number("paper", text(p, "nypaperid"), 6) + printing) * Integer.parseInt(text(p, "nypnumber")) / 4;
		} else {
			sheet = number("paper", text(p, "paperid"), 6) + printing;
		}
		double total = number("setup", method, 2) + size * sheet * copies * kinds;
		Element tech = p.get("tech");
		for (Element n = tech == null ? null : element(tech.getFirstChild()); n != null; n = next(n)) {
			Map<String, String> t = new HashMap<String, String>();
			for (Element c = element(n.getFirstChild()); c != null; c = next(c)) {
				t.put(c.getLocalName(), c.getTextContent().trim());
			}
			String[] r = row("tech", 1, t.get("TechName"));
			if (r == null) {
				r = row("tech", 1, "*");
			}
			double area = Long.parseLong(t.get("TechArea")) / 1000000.0;
			total += copies * kinds * Integer.parseInt(t.get("TechNumber")) * (Double.parseDouble(r[2]) + area * Double.parseDouble(r[3]));
		}
		return total + number("delivery", text(p, "delivery"), 2);
	}

	/** The ad's placeholder picture: one solid colour from the data file. */
	byte[] picture(int index) throws IOException {
		BufferedImage img = new BufferedImage(320, 150, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(Integer.parseInt(rows("ad").get(index)[3], 16)).getRGB();
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}
}
