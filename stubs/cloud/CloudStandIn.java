/*
 * Cloud stand-in: a plain stand-in for the measurement sync server (the cloud), so that the program's
 * cloud sync can run without it. It is not part of the program.
 *
 * It answers the five calls of the program's CloudApi below its base path, each in the envelope
 * {"data":...,"error":...}: GET project/generateId (a new system id, a UUID), POST project/validateId
 * (whether the id has that form), POST measurement/putValues (stores the values it is sent), POST
 * measurement/getValueMap (per module it holds, a bitmap of the 15-minute slots it has from lastSync to
 * the end of the current quarter) and POST measurement/getValues (per module, the values it holds from
 * lastSync on that the client's bitmaps lack). It keeps the values in memory, per system id and module
 * (name, index, type, measurement type). The program finds it with -Dom.cloud.url=<the printed URL>.
 *
 *   stubs/cloud/run.sh [--address 127.0.0.1] [--port 9999] [--path /sync-cloud/]
 *   (java -cp gson.jar stubs/cloud/CloudStandIn.java [options]; port 0 takes a free one)
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CloudStandIn {

	private static final long QUARTER = 15 * 60 * 1000L;
	private static final Pattern ID = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	record Module(String name, int index, int type, int measurementType) {
	}

	/** system id -> module -> slot time (epoch ms) -> value */
	private final Map<String, Map<Module, TreeMap<Long, Float>>> systems = new HashMap<>();

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
		}
		String address = options.getOrDefault("address", "127.0.0.1");
		String path = options.getOrDefault("path", "/sync-cloud/");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address),
				Integer.parseInt(options.getOrDefault("port", "9999"))), 0);
		CloudStandIn cloud = new CloudStandIn();
		server.createContext(path, exchange -> cloud.handle(exchange, path));
		server.start();
		System.out.println("Cloud stand-in listening on http://" + address + ":" + server.getAddress().getPort() + path);
	}

	private synchronized void handle(HttpExchange exchange, String path) throws IOException {
		String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(path.length());
		Map<String, Object> result = new LinkedHashMap<>();
		int code = 200;
		try {
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject request = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
			Object data;
			switch (call) {
			case "GET project/generateId":
				data = UUID.randomUUID().toString();
				break;
			case "POST project/validateId":
				data = ID.matcher(systemId(request)).matches();
				break;
			case "POST measurement/putValues":
				data = putValues(request);
				break;
			case "POST measurement/getValueMap":
				data = getValueMap(request);
				break;
			case "POST measurement/getValues":
				data = getValues(request);
				break;
			default:
				code = 404;
				throw new IllegalArgumentException("no such call");
			}
			result.put("data", data);
			result.put("error", null);
		} catch (RuntimeException e) {
			result.put("data", null);
			result.put("error", Map.of("message", String.valueOf(e.getMessage())));
		}
		byte[] reply = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
		System.out.println(call + " -> " + code + " " + (reply.length > 120 ? new String(reply, 0, 120, StandardCharsets.UTF_8) + "..." : new String(reply, StandardCharsets.UTF_8)));
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static String systemId(JsonObject request) {
		JsonElement id = request.has("header") ? request.getAsJsonObject("header").get("systemId") : null;
		if (id == null || id.isJsonNull() || id.getAsString().isEmpty()) {
			throw new IllegalArgumentException("no system id in the header");
		}
		return id.getAsString();
	}

	private Map<Module, TreeMap<Long, Float>> system(JsonObject request) {
		return systems.computeIfAbsent(systemId(request), id -> new HashMap<>());
	}

	private static List<JsonObject> bodies(JsonObject request) {
		List<JsonObject> bodies = new ArrayList<>();
		JsonObject object = request.getAsJsonObject("object");
		if (object != null && object.has("bodies") && object.get("bodies").isJsonArray()) {
			object.getAsJsonArray("bodies").forEach(body -> bodies.add(body.getAsJsonObject()));
		}
		return bodies;
	}

	private static Module module(JsonObject body) {
		return new Module(body.get("name").getAsString(), body.get("index").getAsInt(), body.get("type").getAsInt(),
				body.get("measurementType").getAsInt());
	}

	/** Stores the n-th value of each body in the slot of the n-th set bit of its bitmap. */
	private String putValues(JsonObject request) {
		Map<Module, TreeMap<Long, Float>> system = system(request);
		int count = 0;
		for (JsonObject body : bodies(request)) {
			byte[] map = Base64.getMimeDecoder().decode(body.get("header").getAsString());
			List<Float> values = new ArrayList<>();
			if (body.has("body") && body.get("body").isJsonArray()) {
				body.getAsJsonArray("body").forEach(value -> values.add(value.getAsFloat()));
			}
			long timestamp = body.get("timestamp").getAsLong();
			TreeMap<Long, Float> stored = system.computeIfAbsent(module(body), m -> new TreeMap<>());
			int next = 0;
			for (int bit = 0; bit < map.length * 8; bit++) {
				if ((map[bit / 8] & (1 << (bit % 8))) != 0) {
					if (next == values.size()) {
						throw new IllegalArgumentException("more bits than values for module " + body.get("name"));
					}
					stored.put(timestamp + bit * QUARTER, values.get(next++));
				}
			}
			if (next != values.size()) {
				throw new IllegalArgumentException("more values than bits for module " + body.get("name"));
			}
			count += next;
		}
		return "Stored " + count + " values";
	}

	/** Per module held, the slots it has from lastSync to the end of the current quarter. */
	private List<Map<String, Object>> getValueMap(JsonObject request) {
		long lastSync = request.getAsJsonObject("object").get("lastSync").getAsLong();
		long end = System.currentTimeMillis() / QUARTER * QUARTER + QUARTER;
		int bits = (int) ((end - lastSync) / QUARTER + 1);
		List<Map<String, Object>> models = new ArrayList<>();
		system(request).forEach((module, stored) -> {
			byte[] map = new byte[(bits + 7) / 8];
			for (long time : stored.subMap(lastSync, lastSync + bits * QUARTER).keySet()) {
				int bit = (int) ((time - lastSync) / QUARTER);
				map[bit / 8] |= 1 << (bit % 8);
			}
			models.add(model(module, lastSync, map, null));
		});
		return models;
	}

	/** Per module held, the values from lastSync on whose slots the client's bitmap for that module lacks. */
	private List<Map<String, Object>> getValues(JsonObject request) {
		long lastSync = request.getAsJsonObject("object").get("lastSync").getAsLong();
		Map<String, JsonObject> clientMaps = new HashMap<>();
		for (JsonObject body : bodies(request)) {
			Module module = module(body);
			clientMaps.put(module.name() + ":" + module.index() + ":" + module.type(), body);
		}
		List<Map<String, Object>> models = new ArrayList<>();
		system(request).forEach((module, stored) -> {
			JsonObject client = clientMaps.get(module.name() + ":" + module.index() + ":" + module.type());
			byte[] has = client == null ? new byte[0] : Base64.getMimeDecoder().decode(client.get("header").getAsString());
			long from = client == null ? lastSync : client.get("timestamp").getAsLong();
			List<Long> lacking = new ArrayList<>();
			for (long time : stored.tailMap(lastSync).keySet()) {
				long bit = (time - from) / QUARTER;
				if (time < from || bit >= has.length * 8L || (has[(int) (bit / 8)] & (1 << (bit % 8))) == 0) {
					lacking.add(time);
				}
			}
			if (lacking.isEmpty()) {
				return;
			}
			byte[] map = new byte[(int) ((lacking.get(lacking.size() - 1) - lastSync) / QUARTER / 8 + 1)];
			List<Float> values = new ArrayList<>();
			for (long time : lacking) {
				int bit = (int) ((time - lastSync) / QUARTER);
				map[bit / 8] |= 1 << (bit % 8);
				values.add(stored.get(time));
			}
			models.add(model(module, lastSync, map, values));
		});
		return models;
	}

	private static Map<String, Object> model(Module module, long timestamp, byte[] map, List<Float> values) {
		Map<String, Object> model = new LinkedHashMap<>();
		model.put("name", module.name());
		model.put("index", module.index());
		model.put("type", module.type());
		model.put("measurementType", module.measurementType());
		model.put("timestamp", timestamp);
		model.put("header", Base64.getEncoder().encodeToString(map));
		model.put("body", values);
		return model;
	}
}
