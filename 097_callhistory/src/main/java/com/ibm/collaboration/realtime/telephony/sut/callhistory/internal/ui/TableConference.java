/*
 * Presents a conference CallLog as an expandable group row. The name is a localized label that
 * counts the participants, and the id and "call_id" attribute both come from the log. The expanded
 * flag lives on the CallLog itself, so getImage reads it there to choose the expand or collapse
 * icon.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui;

import com.ibm.collaboration.realtime.people.internal.ui.TableGroup;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryActivator;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.strings.Messages;
import com.ibm.collaboration.realtime.ui.ImageMgr;

import java.text.MessageFormat;

import org.eclipse.swt.graphics.Image;

/**
 * Call log table entry representing a conference call.
 *
 */
public class TableConference extends TableGroup implements TableCallLog {
	private CallLog _callLog;
	public static final String IMAGE_EXPAND = "images/search/Expand_RCPTree.gif";    //$NON-NLS-1$
	public static final String IMAGE_COLLAPSE = "images/search/Collapse_RCPTree.gif";     //$NON-NLS-1$
	
	/**
	 * No argument constructor required for table viewer
	 */
	public TableConference() {
	}

	/**
	 * Constructor.
	 * 
	 * @param callLog information for this call
	 */
	public TableConference(CallLog callLog) {
		setCallLog(callLog);
		addAttribute("call_id", callLog.getId()); //$NON-NLS-1$
	}

	/**
	 * Returns the log's id, the same value the constructor stores as the "call_id" attribute.
	 */
	public String getId() {
		return _callLog.getId();
	}

	/**
	 * @return conference label including the number of participants plus one
	 */
	public String getName() {
		// The count passed to the template is participants plus one, so a log with three
		// participants fills the label with 4.
		String template = Messages.label_conference_call;
		Object[] args = new Object[] {
				new Integer(_callLog.getParticipants().length + 1)
		};
		
		return MessageFormat.format(template, args);
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui.TableCallLog#setCallLog(com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog)
	 */
	public void setCallLog(CallLog callLog) {
		_callLog = callLog;
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui.TableCallLog#getCallLog()
	 */
	public CallLog getCallLog() {
		return _callLog;
	}

	public boolean isExpanded() {
		return _callLog.isExpanded();
	}

	/**
	 * State is kept on the CallLog rather than this row, so every row built from the same log
	 * reports the same expansion.
	 */
	public void setExpanded(boolean expanded) {
		_callLog.setExpanded(expanded);
	}
	
	public Image getImage() {
		Image img;
		
		// An expanded conference shows the collapse icon and a collapsed one shows the expand
		// icon.
		if (_callLog.isExpanded()) {
			img = getCollapseImage();
		} else {
			img = getExpandImage();
		}
		
		return img;
	}

	/**
	 * @return expand image
	 */
	private Image getExpandImage() {
		// Both icons are resolved through ImageMgr relative to the call history plug-in, using the
		// path constants declared above.
		return ImageMgr.getInstance().getImage(CallHistoryActivator.getDefault(), IMAGE_EXPAND);                
	}

	/**
	 * @return collapse image
	 */
	private Image getCollapseImage() {
		return ImageMgr.getInstance().getImage(CallHistoryActivator.getDefault(), IMAGE_COLLAPSE);                
	}
}
