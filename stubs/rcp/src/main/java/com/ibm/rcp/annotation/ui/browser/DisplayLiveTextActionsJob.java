// Stand-in for the platform's live-text annotator (it recognises names in page text and marks them
// up); the annotator is absent here, so no text is marked up.
package com.ibm.rcp.annotation.ui.browser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Document;

/** Shows the actions of the marked-up words of a document; with no marked-up words there are none. */
public class DisplayLiveTextActionsJob extends Job {

	private final Document document;

	public DisplayLiveTextActionsJob(Document document, String title) {
		super(title);
		this.document = document;
	}

	protected IStatus run(IProgressMonitor monitor) {
		return document == null ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}
}
