/*
 * Supplies the user and host identity that FLEX reports for a checkout. It keeps the Heartbeat it
 * is given and turns off the library's own interval, so heartbeats are sent only when
 * sendHeartbeat is called.
 */
package com.tormevo.sanctuary.el.flexlm;

import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.Heartbeat;
import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HeartbeatListener;

import java.net.InetAddress;
import java.net.UnknownHostException;

class HeartbeatConnectionData extends ConnectionDataAdapter 
	implements HeartbeatListener
{
	private Heartbeat heartbeat;
	private String username;
	private String hostname;
	
	public HeartbeatConnectionData(String username, String hostname)
	{
		this.username = username;
		this.hostname = hostname;
	}
	
	@Override
	public String getUsername()
	{
		return username;
	}
	
	@Override
	public String getHostname()
	{
		// Without an explicit host name, the local machine's name is used, or null if it cannot be
		// resolved.
		if (hostname != null)
		{
			return hostname;
		}
				
		InetAddress ip = null;
		
		try
		{
			ip = InetAddress.getLocalHost();
		}
		catch (UnknownHostException e)
		{
		}	
		return (ip != null) ? ip.getHostName() : null;
	}

	@Override
	public String getDisplay()
	{
		return "JavaDisplay";
	}

	@Override
	public int getServerTimeout()
	{
		return 20;
	}

	@Override
	public void initHeartbeat(Heartbeat hb) throws FlexlmException
	{
		// With an interval of 0, pings come only from FlexNetworkedLicense.heartbeat through
		// sendHeartbeat.
		heartbeat = hb;
		//disable internal heartbeat checker.
		heartbeat.setHeartbeatInterval(0);		
	}

	@Override
	public void reconnectAttempted(HeartbeatEvent evt)
	{
	}

	@Override
	public void reconnectSucceeded(HeartbeatEvent evt)
	{
	}

	@Override
	public void reconnectFailed(HeartbeatEvent evt)
	{
	}
	
	public int sendHeartbeat()
	{
		// initHeartbeat must have run first, since heartbeat is null until then.
		return heartbeat.sendHeartbeat();
	}
}
