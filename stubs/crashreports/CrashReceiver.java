/* Stand-in for the crash-report server: an HTTP server on this machine that takes the multipart POST at
 * /file_receiver.php and saves its "file" part under its file name in the folder it is given. */
package crashreports;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class CrashReceiver {
	private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"");

	/** Starts a receiver on 127.0.0.1 at a free port. */
	public static HttpServer start(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file_receiver.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				byte[] body = exchange.getRequestBody().readAllBytes();
				String saved = save(folder, type, body);
				byte[] reply = (saved == null ? "no file\n" : "saved " + saved + "\n").getBytes(ISO_8859_1);
				exchange.sendResponseHeaders(saved == null ? 400 : 200, reply.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(reply);
				}
			}
		});
		server.start();
		return server;
	}

	private static String save(File folder, String type, byte[] body) throws IOException {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = FILE_PART.matcher(head < 0 ? "" : part.substring(0, head));
			if (name.find() && part.endsWith("\r\n")) {
				String fileName = new File(name.group(1)).getName();
				Files.write(new File(folder, fileName).toPath(), part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
				return fileName;
			}
		}
		return null;
	}
}
