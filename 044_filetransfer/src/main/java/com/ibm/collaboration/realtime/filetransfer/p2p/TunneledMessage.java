package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.filetransfer.p2p.common.InstantMessage;
import com.ibm.collaboration.realtime.filetransfer.p2p.common.SWTUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.util.XMLSerializer;

import java.util.HashMap;

/**
 * This class is used as wrapper for TunneledMessages coming from plug-in.
 * 
 */
class TunneledMessage extends InstantMessage {

	/**
	 * Identifier for this message type.
	 */
	protected String actionID;

	/**
	 * The properties map representing the tunneled data.
	 */
	protected HashMap data;

	/**
	 * Creates a new {@link TunneledMessage} instance.
	 * 
	 * @param qmp
	 *            the message processor
	 * @param me
	 *            the message event carrying the tunneled data
	 */
	public TunneledMessage(MessageProcessor qmp, MessageEvent me) {
		super(qmp, me);
		try {
			final String text = (String) me.getProperty("text") + " "; //$NON-NLS-1$
			// the serialized data follows the first space of the text
			data = (HashMap) XMLSerializer.deserialize(text.substring(
					text.indexOf(" ")).trim()); //$NON-NLS-1$
			actionID = (String) data
					.get(com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction.ID);
		} catch (final Exception e) {
			SWTUtil.showError(null, e.toString()
					+ me.getProperty("text")); //$NON-NLS-1$
		}
	}
}
