package com.ibm.rtc.meetings.library.documents;

import com.ibm.rtc.meetings.core.content.AbstractContentCreator;

import java.io.File;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * Creator of "Slides" content: each source (a File, or a path) is uploaded to the room's library
 * through the session's DocumentController. Files dropped on the library or the projector come
 * here too.
 */
public class DocumentContentCreator extends AbstractContentCreator {

	protected String getSupportedContentType() {
		return "Slides"; //$NON-NLS-1$
	}

	public void createContent(Object[] sources) {
		createContent(sources, false);
	}

	public void createContent(Object[] sources, boolean setActive) {
		DocumentController controller = (DocumentController) getSession().getController(DocumentController.CONTROLLER_ID);
		for (int i = 0; i < sources.length; i++) {
			if (sources[i] instanceof File) {
				controller.addDocument((File) sources[i], setActive);
			} else if (sources[i] instanceof String) {
				controller.addDocument(new File((String) sources[i]), setActive);
			}
		}
	}

	public Transfer[] getTransferTypes() {
		return new Transfer[] { FileTransfer.getInstance() };
	}

	public DropTargetListener getDropTargetListener() {
		return new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				if (FileTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String[]) {
					createContent((String[]) event.data);
				}
			}
		};
	}
}
