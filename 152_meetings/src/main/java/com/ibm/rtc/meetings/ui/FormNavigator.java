package com.ibm.rtc.meetings.ui;

import com.ibm.rtc.meetings.ui.strings.Messages;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The FormNavigator component presents a GUI with an upper area that contains buttons that are used to 
 * navigate between various composites.
 * The FormNavigator will set the default selection to the first button, 
 * or the index to be specified via the setDefaultSelection(int i).
 * 
 *
 */


public class FormNavigator {
	/**
	 * Each page is a radio ToolItem linked through setData to its own Composite in a StackLayout
	 * view area. The item's "error" and "changed" flags are kept in its data as well.
	 */
	private ToolBar topToolBar = null;
	private Composite viewArea = null;
	private Composite currentViewComposite = null;
	
	// Buttons are shown only if createButtons is true
	private Button okButton = null;
	private Button cancelButton = null;
	private Button resetAllButton = null;
	
	private StackLayout viewAreaStackLayout = null;
	
	//Holds all of the listeners for this component
	private ArrayList<FormNavigatorListener> listeners = new ArrayList<FormNavigatorListener>();

	/**
	 * When false, the OK, Cancel and Reset All buttons are not created, and the shell is not
	 * packed on each page change.
	 */
	private boolean createButtons = true;
	
	/**
	 * 
	 * @param content - the composite that this object should initialized within
	 */
	public FormNavigator(Composite content){
		create(content);
	}
	
	/**
	 * @param content - the composite that this object should initialized within
	 * @param createButtons - creates buttons at bottom of property dialog if true
	 */
	public FormNavigator(Composite content, boolean createButtons) {
		this.createButtons  = createButtons;
		create(content);
	}
	
	/**
	 * 
	 * Adds a listener for the component notifications
	 * @param listener
	 */
	public void addListener(FormNavigatorListener listener){
		// A listener that is already registered is not added again, so it is notified once per
		// event.
		if(!getListeners().contains(listener)){
			getListeners().add(listener);
		}
	}
	
	/**
	 * Sets the default selection/view
	 * @param defaultSelection
	 */
	public FormNavigatorItem setDefaultSelection(int defaultSelection){
		FormNavigatorItem rvalFormNavigatorItem = null;
		// An index at or past the item count falls back to the first item. A negative index goes
		// straight to getItem, which throws.
		if(defaultSelection < getTopToolBar().getItemCount()){
			deselectAll();
			ToolItem item = getTopToolBar().getItem(defaultSelection);
			select(item);
			rvalFormNavigatorItem = getFormNavigatorItem(item);
		} else {
			rvalFormNavigatorItem = setDefaultSelection();
		}
		return rvalFormNavigatorItem;
	}
	
	/**
	 * Selects the first item
	 */
	public FormNavigatorItem setDefaultSelection(){
		if(getTopToolBar().getItemCount() > 0){
			deselectAll();
			select(getTopToolBar().getItem(0));
		}
		// getItem(0) runs even when there are no items, so at least one item must exist or SWT
		// throws. Selecting from code notifies no listeners.
		return getFormNavigatorItem(getTopToolBar().getItem(0));
	}
	
	/**
	 * Removes the listener from the component. 
	 * The listener provided must be the equivalent object to that which was provided originally via addListener()
	 * @param listener
	 */
	public void removeListener(FormNavigatorListener listener){
		getListeners().remove(listener);
	}
	
	/**
	 * Contains the state of the event that triggered a listener callback to
	 * FormNavigatorListeners
	 * 
	 *
	 */
	private class FormNavigatorListenerEvent {
		/**
		 * Type codes that notifyListeners dispatches on; -1 matches none of them.
		 */
		int type = -1;
		FormNavigatorItem formNavigatorItem = null;
		
		public final static int OK_PRESSED = 10;
		public final static int CANCEL_PRESSED = 20;
		public final static int RESET_PRESSED = 30;
		public final static int SELECTION_CHANGED = 40;
		
		public FormNavigatorListenerEvent( int type ) {
			this.type = type;
		}
		
		public FormNavigatorListenerEvent( int type, FormNavigatorItem formNavigatorItem ) {
			this.type = type;
			this.formNavigatorItem = formNavigatorItem;
		}
		
		public int getType() {
			return type;
		}

		public FormNavigatorItem getFormNavigatorItem() {
			return formNavigatorItem;
		}

	}
	
	/**
	 * Notification for a event that has occurred
	 * @param event
	 */
	private void notifyListeners(FormNavigatorListenerEvent event){
		// Iterates the live list. A listener that adds or removes listeners inside its callback
		// causes a ConcurrentModificationException.
		for(FormNavigatorListener listener: getListeners()){
			switch(event.getType()){
				case FormNavigatorListenerEvent.OK_PRESSED :
					listener.ok();
					break;
				case FormNavigatorListenerEvent.CANCEL_PRESSED :
					listener.cancel();
					break;
				case FormNavigatorListenerEvent.RESET_PRESSED :
					listener.reset();
					break;
				case FormNavigatorListenerEvent.SELECTION_CHANGED :
					listener.selectionChanged( event.getFormNavigatorItem() );
				// SELECTION_CHANGED falls through into default, which only breaks.
				default :
					break;
			}
		}
	}
	
	/**
	 * Gets all of the listeners for this component
	 * @return
	 */
	private ArrayList<FormNavigatorListener> getListeners() {
		return listeners;
	}
	/**
	 * Initializes the component
	 * @param content
	 */
	private void create(Composite content) {
		// Layout for form navigator
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 0;
		formLayout.marginWidth = 0;
		content.setLayout(formLayout);
		
		// Container to eventually hold the top tool bar
		final Composite toolBarComposite = new Composite(content, SWT.NONE);
		FormData topToolBarFd = new FormData();
		topToolBarFd.top = new FormAttachment(0, 4);
		topToolBarFd.left = new FormAttachment(0, 4);
		topToolBarFd.right = new FormAttachment(100, -4);
		toolBarComposite.setLayoutData(topToolBarFd);
		toolBarComposite.setLayout(new FormLayout());
		
		// Tool bar to hold selectable FormNavigator "buttons"
		topToolBar = new ToolBar(toolBarComposite, SWT.FLAT | SWT.HORIZONTAL);
		FormData toolBarFd = new FormData();
		toolBarFd.left = new FormAttachment(0, 0);
		toolBarFd.top = new FormAttachment(0, 0);
		toolBarFd.right = new FormAttachment(100, 0);
		toolBarFd.bottom = new FormAttachment(100, 0);
		topToolBar.setLayoutData(toolBarFd);
		
		// Top horizontal separator bar
		final Label topHorizontalSeparator = new Label(content,SWT.SEPARATOR | SWT.HORIZONTAL);
		FormData separatorFd = new FormData();
		separatorFd.top = new FormAttachment(toolBarComposite, 4);//fixme, hardcoded 4, should eventually be based on font height
		separatorFd.left = new FormAttachment(0, 0);
		separatorFd.right = new FormAttachment(100, 0);
		topHorizontalSeparator.setLayoutData(separatorFd);
		
		// view area for each "page" of the Form Navigator
		viewArea = new Composite(content, SWT.NONE);
		final Label bottomHorizontalSeparator = new Label(content,SWT.SEPARATOR | SWT.HORIZONTAL);
		FormData viewAreaFd = new FormData();
		viewAreaFd.top = new FormAttachment(topHorizontalSeparator, 4);//fixme, hardcoded 4, should eventually be based on font height
		viewAreaFd.left = new FormAttachment(0, 10);
		viewAreaFd.right = new FormAttachment(100, -10);
		// The view area fills the space between the two separators, and the bottom separator is
		// pinned to the bottom edge, or above the button bar when buttons are created.
		viewAreaFd.bottom = new FormAttachment(bottomHorizontalSeparator, 0);
		viewArea.setLayoutData(viewAreaFd);
		viewAreaStackLayout = new StackLayout();
		viewAreaStackLayout.marginHeight = 4;
		viewArea.setLayout(viewAreaStackLayout);
			
		
		separatorFd = new FormData();
		separatorFd.left = new FormAttachment(0, 0);
		separatorFd.right = new FormAttachment(100, 0);
		separatorFd.bottom = new FormAttachment(100, 0);
		bottomHorizontalSeparator.setLayoutData(separatorFd);
			
		if(createButtons){
			// Buttons
			Composite buttonBar = new Composite(content, SWT.NONE);
			FormData buttonBarFd = new FormData();
			buttonBarFd.bottom = new FormAttachment(100, -4);//fixme, hardcoded 4, should eventually be based on font height
			separatorFd.bottom = new FormAttachment(buttonBar, -4);
			buttonBarFd.right = new FormAttachment(100, -10);
			buttonBar.setLayoutData(buttonBarFd);
			setupBottomBar(buttonBar);
		}
	}


	/**
	 * Creates and initializes the bottom section of buttons
	 * @param buttonBar
	 */
	private void setupBottomBar(Composite buttonBar) {
		// Three equal-width columns, in the order Reset All, Cancel, OK.
		buttonBar.setLayout(new GridLayout(3, true));
		setResetAllButton(new Button(buttonBar, SWT.PUSH));
		getResetAllButton().setText(Messages.action_reset_all);
		setupBottomBarButton(getResetAllButton());
		
		setCancelButton(new Button(buttonBar, SWT.PUSH));
		getCancelButton().setText(Messages.action_cancel);
		setupBottomBarButton(getCancelButton());		
		
		setOkButton(new Button(buttonBar, SWT.PUSH));
		getOkButton().setText(Messages.action_ok);
		setupBottomBarButton(getOkButton());
	}

	/**
	 * Configures the bottom half buttons and their listeners
	 * @param button
	 */
	private void setupBottomBarButton(Button button){
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		button.setLayoutData(gridData);
		button.addSelectionListener(new ButtonSelectionHandler());
	}
	
	/**
	 * Sets that this item is/not an error
	 * 
	 * @param item
	 * @param error
	 */
	protected void setError(ToolItem item, boolean error){
		item.setData("error", error); //$NON-NLS-1$
		if(getOkButton() != null){
			// OK stays disabled while any item is flagged as an error.
			if(anyErrors()){
				getOkButton().setEnabled(false);
			}
			else{
				getOkButton().setEnabled(true);
			}
		}
	}
	
	/**
	 * True if this item has been marked as an error
	 * @param item
	 * @return
	 */
	protected boolean isError(ToolItem item){
		// Unboxes the stored Boolean, so the flag must already be set. createToolItem sets it for
		// every item.
		return (Boolean)item.getData("error"); //$NON-NLS-1$
	}
	
	/**
	 * Sets the a flag indicating whether this item has been changed or not
	 * @param item
	 * @param changed
	 */
	protected void setChanged(ToolItem item, boolean changed){
		item.setData("changed", changed); //$NON-NLS-1$
		if(getResetAllButton() != null){
			// Reset All is enabled only while at least one item is marked changed.
			if(anyChanged()){
				getResetAllButton().setEnabled(true);
			}
			else{
				getResetAllButton().setEnabled(false);
			}
		}
	}
	
	/**
	 * True if this item has been changed
	 * @param item
	 * @return true of has been changed
	 */
	protected boolean isChanged(ToolItem item){
		return (Boolean)item.getData("changed"); //$NON-NLS-1$
	}
	
	/**
	 * True if any of the navigator items are marked as being in error
	 * @return
	 */
	private boolean anyErrors(){
		boolean errors = false;
		
		if ( getTopToolBar().getItemCount() > 0  ) {
			ToolItem[] items = getTopToolBar().getItems();
			for(int i = 0; i < items.length; i++){
				if(isError(items[i])){
					errors = true;
					break;
				}
			}
		}
		
		return errors;
	}
	
	/**
	 * True if any of the Form navigator items have been changed
	 * @return
	 */
	private boolean anyChanged(){
		boolean changes = false;
		
		if ( getTopToolBar().getItemCount() > 0 ) {
			ToolItem[] items = getTopToolBar().getItems();
			for(int i = 0; i < items.length; i++){
				if(isChanged(items[i])){
					changes = true;
					break;
				}
			}
		}
		
		return changes;
	}
	
	/**
	 * Creates a new top level navigator item and returns a reference to it.  
	 * The item is not selected.
	 * 
	 * @return ToolItem
	 */
	protected ToolItem createToolItem(FormNavigatorItem formNavigatorItem){
		// RADIO style: a click selects this item, deselects the others, and sends a selection
		// event to both.
		ToolItem item = new ToolItem(getTopToolBar(), SWT.RADIO);
		
		createViewComposite(item);
		
		item.setData(FormNavigatorItem.class.getName(), formNavigatorItem);
		// Both flags must be set here, because isError and isChanged unbox the stored value and
		// would throw for an item without it. Each call also rescans all items to update the
		// buttons.
		setError(item, false);
		setChanged(item, false);
		
		item.addSelectionListener(new ToolItemSelectionHandler());
		
		return item;
	}

	/**
	 * Removes all the selections and selects the given item
	 */
	public void select(FormNavigatorItem formNavigatorItem){
		// Setting the selection from code neither clears sibling radio items nor sends events.
		// That is why deselectAll runs first, and why listeners are not notified.
		deselectAll();
		select(formNavigatorItem.getToolItem());
	}
	
	/**
	 * Select the desired tool item making its associated composite visible
	 * @param item
	 */
	private void select(ToolItem item){
		// currentViewComposite is never assigned in this class, so the view is always switched.
		if(getCurrentViewComposite() == null){
			showViewComposite(getViewComposite(item));
		}
		item.setSelection(true);
	}

	/**
	 * Clear all of the selected states for tool items
	 */
	protected void deselectAll(){
		ToolItem[] items = getTopToolBar().getItems();
		for(int i = 0; i < items.length; i++){
			items[i].setSelection(false);
		}
	}

	/**
	 * Shows the desired Composite or brings it to the front making it available for interaction.
	 * @param viewComposite
	 */
	private void showViewComposite(Composite viewComposite){
		getViewAreaStackLayout().topControl = viewComposite;
		getViewArea().layout();
		if(createButtons){
			// Resizes the dialog to the preferred size of the new page.
			getViewArea().getShell().pack();
		}
	}
	
	/**
	 * This method receives and handles selection events for tool items of this form navigator
	 * @param event
	 */
	private void handleToolItemSelectionEvent(SelectionEvent event) {
		ToolItem selectedToolItem = (ToolItem)event.widget;
		// Radio items also report the item that loses selection. Only the newly selected item
		// switches the view and notifies listeners.
		if(selectedToolItem.getSelection()){
			showViewComposite(getViewComposite(selectedToolItem));
			notifyListeners(new FormNavigatorListenerEvent(
					FormNavigatorListenerEvent.SELECTION_CHANGED,
					(FormNavigatorItem) selectedToolItem.getData(FormNavigatorItem.class.getName())) );
		}
	}
	
	/**
	 * This method received and handles selection events for buttons of this form navigator
	 * @param event
	 */
	private void handleButtonSelectionEvent(SelectionEvent event){
		Button b = (Button) event.widget;
		FormNavigatorListenerEvent fnle = null;
		if(b == getOkButton()){
			fnle = new FormNavigatorListenerEvent(FormNavigatorListenerEvent.OK_PRESSED);
		}
		else if(b == getCancelButton()){
			fnle = new FormNavigatorListenerEvent(FormNavigatorListenerEvent.CANCEL_PRESSED);
		}
		else if(b == getResetAllButton()){
			fnle = new FormNavigatorListenerEvent(FormNavigatorListenerEvent.RESET_PRESSED);
		}
		
		// Only the three bottom buttons carry this handler, so fnle is always set when this is
		// reached.
		notifyListeners(fnle);
	}

	/**
	 * Listens for and reacts to selection events on each of the tool items meaning 
	 * buttons on each of the selection bars
	 *
	 */
	private class ToolItemSelectionHandler extends SelectionAdapter{
		public void widgetSelected(SelectionEvent event){
			handleToolItemSelectionEvent(event);
		}
	}
	
	/**
	 * Listens for and reacts to selection events on each of the action buttons 
	 * on the bottom part of the dialog.
	 *
	 */
	private class ButtonSelectionHandler extends SelectionAdapter{
		public void widgetSelected(SelectionEvent event){
			handleButtonSelectionEvent(event);
		}
	}
	
	/**
	 * Create a view composite to be visible along the item bar
	 */
	private void createViewComposite(ToolItem item){
		Composite viewComposite = new Composite(getViewArea(), SWT.NONE);
		viewComposite.setLayout(new FillLayout());
		// A two-way link keyed by class name: the composite finds its item, and the item finds its
		// composite.
		viewComposite.setData(ToolItem.class.getName(), item);
		item.setData(Composite.class.getName(), viewComposite);
	}
	
	/**
	 * Finds the toolItem from the composites
	 * @param composite
	 * @return
	 */
	protected ToolItem getToolItem(Composite composite){
		return (ToolItem) composite.getData(ToolItem.class.getName());
	}
	
	/**
	 * Fetches the tool item's view
	 * @param item
	 * @return
	 */
	protected Composite getViewComposite(ToolItem item){
		// Returns null for a ToolItem that createToolItem did not make.
		return (Composite) item.getData(Composite.class.getName());
	}
	
	/**
	 * Fetches the tool item's FormNavigatorItem
	 * @param item
	 * @return
	 */
	protected FormNavigatorItem getFormNavigatorItem(ToolItem item){
		return (FormNavigatorItem) item.getData(FormNavigatorItem.class.getName());
	}
	
	public Composite getViewArea() {
		return viewArea;
	}

	private ToolBar getTopToolBar() {
		return topToolBar;
	}

	private Composite getCurrentViewComposite() {
		return currentViewComposite;
	}

	private Button getCancelButton() {
		return cancelButton;
	}

	private Button getOkButton() {
		return okButton;
	}

	private Button getResetAllButton() {
		return resetAllButton;
	}
	
	private void setCancelButton(Button cancelButton) {
		this.cancelButton = cancelButton;
	}

	private void setOkButton(Button okButton) {
		this.okButton = okButton;
	}

	private void setResetAllButton(Button resetAllButton) {
		this.resetAllButton = resetAllButton;
	}

	protected StackLayout getViewAreaStackLayout() {
		return viewAreaStackLayout;
	}
	
	protected void setViewAreaStackLayout(StackLayout viewAreaStackLayout) {
		this.viewAreaStackLayout = viewAreaStackLayout;
	}

}
