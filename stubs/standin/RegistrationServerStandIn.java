/*
 * A stand-in for the vendor's registration server (the one RegistrationClient
 * posts to), on 127.0.0.1 only. It reads the form field sec5, decodes and
 * checks the block with the project's Checksum, and always refuses: a damaged
 * request with 5 (streaming error), one missing a required field with 3
 * (required data missing), a well-formed one with 11 (invalid serial). It
 * never returns slips.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.tormevo.sanctuary.srs.v8.common.Checksum;
import com.tormevo.sanctuary.srs.v8.common.RegData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class RegistrationServerStandIn extends HttpStandIn
{
	/** Starts on the port (0: any free one). */
	public RegistrationServerStandIn(int port) throws IOException
	{
		super(port);
	}

	public static void main(String[] args) throws IOException
	{
		int port = new RegistrationServerStandIn(Integer.parseInt(args[0])).getPort();
		System.out.println("Registration server stand-in (always refuses): http://127.0.0.1:" + port + "/srs6/Registrar8");
	}

	@Override
	protected void refuse(HttpExchange exchange) throws IOException
	{
		String block = null;
		for (String field : new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1").split("&"))
		{
			String[] pair = field.split("=", 2);
			if (pair[0].equals(RegData.PARM_SECURE) && pair.length == 2) block = pair[1];
		}
		Properties request = read(block);
		String answer;
		if (request == null)
			answer = answer(RegData.ERROR_STREAMING_ERROR, "Damaged request");
		else if (!complete(request))
			answer = answer(RegData.ERROR_REQUIRED_DATA_MISSING, "Required data missing");
		else
			answer = answer(RegData.ERROR_INVALID_REQUEST_KEYPAIR, "Invalid serial");
		reply(exchange, RegData.PARM_SECURE + "=" + answer + "\n");
	}

	/** The request's fields, or null when the block is damaged. */
	private static Properties read(String block) throws IOException
	{
		String text = Checksum.decodeValue(block);
		if (text == null)
			return null;
		Properties request = new Properties();
		try
		{
			request.load(new StringReader(text));
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		return request;
	}

	private static boolean complete(Properties request)
	{
		if (!RegData.PARM_FORMAT_VER_VALUE.equals(request.getProperty(RegData.PARM_FORMAT_VER)))
			return false;
		int count;
		try
		{
			count = Integer.parseInt(request.getProperty(RegData.PARM_SERIAL_COUNT, ""));
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		if (count < 1)
			return false;
		for (int i = 0; i < count; i++)
			if (request.getProperty(RegData.PARM_SERIAL_NUMBER + "(" + i + ")", "").isEmpty())
				return false;
		String action = request.getProperty(RegData.PARM_ACTION, "");
		return !request.getProperty(RegData.PARM_SESSION_LOCK, "").isEmpty()
				&& !request.getProperty(RegData.PARM_REG_METHOD, "").isEmpty()
				&& (action.equals(RegData.ACTION_REGISTER_UNKNOWN) || action.equals(RegData.ACTION_REGISTER_NEW)
						|| action.equals(RegData.ACTION_REGISTER_EXISTING));
	}

	/** A sec5 value: the encoded [checksum][length][fields] of a refusal. */
	private static String answer(int error, String message) throws IOException
	{
		byte[] text = (RegData.PARM_FORMAT_VER + "=" + RegData.PARM_FORMAT_VER_VALUE + "\n" + RegData.PARM_ERROR + "=" + error
				+ "\n" + RegData.PARM_ERROR_IDX + "=0\n" + RegData.PARM_MESSAGE + "=" + message + "\n").getBytes("UTF-8");
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		dos.writeInt(Checksum.responseChecksum(text));
		dos.writeInt(text.length);
		dos.write(text);
		dos.flush();
		byte[] bytes = os.toByteArray();
		char[] data = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			data[i] = (char) bytes[i];
		return Checksum.encode(new String(data));
	}
}
