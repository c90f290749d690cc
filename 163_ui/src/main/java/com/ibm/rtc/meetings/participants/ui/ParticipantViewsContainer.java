/*
 * Hosts a set of participant views in one composite: an optional "speaking" banner at the top, a
 * view area that shows one view at a time through a StackLayout, a one-pixel separator bar, and a
 * toolbar along the bottom, all arranged by layoutPL with FormLayout attachments. Views are
 * registered with addView, which can also append a radio action to the "main" group of the
 * supplied menu manager. Selecting a view, through select or that action, deselects the previous
 * view, creates the new view's control on first use, and brings it to the top. Views whose
 * controls were created are tracked so that dispose can release them, and the container disposes
 * itself when its parent is disposed.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.rtc.meetings.ui.custom.OSFontFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 *
 * provides a Container UI and the related functions for displaying different views 
 *
 */
public class ParticipantViewsContainer extends Composite {
	
	// Children controls
	private SToolBar toolBar = null;
	/**
	 * Parent of every view control created by getControl; the StackLayout shows only its
	 * topControl.
	 */
	private Composite viewArea = null;
	private StackLayout stackLayout = null;

	private Menu viewMenu = null;
	private SToolItem viewMenuToolItem = null;
	
	public static final String VIEW_AREA_CONTROL_KEY = ParticipantViewsContainer.class.getName();
	
	// Views
	private IParticipantView currentSelectedView = null;
	/**
	 * Views whose controls were created by getControl, each added on its first creation; dispose
	 * walks this list.
	 */
	private List<IParticipantView> createdViewList = new ArrayList<IParticipantView>();

	private Composite toptoolbar;
	private IMenuManager viewMenuMgr = null;

	private Color horizontalBarColor = null;
	private Color backgroundColor = null;
	
	protected Composite speakingIndicator;
	
	private Label horizontalBar;

	/**
	 * Registered on the parent in the constructor so that disposing the parent also disposes this
	 * container; dispose removes it again.
	 */
	private DisposeListener parentDisposeListener = null;

	private List<IParticipantView> getCreatedViewList() {
		return createdViewList;
	}
	
	/**
	 * Removes the parent listener only while this widget is still alive, lets super.dispose
	 * release the child widgets, then frees the colors and font allocated in the constructor and
	 * finally each created view.
	 */
	public void dispose(){
		if (!isDisposed())
			getParent().removeDisposeListener(parentDisposeListener);
		super.dispose();
		if(backgroundColor!=null)
			speakingLblFontColor.dispose();
		textFont.dispose();
		horizontalBarColor.dispose();
		if(backgroundColor!=null)
			backgroundColor.dispose();
		// Only views whose control was created by getControl are here; a view that was added but
		// never shown is not disposed by this loop.
		for (IParticipantView view: getCreatedViewList()) {
			view.dispose();
		}
		getCreatedViewList().clear();
	}
	public ParticipantViewsContainer(final Composite parent, int style, IMenuManager viewMenuMgr)
	{
		super(parent, style);
		
		// In high-contrast mode system colors are used, so backgroundColor stays null and dispose
		// skips it.
		if (!Display.getDefault().getHighContrast()) {
    		backgroundColor = new Color(parent.getDisplay(), 230,233,240);
			this.setBackground(backgroundColor);
		} else {
			this.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		this.viewMenuMgr = viewMenuMgr;
		
		// Layout
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 0;
		formLayout.marginHeight = 0;
		this.setLayout(formLayout);
		
		speakingIndicator = new Composite(this, SWT.NONE);
		// INHERIT_FORCE makes the speaking label draw on the indicator's background instead of its
		// own.
		speakingIndicator.setBackgroundMode(SWT.INHERIT_FORCE);
		if (Display.getDefault().getHighContrast()) {
			speakingIndicator.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		} else {
			speakingIndicator.setBackground(backgroundColor);
		}
		FillLayout fl1 = new FillLayout();
		fl1.marginHeight=0;
		fl1.marginWidth=0;
		speakingIndicator.setLayout(fl1);
		// Starts hidden, so the first layoutPL pins the view area to the top edge.
		speakingIndicator.setVisible(false);

		
		speakingLabel = new Label(speakingIndicator, SWT.CENTER | SWT.WRAP);
		if (Display.getDefault().getHighContrast()) {
    		speakingLblFontColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		} else {
			speakingLblFontColor = new org.eclipse.swt.graphics.Color(parent.getDisplay(), 57,87,122);
		}
		// Takes the first FontData of the system font, makes it bold, adjusts it with
		// OSFontFactory.getBestFitFont using 17, and allocates a Font that dispose must free.
		FontData fd = Display.getDefault().getSystemFont().getFontData()[0];
		fd.setStyle(SWT.BOLD);
		fd = OSFontFactory.getBestFitFont(fd, 17);
		textFont = new Font(parent.getDisplay(), fd);
		speakingLabel.setForeground(speakingLblFontColor);

		speakingLabel.setFont(textFont);
		
		
		setViewArea(new Composite(this, SWT.NONE));
		getViewArea().setBackgroundMode(SWT.INHERIT_FORCE);
		getViewArea().setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		StackLayout stackLayout = new StackLayout();
		stackLayout.marginHeight = 0;
		stackLayout.marginWidth = 0;
		
		// Kept in a field so handleSelectView can change topControl later.
		setStackLayout(stackLayout);
		getViewArea().setLayout(getStackLayout());
		
		horizontalBar = new Label(this, SWT.NONE);
		horizontalBarColor = new org.eclipse.swt.graphics.Color(parent.getDisplay(), 128, 145, 165);
		horizontalBar.setBackground(horizontalBarColor);
		
		setToolBar(new SToolBar(this, SWT.NONE));
		getToolBar().setRedraw(true);
		
    	// Must run after all four children exist, because the form attachments refer to
    	// speakingIndicator, the view area and horizontalBar.
    	layoutPL();
	
		
		parentDisposeListener = new DisposeListener(){

			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
			
		};
		parent.addDisposeListener(parentDisposeListener);
	
	}
	
	/**
	 * Show/hide the Speaking indicator composite and update the speaking text
	 */
	protected boolean showSpeakingComposite = false;
	/**
	 * The flag is stored at once, but the visibility change is posted with asyncExec so callers on
	 * any thread can use it. The runnable reads the field when it runs, so calling true and then
	 * false before either runs makes both runnables apply false.
	 */
	public void setShowSpeakingComposite(boolean showFlag) {
		showSpeakingComposite = showFlag;
		
		if (speakingIndicator.isDisposed()) 
			return;
		
		Display.getDefault().asyncExec (new Runnable () {
		      public void run () {
		   		// Checked again because the widget can be disposed between posting and running.
		   		if (speakingIndicator.isDisposed())
		   			return;
		   		speakingIndicator.setVisible(showSpeakingComposite);
		   		// layoutPL re-attaches the view area for the new visibility, and layout(true) on
		   		// the parent applies the new attachments.
		   		layoutPL();
		   		speakingIndicator.getParent().layout(true);

		      }
		    });
	}
	
	private Label speakingLabel;
	private org.eclipse.swt.graphics.Color speakingLblFontColor;
	private Font textFont;
	
	/**
	 * The text is applied asynchronously on the default display, and layout(true) lets the
	 * wrapping label take the height the new text needs.
	 */
	public void setSpeaking(final String speakingString) {
		if (speakingLabel.isDisposed()) 
			return;
		Display.getDefault().asyncExec (new Runnable () {
		      public void run () {
		   		if (speakingLabel.isDisposed())
		   			return;
		   		speakingLabel.setText(speakingString);
		   		layout(true);
		      }
		    });

	}

	
	/**
	 * Rebuilds the form attachments. A visible indicator is pinned to the top, left and right at
	 * its natural height, and the view area starts 2 px below it; otherwise the view area starts
	 * at the top. In both cases the view area ends 28 px above the bottom. For a 300 px container
	 * with the indicator hidden, the view area spans 0 to 272, the 1 px bar starts at 272, and the
	 * toolbar runs from the bar's bottom edge to 300, inset 7 px on the left.
	 */
	public void layoutPL() {

	
		FormData sldl1 = new FormData();
		if (speakingIndicator.isVisible()) {
			sldl1.left = new FormAttachment(0, 0);
			sldl1.top = new FormAttachment(0, 0);
			sldl1.right = new FormAttachment(100, 0);
			speakingIndicator.setLayoutData(sldl1);
			
			FormData fl = new FormData();
			fl.left = new FormAttachment(0, 0);
			fl.top = new FormAttachment(speakingIndicator, 2);
			fl.right = new FormAttachment(100, 0);
			fl.bottom = new FormAttachment(100, -28);
			getViewArea().setLayoutData(fl);
		}
		else {
			FormData fl = new FormData();
			fl.left = new FormAttachment(0, 0);
			fl.top = new FormAttachment(0, 0);
			fl.right = new FormAttachment(100, 0);
			fl.bottom = new FormAttachment(100, -28);
			getViewArea().setLayoutData(fl);
		}
		
		FormData bfl = new FormData();
		bfl.left = new FormAttachment(0, 0);
		bfl.top = new FormAttachment(getViewArea(), 0);
		bfl.right = new FormAttachment(100, 0);
		bfl.height=1;
		horizontalBar.setLayoutData(bfl);

		

		
	
		FormData hl = new FormData();
		hl.left = new FormAttachment(0, 7);
		hl.top = new FormAttachment(horizontalBar, 0);
		hl.right = new FormAttachment(100, 0);
		hl.bottom = new FormAttachment(100, 0);
		hl.height = 20;
		getToolBar().setLayoutData(hl);
		
	}
	
	public Composite getTopToolbar() {
		return this.toptoolbar;
	}

	/**
	 * select a View.
	 * 
	 * @param view - view to be selected
	 */
	public void select(IParticipantView view)
	{
		handleSelectView(view);
	}

	public MenuItem createCascadeMenuItem() {
		return createCascadeMenuItem(getViewMenu());
	}
	
	/**
	 * Creates a cascade item with its own empty submenu owned by the given menu; callers fill that
	 * submenu through the returned item's getMenu.
	 */
	public MenuItem createCascadeMenuItem(Menu menu) {
		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		item.setMenu(new Menu(menu));
		return item;
	}
	
		
	/**
	 * add the view to the control
	 *  
	 * @param view - viewer to be added
	 */
	public void addView(IParticipantView view) {
		addView(view, true);
	}

	/**
	 * When addToMenu is true, a radio-style action labelled with the view's label is appended to
	 * the "main" group, so the menu manager must be non-null and contain that group. The view is
	 * then initialized with this container and the action, or with null when no menu entry is
	 * made.
	 */
	public void addView(IParticipantView view, boolean addToMenu)
	{
		Action action = null;
		if (addToMenu) {
			action = new SwitchToViewAction(view.getViewLabel(), view);
			viewMenuMgr.appendToGroup("main", action);
		}
		view.initialize(this, action);
	}
	
	/**
	 * Returns the control of the view, creating it on first use.
	 * 
	 * @param view
	 */
	public Control getControl(IParticipantView view) {
		// Creates the control lazily. The first call builds it under the view area and records the
		// view, and later calls return the existing control, as long as createView leaves
		// getViewControl non-null.
		if (view.getViewControl() == null) {
			view.createView(getViewArea());
			getCreatedViewList().add(view);
		}

		return view.getViewControl();
	}

	/**
	 * select the specified view
	 * @param view - view to be selected
	 */
	private void handleSelectView(IParticipantView view)
	{
		// The previous view is deselected first; choosing the already selected view again runs
		// deselect and then select on it.
		if (currentSelectedView != null)
			currentSelectedView.deselect();
		
		setSelectedView(view);
		view.select();
		
		Control control = getControl(view);
		// The StackLayout shows only topControl, and layout() is needed for the switch to take
		// effect.
		getStackLayout().topControl = control;
		getViewArea().layout();
		// Moves keyboard focus into the newly shown view.
		control.forceFocus();
	}
	
	public boolean setFocus(){
		// Focus on the container goes to the toolbar, not to the selected view.
		return getToolBar().setFocus();
	}

	private void setToolBar(SToolBar toolBar) {
		this.toolBar = toolBar;
	}

	/**
	 * Returns the sToolBar property value.
	 * @return com.ibm.rcp.swt.swidgets.SToolBar - SToolBar value.
	 */
	public SToolBar getToolBar() {
		return toolBar;
	}
	
	
	private void setViewArea(Composite viewArea) {
		this.viewArea = viewArea;
	}
	
	/**
	 * Returns the viewAreaComposite property value.
	 * @return org.eclipse.swt.widgets.Composite - Composite value.
	 */
	public Composite getViewArea() {
		return viewArea;
	}

	/**
	 * Sets the stackLayout property value.
	 * @param stackLayout the new value of the property.
	 */
	private void setStackLayout(StackLayout stackLayout) {
		this.stackLayout = stackLayout;
	}
	/**
	 * Returns the stackLayout property value.
	 * @return org.eclipse.swt.custom.StackLayout - StackLayout value.
	 */
	private StackLayout getStackLayout() {
		return stackLayout;
	}

	/**
	 * Sets the viewMenu property value.
	 * @param viewMenu the new value of the property.
	 */
	private void setViewMenu(Menu viewMenu) {
		this.viewMenu = viewMenu;
	}
	

	/**
	 * Returns the viewMenu property value.
	 * @return org.eclipse.swt.widgets.Menu - Menu value.
	 */
	private Menu getViewMenu() {
		return viewMenu;
	}


	/**
	 * Sets the SToolItem property value.
	 * @param viewMenuToolItem the new value of the property.
	 */
	private void setViewMenuToolItem(SToolItem viewMenuToolItem) {
		this.viewMenuToolItem = viewMenuToolItem;
	}

	/**
	 * Returns the SToolItem property value.
	 * @return com.ibm.rcp.swt.swidgets.SToolItem - SToolItem value.
	 */
	private SToolItem getViewMenuToolItem() {
		return viewMenuToolItem;
	}
	
	/**
	 * reset selected view in the internal memory
	 */
	private void setSelectedView(IParticipantView view) {
		currentSelectedView = view;
	}
	/**
	 * get current selected view.
	 * 
	 * @return currently selected view.
	 */
	public IParticipantView getSelectedView(){
		return currentSelectedView;
	}
	
	/**
	 * A radio-button action whose run selects its view along the same path as select.
	 */
	class SwitchToViewAction extends Action {
		private IParticipantView view = null;
		
		public SwitchToViewAction(String label, IParticipantView view) {
			super(label, IAction.AS_RADIO_BUTTON);
			this.view = view;
		}
		
		public void run() {
			handleSelectView(view);
		}
	}	
}
