// Stand-in for the shop's server (http://shop.example:5019 can't be had here): a small HTTP server on
// 127.0.0.1 that answers GET and POST for a path with the file of that path under its data folder
// (stubs/shop: the ad list, the version, the footer menu, the ad images), and 404 where there is none.
// The query string does not change the answer. It keeps each request it was asked, as "METHOD /path?query".
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShopServer {

	public final List<String> asked = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	/** Serves the files under root on a free port of 127.0.0.1. */
	public ShopServer(final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			File file = new File(root, path);
			boolean found = file.isFile();
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.getResponseHeaders().set("Content-Type",
					path.endsWith(".png") ? "image/png" : "application/json; charset=utf-8");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	/** The address that the app's setting shop.api.base takes. */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
