/*
 * Shares each non-null source in the room by handing its string form to the session's
 * SharedUrlController; the one-argument form shares without making the link active.
 */
package com.ibm.rtc.meetings.sharedurls.ui;

import com.ibm.rtc.meetings.core.content.AbstractContentCreator;
import com.ibm.rtc.meetings.sharedurls.SharedUrlController;

import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;

/**
 * Creator of "Url" content: each source (a URL string) is shared in the room through the
 * session's SharedUrlController.
 */
public class UrlContentCreator extends AbstractContentCreator {

	protected String getSupportedContentType() {
		return "Url"; //$NON-NLS-1$
	}

	public void createContent(Object[] sources) {
		createContent(sources, false);
	}

	public void createContent(Object[] sources, boolean setActive) {
		// The controller is looked up from the session on every call.
		SharedUrlController controller = (SharedUrlController) getSession().getController(SharedUrlController.CONTROLLER_ID);
		for (int i = 0; i < sources.length; i++) {
			if (sources[i] != null)
				controller.addUrl(sources[i].toString(), setActive);
		}
	}

	public Transfer[] getTransferTypes() {
		// No drag-and-drop transfer types or drop listener are offered.
		return null;
	}

	public DropTargetListener getDropTargetListener() {
		return null;
	}
}
