package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;

/**
 * Stand-in for the game's record server, which is not rebuilt. POST /record keeps the posted score
 * (the form of Score.getPostParameters) and answers {"moves","nick","fbid"} of the level's best
 * record before it, the fewest moves, or of the posted one when it is the first. GET /top answers
 * {"top20":[{"score","nick","fbid"}]}: the 20 players with the most levels recorded, most first.
 * Everything stays in memory. Run: java stubs/server/RecordServer.java PORT
 */
public class RecordServer {

	/** The records posted, oldest first, each the posted form's fields by name. */
	public final List<Map<String, String>> records = new ArrayList<>();
	private final HttpServer server;

	public RecordServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/record", this::record);
		server.createContext("/top", this::top);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new RecordServer(Integer.parseInt(args[0]));
		System.out.println("record server on 127.0.0.1:" + args[0]);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void record(HttpExchange exchange) throws IOException {
		Map<String, String> posted = new LinkedHashMap<>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			posted.put(URLDecoder.decode(pair[0], UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
		}
		Map<String, String> best = posted;
		for (Map<String, String> record : records) {
			if (record.get("level").equals(posted.get("level"))
					&& (best == posted || moves(record) < moves(best))) {
				best = record;
			}
		}
		records.add(posted);
		answer(exchange, "{\"moves\":" + moves(best) + ",\"nick\":" + quote(best.get("nick")) + ",\"fbid\":"
				+ quote(best.get("fbid")) + "}");
	}

	private synchronized void top(HttpExchange exchange) throws IOException {
		Map<List<String>, Set<String>> levels = new LinkedHashMap<>();
		for (Map<String, String> record : records) {
			levels.computeIfAbsent(List.of(record.get("nick"), record.get("fbid")), player -> new TreeSet<>())
					.add(record.get("level"));
		}
		List<Map.Entry<List<String>, Set<String>>> players = new ArrayList<>(levels.entrySet());
		players.sort((a, b) -> b.getValue().size() - a.getValue().size());
		StringJoiner json = new StringJoiner(",", "{\"top20\":[", "]}");
		for (Map.Entry<List<String>, Set<String>> player : players.subList(0, Math.min(20, players.size()))) {
			json.add("{\"score\":" + player.getValue().size() + ",\"nick\":" + quote(player.getKey().get(0))
					+ ",\"fbid\":" + quote(player.getKey().get(1)) + "}");
		}
		answer(exchange, json.toString());
	}

	private static int moves(Map<String, String> record) {
		return Integer.parseInt(record.get("move"));
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
