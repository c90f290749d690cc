/*
 * Adapts ContentHistoryView to the IContentCreatorView contract so the add-content dialog can show
 * content history as one of its pages. createView builds the tree and registers this object as a
 * ContentHistory listener for two content point ids, and it unregisters in dispose, which also
 * runs when the parent composite is disposed. Each changed callback merges the new mementos into a
 * list that only grows and sends the whole list to the tree. On OK, each selected available
 * memento is passed to every session content creator whose id matches the memento's.
 */
package com.ibm.rtc.meetings.library.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.IContentCreator;
import com.ibm.rtc.meetings.core.content.IContentCreatorView;
import com.ibm.rtc.meetings.core.content.IContentCreatorViewListener;
import com.ibm.rtc.meetings.library.LibraryPlugin;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.content.ContentHistory;
import com.ibm.rtc.meetings.ui.content.ContentHistoryListener;
import com.ibm.rtc.meetings.ui.content.ContentMemento;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class HistoryContentCreatorView implements IContentCreatorView, ContentHistoryListener {
	//Methods
	public HistoryContentCreatorView() {
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * The listener is dropped, so the dialog never marks this page as changed or in error.
	 */
	public void addListener(IContentCreatorViewListener listener) {
	}
	
	/**
	 * Created lazily on first use and kept for the life of this object.
	 */
	public List<ContentMemento> getContentList() {
		if(contentList == null) {
			contentList = new ArrayList<ContentMemento>();
		}
		
		return contentList;
	}
	
	/**
	 * Registration happens only here, so no history updates arrive before the view is created.
	 */
	public void createView(Composite parent, Session session, boolean shouldAllowSharingNow) {
		setSession(session);
		historyView = new ContentHistoryView();
		historyView.create(parent);
		
		// start listening for history changes of documents and shared URLs
		ContentHistory.getDefault().addListener("com.ibm.rtc.meetings.documents.Documents", this);
		ContentHistory.getDefault().addListener("com.ibm.rtc.meetings.sharedurls.Urls", this);

		// stop listening once the parent is disposed
		parent.addDisposeListener(new DisposeListener(){
			// Unregisters when the parent is disposed, even if the dialog's OK or Cancel never
			// ran.
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}

	
	/**
	 * Can run twice, from the dialog's OK or Cancel and again from the parent dispose listener;
	 * each run removes this listener for both ids.
	 */
	public void dispose(){
		// auto-called by disposing the parent, but also callable if needed
		ContentHistory.getDefault().removeListener("com.ibm.rtc.meetings.documents.Documents", this);
		ContentHistory.getDefault().removeListener("com.ibm.rtc.meetings.sharedurls.Urls", this);
	}
	
	public Image getChangedImage() {
		return null;
	}

	public String getContentCreatorId() {
		return null;
	}

	public Control getControl() {
		return historyView.getControl();
	}

	public Image getDefaultImage() {
		return LibraryPlugin.getDefault().getImage("History_32x32.png");
	}

	public DropTargetListener getDropTargetListener() {
		return null;
	}

	public Image getErrorImage() {
		return null;
	}

	public String getText() {
		return Messages.historyView_text;
	}

	public Transfer[] getTransferTypes() {
		// Returning null means AddContentDialog creates no drop target for this page.
		return null;
	}

	public void handleOkPressed() {
		// Only selected items that hold a memento and are available are returned.
		ContentMemento[] historyContentMementos = historyView.getSelected();
		if (historyContentMementos != null) {
			IContentCreator[] contentCreators = getSession().getContentCreatorFactory().getContentCreators();
			for (int i = 0; i < historyContentMementos.length; i++) {
				ContentMemento historyContentMemento = historyContentMementos[i];
				for (int j = 0; j < contentCreators.length; j++) {
					// Every creator whose id matches gets the memento; mementos with a null
					// creator id are skipped.
					if (historyContentMemento.getContentCreatorId() != null && historyContentMemento.getContentCreatorId().equals(contentCreators[j].getContentCreatorId()))
						contentCreators[j].createContent(historyContentMemento);
				}
			}
		}
	}

	public void resetView() {
	}
	
	/**
	 * The content point id is ignored; updates for both registered ids go into one list. Null
	 * entries and mementos already in the list by equals are skipped.
	 */
	public void changed(String contentPointId, ContentMemento[] contentMementoArray) {	
		//Get current list of content and add new items to the list.
		List<ContentMemento> listContent = getContentList();
		
		//Update list
		int len = contentMementoArray.length;
		for(int i = 0; i < len; i++){
			if(contentMementoArray[i] != null) {
				if(!contentList.contains(contentMementoArray[i])) {
					listContent.add(contentMementoArray[i]);
				}
			}
		
		}
		// The whole accumulated list is sent, so the tree shows all history received since this
		// view was created, not just this update.
		ContentMemento[] updatedContent = listContent.toArray(new ContentMemento[0]);
		
		// Updates arriving before createView still add to the list but refresh nothing.
		if(historyView != null) {
			historyView.refresh(updatedContent);
		}
	}

	private ContentHistoryView historyView = null;
	private Session session = null;
	private List<ContentMemento> contentList = null;
}
