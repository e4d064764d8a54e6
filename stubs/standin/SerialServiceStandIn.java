/*
 * A stand-in for the vendor's serial service (license updates, st=3 and 2;
 * e-slip renewals, st=7), on 127.0.0.1 only. It reads the form fields st and
 * sec5 with the project's PropertiesEncoderDecoder and always refuses: one
 * error entry per serial or profile asked about, or a "global" one.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.tormevo.sanctuary.lm.mgr.SanctLicenseUpdateResponse;
import com.tormevo.sanctuary.srs.util.PropertiesEncoderDecoder;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Properties;

public class SerialServiceStandIn extends HttpStandIn
{
	/** Starts on the port (0: any free one). */
	public SerialServiceStandIn(int port) throws IOException
	{
		super(port);
	}

	public static void main(String[] args) throws IOException
	{
		int port = new SerialServiceStandIn(Integer.parseInt(args[0])).getPort();
		System.out.println("Serial service stand-in (always refuses): http://127.0.0.1:" + port + "/srs6/serialservice");
	}

	@Override
	protected void refuse(HttpExchange exchange) throws IOException
	{
		String serviceType = null, block = null;
		for (String field : new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1").split("&"))
		{
			String[] pair = field.split("=", 2);
			String value = pair.length < 2 ? "" : URLDecoder.decode(pair[1], "UTF-8");
			if (pair[0].equals("st")) serviceType = value;
			if (pair[0].equals("sec5")) block = value;
		}
		Properties request;
		try
		{
			request = PropertiesEncoderDecoder.decode(block);
		}
		catch (IllegalArgumentException e)
		{
			request = new Properties();
		}
		boolean renewal = "7".equals(serviceType);
		int code = renewal ? 11 : 19;
		String message = renewal ? "E-slip renewal refused: unknown serial" : "No update available";
		SanctLicenseUpdateResponse response = new SanctLicenseUpdateResponse();
		String profile;
		for (int i = 1; (profile = request.getProperty("profile_" + i)) != null; i++)
		{
			response.set(code, message, profile.split(":_:")[0]);
		}
		if (response.getErrors().length == 0) response.set(code, message, "global");
		reply(exchange, PropertiesEncoderDecoder.encode(response::toProperties));
	}
}
