/*
 * Keeps one HttpServer for the whole JVM and serves the byte arrays registered by path. Each start
 * empties files and ranges, so a test sees only what it put itself. A request with a Range header
 * gets the inclusive slice with status 206, and one without gets the whole array with 200; every
 * Range header received is recorded. await runs the main looper from the test thread, so Handler
 * messages posted by background threads get delivered while the test waits.
 */
package com.dorrevik.awpj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * A local HTTP server for the tests that honours Range and sends 1 KiB every 5 ms. The JVM's proxy settings send
 * the app's fixed http URLs to it; what it doesn't hold it answers with 404.
 */
class FileServer {
	/**
	 * Keyed by URL path alone; the host is ignored, so a path put under one host is served for any
	 * host.
	 */
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/**
	 * Synchronized because the handler threads add to it concurrently.
	 */
	static final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	static synchronized String start() throws IOException {
		files.clear();
		ranges.clear();
		if (server == null) {
			// Port 0 lets the system pick a free port. The cached pool serves slow ranged
			// responses in parallel, which five concurrent Downloader threads need.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", FileServer::handle);
			server.start();
		}
		String port = String.valueOf(server.getAddress().getPort());
		// Routes the app's http URLs through this server whatever host they name; handle then
		// looks only at the path.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		return "http://127.0.0.1:" + port;
	}

	/** Serves size random bytes at the path of url and returns them. */
	static byte[] put(String url, int size) {
		byte[] data = new byte[size];
		// Seeded with the size, so the same size always yields the same bytes and different sizes
		// yield different content.
		new Random(size).nextBytes(data);
		files.put(URI.create(url).getPath(), data);
		return data;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] data = files.get(exchange.getRequestURI().getPath());
		if (data == null) {
			// -1 means the response has no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = data.length - 1;
		if (range != null) {
			ranges.add(range);
			// Expects "bytes=a-b" with both bounds, the form Downloader sends.
			String[] bounds = range.substring("bytes=".length()).split("-");
			from = Integer.parseInt(bounds[0]);
			to = Integer.parseInt(bounds[1]);
		}
		// The length is the exact slice size, so clients see a proper end of stream.
		exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
		try (OutputStream out = exchange.getResponseBody()) {
			// With 1 KiB every 5 ms, 100003 bytes take about half a second, long enough for a
			// pause click to land mid-download.
			for (int i = from; i <= to; i += 1024) {
				out.write(data, i, Math.min(1024, to + 1 - i));
				out.flush();
				Thread.sleep(5);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the executor sees it.
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the main looper's due messages until done holds, for 20 s at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 5 ms. idle runs only messages that are already due, so delayed work still
		// needs idleFor from the caller.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}
}
