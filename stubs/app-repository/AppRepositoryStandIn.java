/*
 * Application repository stand-in: a plain stand-in for the application repository server, so that
 * the program's ApplicationRepository (Tools > Install application) can list, search and download
 * applications without the real server. It is not part of the program.
 *
 * It serves the application folders under its --apps directory, one folder per category holding one
 * folder per application (<apps>/<category>/<application id>/app.xml, optionally icon.png), and
 * answers the form-encoded POSTs of ApplicationRepository (the body starts with '&'), on any path:
 *   get=categories          the category folders, one per line
 *   category=<name>         the ids of the applications of that category, one per line
 *   id=<id>&category=1      the category of the application
 *   id=<id>&header=1        app.xml with only its <info> part
 *   id=<id>&icon=1          icon.png (404 when there is none)
 *   id=<id>                 the whole app.xml
 *   search=<text>           the ids of the applications whose id or <info> texts contain the text
 * The folders are read again for every request.
 *
 *   java stubs/app-repository/AppRepositoryStandIn.java [--port 8090] [--apps stubs/app-repository/apps]
 *        [--workspace WORKSPACE]
 * With --workspace it writes WORKSPACE/repositories.txt, whose first line is its URL. It prints
 * "listening on <URL>" once it answers (--port 0 takes a free port).
 */

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppRepositoryStandIn {

	private final Path apps;

	AppRepositoryStandIn(Path apps) {
		this.apps = apps;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
		Path apps = Paths.get(options.getOrDefault("--apps", "stubs/app-repository/apps")).toAbsolutePath();
		int port = Integer.parseInt(options.getOrDefault("--port", "8090"));
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		AppRepositoryStandIn repository = new AppRepositoryStandIn(apps);
		server.createContext("/", repository::handle);
		server.start();
		String url = "http://" + loopback.getHostName() + ":" + server.getAddress().getPort() + "/app_repo/index.php";
		if (options.containsKey("--workspace")) {
			Path workspace = Paths.get(options.get("--workspace"));
			Files.createDirectories(workspace);
			Files.write(workspace.resolve("repositories.txt"), (url + "\n").getBytes(StandardCharsets.UTF_8));
		}
		System.out.println("serving " + apps + ", listening on " + url);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			System.out.println(exchange.getRequestMethod() + " " + params);
			String id = params.get("id");
			if ("categories".equals(params.get("get"))) {
				send(exchange, 200, lines(categories()));
			} else if (id != null) {
				Path app = findApplication(id);
				if (app == null) {
					send(exchange, 404, new byte[0]);
				} else if (params.containsKey("icon")) {
					Path icon = app.resolve("icon.png");
					send(exchange, Files.isRegularFile(icon) ? 200 : 404, Files.isRegularFile(icon) ? Files.readAllBytes(icon) : new byte[0]);
				} else if (params.containsKey("header")) {
					send(exchange, 200, header(app.resolve("app.xml")));
				} else if (params.containsKey("category")) {
					send(exchange, 200, lines(List.of(app.getParent().getFileName().toString())));
				} else {
					send(exchange, 200, Files.readAllBytes(app.resolve("app.xml")));
				}
			} else if (params.get("category") != null) {
				send(exchange, 200, lines(ids(apps.resolve(params.get("category")))));
			} else if (params.get("search") != null) {
				send(exchange, 200, lines(search(params.get("search"))));
			} else {
				send(exchange, 400, new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0]);
		}
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> params = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private List<String> categories() throws IOException {
		return folders(apps).stream().map(p -> p.getFileName().toString()).collect(Collectors.toList());
	}

	/** The ids of the application folders (those with an app.xml) of a category folder. */
	private List<String> ids(Path category) throws IOException {
		if (!category.normalize().startsWith(apps) || !Files.isDirectory(category)) {
			return List.of();
		}
		return folders(category).stream().filter(p -> Files.isRegularFile(p.resolve("app.xml")))
				.map(p -> p.getFileName().toString()).collect(Collectors.toList());
	}

	private Path findApplication(String id) throws IOException {
		for (Path category : folders(apps)) {
			Path app = category.resolve(id).normalize();
			if (app.getParent().equals(category) && Files.isRegularFile(app.resolve("app.xml"))) {
				return app;
			}
		}
		return null;
	}

	private List<String> search(String text) throws Exception {
		String needle = text.toLowerCase(Locale.ROOT);
		List<String> found = new ArrayList<>();
		for (String category : categories()) {
			for (String id : ids(apps.resolve(category))) {
				Element info = info(read(apps.resolve(category).resolve(id).resolve("app.xml")));
				String texts = id + "\n" + (info == null ? "" : info.getTextContent());
				if (texts.toLowerCase(Locale.ROOT).contains(needle)) {
					found.add(id);
				}
			}
		}
		return found;
	}

	/** app.xml without any child of its root but <info>. */
	private static byte[] header(Path appXml) throws Exception {
		Document doc = read(appXml);
		Element root = doc.getDocumentElement();
		for (Node child = root.getFirstChild(); child != null;) {
			Node next = child.getNextSibling();
			if (!(child instanceof Element && "info".equals(((Element) child).getTagName()))) {
				root.removeChild(child);
			}
			child = next;
		}
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Element info(Document doc) {
		for (Node child = doc.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && "info".equals(((Element) child).getTagName())) {
				return (Element) child;
			}
		}
		return null;
	}

	private static Document read(Path file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
	}

	private static List<Path> folders(Path dir) throws IOException {
		try (Stream<Path> list = Files.list(dir)) {
			return list.filter(Files::isDirectory).sorted().collect(Collectors.toList());
		}
	}

	private static byte[] lines(List<String> lines) {
		return lines.stream().map(line -> line + "\n").collect(Collectors.joining()).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
