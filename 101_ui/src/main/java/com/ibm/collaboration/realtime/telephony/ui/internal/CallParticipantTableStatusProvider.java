/*
 * Supplies the images and text for the call-participant columns of a people table, choosing by the
 * "id" data stored on each column and falling back to the inherited provider for every other
 * column or element type. For the image columns it does not hand the image back to the caller: it
 * stores the image on the matching row under an "image" plus column-index key, repaints just that
 * cell and returns null. The status images and the floor-control arrow are loaded once, when the
 * class is initialized, from the telephony plugin.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.people.internal.ui.PersonGroupStatusProvider;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CallParticipantTableStatusProvider extends
		PersonGroupStatusProvider {
	
	private static final String IMAGE_RINGING = "images/Waiting_for_Response_14x14.png";
	private static final String IMAGE_CONNECTED = "images/Connected_14x14.png";
	private static final String IMAGE_SPEAKING = "images/Speaking.png";
	private static final String IMAGE_MUTED = "images/mic_muted.png";
	private static final String IMAGE_ONHOLD = "images/pause.png";
	private static final String IMAGE_DECLINED = "images/Declined_Call_14x14.png";
	private static final String IMAGE_DISCONNECTED = "images/disconnected_small.png";
	private static final String IMAGE_ARROW_CONTROL = "images/arrow.png";
	
	/**
	 * Each image is fetched once per class through the plugin's shared instance, so that instance
	 * must exist before this class is first used.
	 */
	private static final Image imageRinging = TelephonyUIPlugin.getDefault().getImage(IMAGE_RINGING);
	private static final Image imageConnected = TelephonyUIPlugin.getDefault().getImage(IMAGE_CONNECTED);
	private static final Image imageSpeaking = TelephonyUIPlugin.getDefault().getImage(IMAGE_SPEAKING);
	private static final Image imageMuted = TelephonyUIPlugin.getDefault().getImage(IMAGE_MUTED);
	private static final Image imageDisconnected = TelephonyUIPlugin.getDefault().getImage(IMAGE_DISCONNECTED);
	private static final Image imageOnHold = TelephonyUIPlugin.getDefault().getImage(IMAGE_ONHOLD);
	private static final Image imageDeclined = TelephonyUIPlugin.getDefault().getImage(IMAGE_DECLINED);
	private static final Image imageArrowControl = TelephonyUIPlugin.getDefault().getImage(IMAGE_ARROW_CONTROL);
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {		
		TableColumn col = getColumn(columnIndex);
		if (col != null) {
			String id = (String) col.getData("id"); //$NON-NLS-1$
			// The speaking and arrow-control columns share one path: an image is chosen only for a
			// speaking participant, or for any participant in the arrow column.
			if (id != null && (id.equals("is_speaking") || id.equals("arrow_control_image"))) { //$NON-NLS-1$ //$NON-NLS-2$
				if (element instanceof TableCallParticipant) {
					ICallParticipant participant = ((TableCallParticipant)element).getCallParticipant();
					Image img = null;
					if (id.equals("is_speaking")) { //$NON-NLS-1$
						if (participant.isSpeaking())
							img = imageSpeaking;
					} else if (id.equals("arrow_control_image")) { //$NON-NLS-1$
						img = imageArrowControl;
					}
					
					// Clearing the image here sends the local moderator's row to the inherited
					// provider for these two columns.
					if (participant.isLocalUser() && participant.isModerator()) // no controls shown for the local moderator
						img = null;
					
					// When no image is chosen, or no row holds this element, the call falls
					// through to the inherited provider.
					if (img != null) {
						// update speaking, floor controls table cell only
						Table table = getTable().getTable();
						int count = table.getItemCount();
						for (int i=0; i<count; i++) {
							TableItem item = table.getItem(i);
							if (element.equals(item.getData())) {
								// The column index given here is relative to this extension, so it
								// is mapped to the table's absolute index before being used as the
								// data key and for the cell bounds.
								int absoluteIndex = getTable().getColumnIndex(getExtension(), columnIndex);
								item.setData("image" + absoluteIndex, img); //$NON-NLS-1$
								Rectangle itemBounds = item.getBounds(absoluteIndex);
								item.getParent().redraw(itemBounds.x, itemBounds.y, itemBounds.width, itemBounds.height, true);
								// Returning null means the table gets no image from this call; the
								// image is kept only in the item data set above.
								return null;
							}
						}
					}
				}
			} else if (id != null && id.equals("call_status_image")) { //$NON-NLS-1$
				if (element instanceof TableCallParticipant) {
					ICallParticipant participant = ((TableCallParticipant)element).getCallParticipant();
					// init with ringing
					Image img = imageRinging;
					if (participant.isTerminated()) {
						img = imageDisconnected;
					} else if (participant.isMuted()) {
						img = imageMuted;
					} else if (participant.isOnHold()) {
						img = imageOnHold;
					} else if (participant.isDeclined()) {
						img = imageDeclined;
					} else if (participant.isConnected()) {
						img = imageConnected;
					}
					// update the table cell only when participant mute/unmute/onhold/offhold/disconnect
					Table table = getTable().getTable();
					int count = table.getItemCount();
					for (int i=0; i<count; i++) {
						TableItem item = table.getItem(i);
						if (element.equals(item.getData())) {
							int absoluteIndex = getTable().getColumnIndex(getExtension(), columnIndex);
							item.setData("image" + absoluteIndex, img); //$NON-NLS-1$
							Rectangle itemBounds = item.getBounds(absoluteIndex);
							item.getParent().redraw(itemBounds.x, itemBounds.y, itemBounds.width, itemBounds.height, true);
							return null;
						}
					}
				}
			}
		}
		return super.getColumnImage(element, columnIndex);
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		TableColumn col = getColumn(columnIndex);
		if (col != null) {
			String id = (String) col.getData("id"); //$NON-NLS-1$
			if (id != null && id.equals("call_status_text")) { //$NON-NLS-1$
				if (element instanceof TableCallParticipant) {
					ICallParticipant participant = ((TableCallParticipant)element).getCallParticipant();
					// Status text comes straight from the participant for this column; every other
					// column and element goes to the inherited provider.
					return participant.getStatus();
				}
			}
		}
		return super.getColumnText(element, columnIndex);
	}

}
