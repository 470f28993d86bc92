package se.cyritra.informationssamverkan.afwebscraper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server on 127.0.0.1 and a free port that answers every request with the text in answer
 * and keeps the last request body, and an AfWebscraper pointed at it.
 */
public class TestService implements AutoCloseable {
	public volatile String answer = "";
	public volatile String lastRequest;
	private final HttpServer server;

	public TestService() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = answer.getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	/** The patterns read the layout of stubs/AfService.java. */
	public AfWebscraper scraper() throws MalformedURLException {
		return new AfWebscraper("http://127.0.0.1:" + server.getAddress().getPort() + "/", "(?<=code=)\\d+",
				"(?<=status=)\\w+", "(?<=category=)\\w+", "(?<=categoryfrom=)\\d{8}", "(?<=deactualisation=)\\w+",
				"(?<=deactualisationfrom=)\\d{8}");
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
