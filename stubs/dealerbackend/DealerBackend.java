// Stand-in for the dealer backend that com.alrevel.web.WebServicesClient talks to (sign-in, config
// and the point-of-sale calls): a small HTTP server on localhost that keeps what the app submits in
// memory, one Store per environment (training = test, production = prod), and answers from it.
// It also serves, as plain pages, what the app opens in a browser (forgot password, a record of
// sale, the subscription confirmation) and the dealer's photo.
// Paths, client header names and client values come from the app's res/values/server.xml.
package dealerbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DealerBackend
{
	static final String STRINGS = "src/main/res/values/server.xml";
	static final String USER_HEADER = "Username-29239E59E0924FC4";
	static final String PASSWORD_HEADER = "Password-29239E59E0924FC4";
	static final String TOKEN_REQUEST_HEADER = "4824B71520699DD100ED2C139DDFD3C8";
	static final String TOKEN_RESPONSE_HEADER = "48D99B67CCCA4F08954D8A9C2E47998D";

	/** Training and production data, seeded alike but for the user. */
	public final Store test = new Store("test", "trainee1", "password1");
	public final Store prod = new Store("prod", "dealer1", "password1");

	private final Map<String, String> strings;
	private final List<Route> routes = new ArrayList<>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;
	private int playVersionCode = 90;

	/** An error answer: the status and a short reason. */
	static class Fail extends RuntimeException
	{
		final int status;

		Fail(int status, String reason)
		{
			super(reason);
			this.status = status;
		}
	}

	/** An answer other than JSON: a page or an image. */
	record Reply(int status, String type, byte[] bytes) {}

	/** One call as a handler sees it: the id appended to the path, the query, the body, the host. */
	record Call(String id, Map<String, String> query, JsonObject body, String host)
	{
		JsonObject json()
		{
			if (body == null) {
				throw new Fail(400, "A JSON body is required");
			}
			return body;
		}

		long param(String name)
		{
			if (query.get(name) == null) {
				throw new Fail(400, name + " is required");
			}
			return Long.parseLong(query.get(name));
		}
	}

	interface Handler
	{
		Object handle(Store store, Store.Dealer dealer, Call call);
	}

	record Route(String method, String pathName, boolean withId, boolean clientHeaders, Handler handler) {}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("Dealer backend stand-in on http://localhost:" + port
				+ "/ (training: trainee1 / password1, production: dealer1 / password1)");
	}

	public static DealerBackend start(int port) throws IOException
	{
		DealerBackend backend = new DealerBackend(readStrings(new File(STRINGS)));
		backend.server = HttpServer.create(new InetSocketAddress(port), 0);
		backend.server.createContext("/", backend::serve);
		backend.server.start();
		return backend;
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The Play version code that version_json answers (90 = the app's own, so no update). */
	public void setPlayVersionCode(int code)
	{
		playVersionCode = code;
	}

	/** Forgets every issued access token, as when a session ends on the server. */
	public void expireTokens()
	{
		test.tokens.clear();
		prod.tokens.clear();
	}

	DealerBackend(Map<String, String> strings)
	{
		this.strings = strings;
		// Routes with a full path first, then those with an id appended.
		core("GET", "config_url", true, (s, d, c) -> s.config(d, c.host()));
		core("GET", "remittance_url", false, (s, d, c) -> s.remittanceNumber(d));
		core("POST", "submit_customer_url", false, (s, d, c) -> s.submitCustomer(d, c.json()));
		core("POST", "submit_order_url", false, (s, d, c) -> s.submitOrder(d, c.json()));
		core("PUT", "confirm_order_url", false, (s, d, c) -> s.confirmOrder(d, c.json()));
		core("POST", "submit_payment_url", false, (s, d, c) -> s.submitPayment(d, c.json()));
		core("DELETE", "delete_transaction_url", false, (s, d, c) -> s.deletePayment(d, c.param("paymentAuthorizationId")));
		core("GET", "get_transactions_url", false, (s, d, c) -> s.transactions(d, c.param("recordOfSaleId")));
		core("GET", "get_ros_transactions_url", false, (s, d, c) -> s.transactions(d, c.param("recordOfSaleId")));
		core("PUT", "mark_all_delivered", true, (s, d, c) -> s.markAllDelivered(d, c.json()));
		core("PUT", "send_receipt", true, (s, d, c) -> s.sendReceipt(d, c.json()));
		routes.add(new Route("GET", "retrieve_ros_list", true, true, (s, d, c) -> s.recordsOfSession(d, Integer.parseInt(c.id()))));
		routes.add(new Route("GET", "retrieve_ros", true, true, (s, d, c) -> s.recordOfSale(d, Long.parseLong(c.id()))));
		routes.add(new Route("GET", "subscription_access_url", true, false,
				(s, d, c) -> s.subscriptionAccessToken(d, Long.parseLong(c.id()), "http://" + c.host() + "/" + s.env + "/")));
	}

	private void core(String method, String pathName, boolean clientHeaders, Handler handler)
	{
		routes.add(new Route(method, pathName, false, clientHeaders, handler));
	}

	/** The string resources of a values file, by name. */
	static Map<String, String> readStrings(File file) throws IOException
	{
		Map<String, String> strings = new HashMap<>();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName("string");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				strings.put(element.getAttribute("name"), element.getTextContent());
			}
		} catch (Exception e) {
			throw new IOException("Cannot read " + file.getAbsolutePath() + " (start from the project root)", e);
		}
		return strings;
	}

	private String pathOf(String name)
	{
		return URI.create(strings.get(name)).getPath();
	}

	private void serve(HttpExchange exchange) throws IOException
	{
		int status = 200;
		Object answer;
		try {
			answer = dispatch(exchange);
		} catch (Fail f) {
			status = f.status;
			answer = Map.of("message", f.getMessage());
		} catch (JsonParseException | IllegalStateException | ClassCastException | IllegalArgumentException
				| UnsupportedOperationException | DateTimeException e) {
			status = 400;
			answer = Map.of("message", "Malformed request: " + e);
		}
		byte[] bytes;
		String type;
		if (answer instanceof Reply reply) {
			status = reply.status();
			type = reply.type();
			bytes = reply.bytes();
		} else {
			type = "application/json; charset=utf-8";
			bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object dispatch(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (path.equals(pathOf("version_json")) && method.equals("GET")) {
			return Map.of("versionCode", playVersionCode);
		}
		// The photo URL holds the account as %s: its path is that of the URL formatted with none.
		String photo = URI.create(String.format(strings.get("profile_image_url"), "")).getPath();
		if (path.equals(photo) && method.equals("GET")) {
			return photo(query.get("account"), query.get("s"));
		}
		for (Store store : List.of(test, prod)) {
			String core = pathOf(store.env + "_core_url");
			if (path.startsWith(core)) {
				return core(store, exchange, path.substring(core.length()));
			}
			String base = pathOf(store.env + "_url");
			String record = base + strings.get("record_url");
			synchronized (store) {
				if (path.equals(base + strings.get("auth_url")) && method.equals("POST")) {
					return auth(store, exchange);
				}
				if (path.equals(base + strings.get("forgot_url")) && method.equals("GET")) {
					return store.forgotPassword(null);
				}
				if (path.equals(base + strings.get("forgot_url")) && method.equals("POST")) {
					return store.forgotPassword(query(text(exchange)).getOrDefault("user", ""));
				}
				if (path.startsWith(record) && path.length() > record.length() && method.equals("GET")) {
					return store.recordPage(path.substring(record.length()));
				}
				if (path.equals(base + Store.CONFIRM_PATH) && method.equals("GET")) {
					return store.subscriptionPage(query.get("token"));
				}
			}
		}
		throw new Fail(404, "No route " + method + " " + path);
	}

	/** The dealer's photo: a solid placeholder PNG, small (s=0) or large (s=2), for a known account. */
	private Reply photo(String account, String s) throws IOException
	{
		if (!test.dealers.containsKey(account) && !prod.dealers.containsKey(account)) {
			throw new Fail(404, "No dealer " + account);
		}
		if (!"0".equals(s) && !"2".equals(s)) {
			throw new Fail(400, "s must be 0 or 2");
		}
		int size = s.equals("0") ? 64 : 256;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x4682B4));
		g.fillRect(0, 0, size, size);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new Reply(200, "image/png", png.toByteArray());
	}

	private Object auth(Store store, HttpExchange exchange)
	{
		checkClient(store, exchange);
		String token = store.signIn(exchange.getRequestHeaders().getFirst(USER_HEADER),
				exchange.getRequestHeaders().getFirst(PASSWORD_HEADER));
		if (token == null) {
			throw new Fail(401, "Invalid user name or password");
		}
		exchange.getResponseHeaders().set(TOKEN_RESPONSE_HEADER, token);
		return Store.obj("statusCode", "200", "statusMessage", "OK", "token", token);
	}

	/** The client id must start with the environment's id (versionName follows); the secret must match. */
	private void checkClient(Store store, HttpExchange exchange)
	{
		String id = exchange.getRequestHeaders().getFirst(strings.get("client_id"));
		String secret = exchange.getRequestHeaders().getFirst(strings.get("client_secret"));
		if (id == null || !id.startsWith(strings.get(store.env + "_client_id"))
				|| !strings.get(store.env + "_client_secret").equals(secret)) {
			throw new Fail(403, "Unknown client");
		}
	}

	private Object core(Store store, HttpExchange exchange, String rest) throws IOException
	{
		String method = exchange.getRequestMethod();
		for (Route route : routes) {
			String path = strings.get(route.pathName());
			boolean matches = route.withId() ? rest.startsWith(path) && rest.length() > path.length() : rest.equals(path);
			if (!matches || !route.method().equals(method)) {
				continue;
			}
			synchronized (store) {
				Store.User user = store.tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst(TOKEN_REQUEST_HEADER)));
				if (user == null) {
					throw new Fail(401, "Missing or unknown access token");
				}
				if (route.clientHeaders()) {
					checkClient(store, exchange);
				}
				Call call = new Call(rest.substring(path.length()), query(exchange.getRequestURI().getRawQuery()),
						body(exchange), exchange.getRequestHeaders().getFirst("Host"));
				return route.handler().handle(store, store.dealers.get(user.account), call);
			}
		}
		throw new Fail(404, "No route " + method + " " + rest);
	}

	private static Map<String, String> query(String query)
	{
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static String text(HttpExchange exchange) throws IOException
	{
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static JsonObject body(HttpExchange exchange) throws IOException
	{
		String text = text(exchange);
		return text.isBlank() ? null : JsonParser.parseString(text).getAsJsonObject();
	}
}
