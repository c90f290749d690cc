/*
 * Builds a non-blocking, resizable dialog in which each content creator view from the session's
 * factory gets its own page in a FormNavigator. The view and creator arrays are fetched once in
 * the constructor, and every later step walks the same view array in the same order.
 * createDialogArea builds the pages and wires drop targets and change/error adapters. The
 * navigator's ok, cancel and reset events are routed back into okPressed, cancelPressed and
 * handleReset. OK lets each view act on its state and then disposes it; Cancel and closing the
 * shell dispose the views without acting.
 */
package com.ibm.rtc.meetings.library.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.IContentCreator;
import com.ibm.rtc.meetings.core.content.IContentCreatorView;
import com.ibm.rtc.meetings.core.content.IContentCreatorViewListener;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.FormNavigator;
import com.ibm.rtc.meetings.ui.FormNavigatorAdapter;
import com.ibm.rtc.meetings.ui.FormNavigatorItem;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AddContentDialog extends Dialog {

	/*
	 * Navigator handler at the form navigator level 
	 */
	private class FormNavigatorHandler extends FormNavigatorAdapter {
		/**
		 * Navigator cancel and ok go through the dialog's own overrides, so views are disposed
		 * whichever control closes the dialog.
		 */
		public void cancel() {
			cancelPressed();
		}
		public void ok() {
			okPressed();
		}
		public void reset() {
			handleReset();
		}
		public void selectionChanged( FormNavigatorItem item ){
			handleSelectionChanged( item );
		}
	}

	/*
	 * Listener adapter for changes to the form navigator items
	 */
	private class FormNavigatorItemAdapter implements IContentCreatorViewListener {
		private FormNavigatorItem formNavigatorItem = null;
		/**
		 * One adapter is made per navigator item, so a view's changed or error flag only updates
		 * the item that holds that view.
		 */
		public FormNavigatorItemAdapter( FormNavigatorItem formNavigatorItem ) {
			this.formNavigatorItem = formNavigatorItem;
		}
		public void setChanged (boolean changed) {
			handleChanged( formNavigatorItem, changed );
		}
		public void setError(boolean error) {
			handleError( formNavigatorItem, error );
		}
	}

	// Methods
	public AddContentDialog(Composite parent, Session session, boolean shouldAllowSharingNow) {
		// The dialog's parent shell is the shell of the given composite; create() centres the
		// dialog over that shell.
		super(parent.getShell());
		this.shouldAllowSharingNow = shouldAllowSharingNow;
		// With blocking off, open() returns as soon as the shell is shown instead of running a
		// nested event loop.
		setBlockOnOpen(false);
		setParent(parent);
		setSession(session);
		int shellStyle = getShellStyle();
		// Clears APPLICATION_MODAL and adds RESIZE and PRIMARY_MODAL, so the dialog can be resized
		// and blocks input only to its parent shell.
		setShellStyle( (shellStyle & ~SWT.APPLICATION_MODAL) | SWT.RESIZE | SWT.PRIMARY_MODAL );
		
		// Fetched once here; createDialogArea, okPressed, cancelPressed and handleReset all
		// iterate this same array, so they all reach the views in the same order.
		contentCreatorViews = getSession().getContentCreatorFactory().getContentCreatorViews();
		contentCreators = getSession().getContentCreatorFactory().getContentCreators();
	}

	protected void configureShell( Shell newShell ) {
		super.configureShell( newShell );
		newShell.setText( Messages.addContent_title );
		MeetingsUIPlugin plugin =  MeetingsUIPlugin.getDefault();
		Image image = plugin.getImage("ImageMeetingsIcon16");		//$NON-NLS-1$
		newShell.setImage(image);
		// Kept for create(), which packs and positions it; super.create() calls configureShell, so
		// this is set before create() reads it.
		shell = newShell;
	}

	protected void createButtonsForButtonBar( Composite parent ) {
		super.createButtonsForButtonBar( parent );
		// The stock OK button is relabelled, and setButtonLayoutData recomputes its width hint for
		// the new text.
		Button button = getButton( IDialogConstants.OK_ID );
		button.setText( Messages.dialog_add);
		setButtonLayoutData( button );
	}
	
	/*
	 * Handle a selection change in the navigator 
	 */
	protected void handleSelectionChanged( FormNavigatorItem item ) {
		item.getViewComposite().setFocus();
		if( ! getHasBeenResized() ) {
		}
	}

	/*
	 *  Handle a resize of the dialog
	 */
	protected void handleControlResized( ControlEvent e ) {
		// Only records the resize; getHasBeenResized reads the flag, and nothing in this class
		// sets it back to false.
		setHasBeenResized( true );
	}
	
	/*
	 * Create the dialog area with the navigator and its form navigator items
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea( Composite parent ) {
		Composite composite = (Composite) super.createDialogArea( parent );
		composite.setLayout(new FillLayout());
		formNavigator = new FormNavigator(composite, false );
		getFormNavigator().addListener( new FormNavigatorHandler() );
		// One navigator page per view, added in array order.
		for( int i = 0; i < getContentCreatorViews().length; i++ ) {
			IContentCreatorView contentCreatorView = getContentCreatorViews()[i];
			FormNavigatorItem formNavigatorItem = new FormNavigatorItem(getFormNavigator());

			formNavigatorItem.setText(contentCreatorView.getText());
			formNavigatorItem.setDefaultImage(contentCreatorView.getDefaultImage());
			formNavigatorItem.setErrorImage(contentCreatorView.getErrorImage());
			formNavigatorItem.setChangedImage(contentCreatorView.getChangedImage());

			// The view builds its widgets inside the page's composite; shouldAllowSharingNow is
			// passed on unchanged.
			contentCreatorView.createView(formNavigatorItem.getViewComposite(), getSession(), shouldAllowSharingNow);

			// Drag and drop is wired only for views that declare transfer types; a view returning
			// null, such as the history view, gets no drop target.
			if(contentCreatorView.getTransferTypes() != null) {
				DropTarget dropTarget = new DropTarget(formNavigatorItem.getViewComposite(), DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE);
				dropTarget.setTransfer(contentCreatorView.getTransferTypes());
				dropTarget.addDropListener(contentCreatorView.getDropTargetListener());
			}
			
			// From here on, the view's setChanged and setError calls reach handleChanged and
			// handleError with this page's item.
			contentCreatorView.addListener(new FormNavigatorItemAdapter(formNavigatorItem));
		}
		getFormNavigator().setDefaultSelection();
		return composite;
	}
	
	/*
	 * Override create() to center the dialog over the parent shell 
	 */
	public void create() {
		// super.create() builds the shell and its contents, calling configureShell and
		// createDialogArea on the way.
		super.create();
		// Packing first gives the shell its preferred size, which the centring below depends on.
		shell.pack();
		Rectangle parentBounds = getParentShell().getBounds();
		Rectangle shellBounds = shell.getBounds();
		// Centres on the parent, e.g. a parent at x=100 with width 800 and a dialog 400 wide gives
		// 100 + (800 - 400)/2 = 300.
		int alignmentX = parentBounds.x + (parentBounds.width - shellBounds.width)/2;
		int alignmentY = parentBounds.y + (parentBounds.height - shellBounds.height)/2;
		shell.setLocation(alignmentX,alignmentY);
	}
	
	protected void initializeBounds() {
		// No Support for Initializing Bounds
		// Size is already set properly via pack()
	}

	/**
	 * Left empty so the packed, centred shell is not resized or moved when the window opens.
	 */
	protected void constrainShellSize() {
		// Keep constrain shell size from doing anything
		// NOP overriding
	}
	
	protected void handleChanged(FormNavigatorItem formNavigatorItem, boolean changed) {
		formNavigatorItem.setChanged(changed);
	}

	protected void handleError(FormNavigatorItem formNavigatorItem, boolean error) {
		formNavigatorItem.setError(error);
	}
	
	/**
	 * A view's handleOkPressed may read its own widgets, so it must run before that view is
	 * disposed and before super.okPressed closes the shell.
	 */
	protected void okPressed() {
		// First ok to allow content creator views to complete their logic before we dispose of them
		for (int i=0; i < getContentCreatorViews().length; i++) {
			IContentCreatorView contentCreatorView = getContentCreatorViews()[i];
			contentCreatorView.handleOkPressed();
			contentCreatorView.dispose();
		}
		super.okPressed();
	}
	
	/**
	 * Views are disposed without handleOkPressed, so cancelling creates no content.
	 */
	protected void cancelPressed() {
		for (int i=0; i < getContentCreatorViews().length; i++) {
			IContentCreatorView contentCreatorView = getContentCreatorViews()[i];
			contentCreatorView.dispose();
		}
		super.cancelPressed();
	}
	
	/*
	 * Closing the window or pressing Escape goes through the same path as Cancel.
	 */
	protected void handleShellCloseEvent() {
		cancelPressed();
	}
	
	/**
	 * A navigator reset resets every view, not just the one on the selected page.
	 */
	protected void handleReset() {
		for (int i=0; i < getContentCreatorViews().length; i++) {
			IContentCreatorView contentCreatorView = getContentCreatorViews()[i];
			contentCreatorView.resetView();
		}
	}
	
	// Getters and Setters
	protected IContentCreatorView[] getContentCreatorViews() {
		return contentCreatorViews;
	}
	
	protected IContentCreator[] getContentCreators() {
		return contentCreators;
	}

	protected FormNavigator getFormNavigator() {
		return formNavigator;
	}

	protected Composite getParent() {
		return parent;
	}
	
	protected void setParent( Composite parent ) {
		this.parent = parent;
	}
	
	protected Session getSession() {
		return session;
	}

	protected void setSession( Session session ) {
		this.session = session;
	}
	
	protected boolean getHasBeenResized() {
		return hasBeenResized;
	}
	
	protected void setHasBeenResized( boolean hasBeenResized) {
		this.hasBeenResized = hasBeenResized;
	}

	// State
    private Shell shell = null;
	/**
	 * Null until createDialogArea runs.
	 */
	private FormNavigator formNavigator = null;
	private IContentCreatorView[] contentCreatorViews = null;
	private IContentCreator[] contentCreators = null;
	private Composite parent = null;
	private Session session = null;
	private boolean hasBeenResized = false;
	/**
	 * Passed unchanged to each view's createView.
	 */
	private boolean shouldAllowSharingNow =  true;
}
