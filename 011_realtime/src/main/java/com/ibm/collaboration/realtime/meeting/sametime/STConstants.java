package com.ibm.collaboration.realtime.meeting.sametime;

import java.util.Iterator;
import java.util.Vector;

import com.ibm.collaboration.realtime.meeting.Tool;

/**
 * Names of the community protocol's meeting tools. The meeting-room tools are those whose media
 * name starts with MRC_TOOL_PREFIX.
 */
public class STConstants {

	public static final String MRC_TOOL_PREFIX = "Sametime MRC "; //$NON-NLS-1$

	private STConstants() {
	}

	public static boolean isMRCTool(String toolName) {
		return toolName != null && toolName.startsWith(MRC_TOOL_PREFIX);
	}

	/**
	 * @param tools a Vector of Tool
	 */
	public static boolean containsMRCTool(Vector tools) {
		for (Iterator iter = ((Vector) tools.clone()).iterator(); iter.hasNext();) {
			Tool tool = (Tool) iter.next();
			if (tool.getMediaInfo() != null && isMRCTool(tool.getMediaInfo().getMediaName())) {
				return true;
			}
		}
		return false;
	}
}
