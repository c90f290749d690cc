/*
 * Supplies telephony status icons for people in the contact list and keeps per-person telephony
 * state in step with incoming message events. handleMessageEvent stores a received telephony
 * attribute value on the person under STATUS_DATA_KEY and removes it when the attribute is
 * removed, then asks the person to refresh its status. On disconnect it marks every partner of the
 * community with a hidden marker, and on connect it clears that marker again. getStatusImage later
 * reads the stored string, maps it to an image key and fetches the image through
 * TelephonyStatusImages. The first connect or disconnect event also attaches, once, a
 * screen-reader name suffix to the contact tree.
 */
package com.ibm.collaboration.realtime.telephony.status;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubTreeMgr;
import com.ibm.collaboration.realtime.imhub.TreeViewerManager;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.status.ext.StatusProvider;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;

public class TelephonyStatusProvider extends MessageEventAdapter implements StatusProvider {
	
	/**
	 * Codes are held as strings because stored person data is compared with equals, for example
	 * code 1 becomes "1".
	 */
	private static final String TELEPHONE_AVAILABLE = Integer.toString(TelephonyStatus.TELEPHONE_STATUS_AVAILABLE); 
	public static final String TELEPHONE_BUSY = Integer.toString(TelephonyStatus.TELEPHONE_STATUS_BUSY);
	private static final String TELEPHONE_UNKNOWN = Integer.toString(TelephonyStatus.TELEPHONE_STATUS_UNKNOWN);
	private static final String TELEPHONE_DND = Integer.toString(TelephonyStatus.TELEPHONE_STATUS_DO_NOT_DISTURB); 
	private static final String TELEPHONE_NOT_SUT_USER = Integer.toString(TelephonyStatus.TELEPHONE_STATUS_NOT_SUT_USER); 
	/**
	 * "99" matches none of the interface codes; it is written on disconnect, shown as the BLANK
	 * image, and removed on reconnect.
	 */
	private static final String TELEPHONE_HIDDEN = "99";
	
	public static final String SUTELEPHONE_BUSY = Integer.toString(TelephonyStatus.SUTELEPHONE_STATUS_BUSY);
	 
	  
	public static final String STATUS_DATA_KEY = "com.ibm.collaboration.realtime.telephony.status/status";

	private static final Logger _logger = Logger.getLogger(TelephonyStatusProvider.class.getPackage().getName());

	// Flag to indicate whether the Accessibility listener has been set up
	private static boolean accessibleInit = false;

	public void registerEvents() {
    }

	public boolean handleMessageEvent(MessageEvent event) {
		// A connect or disconnect event changes every partner of the connection's community rather
		// than a single person.
		if( MessageEventConstants.ImDisconnected.equals(event.getMessageEventCode()) || MessageEventConstants.ImConnected.equals(event.getMessageEventCode()) ) {
			addAccessibleListener();			
			String connectionUID = (String)event.getProperty("connectionUID");
			if (connectionUID != null) {
				Person[] partners = PeopleUtil.getPersonsInCommunity(connectionUID);
				if (partners != null) {
					if (MessageEventConstants.ImConnected.equals(event.getMessageEventCode())) {
						for (int i=0; i<partners.length; i++) {
							// Only partners still carrying the hidden marker are cleared, so
							// values that arrived after reconnect are not lost.
							if (TelephonyStatusProvider.TELEPHONE_HIDDEN.equals(((PersonInternal)partners[i]).getData(TelephonyStatusProvider.STATUS_DATA_KEY))) {
								((PersonInternal)partners[i]).removeData(TelephonyStatusProvider.STATUS_DATA_KEY);
								partners[i].refreshStatus();
							}	
						}
					} else {
						// Disconnect overwrites any stored telephony value with the hidden marker.
						for (int i=0; i<partners.length; i++) {
							((PersonInternal)partners[i]).setData(TelephonyStatusProvider.STATUS_DATA_KEY, TelephonyStatusProvider.TELEPHONE_HIDDEN);
							partners[i].refreshStatus();
						}
					}
				}
			}
			return false;
		}
		String uid = (String)event.getProperty("partnerUID");
		PersonInternal person = PeopleUtil.getPersonById(uid);
		// Only attribute key 400 is handled below; other keys, including 401, are ignored.
		Integer type = (Integer)event.getProperty("attributeKey");
		if( person != null && type != null ){
			int attrType = type.intValue();
			if (attrType == TelephonyStatus.TELEPHONY_STATUS_KEY) {
				if( MessageEventConstants.PersonAttributeChanged.equals(event.getMessageEventCode()) ) {
					// The value is stored as received; getStatusImage later casts it to String.
					person.setData(STATUS_DATA_KEY, event.getProperty("attributeValue"));				
					if( _logger.isLoggable(Level.FINE) ) {
						_logger.fine("Received telephony attribute "+event.getProperty("attributeValue")+" for user "+person.getDisplayName());
					}
				}
				else if( MessageEventConstants.PersonAttributeRemoved.equals(event.getMessageEventCode() )) {
					person.removeData(STATUS_DATA_KEY); 
					if( _logger.isLoggable(Level.FINE) ) {
						_logger.fine("Removed telephony attribute for user "+person.getDisplayName());
					}
				}
				// The refresh also runs for other event codes that carry key 400, even when no
				// data changed.
				person.refreshStatus();
			}
		}
		return false;
	}
	
	public Image getStatusImage(LiveName liveName) {
		// The DEFAULT image is returned when the live name is not a PersonInternal.
		Image statusIcon = getImage(TelephonyStatusImages.DEFAULT);
		if (liveName instanceof PersonInternal) {
			PersonInternal person = (PersonInternal)liveName;
			String status = (String)person.getData(STATUS_DATA_KEY);
			// A null status (attribute never received or removed) leaves the DEFAULT image in
			// place.
			if( status != null ) {				
				// Each stored string maps to one image key, for example "5" maps to SUTBUSY and
				// any unrecognised string maps to UNKNOWN.
				if( status.equals(TelephonyStatusProvider.TELEPHONE_BUSY)) 
					statusIcon = getImage(TelephonyStatusImages.BUSY);
				else if( status.equals(TelephonyStatusProvider.TELEPHONE_AVAILABLE)) 
					statusIcon = getImage(TelephonyStatusImages.AVAILABLE);
				else if( status.equals(TelephonyStatusProvider.TELEPHONE_DND)) 
					statusIcon = getImage(TelephonyStatusImages.DND);
				else if( status.equals(TelephonyStatusProvider.TELEPHONE_UNKNOWN)) 
					statusIcon = getImage(TelephonyStatusImages.UNKNOWN);
				else if( status.equals(TelephonyStatusProvider.TELEPHONE_HIDDEN)) 
					statusIcon = getImage(TelephonyStatusImages.BLANK);
			    else if( status.equals(TelephonyStatusProvider.TELEPHONE_NOT_SUT_USER)) 
					statusIcon = getImage(TelephonyStatusImages.NOT_SUT_USER);
			    else if( status.equals(TelephonyStatusProvider.SUTELEPHONE_BUSY))
				    statusIcon = getImage(TelephonyStatusImages.SUTBUSY);
			     
				else
					statusIcon = getImage(TelephonyStatusImages.UNKNOWN);
			}	
			// A person status of 0 overrides whatever telephony icon was chosen above with
			// DEFAULT.
			if( person.getStatus() == 0) { 
				statusIcon = getImage(TelephonyStatusImages.DEFAULT);
			}
		}	
		return statusIcon;	
	}
	
	private Image getImage(String imageKey) {
	  return TelephonyStatusImages.getImage(imageKey);
	}
	
	// Get the tree viewer, and add an accessible listener to include the text '<name>, telephone is busy' which will be used by the screen reader
	private void addAccessibleListener() {
		// The listener is attached at most once for all instances, because the flag is static.
		if (accessibleInit) {
			return;
		}
		final TreeViewer treeViewer = getImHubTreeViewer();
		
		if (treeViewer != null) {
				// The listener is attached through asyncExec, so the tree is touched on the SWT UI
				// thread even when the event arrives on another thread.
				treeViewer.getTree().getDisplay().asyncExec(new Runnable() {
					public void run() {
						treeViewer.getTree().getAccessible().addAccessibleListener(new AccessibleAdapter() {
							public void getName(AccessibleEvent e) {
								// The suffix is added only when exactly one tree item is selected.
								if (treeViewer.getTree().getSelectionCount() == 1) { // Limit to one item selected.
									TreeItem item = treeViewer.getTree().getSelection()[0];
									if (item != null) {
										if (item.getData() instanceof PartnerNode) {
											PartnerNode pn = (PartnerNode)item.getData();
											if (e.result != null && pn != null) {
												String key = null;
												if (pn.getPerson() instanceof PersonInternal) {
													PersonInternal p = (PersonInternal)pn.getPerson();
													// Only the plain busy code "2" adds the suffix; the
													// SUT busy code "5" does not.
													if (p.getData(STATUS_DATA_KEY) != null && TelephonyStatusProvider.TELEPHONE_BUSY.equals((String)p.getData(STATUS_DATA_KEY))) {
														key = ", telephone is busy";
													}
												}
												if (key != null) {
													// The contains check keeps the suffix from being
													// appended twice when the name already includes it.
													if (!e.result.contains(key)) {
														e.result = e.result + key;
													}
												}
											}											
										}
									}
								}
							}
						});
					}
				});
		}			
		// The flag is set even when no tree viewer was found, so no later event will retry
		// attaching the listener.
		accessibleInit = true;
	}
	
	// Return the ImHub tree viewer
	private TreeViewer getImHubTreeViewer() {
		TreeViewer treeViewer = null;
		ImHubTreeMgr treeManager = ImHub.getDefault().getTreeMgr(); 
		// Null is returned when the hub's tree manager is not a TreeViewerManager.
		if (treeManager instanceof TreeViewerManager) {
			treeViewer = ((TreeViewerManager)treeManager).getTreeViewer();
		}
		return treeViewer;
	}
	
}
