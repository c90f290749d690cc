/*
 * Builds the panel where a user enters one or more URLs to share in a meeting session, then hands
 * the valid ones to the session's URL content creator. createView must run first. It stores the
 * session and builds a scrolling column of URL entry widgets plus a link that appends more rows.
 * It also creates the list that handleOkPressed later walks to gather the URLs.
 */
package com.ibm.rtc.meetings.sharedurls.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.IContentCreator;
import com.ibm.rtc.meetings.core.content.IContentCreatorView;
import com.ibm.rtc.meetings.core.content.IContentCreatorViewListener;
import com.ibm.rtc.meetings.sharedurls.SharedUrlsActivator;
import com.ibm.rtc.meetings.urls.strings.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

public class UrlContentCreatorView implements IContentCreatorView {
	private static Logger logger = Logger.getLogger(UrlContentCreatorView.class.getName());
	/**
	 * Only one listener is kept, because each addListener call replaces the previous one.
	 * resetView skips its notification while this is still null.
	 */
	private IContentCreatorViewListener listener = null; 
	private ScrolledComposite scrolledComp = null;
	private Composite viewOuterComposite = null;
	private Session session = null;
	/**
	 * Holds the URL entry widgets currently on screen, in the order they were added.
	 * handleOkPressed reads URLs in this order, and widgetDeleted removes entries so a deleted
	 * widget is not read.
	 */
	private List visibleWidgets = null;
	
	public void addListener(IContentCreatorViewListener listener) {
		this.listener = listener;

	}

	public void createView(Composite parent, Session session, boolean isEditMode) {
		
		if ( logger.isLoggable(Level.FINE ) )
			logger.fine( UrlContentCreator.class.getName() +  " : createView called" );
		
		setSession(session);
		this.visibleWidgets = new ArrayList();
		
		// The scrolled composite stretches its content to fill the visible area. The minimum size,
		// recomputed whenever rows are added or removed, decides when scroll bars appear.
		this.scrolledComp = new ScrolledComposite(parent, SWT.H_SCROLL|SWT.V_SCROLL);
		scrolledComp.setExpandHorizontal(true);
		scrolledComp.setExpandVertical(true);
		viewOuterComposite = new Composite(scrolledComp, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		viewOuterComposite.setLayout(layout);
		scrolledComp.setContent(viewOuterComposite);
		
		final Composite fileControls = new Composite(viewOuterComposite, SWT.NONE);
		fileControls.setLayout(new GridLayout(1,false));
		fileControls.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The first row is marked not deletable, unlike the rows added later through the link
		// below.
		addNewUrlControls(fileControls, false);
		
		// add the 'add another url' link
		final Link link = new Link(viewOuterComposite, SWT.NONE);
		link.setText("<a>" + Messages.addUrlContent_addAnotherFile + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				addNewUrlControls(fileControls,true);
			}});
	}
	
	private void addNewUrlControls(Composite fileControls, boolean canBeDeleted) {
		AddUrlWidget widget = new AddUrlWidget(fileControls, SWT.NONE, this);
		widget.setCanDelete(canBeDeleted);
		visibleWidgets.add(widget);
		
		// Lay out again and reset the minimum size after adding a row. Otherwise the new row can
		// be clipped, with no scroll bar to reach it.
		viewOuterComposite.layout();
		this.scrolledComp.setMinSize(viewOuterComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	public void widgetDeleted(AddUrlWidget deleteWidget) {
		Composite parent = deleteWidget.getParent();
		// The widget leaves the list before it is disposed, so handleOkPressed never asks a
		// disposed widget for its URL.
		visibleWidgets.remove(deleteWidget);
		deleteWidget.dispose();
		parent.layout();
		// Both the row container and the outer composite are laid out again so the remaining rows
		// close the gap. The scroll range then shrinks to match.
		parent.getParent().layout();
		this.scrolledComp.setMinSize(viewOuterComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * Invalid entries are skipped silently. With three rows where only the second is valid, the
	 * creator receives a one-element array holding that URL. If no row is valid, an empty array is
	 * still passed to createContent.
	 */
	public void handleOkPressed() {
		
		List urls = new ArrayList();
		
		for ( int i = 0, j = visibleWidgets.size() ; i < j; i++ ) {
			AddUrlWidget widget = (AddUrlWidget)visibleWidgets.get(i);
			if (widget.isUrlValid())
				urls.add(widget.getUrlString());
		}
		Object[] creatorData = urls.toArray(new Object[0]);
		getContentCreator().createContent(creatorData);
	}
	public void setSession(Session session) {
		this.session = session;
	}
	public Session getSession() {
		return this.session;
	}
	
	public void dispose() {
		
	}

	public Image getChangedImage() {
		return null;
	}

	/**
	 * Looks up the creator registered under the key "Url" through the session's factory, so a
	 * session must already be set, as createView does.
	 */
	private IContentCreator getContentCreator() {
		return getSession().getContentCreatorFactory().getContentCreator("Url"); //$NON-NLS-1$
	}
	
	public Control getControl() {
		return this.viewOuterComposite;
	}

	public Image getDefaultImage() {
		return SharedUrlsActivator.getDefault().getImage( "ST9_dialog_url.png" ); //$NON-NLS-1$
	}

	public DropTargetListener getDropTargetListener() {
		return null;
	}

	public Image getErrorImage() {
		return null;
	}

	public String getText() {
		return Messages.urls_title_text;
	}

	public Transfer[] getTransferTypes() {
		return null;
	}

	public void resetView() {
		// Clears both the changed and the error flags on the registered listener. With no listener
		// this does nothing.
		if ( listener != null ) {
			listener.setChanged( false );
			listener.setError( false ); 
		}
	}
}
