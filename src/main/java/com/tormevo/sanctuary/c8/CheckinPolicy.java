package com.tormevo.sanctuary.c8;

import java.util.HashMap;
import java.util.Map;

/**
 * Check-in (roaming) policy of the networked licenses: the action requested for
 * each product, the server's last roaming response and the client's state.
 */
public class CheckinPolicy
{
	public enum CheckinPolicyAction
	{
		NONE, FORCESHUTDOWN
	}

	public enum ServerResponse
	{
		ACTIVE, INACTIVE
	}

	public enum ClientState
	{
		STARTED, FINISHED
	}

	private static final CheckinPolicy instance = new CheckinPolicy();

	private final Map<Product, CheckinPolicyAction> actions = new HashMap<Product, CheckinPolicyAction>();

	private ServerResponse serverResponse = ServerResponse.INACTIVE;

	private ClientState clientState = ClientState.STARTED;

	public static CheckinPolicy getInstance()
	{
		return instance;
	}

	public synchronized CheckinPolicyAction getCheckinPolicyAction(Product product)
	{
		CheckinPolicyAction action = actions.get(product);
		return action == null ? CheckinPolicyAction.NONE : action;
	}

	public synchronized void setCheckinPolicyAction(Product product, CheckinPolicyAction action)
	{
		actions.put(product, action);
	}

	/**
	 * A parent license is a roaming license: its custom attribute
	 * "check_in.parent" is "Yes".
	 */
	public boolean isParentLicense(Product product)
	{
		return product != null && "Yes".equals(product.getCustomAttributeValue("check_in.parent"));
	}

	public synchronized ServerResponse getServerResponse()
	{
		return serverResponse;
	}

	public synchronized void setServerResponse(ServerResponse response)
	{
		serverResponse = response;
	}

	public synchronized ClientState getClientState()
	{
		return clientState;
	}
}
