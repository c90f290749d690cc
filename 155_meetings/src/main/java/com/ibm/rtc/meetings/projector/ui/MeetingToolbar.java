/*
 * Builds a meeting toolbar from contributions registered on an extension point, then keeps each
 * button's visibility and enabled state in step with its action while a session runs. The
 * constructor first reads the registry into two sorted lists, left-aligned contributions and the
 * rest, and only then builds the widgets. The UI is a two-column row: core buttons wrap on the
 * left, while on the right a drop-down menu button sits before the other extension buttons. Once
 * SessionHandler reports a session, NotificationHandler turns each listened-for notification into
 * a refresh queued on the UI thread; disposing the parent releases the colors and the listeners.
 */
package com.ibm.rtc.meetings.projector.ui;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtc.meetings.ui.GlobalActionsOrderComparator;
import com.ibm.rtc.meetings.ui.PresentationContribution;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtc.meetings.ui.actions.MeetingToolsDropDownAction;
import com.ibm.rtc.meetings.ui.actions.RestoreLayoutAction;
import com.ibm.rtc.meetings.ui.custom.ButtonStyle;
import com.ibm.rtc.meetings.ui.custom.CustomButton;
import com.ibm.rtc.meetings.ui.custom.CustomSquareButton;
import com.ibm.rtc.meetings.ui.custom.MeetingsButtonStyleFactory;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MeetingToolbar {

	/**
	 * Extension point read by processToolbarActions; each of its label and action elements becomes
	 * one PresentationContribution.
	 */
	public static final String EXT_GLOBAL_TOOLBAR_ACTIONS = "com.ibm.rtc.meetings.ui.globalToolbarActions"; //$NON-NLS-1$
	/**
	 * Attribute name; the value "left" puts a contribution in coreActions, and "dropdown" on an
	 * extension action puts it in the drop-down menu instead of on a button.
	 */
	public static final String ACTION_ALIGNMENT = "alignment";
	/**
	 * Element names accepted by processToolbarActions, which skips any other element name; LABEL
	 * entries get type 0 and ACTION entries type 1.
	 */
	public static final String ACTION = "action"; //$NON-NLS-1$
	public static final String LABEL = "label";

	public static final String DROPDOWN_BUTTON = "dropdownButton";
	
	/**
	 * Compared with the first two letters of the default locale's language to decide whether an
	 * action's bidiIcon replaces its icon.
	 */
	public static final String ARABIC_LOCALE = "ar";

	/**
	 * Used for action elements that omit displayOrder, then parsed with Integer.valueOf, so such
	 * actions sort as 234.
	 */
	public static final String DEFAULT_DISPLAY_ORDER = "234"; //$NON-NLS-1$
	
	// Session object
	protected Session session = null;
	
	// Notification handler registered with the session, removed when the parent is disposed
	private NotificationHandler notificationHandler = null;
	
	// Presentation contribution lists, used for action display
	private ArrayList<PresentationContribution> coreActions = new ArrayList<PresentationContribution>();
	/**
	 * Every contribution whose alignment is not "left", including those with no alignment; shown
	 * on the right or in the drop-down menu.
	 */
	private ArrayList<PresentationContribution> extensionActions = new ArrayList<PresentationContribution>();
	
	// UI wrapper
    private Composite coreActionsComposite = null;
    /**
     * Right-hand column holding the drop-down button followed by the non-dropdown extension
     * buttons.
     */
    private Composite supplementaryActionsComposite = null;
    /**
     * Two-column composite inside toolbarComposite that holds both action areas and carries the
     * toolbar background.
     */
    private Composite parentComposite = null;
	
	/**
	 * Created in createGlobalMeetingToolbar on both branches and disposed by the parent's dispose
	 * listener, so that listener finds them set once construction has finished.
	 */
	private Color backgroundColor = null;
	private Color interiorBorderColor = null;
	private Color exteriorBorderColor = null;
		
	/**
	 * Outermost composite, returned by getToolbar for the caller to place.
	 */
	private Composite toolbarComposite = null;
	
	
	/** Logger for this class */
	private static Logger logger = Logger.getLogger(MeetingToolbar.class.getName());
	
	/**
	 * processToolbarActions must run first: createGlobalMeetingToolbar builds buttons from the
	 * lists it fills and would find them empty otherwise.
	 */
	public MeetingToolbar(Composite parent) {
		processToolbarActions();	
		
        // The handler is not kept in a field; it is given the shell through init and hands a
        // session to sessionCreated once one becomes available.
        new SessionHandler(parent.getShell());
		createGlobalMeetingToolbar(parent);
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Colors made by this class are released here, and the notification listeners are
				// removed so no later refresh is queued for widgets that are gone.
				interiorBorderColor.dispose();
				backgroundColor.dispose();
				exteriorBorderColor.dispose();
				removeNotificationListeners();
			}
		});
	}
	
	protected void createGlobalMeetingToolbar(Composite parent) {
        exteriorBorderColor = new Color(parent.getDisplay(),141,159,188);//8d9fbc
        backgroundColor     = new Color(parent.getDisplay(),0,0,0);//000000
        interiorBorderColor = new Color(parent.getDisplay(),57,87,122);//39577a
			
        // High-contrast mode uses the system info background on the inner composite, with 1-pixel
        // margins widened to 6 pixels on the right and bottom by the extra marginRight and
        // marginBottom of 5.
        if(parent.getDisplay().getHighContrast()){
        	toolbarComposite = new Composite(parent, SWT.NONE);
        	GridLayout toolbarLayout = new GridLayout();
	    	toolbarLayout.marginWidth = 1;
	    	toolbarLayout.marginHeight = 1;
	    	
        	toolbarLayout.marginRight = 5;
	    	toolbarLayout.marginBottom = 5;
   
            toolbarComposite.setLayout(toolbarLayout);
            
        	parentComposite = new Composite(toolbarComposite, SWT.NONE);
        	GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        	parentComposite.setLayoutData(gridData);
        	
        	parentComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        	// INHERIT_FORCE makes every descendant draw this background, even controls that would
        	// otherwise paint their own.
        	parentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
        }else{
        	
        	toolbarComposite = new Composite(parent, SWT.NONE);
        	// The outer composite's color shows only where its margins leave it uncovered: 1 pixel
        	// on the left, right and bottom, and none on top since marginHeight and marginTop are
        	// both 0.
        	toolbarComposite.setBackground(interiorBorderColor);
        	
	        GridLayout toolbarLayout = new GridLayout();
	        
	    	toolbarLayout.numColumns = 1;
	    	toolbarLayout.marginHeight = 0;
	    	toolbarLayout.marginWidth = 1;
	    	toolbarLayout.marginBottom = 1;
	    	toolbarLayout.marginTop = 0;
	    	toolbarLayout.verticalSpacing = 0;
	    	toolbarLayout.horizontalSpacing = 0;
	    	
	    	toolbarComposite.setLayout(toolbarLayout);
	    	
	    	// Parent composite, button elements are children
	    	parentComposite = new Composite(toolbarComposite, SWT.NONE);
	    	//--------------------SET TOOLBAR BACKGROUND COLOR -----------------
	    	parentComposite.setBackground(backgroundColor);	
	    	parentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
	    	//------------------------------------------------------------------
        	GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        	parentComposite.setLayoutData(gridData);
        }
		
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginWidth = 0;
		parentLayout.marginHeight = 0;
		// Column one takes the core actions, column two the supplementary ones.
		parentLayout.numColumns = 2;
		if (OSUtils.isMac()) {
			parentLayout.marginRight = 8;	  
		}

		parentComposite.setLayout(parentLayout);
		
		// Sub composite for display of actions.
		coreActionsComposite = new Composite(parentComposite, SWT.NONE);
		// Grabbing horizontal space lets the core area take all leftover width, which pushes the
		// supplementary area to the right edge.
		GridData ccagd = new GridData(SWT.FILL,SWT.CENTER,true,true);
		coreActionsComposite.setLayoutData(ccagd);
		coreActionsComposite.setBackgroundMode(SWT.INHERIT_FORCE);

			
		RowLayout coreBarLayout = new RowLayout(SWT.HORIZONTAL);
		// With wrap on, core buttons move to a new row when the toolbar is too narrow instead of
		// being clipped; pack sizes each button to its own preferred size.
		coreBarLayout.wrap = true;
		coreBarLayout.center = true;
		coreBarLayout.marginHeight = 0;
		coreBarLayout.marginWidth = 0;
		
		coreBarLayout.marginLeft = 10;
		coreBarLayout.marginRight = 0;
		coreBarLayout.marginTop = 5;
		coreBarLayout.marginBottom = 5;
		
		coreBarLayout.spacing = 10;
		coreBarLayout.pack = true;
		coreActionsComposite.setLayout(coreBarLayout);

		// Buttons are collected first so initActions runs only after every core button exists.
		ArrayList<CustomButton> buttonList = new ArrayList<CustomButton> ();
		for(PresentationContribution coreAction:coreActions)
		{
			CustomButton actionButton = createCustomButton(coreActionsComposite, coreAction);
			buttonList.add(actionButton);
		}
		
		CustomButton[] bList = new CustomButton[buttonList.size()];
		buttonList.toArray(bList);
		
		initActions(bList, parent.getShell());

		
		//Composite for display of supplementary actions.
		supplementaryActionsComposite = new Composite(parentComposite, SWT.NONE);
		
		
		RowLayout supplmentaryBarLayout = new RowLayout(SWT.HORIZONTAL);
		supplmentaryBarLayout.center = true;
		supplmentaryBarLayout.marginHeight = 0;
		supplmentaryBarLayout.marginWidth = 0;
		supplmentaryBarLayout.marginLeft = 0;
		supplmentaryBarLayout.marginRight = 0;
		supplmentaryBarLayout.marginTop = 0;
		supplmentaryBarLayout.marginBottom = 0;
		
		supplmentaryBarLayout.spacing = 10;
		supplmentaryBarLayout.pack = true;
		supplementaryActionsComposite.setLayout(supplmentaryBarLayout);
		
		// SWT.END right-aligns the supplementary area inside its grid cell.
		GridData fcagd = new GridData(SWT.END,SWT.CENTER,true,true);
		supplementaryActionsComposite.setLayoutData(fcagd);
		supplementaryActionsComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);			
		
		//Action drop down menu for supplementary actions
		MeetingToolsDropDownAction sa = new MeetingToolsDropDownAction();
		CustomButton supplementaryDropDownButton = new CustomSquareButton(sa, supplementaryActionsComposite, SWT.DROP_DOWN);
		supplementaryDropDownButton.setButtonStyle( MeetingsButtonStyleFactory.getButtonStyle(MeetingsButtonStyleFactory.BLUE_BUTTON));
		
		ArrayList<CustomButton> listSupplButton = new ArrayList<CustomButton> ();
		for(PresentationContribution action:extensionActions)
		{
			AbstractMeetingAction elemAction=action.getAction();
			// Drop-down items get no button, so initActions never sees them; their action is
			// initialized here instead.
			if (action.getAlignment()!=null && action.getAlignment().equals("dropdown")) 
			{
				sa.addActionToMenu(elemAction);
				elemAction.init(parent.getShell());
			} 
			else 
			{
				CustomButton ab = createCustomButton(supplementaryActionsComposite, action);
				listSupplButton.add(ab);
			}
		}


			
		CustomButton[] sList = new CustomButton[listSupplButton.size()];
		listSupplButton.toArray(sList);
		// Initializes the actions of the extension buttons; the drop-down button is not in this
		// list.
		initActions(sList, parent.getShell());
			
		//Add the restore layout action as a drop down item
		RestoreLayoutAction legacySA = new RestoreLayoutAction();
		sa.addActionToMenu(legacySA);
		legacySA.init(parent.getShell());
	}
	
	/**
	 * Maps the contribution's style string to an SWT button style: toggle, push, radio and check
	 * match ignoring case, dropdown must match exactly, and any other or missing style gives
	 * SWT.NONE. The button's look then depends on whether the contribution is icon-only.
	 */
	private CustomButton createCustomButton(Composite parent, PresentationContribution coreAction)
	{
		AbstractMeetingAction ca = coreAction.getAction();
		int buttonStyle = SWT.NONE;
		if (coreAction.getStyle() != null) 
		{
			String style = coreAction.getStyle();
			if (style.equalsIgnoreCase("toggle")) buttonStyle = SWT.TOGGLE; 
			else if (style.equalsIgnoreCase("push")) buttonStyle = SWT.PUSH; 
			else if (style.equalsIgnoreCase("radio")) buttonStyle = SWT.RADIO; 
			else if (style.equalsIgnoreCase("check")) buttonStyle = SWT.CHECK; 
			else if (coreAction.getStyle().equals("dropdown")) buttonStyle = SWT.DROP_DOWN; 
		}
		
		CustomButton actionButton = new CustomSquareButton(ca,parent, buttonStyle);
		
		actionButton.setVisible(ca.isVisible());
		// Hidden buttons take no space in the row layout
		if (!ca.isVisible() && actionButton.getParent().getLayout() instanceof RowLayout) {
			RowData rd = new RowData();
			rd.width = 0;
			rd.exclude = true;
			actionButton.setLayoutData(rd);
		}

		// Icon-only case: a null or empty label and an image descriptor. The image is created only
		// to read its width for the transparent style, so a 16-pixel-wide icon sets
		// ATTRIBUTE_IMAGE_SIZE to 16, and it is disposed right after.
		if ((coreAction.getLabel() == null || coreAction.getLabel().equals("")) && coreAction.getImageDescriptor() != null) 
		{
			ButtonStyle imageButtonStyle = MeetingsButtonStyleFactory.getButtonStyle(MeetingsButtonStyleFactory.TRANSPARENT_BLUE_BUTTON);
			
			//apply icon.
			Image image = (Image)coreAction.getImageDescriptor().createResource(Display.getDefault());
			imageButtonStyle.setAttribute("ATTRIBUTE_IMAGE_SIZE", image.getBounds().width);
			
			actionButton.setButtonStyle(imageButtonStyle);
			
			image.dispose();
		}
		else
			actionButton.setButtonStyle(MeetingsButtonStyleFactory.getButtonStyle(MeetingsButtonStyleFactory.BLUE_BUTTON));

		actionButton.setText(coreAction.getLabel());
		return actionButton;
	}
	
	/**
	 * Calls init with the shell on each button's action, skipping buttons with no action or with
	 * an action that is not an AbstractMeetingAction.
	 */
	private void initActions(CustomButton[] buttons, Shell parent) {
		for (int i=0; i < buttons.length; i++)
		{
			if (buttons[i].getAction() != null) 
			{
				Action ac = buttons[i].getAction();
				if (ac instanceof AbstractMeetingAction) 
				{
					AbstractMeetingAction ama = (AbstractMeetingAction)ac;
					ama.init(parent);
				}
				
			}
		}
	}
	
	public Composite getToolbar() {
		return toolbarComposite;
	}
	
	/**
	 * Walks every extension of the toolbar extension point and turns each label or action element
	 * into a PresentationContribution, filing it in coreActions when its alignment is "left" and
	 * in extensionActions otherwise. Icons are resolved as paths inside the bundle that declared
	 * the extension.
	 */
	protected void processToolbarActions()
	{
		// Process the registered extension points
        IExtension[] config =
            Platform.getExtensionRegistry().getExtensionPoint(EXT_GLOBAL_TOOLBAR_ACTIONS).getExtensions();
		for (int i = 0; i < config.length; i++) 
		{
			IConfigurationElement[] elemsConfiguration = config[i].getConfigurationElements();
			for (int j = 0; j < elemsConfiguration.length; j++) 
			{
				String elementName = elemsConfiguration[j].getName();
				PresentationContribution pc = new PresentationContribution();
				// Label elements use their displayName, icon, displayOrder and alignment
				// attributes exactly as read, with no defaults applied.
				if (elementName.equals(LABEL)) {
					pc.setType(0);
					String displayName = elemsConfiguration[j].getAttribute("displayName");
					String imageName = elemsConfiguration[j].getAttribute("icon");
					String displayOrder = elemsConfiguration[j].getAttribute("displayOrder");
					String alignment = elemsConfiguration[j].getAttribute(ACTION_ALIGNMENT);
					
					Path path = new Path(imageName); 
					ImageDescriptor id = ImageDescriptor.createFromURL(FileLocator.find(
					                Platform.getBundle(elemsConfiguration[j].getDeclaringExtension().getNamespaceIdentifier()), 
					                path, 
					                null));
					
					pc.setLabel(displayName);
					pc.setAlignment(alignment);
					pc.setDisplayOrder(Integer.valueOf(displayOrder));
					pc.setImageDescriptor(id);
					
					if(alignment!=null && alignment.equals("left"))
						coreActions.add(pc);
					else
						extensionActions.add(pc);
					
				} else if (elementName.equals(ACTION)) {
					pc.setType(1);
					String contribId = elemsConfiguration[j].getAttribute("id");
					String buttonStyle = elemsConfiguration[j].getAttribute("style");
					if (buttonStyle != null) {
						pc.setStyle(buttonStyle);
					}
					String imageName = elemsConfiguration[j].getAttribute("icon");
					
					// The bidiIcon replaces icon only when a bidi UI is running, bidiIcon is
					// non-empty and the language's first two letters are "ar"; for example a
					// language of "ara" is cut to "ar" and matches.
					if(SwtUtils.isRunningBidiUI()){
						String bidiImageName = elemsConfiguration[j].getAttribute("bidiIcon");
						if(bidiImageName != null && !bidiImageName.equals("")){ //$NON-NLS-1$
							String lang = Locale.getDefault().getLanguage();
							if (lang == null) {
								lang = "";	//$NON-NLS-1$
							} 

							if (lang.length() > 2) {
								// get only the 2 character language specification
								lang = lang.substring(0, 2);
							} 
								
							if(lang.equals(ARABIC_LOCALE)){
								imageName = bidiImageName;
							}
						}
					}
					
					String displayOrder = elemsConfiguration[j].getAttribute("displayOrder");
					// Action elements without displayOrder fall back to DEFAULT_DISPLAY_ORDER
					// before the Integer.valueOf parse below.
					if (displayOrder == null) {
						displayOrder = DEFAULT_DISPLAY_ORDER;
					}
					String displayName = elemsConfiguration[j].getAttribute("displayName");
					
					String alignment = elemsConfiguration[j].getAttribute(ACTION_ALIGNMENT);
					
					if (alignment != null) {
						pc.setAlignment(alignment);
					}
					
					if (displayName != null) {
						pc.setLabel(displayName);
					}
					
					String toolTip = elemsConfiguration[j].getAttribute("tooltip");
					if (toolTip != null)
					{
						pc.setToolTipText(toolTip);
					}
					
					// Without an icon attribute no image descriptor is set on the contribution
					// here.
					if (imageName != null) 
					{
						Path path = new Path(imageName); 
						ImageDescriptor id = ImageDescriptor.createFromURL(FileLocator.find(
						                Platform.getBundle(elemsConfiguration[j].getDeclaringExtension().getNamespaceIdentifier()), 
						                path, 
						                null));
						pc.setImageDescriptor(id);
					}
					
					pc.setConfigurationElement(elemsConfiguration[j]);
					
					pc.setDisplayOrder(Integer.valueOf(displayOrder));

					pc.setId(contribId);
					if(alignment!=null && alignment.equals("left") )
						coreActions.add(pc);
					else
						extensionActions.add(pc);
				}
			}
		}
		
		// Sorted once, before any button exists, so button order follows
		// GlobalActionsOrderComparator rather than registry order.
		Collections.sort(coreActions, new GlobalActionsOrderComparator());
		Collections.sort(extensionActions, new GlobalActionsOrderComparator());
	}
	
	/**
	 * Runs from asyncExec, possibly after the toolbar was disposed, hence the early return. Each
	 * child of both action areas is resynced with its action, then both areas are laid out again
	 * so hidden buttons give up their space.
	 */
	private void refreshItems() {
		if(coreActionsComposite.isDisposed()) return;
		
		Control[] children  = coreActionsComposite.getChildren();
		for (int i = 0; i < children.length; i++) 
		{
			refreshChildItem(children[i]);
		}

		Control[] Sups= supplementaryActionsComposite.getChildren();
		for (int i = 0; i < Sups.length; i++) 
		{
			refreshChildItem(Sups[i]);
		}
		
		parentComposite.layout();
		supplementaryActionsComposite.layout();
	}
	
	/**
	 * Children that are not CustomButtons, or whose action is not an AbstractMeetingAction, are
	 * left alone. A visible action clears the layout data so the RowLayout sizes the button
	 * normally again; a hidden one gets an excluded RowData, as in createCustomButton.
	 */
	private void refreshChildItem(Control child) {
		// The level check skips the logging call entirely unless FINER is enabled.
		if (logger.isLoggable(Level.FINER)) {
            logger.entering(MeetingToolbar.class.getName(),
                            "refreshChildItem", child); //$NON-NLS-1$
        }
		if(child instanceof CustomButton)
		{
			CustomButton button = (CustomButton)child;
			Action a = button.getAction();
			if (a instanceof AbstractMeetingAction) 
			{
				AbstractMeetingAction ama = (AbstractMeetingAction)a;
				button.setVisible(ama.isVisible());
				button.setEnabled(ama.isEnabled());
				if (!ama.isVisible())
				{
					if(button.getParent().getLayout() instanceof RowLayout)
					{
						RowData rd = new RowData();
						rd.width = 0;
						rd.exclude = true;
						button.setLayoutData(rd); 
					}
				}
				else
				{
					button.setLayoutData(null);	
				}
			}
		}
		if (logger.isLoggable(Level.FINER)) {
            logger.exiting(MeetingToolbar.class.getName(),
                           "refreshChildItem", child);             //$NON-NLS-1$
        }
	}
	
	/**
	 * Queues refreshItems on the UI thread; used when the policy is already available as the
	 * session arrives.
	 */
	private void asyncRefresh() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				refreshItems();
			}
		});
	}
		
	/**
	 * Does nothing before a session exists. PolicyAvailable is removed too, even if
	 * NotificationHandler already dropped it, and clearing notificationHandler makes a second call
	 * return early.
	 */
	private void removeNotificationListeners() {
		if (session == null || notificationHandler == null) return;
		session.getNotificationCenter().removeNotificationListener("ContentActive", notificationHandler);
		session.getNotificationCenter().removeNotificationListener("ContentUpdated", notificationHandler);
		session.getNotificationCenter().removeNotificationListener("notification.permissionsChanged", notificationHandler);
		session.getNotificationCenter().removeNotificationListener("refreshGlobalToolbar", notificationHandler);
		session.getNotificationCenter().removeNotificationListener("PolicyAvailable", notificationHandler);
		notificationHandler = null;
	}
		
	/**
	 * Keeps the session and listens for four notification types. If the policy for this host and
	 * user is already cached the toolbar refreshes at once; otherwise it waits for
	 * PolicyAvailable, which NotificationHandler unregisters after the first one.
	 */
	protected void sessionCreated(Session session) {
		this.session = session;
		NotificationHandler nh = new NotificationHandler();
		notificationHandler = nh;
		session.getNotificationCenter().addNotificationListener("ContentActive", nh);
		session.getNotificationCenter().addNotificationListener("ContentUpdated", nh);
		session.getNotificationCenter().addNotificationListener("notification.permissionsChanged", nh);
		session.getNotificationCenter().addNotificationListener("refreshGlobalToolbar", nh);
		if (PolicyCache.getPolicyCache().isPolicyAvailable(session.getHostURL(), session.getUserName())) {
			asyncRefresh();
		} 
		else {
			session.getNotificationCenter().addNotificationListener("PolicyAvailable", nh);
		}
	}

	/**
	 * The note's type and content are not used: any notification leads to a full refresh, run
	 * later on the UI thread whichever thread delivered it.
	 */
	protected void handleNotification(Notification note) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				refreshItems();
			}
		});
	}
	
	/**
	 * Shared by every registered notification type; PolicyAvailable is treated as one-shot and
	 * removed before the refresh is queued.
	 */
	class NotificationHandler extends NotificationAdapter {
		@Override
		public void notification(Notification note) {
			if (note.getType().equals("PolicyAvailable")) {
				session.getNotificationCenter().removeNotificationListener("PolicyAvailable", this);
			}
			
			handleNotification(note);
		}
	}
	
	/**
	 * Bridges session availability to sessionCreated; init receives the shell passed to the
	 * constructor.
	 */
	class SessionHandler extends SessionAdapter {

		public SessionHandler(Shell parentShell) {
			this.init(parentShell);
		}

		public void sessionAvailable(Session s) {
			sessionCreated(s);
		}


		
	}
}
