// A stand-in for the direct network license server (server type 0), for the
// tests and for trying el.direct.DirectNetworkedLicense by hand. It listens on
// 127.0.0.1 only and ALWAYS REFUSES: "ERR 2" (no license) to every well-formed
// request, "ERR 6" (bad request) to anything else. It never grants a license.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Answers one request per connection (the request format is described in
 * DirectNetworkedLicense), then closes it. Run: main(port), or from a test
 * new DirectLicenseServerStandIn(0).start() and close().
 */
public class DirectLicenseServerStandIn extends Thread
{
	private final ServerSocket server;

	public DirectLicenseServerStandIn(int port) throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void close() throws IOException
	{
		server.close();
	}

	/** "ERR 2" for a request with a known verb and its number of words, else "ERR 6". */
	private static String answer(String request)
	{
		String[] words = request.split("\t", -1);
		switch (words[0])
		{
			case "CHECKOUT":
				return words.length == 7 ? "ERR\t2" : "ERR\t6";
			case "BORROW":
				return words.length == 8 ? "ERR\t2" : "ERR\t6";
			case "HEARTBEAT":
			case "CHECKIN":
				return words.length == 2 ? "ERR\t2" : "ERR\t6";
			default:
				return "ERR\t6";
		}
	}

	@Override
	public void run()
	{
		while (!server.isClosed())
		{
			try (Socket socket = server.accept())
			{
				socket.setSoTimeout(10000);
				String request = new DataInputStream(socket.getInputStream()).readUTF();
				String answer = answer(request);
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeUTF(answer);
				out.flush();
				System.out.println(request.replace('\t', ' ') + " -> " + answer.replace('\t', ' '));
			}
			catch (IOException e)
			{
				// closed, or a client that went away
			}
		}
	}

	public static void main(String[] args) throws IOException
	{
		DirectLicenseServerStandIn standIn = new DirectLicenseServerStandIn(Integer.parseInt(args[0]));
		System.out.println("Direct license server stand-in on 127.0.0.1:" + standIn.getPort()
				+ ", refusing every request");
		standIn.setDaemon(false);
		standIn.start();
	}
}
