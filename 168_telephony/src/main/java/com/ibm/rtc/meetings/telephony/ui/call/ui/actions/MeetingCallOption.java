/*
 * Base checkbox action for meeting call options. It holds descriptor data (text, tooltip, type,
 * parent id, path) and the AVController that subclasses query. Subclasses override isChecked,
 * isEnabled and isVisible to read the meeting state, and doSelection and doEnablement copy those
 * values into the JFace checked and enabled flags.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.rtc.meetings.telephony.ui.AVCallOptionsState;
import com.ibm.rtc.meetings.telephony.ui.AVController;

import java.util.HashMap;

import org.eclipse.jface.action.Action;

public class MeetingCallOption extends Action {

	String displayText;
	String toolTip;
	String type;
	boolean isVisible;
	AVCallOptionsState state;
	HashMap<String, Object> dataMap;
	String parentId;
	AVController avc;
	
	String path;
	
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	public void setText(String displayText) {
	    this.displayText = displayText;
	}
	
	/**
	 * Subclasses that override getText ignore any value given to setText.
	 */
	public String getText() {
		return displayText;
	}
	
	public String getToolTipText() {
		return this.toolTip;
	}
	
	public void setToolTipText(String tooltip) {
		this.toolTip = tooltip;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public int getStyle() {
		return AS_CHECK_BOX;
	}
	
	public boolean isVisible() {
		return isVisible;
	}
	
	public void setVisible(boolean visble) {
		this.isVisible = visble;
	}
	
	public void doEnablement() {
		setEnabled(isEnabled());
	}
	
	/**
	 * The map is created on first use; until then getData returns null.
	 */
	public void setData(String key, Object value) {
		if (dataMap == null) {
			dataMap = new HashMap<String, Object>();
		}
		dataMap.put(key, value);
	}
	
	public Object getData(String key) {
		if (dataMap != null && dataMap.get(key) != null) {
			return dataMap.get(key);
		}
		return null;
	}
	
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public void setController(AVController avc) {
		this.avc = avc;
	}
	
	public AVController getController() {
		return avc;
	}
	
	/**
	 * Completes the selection and enablement for complex Action objects
	 */
	public void doSelection() {
		setChecked(isChecked());
	}
	
	/**
	 * Requires setController first; subclasses call this before writing their checkbox value to
	 * the state.
	 */
	public void run() {
		getController().getMeetingState();		
	}
		
}
