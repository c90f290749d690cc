/*
 * Carries a no-route-to-destination notice for one transaction, naming the receiver contact and
 * whether to fall back to RTC; toMap writes the same keys the map constructor reads.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

public class ImAction_NoRouteToDestination extends ImSenderAction {
	public static final String ID = "filetransfer/noroutetodestination";				// no route to destination
	public final String receiverContactId;
	public final boolean fallbackToRTC;
	
	public ImAction_NoRouteToDestination(HashMap<String,Object> map)
	{
		super(map);
		this.receiverContactId = (String) map.get("receiverContactId");
		// A missing key and a non-Boolean value, such as the string "true", both give false.
		Object fallback = map.get("fallbackToRTC");
		// fallbackToRTC may be missing from the map, use false as default value
		this.fallbackToRTC = (fallback instanceof Boolean) ? (Boolean)fallback : false;
	}
	public ImAction_NoRouteToDestination(String senderContactId, String transactionId, String receiverContactId, boolean fallbackToRTC)
	{
		super(senderContactId, transactionId);
		this.receiverContactId = receiverContactId;
		this.fallbackToRTC = fallbackToRTC;
	}
	@Override
	public HashMap<String,Object> toMap()
	{
		HashMap<String, Object> map = super.toMap();
		// Replaces any "action" entry from the superclass map, so the peer reads this class's ID.
		map.put("action", ID);
		map.put("receiverContactId", receiverContactId);
		map.put("fallbackToRTC", fallbackToRTC);
		return map;
	}	
}
