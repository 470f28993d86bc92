// Stand-in for the employment service's web interface that AfWebscraper posts to; it is not that
// service. It listens on 127.0.0.1 and answers from a plain data file (see stubs/persons.txt).
// Run with the JDK alone: java stubs/AfService.java PORT DATAFILE
//
// A POST of the form fields personnummer, from and to is answered as text: for a person in the
// file, "code=0", "status=OK" and one line for each search category and deactualisation dated on
// or before to, e.g. "category=11 categoryfrom=20240101"; for anybody else "code=1" and
// "status=UNKNOWN".
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class AfService {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		// Each record: personnummer, kind (category or deactualisation), code, start date yyyyMMdd.
		List<String[]> records = new ArrayList<>();
		for (String line : Files.readAllLines(Path.of(args[1]))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				records.add(line.trim().split("\\s+"));
			}
		}

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> fields = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] keyValue = pair.split("=", 2);
				fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
			String to = fields.get("to");

			boolean held = false;
			StringBuilder lines = new StringBuilder();
			for (String[] record : records) {
				if (record[0].equals(fields.get("personnummer"))) {
					held = true;
					// yyyyMMdd dates compare as text in date order.
					if (record[3].compareTo(to) <= 0) {
						lines.append(record[1]).append('=').append(record[2]).append(' ').append(record[1])
								.append("from=").append(record[3]).append('\n');
					}
				}
			}
			String answer = held ? "code=0\nstatus=OK\n" + lines : "code=1\nstatus=UNKNOWN\n";

			byte[] out = answer.getBytes(StandardCharsets.ISO_8859_1);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		System.out.println("AfService stand-in listening on 127.0.0.1:" + port);
	}
}
