// Stand-in for the app's message server, for the tests and the start only: on 127.0.0.1 and a
// free port it answers GET /android/msg.php with the lines of the message file it is given, as
// they are.
package msgserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class MsgServer {

	/** Starts serving the file; the app reaches it at "http://127.0.0.1:" + its port. */
	public static HttpServer start(Path messageFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/android/msg.php", exchange -> {
			byte[] body = Files.readAllBytes(messageFile);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
