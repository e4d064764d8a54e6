/*
 * The common part of the HTTP stand-ins (registration server, serial
 * service): a server on 127.0.0.1 only that answers every request with the
 * subclass's refusal.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

abstract class HttpStandIn
{
	private final HttpServer server;

	/** Starts on the port (0: any free one). */
	protected HttpStandIn(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::refuse);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	protected abstract void refuse(HttpExchange exchange) throws IOException;

	/** Answers 200 with the body. */
	protected static void reply(HttpExchange exchange, String body) throws IOException
	{
		byte[] bytes = body.getBytes("US-ASCII");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
