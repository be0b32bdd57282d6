/*
 * STAND-IN, not the real servers. The SDK's ad, API and download servers are not part of this
 * project; this plain HTTP server (JDK com.sun.net.httpserver) takes their place on this machine
 * for the tests and HostExample. It serves the files of a folder that its caller names (GET and
 * HEAD, with Range, 206, Content-Range and Accept-Ranges: bytes), answers the SDK's own protocols
 * through the Protocol that a caller registers for a path, and records every request it is sent.
 */
package com.vellafen.game.android.oxYouMi.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vellafen.game.android.oxYouMi.core.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
	/** The address setting, the same one the SDK builds its server addresses from. */
	public static final String ADDRESS = Constants.SERVER;

	/** Answers one of the SDK's own requests; null gives 404. */
	public interface Protocol {
		byte[] answer(Received request) throws IOException;
	}

	/** A request as the stand-in received it. */
	public static class Received {
		public String method;
		public String path;
		public String query;
		public Map<String, String> headers = new HashMap<String, String>();
		public byte[] body;

		public String text() {
			return new String(body);
		}
	}

	public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
	/** When 0 or more, file answers stop after this many bytes of their body: a cut-off transfer. */
	public volatile long cutAfter = -1;
	private final File folder;
	private final Map<String, Protocol> protocols = Collections.synchronizedMap(new HashMap<String, Protocol>());
	private HttpServer server;

	public StandInServer(File folder) {
		this.folder = folder;
	}

	public StandInServer start() throws IOException {
		URI address = URI.create(ADDRESS);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
		server.createContext("/", new Exchange(this));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The stand-in's URL of a file in its folder, or of a protocol path. */
	public String url(String name) {
		return ADDRESS + "/" + name;
	}

	public void answer(String path, Protocol protocol) {
		protocols.put(path, protocol);
	}

	/** The requests received on one path. */
	public List<Received> receivedOn(String path) {
		List<Received> found = new ArrayList<Received>();
		synchronized (received) {
			for (Received request : received) {
				if (request.path.equals(path)) {
					found.add(request);
				}
			}
		}
		return found;
	}

	void handle(HttpExchange exchange) throws IOException {
		Received request = new Received();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		request.query = exchange.getRequestURI().getRawQuery();
		for (String name : exchange.getRequestHeaders().keySet()) {
			request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
		}
		request.body = readAll(exchange.getRequestBody());
		received.add(request);
		Protocol protocol = protocols.get(request.path);
		if (protocol != null) {
			byte[] answer = protocol.answer(request);
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
			}
			exchange.close();
			return;
		}
		File file = new File(folder, request.path.substring(1));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		sendFile(exchange, file, request.headers.get("range"));
	}

	private void sendFile(HttpExchange exchange, File file, String range) throws IOException {
		long length = file.length();
		long start = 0;
		long end = length - 1;
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", -1);
			start = Long.parseLong(bounds[0].trim());
			if (bounds[1].trim().length() > 0) {
				end = Math.min(end, Long.parseLong(bounds[1].trim()));
			}
			if (start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		long count = end - start + 1;
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head ? -1 : count);
		if (!head) {
			long limit = cutAfter >= 0 ? Math.min(cutAfter, count) : count;
			RandomAccessFile in = new RandomAccessFile(file, "r");
			OutputStream out = exchange.getResponseBody();
			try {
				in.seek(start);
				byte[] buffer = new byte[4096];
				for (long sent = 0; sent < limit;) {
					int read = in.read(buffer, 0, (int) Math.min(buffer.length, limit - sent));
					out.write(buffer, 0, read);
					sent += read;
				}
				out.flush();
			} catch (IOException e) {
				// the SDK closed its end
			} finally {
				in.close();
			}
		}
		exchange.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int read; (read = in.read(buffer)) != -1;) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	static class Exchange implements HttpHandler {
		final StandInServer owner;

		Exchange(StandInServer owner) {
			this.owner = owner;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				owner.handle(exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			}
		}
	}
}
