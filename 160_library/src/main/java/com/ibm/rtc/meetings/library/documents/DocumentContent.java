package com.ibm.rtc.meetings.library.documents;

import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.content.AbstractContent;
import com.ibm.rtc.meetings.library.LibraryPlugin;

import java.io.File;

/**
 * A file of the room's library ("Slides" content), as named in the room's documents map: its
 * name, owner, size and the number of slides the meeting server made of it. A file of no slides
 * stays in the library but cannot be shared: it is not ready, so its Share action is not offered.
 */
public class DocumentContent extends AbstractContent {

	private final DocumentController documentController;
	private final long size;
	private final int slides;

	public DocumentContent(String id, JSONObject info, DocumentController documentController) {
		super.init(id, (String) info.get("name"), SLIDES_TYPE); //$NON-NLS-1$
		this.documentController = documentController;
		this.size = info.get("size") instanceof Number ? ((Number) info.get("size")).longValue() : 0; //$NON-NLS-1$ //$NON-NLS-2$
		this.slides = info.get("slides") instanceof Number ? ((Number) info.get("slides")).intValue() : 0; //$NON-NLS-1$ //$NON-NLS-2$
		setOwner((String) info.get("owner")); //$NON-NLS-1$
		setPresentable(slides > 0);
		setReady(slides > 0);
		setUploadProgress(1.0);
	}

	/** The details of this file as its map entry holds them, under the given name. */
	JSONObject toJson(String name) {
		JSONObject info = new JSONObject();
		info.put("name", name); //$NON-NLS-1$
		info.put("owner", getOwner()); //$NON-NLS-1$
		info.put("size", Long.valueOf(size)); //$NON-NLS-1$
		info.put("slides", Long.valueOf(slides)); //$NON-NLS-1$
		return info;
	}

	/** The address of one slide (numbered from 1) on the meeting server. */
	public String getSlideUrl(int slide) {
		return documentController.getLibraryUrl("/" + getId() + "/slides/" + slide); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Saves this file, as it was added to the library, in the given folder under its name. */
	public boolean download(File folder) {
		return documentController.download(this, new File(folder, new File(getName()).getName()));
	}

	public void removeRequest() {
		documentController.removeDocument(this);
		super.removeRequest();
	}

	public void requestNameChange(String name) {
		documentController.requestNameChange(name, this);
		super.requestNameChange(name);
	}

	public Object getThumbnailImage() {
		return LibraryPlugin.getDefault().getImage("ST9_dialog_document.png"); //$NON-NLS-1$
	}
}
