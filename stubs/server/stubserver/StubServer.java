/*
 * Stand-in for the app's backend and its SMS gateway, which can't be had here: a small HTTP server
 * on this machine's loopback, port 80, doing the backend's work on an in-memory Store seeded from
 * stubs/server/seed.json. Requests carry the form field "data" = the app's AES text of a lenient
 * JSON object; answers are {"flag":1|0|-1,"msg":..,"data":..}. Started once per JVM by the tests
 * and the start.
 */
package stubserver;

import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
	/** One endpoint: reads the request's keys and returns the answer's data (flag 1). */
	public interface Api {
		Object call(Map<String, String> in) throws Refused;
	}

	/** A refusal: flag 0 with its message. */
	public static class Refused extends Exception {
		public Refused(String msg) {
			super(msg);
		}
	}

	/** A flag-1 answer with a message of its own. */
	public static class Ok {
		final String msg;
		final Object data;

		public Ok(String msg, Object data) {
			this.msg = msg;
			this.data = data;
		}
	}

	private static StubServer running;
	public final Store store;
	private final Map<String, Api> apis = new HashMap<>();
	/** Platform- and teacher-side actions no screen of the app performs: GET /admin/<name>?keys. */
	private final Map<String, Api> admin = new HashMap<>();
	/** The last SMS code sent to each mobile. */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** Uploaded images by path under PicURL. */
	final Map<String, byte[]> pics = new HashMap<>();
	private final Gson gson = new Gson();

	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			StubServer server = new StubServer(Store.seeded());
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 80)), 0);
			http.createContext("/", server::handle);
			http.setExecutor(Executors.newFixedThreadPool(4));
			http.start();
			running = server;
		}
		return running;
	}

	StubServer(Store store) {
		this.store = store;
		Catalog.register(this);
		Accounts.register(this);
		Browse.register(this);
		Orders.register(this);
		Demands.register(this);
		MyOrders.register(this);
		Wallet.register(this);
	}

	public void api(String name, Api api) {
		apis.put(name, api);
	}

	public void admin(String name, Api api) {
		admin.put(name, api);
	}

	/** Runs an admin action, as GET /admin/<name> does; tests call it directly. */
	public String admin(String name, Map<String, String> in) {
		return answer(admin.get(name), in);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			if (path.equals("/sms/code.php")) {
				synchronized (store) {
					smsCodes.put(query.get("mobile"), query.get("code"));
				}
				System.out.println("SMS gateway: code " + query.get("code") + " for " + query.get("mobile"));
				send(ex, 200, "text/plain", "ok");
			} else if (path.equals("/UploadIcon")) {
				send(ex, 200, "application/json; charset=utf-8", Accounts.uploadIcon(this, ex.getRequestHeaders().getFirst("Content-Type"), body));
			} else if (path.startsWith("/pic/")) {
				servePic(ex, path.substring(5));
			} else if (path.equals("/text")) {
				send(ex, 200, "text/html; charset=utf-8", Pages.text(store, query.get("n_id")));
			} else if (path.equals("/map")) {
				send(ex, 200, "text/html; charset=utf-8", Pages.map(store, query.get("lng"), query.get("lat")));
			} else if (path.startsWith("/admin/") && admin.containsKey(path.substring(7))) {
				send(ex, 200, "application/json; charset=utf-8", admin(path.substring(7), query));
			} else if (apis.containsKey(path.substring(1))) {
				Map<String, String> in = null;
				try {
					in = keys(form(new String(body, StandardCharsets.UTF_8)).get("data"));
				} catch (RuntimeException e) {
					System.out.println("unreadable request to " + path + ": " + e);
				}
				send(ex, 200, "application/json; charset=utf-8", answer(apis.get(path.substring(1)), in));
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	/** Runs one endpoint on the request's keys (null: unreadable, an error) and writes the answer. */
	String answer(Api api, Map<String, String> in) {
		Map<String, Object> out = new LinkedHashMap<>();
		try {
			if (in == null) {
				throw new IllegalArgumentException("unreadable request");
			}
			Object data;
			synchronized (store) {
				data = api.call(in);
			}
			out.put("flag", 1);
			if (data instanceof Ok) {
				out.put("msg", ((Ok) data).msg);
				data = ((Ok) data).data;
			} else {
				out.put("msg", "成功");
			}
			out.put("data", data == null ? "" : data);
		} catch (Refused e) {
			out.put("flag", 0);
			out.put("msg", e.getMessage());
			out.put("data", "");
		} catch (RuntimeException e) {
			e.printStackTrace();
			out.put("flag", -1);
			out.put("msg", "服务器错误");
			out.put("data", "");
		}
		return gson.toJson(out);
	}

	/** The request's keys: the decrypted text read as lenient JSON, every value as text. */
	static Map<String, String> keys(String data) {
		Map<String, String> in = new HashMap<>();
		if (data == null || data.isEmpty()) {
			return in;
		}
		JsonReader reader = new JsonReader(new StringReader(EncryPtionManager.decry(data)));
		reader.setLenient(true);
		JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : object.entrySet()) {
			JsonElement v = e.getValue();
			in.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
		return in;
	}

	static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		if (text == null) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private void servePic(HttpExchange ex, String name) throws IOException {
		byte[] bytes;
		synchronized (store) {
			bytes = pics.get(name);
		}
		Path file = Paths.get("stubs/server/pic").resolve(name).normalize();
		if (bytes == null && file.startsWith(Paths.get("stubs/server/pic")) && Files.isRegularFile(file)) {
			bytes = Files.readAllBytes(file);
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", "no picture");
		} else {
			send(ex, 200, "image/png", bytes);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
