package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.icu.util.Calendar;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.graphics.Image;

/**
 * An ITransfer is a wrapper on the actual file transfer provider. This
 * decoration of a file transfer allows the client to listen for property change
 * events, and plugin a label provider for the UI.
 * 
 * Property change events fired are as follows: -filetransfer status change
 * (Status.xxx) -Status Text change, (messages about the currrent status)
 * 
 */
public interface ITransfer
{
	/**
	 * property that is updated when a stream is initialized and you can get the
	 * alias associated with this stream,
	 */
	public static final String PROP_TRANSFER_INIT = "initTransfer";
	/**
	 * property that is updated when the filename is known
	 */
	public static final String PROP_FILENAME = "filename";

	/**
	 * use this property name to notify that the status text of this item has
	 * changed
	 */
	public static final String PROP_STATUS_TEXT = "transferStatusText";

	/**
	 * use this property name to notify that the status of this item has
	 * changed.
	 */
	public static final String PROP_STATUS_MODIFIER = "statusModifier";

	/**
	 * (Object Property) use this property name to identify your alias. The
	 * value will correspond to a ResolvedPerson.
	 */
	public static final String PROP_ALIAS = "alias";

	/**
	 * (Object Property) the value of this object property is a string - the
	 * name of the sender (filetransfer).
	 */
	public static final String PROP_PARTNER_NAME = "partnerName";

	/**
	 * (Object Property) the value of this object property is a boolean to
	 * indicate if this transfer is local or remote. If TRUE, then the local
	 * user initiated the transfer.
	 */
	public static final String PROP_SENDER = "sender";

	/**
	 * (Object Property) the value of this object property is a location. This
	 * can be used to further pinpoint a location for the other party. This
	 * location will create a shared conversation.
	 */
	public static final String PROP_LOCATION = "location";

	/**
	 * Return this ITransfer's unique identifier string; could be File Transfer
	 * ID or the wrapped Transfer.getFilename()
	 */
	public String getId();

	/**
	 * Get the File Transfer listener
	 */
	public TransferListener getTransferListener();

	/**
	 * Get a File Transfer status
	 */
	public int getStatus();

	/**
	 * A text message associated with this IFileTransfer can be set.
	 * 
	 * This will result in a property change being fired so listeners can update
	 * properly.
	 * 
	 * @param statusText
	 */
	public void setStatusText(String statusText);

	/**
	 * A ITransfer may have a location. For a file transfer, the location is
	 * only set if the requesting site's ITransfer does have one.
	 */
	public Location getLocation();

	/**
	 * Return the hover text message.
	 */
	public String getHoverText();

	/**
	 * @return the capability list of the selected person.
	 */
	public CapabilitiesList getCapabilitiesList();

	/**
	 * Return the capability value as a string - we assume that if this value
	 * exists, then it is the only value for the capability.
	 * 
	 * @param capabilityName
	 */
	public String getCapablityValue(String capabilityName);

	/**
	 * @param capabilityName
	 * @return true if this capability exists on the remote site.
	 */
	public boolean hasCapability(String capabilityName);

	/**
	 * Get the status text string.
	 */
	public String getStatusText();

	/**
	 * Add a property change listener for this IFT
	 * 
	 * @param propertyChangeListener
	 *            is the listener for an IFT object
	 */
	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);

	/**
	 * Remove a property change listener for this IFT
	 * 
	 * @param propertyChangeListener
	 *            is the listener for an IFT object
	 */
	public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener);

	/**
	 * A name for this ITransfer
	 */
	public String getPartnerName();

	/**
	 * Set a name for this ITransfer
	 * 
	 * @param partnerName
	 */
	public void setPartnerName(String partnerName);

	/**
	 * Get the last chat time.
	 * 
	 * @return the last chat time
	 */
	public Calendar getLastChatTime();

	/**
	 * Set the last chat time
	 * 
	 * @param calendar
	 */
	public void setLastChatTime(Calendar calendar);

	/**
	 * Image for the label provider described above, shown beside the status text.
	 */
	public Image getStatusImage();
}
