/*
 * A JFace action for the call window whose run() hands the work to a delegate: a window delegate
 * gets this action and the stored call window, and an event delegate gets the stored message
 * event. The action also carries data that other code reads to place and filter it: toolbar and
 * menubar paths, required capabilities checked against a person, a "shows for" mode, an activity,
 * a button type, and visibility that a modify delegate may override. Helpers find the action's
 * toolbar item on screen and report whether the local user is on hold in the action's call.
 * Another helper toggles the call window's video canvases between normal and full-screen layout,
 * saving the old layout so it can be restored.
 */
package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * <code>CallAction</code>
 * <p>
 * A base class for call actions.
 */
public class CallAction extends Action implements ICallWindowExtension {
	/**
	 * Button type codes held in buttonType, with CALL_ACTION as the default; CallActionDescriptor
	 * sets them from the strings "call", "video" and "menu".
	 */
	public static int CALL_ACTION = 0;
	public static int VIDEO_ACTION = 1;
	public static int EXTERNAL_ACTION = 2;
	public static int MENU_ACTION = 3;
	
	/**
	 * Comma-separated capability names that a person must all support for isCapable to pass; null
	 * means no requirement.
	 */
	private String requiredCaps;

    private MessageEvent event;
    private CallWindow callWindow;
    private MenuManager manager;
	private int buttonType = CALL_ACTION;
	private String path;
	private String menupath;
	private String activity = null;
	private boolean isVisible = true;
	private StyledText textArea;
	private ICallActionControl control;
	
	/**
	 * Modes for showsFor, which setShowsFor sets from the strings "single", "multi", "both" and
	 * "video".
	 */
	public static int ENABLES_SINGLE = 1;
	public static int ENABLES_MULTI = 2;
	public static int ENABLES_BOTH = 3;
	public static int ENABLES_VIDEO = 4;
	
	/**
	 * Stays at both unless setShowsFor gets a recognized string; a null or unknown string keeps
	 * the current value.
	 */
	private int showsFor = ENABLES_BOTH;
	
	/**
	 * getToolItemBounds searches this manager's toolbar for this action's item; while it is null,
	 * that method returns null.
	 */
	private SToolBarManager parentManager;

	/**
	 * run() acts only when this is a window delegate or an event delegate.
	 */
	private CallActionDelegate actionDelegate;

	private Call call;

	private CallActionModifyDelegate modifyDelegate;

	public CallAction() {
	}

	public CallAction(MessageEvent messageEvent) {
		this.event = messageEvent;
	}

	public CallAction(CallWindow callWindow) {
		this.callWindow = callWindow;
	}

	/**
	 * Creates an action with no text and the given JFace style, as CallActionDescriptor does from
	 * its "style" attribute.
	 */
	public CallAction(int style) {
		super(null, style);
	}

	public CallAction(String text, int style) {
		super(text, style);
	}

	public MessageEvent getMessageEvent() {
		return this.event;
	}

	public CallWindow getCallWindow() {
		return callWindow;
	}

	public void setMessageEvent(MessageEvent me) {
		this.event = me;
	}

	public void setCallWindow(CallWindow handler) {
		this.callWindow = handler;
	}

    /**
     * Each call installs a new menu creator; the creator reads the manager field whenever it runs,
     * so it always uses the most recently set manager.
     */
    public void setMenuManager(MenuManager menuManager) {
        this.manager = menuManager;
        // The menu is built from the stored manager on demand; a request for a submenu gets a
        // drop-down menu under the parent menu filled with the manager's items.
        this.setMenuCreator(new IMenuCreator() {
        	// Disposes only when the manager has already built a menu, releasing that menu and
        	// then the manager.
        	public void dispose() {
				if (manager.getMenu() != null) {
					manager.getMenu().dispose();
					manager.dispose();
				}
			}
		
			public Menu getMenu(Control parent) {
				return manager.createContextMenu(parent);
			}
		
			public Menu getMenu(Menu parent) {
				Menu menu = new Menu(parent);
				IContributionItem[] items = manager.getItems();
				for (int i = 0; i < items.length; i++) {
					// An index of -1 makes each item append itself, so the submenu keeps the
					// manager's order.
					items[i].fill(menu, -1);
				}
				return menu;
			}});
    }

    public MenuManager getMenuManager() {
        return manager;
    }

	public void setButtonType(int type) {
		this.buttonType = type;
	}

	public int getButtonType() {
		return this.buttonType;
	}

	public void setActionDelegate(CallActionDelegate delegate) {
		this.actionDelegate = delegate;
	}

	public CallActionDelegate getActionDelegate() {
		return this.actionDelegate;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// The window delegate is tested first, so a delegate that implements both interfaces gets
		// the window call; a null or other delegate makes run() do nothing.
		CallActionDelegate delegate = this.getActionDelegate();
		if (delegate instanceof CallActionWindowDelegate)
			((CallActionWindowDelegate)delegate).run(this, this.callWindow);
		else if (delegate instanceof CallActionEventDelegate)
			((CallActionEventDelegate) delegate).run(this, this.event);
	}

	public void setRequiredCapabilities(String caps){
		this.requiredCaps = caps;
	}
	
	public String getRequiredCapabilities(){
		return this.requiredCaps;
	}
	
	public String getToolbarPath(){
		return this.path;
	}
	
	/**
	 * An empty path becomes null, so callers need only test for null to mean "no path";
	 * setMenubarPath does the same.
	 */
	public void setToolbarPath(String path){
		if (path != null && path.length() == 0){
			path = null;
		}
		this.path = path;
	}

	public String getMenubarPath(){
		return this.menupath;
	}
	
	public void setMenubarPath(String path){
		if (path != null && path.length() == 0){
			path = null;
		}
		this.menupath = path;
	}
	
	
	public String getActivity() {
		return this.activity;
	}
	
	public void setActivity(String activity) {
		this.activity = activity;
	}
	
	/**
	 * Only drops the call window reference; the event, call and delegates stay set.
	 */
	public void dispose(){
		this.callWindow = null;
	}
	
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * With modifiers, a contributed modify delegate decides the visibility; without one, or
	 * without modifiers, the action's own visibility stands.
	 */
	public boolean isVisible(boolean useModifiers) {
		// A modify delegate is consulted only when asked for and present; for example,
		// isVisible(false) returns the stored flag even when a delegate is set.
		if (useModifiers && modifyDelegate != null) {
			return modifyDelegate.isVisible(this);
		}
		return isVisible();
	}

	public void setModifyDelegate(CallActionModifyDelegate delegate) {
		this.modifyDelegate = delegate;
	}

	public CallActionModifyDelegate getModifyDelegate() {
		return this.modifyDelegate;
	}

	public Call getCall() {
		return this.call;
	}

	public void setCall(Call call) {
		this.call = call;
	}

	/**
	 * The text shown when the action is offered in a menu; the action's text by default.
	 */
	public String getMenuText() {
		return getText();
	}

	/**
	 * True when the local user's participant in the action's call is paused (on hold). No call, a
	 * call without the "pauseCall" capability, or a failed lookup gives false.
	 */
	public boolean isLocalUserPaused() {
		Call c = getCall();
		// The capability check comes first, so a call that cannot be put on hold is never asked
		// for its participants.
		if (c == null || !c.isCapabilitySupported("pauseCall")) {
			return false;
		}
		try {
			// A TelephonyServiceException during the lookup counts as not paused.
			Participant part = c.getParticipant(CommunityAdapter.getMyUserID());
			return part != null && part.isPaused();
		} catch (TelephonyServiceException e) {
			return false;
		}
	}

	/**
	 * The shell of the control the action works in, or null without a control.
	 */
	public Shell getControlShell() {
		return control != null ? control.getControlShell() : null;
	}
	
	public void setVisible(boolean visible) {
		this.isVisible = visible;
	}
	 
	/**
	 * Null person gives false, and no requirement gives true. Otherwise each name must be
	 * supported, and the loop stops at the first that is not; with "audio,video" and a person who
	 * supports only audio, the result is false. The person must be a PersonInternal, or the cast
	 * fails. Names are checked as split, so " video" keeps its space.
	 */
	public boolean isCapable(Person person){
		if (person==null) return false;
		boolean capable = true;
		if (this.requiredCaps!=null) {
			String[] caps = this.requiredCaps.split(",");
			// A string of only commas, such as ",,", splits to an empty array and counts as
			// capable.
			if (caps == null || caps.length <= 0) 
				return true;
			for (int i = 0; i < caps.length; i++){
				if (((PersonInternal)person).isCapabilitySupported(caps[i])){
					capable = true;
				} else {
					capable = false;
					break;
				}
			}
		}
		return capable;
	}

	public void setShowsFor(String enable){
		if ("single".equals(enable)){
			this.showsFor = ENABLES_SINGLE;
		} else if ("multi".equals(enable)){
			this.showsFor = ENABLES_MULTI;
		} else if ("both".equals(enable)){
			this.showsFor = ENABLES_BOTH;
		} else if ("video".equals(enable)){
			this.showsFor = ENABLES_VIDEO;
		}	
	}

    public int getShowsFor(){
    	return this.showsFor;
    }
    
    /**
     * Passes isEnabled() back to setEnabled, so a subclass that overrides isEnabled has its
     * computed state stored in the action.
     */
    public void doEnablement(){
    	boolean isEnabled = this.isEnabled();
    	this.setEnabled(isEnabled);
    }
    
    public void setSToolBarManager(SToolBarManager mgr){
    	parentManager = mgr;
    }

    /**
     * Finds the toolbar item whose contribution id equals this action's id and converts its
     * bar-relative bounds to display coordinates. For example, an item at (40, 2) in a bar whose
     * origin is at (300, 500) on screen gives x 340, y 502. Returns null with no manager, no
     * toolbar control or no match.
     */
    public Rectangle getToolItemBounds(){
    	if (parentManager!=null){
    		SToolBar bar = parentManager.getControl2();
    		if (bar != null){
    			SToolItem [] items = bar.getItems();
    			int count = 0;
    			for (count=0; count<items.length; count++){
    				if (items[count].getData() instanceof SActionContributionItem){
    					SActionContributionItem contributionItem = (SActionContributionItem)items[count].getData();
    					// An item with a null id never matches, even when this action's id is
    					// null.
    					if (contributionItem.getId()!=null && contributionItem.getId().equals(this.getId())){
    						Rectangle rect = items[count].getBounds(); 
    						Point toDisp = bar.toDisplay(rect.x, rect.y);
    						rect.x = toDisp.x;
    						rect.y = toDisp.y;
    						return rect;
    					}
    				}
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * setStyledText and setTextArea write the same field, and both getters read it.
     */
    public void setStyledText(StyledText text) {
    	this.textArea = text;
    }
    
    public StyledText getStyledText() {
    	return this.textArea;
    }
    
    public ICallActionControl getControl() {
    	 return this.control;
    }
    
    public void setControl(ICallActionControl control) {
    	this.control = control;
    }
    
	public StyledText getTextArea() {
		return this.textArea;
	}
	
	public void setTextArea(StyledText textArea) {
		this.textArea = textArea;
	}
	
	
	
	protected boolean isControlCallWindow(){
		// The instanceof test is already false for null, so this is true only when the control is
		// a CallWindow.
		if ((this.getControl()!=null) && (this.getControl() instanceof CallWindow)) {
			return true;
		}
		return false;
	}
	
	protected boolean isMaximized(){
		if (isControlCallWindow()){
			// Reads the control field, whereas openFullScreen works on the callWindow field.
			return ((CallWindow)this.control).isMaximized();
		}
		return false;
	}
	
    
    protected void openFullScreen(){
    	 
    	//toggle between open and fullscreen
    	CallWindow window = this.getCallWindow();
		// Without a call window there is nothing to toggle.
		if (window == null)
			return;
		final Canvas canvas[] = { window.getRemoteVideoCanvas(),window.getLocalVideoCanvas() }; 
		
		
		
		if (!window.isMaximized()){
			//save remote layout data
			FormData prevFD = (FormData)window.getRemoteVideoCanvas().getLayoutData();
			FormData previousRemoteLayoutData = new FormData();		
			previousRemoteLayoutData.width = prevFD.width;
			previousRemoteLayoutData.height = prevFD.height;
			previousRemoteLayoutData.top = prevFD.top;
			previousRemoteLayoutData.bottom = prevFD.bottom;
			previousRemoteLayoutData.left = prevFD.left;
			previousRemoteLayoutData.right = prevFD.right;
			window.setPreviousRemoteLayoutData(previousRemoteLayoutData);
			
			//save local layout data
			prevFD = (FormData)window.getLocalVideoCanvas().getLayoutData();
			FormData previousLocalLayoutData = new FormData();		
			previousLocalLayoutData.width = prevFD.width;
			previousLocalLayoutData.height = prevFD.height;
			previousLocalLayoutData.top = prevFD.top;
			previousLocalLayoutData.bottom = prevFD.bottom;
			previousLocalLayoutData.left = prevFD.left;
			previousLocalLayoutData.right = prevFD.right;
			window.setPreviousLocalLayoutData(previousLocalLayoutData);
			
			final Shell shell = canvas[0].getParent().getShell();
			// The shell bounds are saved before the shell is stretched to the monitor, so the
			// restore branch can put them back.
			Rectangle previousBounds = shell.getBounds();
			window.setPreviousBounds(previousBounds);
		
			FormData fd = (FormData)canvas[0].getLayoutData();
			// Sizes come from the primary monitor. On a 1920x1080 screen the remote canvas becomes
			// 1920 wide and 960 high, or 860 high in high contrast.
			Rectangle screenBounds = Display.getDefault().getPrimaryMonitor().getBounds();
			
			// leave more vertical space when using high contrast
			if (SwtUtils.usingHighContrast()) {
				fd.height = screenBounds.height - 220;
			} else {
				fd.height = screenBounds.height - 120;
			}
			
			fd.width = screenBounds.width;
			fd.left = new FormAttachment(0,0);
			fd.top = new FormAttachment(0,0);
			canvas[0].setSize(fd.width,fd.height);
			canvas[0].setLayoutData(fd);
			canvas[0].redraw();
			shell.setBounds(screenBounds);
			if (canvas.length>1) {
				fd = (FormData)canvas[1].getLayoutData();
				// The local canvas grows to 2.8 times its size; 160x120 becomes 448x336. Its top
				// is attached 386 pixels (height plus 50) above the remote canvas's bottom edge,
				// and its left edge is at 5% of the parent's width.
				int previousHeight =  (int) (fd.height*1.8);
				int previousWidth =  (int) (fd.width*1.8);
				fd.height = previousHeight + fd.height;
				fd.width = previousWidth + fd.width;
				fd.top = new FormAttachment(canvas[0],-fd.height-50);
	 			fd.left = new FormAttachment(5,0);
				canvas[1].setSize(fd.width, fd.height);
				canvas[1].setLayoutData(fd);
				canvas[1].redraw();
			}
			// Lays out the parent so the new attachments take effect.
			canvas[0].getParent().layout();
			window.setMaximized(true);
			// After the maximized flag changes, the toolbar area refreshes this action's image,
			// tooltip and text.
			window.getToolbarArea().updateCallAction(this.getId(), "image");
			window.getToolbarArea().updateCallAction(this.getId(), "toolTipText");
			window.getToolbarArea().updateCallAction(this.getId(), "text");
		
		} else { 
			// currently showing fullscreen.  lets restore to previous size
			final Shell shell = canvas[0].getParent().getShell();

			// Puts back the saved layout copies and shell bounds, then clears the maximized flag.
			window.getRemoteVideoCanvas().setLayoutData(window.getPreviousRemoteLayoutData());
			window.getLocalVideoCanvas().setLayoutData(window.getPreviousLocalLayoutData());
			shell.setBounds(window.getPreviousBounds());
			window.setMaximized(false);
			window.getToolbarArea().updateCallAction(this.getId(), "image");
			window.getToolbarArea().updateCallAction(this.getId(), "toolTipText");
			window.getToolbarArea().updateCallAction(this.getId(), "text");
		
		}
    }
}
