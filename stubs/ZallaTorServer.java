/*
 * Stand-in for the ZallaTor crash-report server, which can't be had here: it listens on
 * localhost:8080 (or the port given as the first argument), takes the form POSTs that
 * zallator.client.ZallaTor sends to /zallator/rest/submit, prints each report and answers 200.
 * Run: java stubs/ZallaTorServer.java
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ZallaTorServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/zallator/rest/submit", exchange -> {
			int status = 405;
			if ("POST".equals(exchange.getRequestMethod())) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				StringBuilder report = new StringBuilder("=== crash report\n");
				for (String field : body.split("&")) {
					String[] kv = field.split("=", 2);
					report.append(URLDecoder.decode(kv[0], StandardCharsets.UTF_8)).append(": ")
						.append(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "").append('\n');
				}
				System.out.print(report);
				System.out.flush();
				status = 200;
			}
			byte[] answer = (status == 200 ? "received\n" : "POST only\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("ZallaTor report server stand-in on http://localhost:" + port + "/zallator/rest/submit");
	}
}
