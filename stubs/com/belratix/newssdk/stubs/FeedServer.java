/*
 * Stand-in for the feed server, which can't be had here: a small HTTP server on 127.0.0.1 that keeps
 * the comments it is sent and counts them. Point NewsAgent.setFeedServer at getAddress().
 */
package com.belratix.newssdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedServer {

	private final HttpServer server;
	/** Comments as "uid: content", under their item id. */
	private final Map<String, List<String>> comments = new HashMap<String, List<String>>();

	public FeedServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/item/comment", exchange -> {
			Map<String, String> query = query(exchange);
			synchronized (comments) {
				comments.computeIfAbsent(query.get("itemid"), k -> new ArrayList<String>())
						.add(query.get("uid") + ": " + query.get("content"));
			}
			answer(exchange, "{}");
		});
		server.createContext("/api/item/commentCount", exchange ->
				answer(exchange, "{\"cmtSum\": " + comments(query(exchange).get("itemId")).size() + "}"));
		server.start();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<String> comments(String itemId) {
		synchronized (comments) {
			return new ArrayList<String>(comments.getOrDefault(itemId, new ArrayList<String>()));
		}
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
