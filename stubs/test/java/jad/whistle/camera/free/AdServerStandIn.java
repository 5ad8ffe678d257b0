/*
 * Stand-in for the ad server behind ExitActivity's exitlink and fixlink: a small HTTP server on
 * 127.0.0.1 that answers each request with the file under its folder that the request's path
 * names, such as apps/exit.php.
 */
package jad.whistle.camera.free;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

class AdServerStandIn implements AutoCloseable {

	private final HttpServer server;

	AdServerStandIn(final File folder) throws IOException {
		// Port 0 picks a free port, and url() reads it back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	/** The address of the file at path under the folder. */
	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
