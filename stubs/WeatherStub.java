/*
 * Serves two loopback endpoints from a tab-separated file loaded once in the constructor: a place
 * lookup by name, matched exactly after trimming and lower-casing, and a forecast feed by the
 * place's code. Both reply with status 200 and XML built from that row's columns.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the weather service that the wallpaper's live weather calls, which can't be had
 * here: the place lookup (/v1/public/yql?q=select * from geo.places where text="...") and the
 * forecast feed (/forecastrss?w=CODE), answered on loopback from a data file of places and their
 * current conditions (stubs/places.tsv). Point the wallpaper at it with the system property
 * weather.service.host=127.0.0.1:PORT.
 *
 * Run: java stubs/WeatherStub.java [port] [data file]
 */
public class WeatherStub {

	private final Map<String, String[]> byName = new HashMap<>();
	private final Map<String, String[]> byCode = new HashMap<>();
	private HttpServer server;

	public WeatherStub(Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] place = line.split("\t");
			byName.put(place[0].toLowerCase(), place);
			byCode.put(place[1], place);
		}
	}

	/** Starts serving on 127.0.0.1; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/v1/public/yql", exchange -> answer(exchange, places(query(exchange, "q"))));
		server.createContext("/forecastrss", exchange -> answer(exchange, forecast(query(exchange, "w"))));
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String places(String yql) {
		// select * from geo.places where text="NAME"
		int from = yql == null ? -1 : yql.indexOf("text=\"");
		// Only the quoted text after text= is read, and the rest of the query, such as its table
		// or fields, is ignored, so every query with that text returns the same place.
		String name = from < 0 ? "" : yql.substring(from + 6, yql.lastIndexOf('"'));
		String[] place = byName.get(name.trim().toLowerCase());
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"" + (place == null ? 0 : 1) + "\"><results>");
		if (place != null) {
			sb.append("<place xmlns=\"http://where.yahooapis.com/v1/schema.rng\">")
					.append(element("woeid", place[1])).append(element("country", place[2]))
					.append(element("admin1", place[3])).append(element("admin2", place[4]))
					.append(element("admin3", place[5])).append("</place>");
		}
		return sb.append("</results></query>").toString();
	}

	private String forecast(String code) {
		String[] place = code == null ? null : byCode.get(code);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>");
		if (place == null) {
			sb.append("<title>City not found</title>");
		} else {
			sb.append("<title>Conditions for ").append(escape(place[0])).append("</title>")
					.append("<yweather:location city=\"").append(escape(place[0])).append("\" region=\"")
					.append(escape(place[3])).append("\" country=\"").append(escape(place[2])).append("\"/>")
					.append("<yweather:atmosphere humidity=\"").append(place[9]).append("\"/>")
					.append("<item><yweather:condition text=\"").append(escape(place[6])).append("\" code=\"")
					.append(place[7]).append("\" temp=\"").append(place[8]).append("\"/></item>");
		}
		return sb.append("</channel></rss>").toString();
	}

	private static String query(HttpExchange exchange, String key) {
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw == null) return null;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static void answer(HttpExchange exchange, String xml) throws IOException {
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String element(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/places.tsv");
		port = new WeatherStub(data).start(port);
		System.out.println("Weather stand-in listening on 127.0.0.1:" + port);
	}
}
