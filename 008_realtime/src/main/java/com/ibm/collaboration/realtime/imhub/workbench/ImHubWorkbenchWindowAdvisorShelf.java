package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.application.actions.ExitAppAction;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.imhub.CommunityPreferenceHelper;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubQuickFindWidget;
import com.ibm.collaboration.realtime.imhub.QuickFindHelper;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.imhub.topmatter.actions.TopMatterActionDelegate2;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginEarlyStartup;
import com.ibm.collaboration.realtime.login.LoginMgr;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.miniapp.ui.MiniAppWrapper;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindEmptyWidget;
import com.ibm.collaboration.realtime.ui.STBrandingControl;
import com.ibm.collaboration.realtime.ui.StatusComposite;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.RibbonPage;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.XmlGenerator;
import com.ibm.rcp.platform.personality.IPlatformPersonality;
import com.ibm.rcp.platform.personality.widgets.TabbedPerspectiveSwitcher;
import com.ibm.rcp.ui.controlset.ControlSetHelper;
import com.ibm.rcp.ui.css.StyleManager;
import com.ibm.rcp.ui.internal.launcher.bridges.LauncherUtils;
import com.ibm.rcp.ui.shelf.ShelfPage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Also implements the platform personality interface; those query methods all answer null or false
 * and its setters do nothing, so all layout work happens in the advisor callbacks.
 */
@SuppressWarnings("restriction")
public class ImHubWorkbenchWindowAdvisorShelf extends org.eclipse.ui.application.WorkbenchWindowAdvisor implements IPlatformPersonality {

	private static final Logger logger = Logger.getLogger(ImHubWorkbenchWindowAdvisorShelf.class.getName());

	/**
	 * Set by the constructor to the most recently built instance and returned by getInstance; null
	 * until an advisor is constructed.
	 */
	private static ImHubWorkbenchWindowAdvisorShelf advisor = null;
	
	/**
	 * Bottom status strip built in createMainWindow; the showStatusBar listener hides and shows it
	 * by setting its FormData height to 0 or back to the default.
	 */
	private StatusComposite statusComposite;
	/**
	 * Static ribbon page that hosts the shelf views; the page listener restores it from the
	 * sidebar memento and preWindowShellClose saves it. Null until createMainWindow has run.
	 */
	private static RibbonPage page;
	/**
	 * Static window whose shell this advisor filled; the window listeners compare against it so
	 * bounds saving and gear cleanup touch only that window, and isSametime treats a null value as
	 * a match.
	 */
	private static IWorkbenchWindow imhubWindow;
	/**
	 * Set in preWindowOpen when no width was saved; createMainWindow reads it once, clears it and
	 * schedules a one-pixel resize nudge.
	 */
	private boolean needsResizeCorrection = false;
	
	/**
	 * Key under which the personality id is read from the window configurer and then copied onto
	 * the shell's data in createWindowContents.
	 */
	private static final String PERSONALITY_ID = "com.ibm.rcp.platform.PersonalityId"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String COLLAPSED_STATE = "collapsed"; //$NON-NLS-1$
	private static final String EXPANDED_STATE = "expanded"; //$NON-NLS-1$
	private static final String INDEX = "index"; //$NON-NLS-1$
	private static final String RATIO = "ratio"; //$NON-NLS-1$

	/**
	 * Value of the platformLoginStage preference that makes platform login run in preWindowOpen
	 * rather than in postWindowCreate.
	 */
	private static final String PLATFORM_LOGIN_STAGE_PRE_WINDOW_OPEN = "preWindowOpen"; //$NON-NLS-1$
	/**
	 * Width in pixels used when no positive width is stored under win_wt.
	 */
	private static final int DEFAULT_WINDOW_WIDTH = 360;

	/**
	 * Static guard shared by preWindowOpen, postWindowCreate and doFlatformLogin; once it is set,
	 * the last two skip platform login.
	 */
	private static boolean didPlatformLogin = false;

	/**
	 * Taken from windowConfigurer on the first getMenuManager call and cached after that.
	 */
	private static IMenuManager menuManager = null;

	/**
	 * Static copy of the configurer stored in preWindowOpen; getMenuManager needs it, and a later
	 * window's preWindowOpen replaces it.
	 */
	private static IWorkbenchWindowConfigurer windowConfigurer;
	
	/**
	 * Quick find search field, created only in standalone mode; postWindowOpen uses its height to
	 * set the shell's minimum size.
	 */
	ImHubQuickFindWidget widget = null;
	/**
	 * Placeholder that shares the quick find field's layout slot and starts hidden;
	 * createQuickFindEmptyWidget rebuilds it when it is null or disposed.
	 */
	private QuickFindEmptyWidget quickFindEmpty = null;	
	
	
	private CommunityInternal community = null;
	/**
	 * exit and exitAction are built in preWindowShellClose only when resetAfterLogout is set and
	 * the shell is not minimized.
	 */
	private ExitAppAction exit;
	private TopMatterActionDelegate2 exitAction;
	/**
	 * Evaluated once at class load and passed to the exit action delegate; createMainWindow asks
	 * PlatformUtil directly instead.
	 */
	private static boolean isStandAlone = PlatformUtil.isStandalone();

	/**
	 * Returns the most recently constructed advisor, or null before any has been constructed.
	 */
	public static ImHubWorkbenchWindowAdvisorShelf getInstance(){
		return advisor;
	}

	/**
	 * 
	 * Returns the ImHubWorkbenchWindow menu manager.
	 * 
	 * @return {@link org.eclipse.jface.action.IMenuManager}
	 */
	public static IMenuManager getMenuManager() {
		// The first call must come after preWindowOpen has stored windowConfigurer; called before
		// that, the dereference throws NullPointerException.
		if (menuManager == null)
			menuManager = windowConfigurer.getActionBarConfigurer().getMenuManager();
		return menuManager;
	}

	/**
	 * Records itself as the static instance and puts itself into the window model's context under
	 * the WorkbenchWindowAdvisor class key. The cast needs the configurer's window to be the
	 * internal WorkbenchWindow type.
	 */
	public ImHubWorkbenchWindowAdvisorShelf(IWorkbenchWindowConfigurer configurer) {		 
		super(configurer);
		advisor = this;
		((WorkbenchWindow) configurer.getWindow()).getModel().getContext().set(WorkbenchWindowAdvisor.class, this);
	}
	
	/**
	 * Provides the action bar advisor for this window; preWindowOpen hides the menu bar, cool bar
	 * and status line it would otherwise show.
	 */
	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		 return new ImHubActionBarAdvisor(configurer);
	} 
	
	/**
	 * Empty override, so this advisor opens no intro for the window.
	 */
	public void openIntro(){
		
	}
	
	/**
	 * Created only in standalone mode inside createMainWindow; windowActivated installs the Alt+S
	 * filter only while this is non-null, and windowClosed disposes it.
	 */
	ImHubGearMenu imHubGearMenu = null;
	/**
	 * Removes the Equinox security preference category from the workbench preference dialog before
	 * any window opens.
	 */
	private void removeUnwantedPreferencesPages(){
		PreferenceManager prefman = PlatformUI.getWorkbench().getPreferenceManager();
		prefman.remove("org.eclipse.equinox.security.ui.category"); //$NON-NLS-1$
	}
	
	/**
	 * Saved window position read in preWindowOpen on the hub path and passed to
	 * LoginEarlyStartup.startLogin; both stay -1 when preWindowOpen took the early return.
	 */
	private int xpos = -1;
	private int ypos = -1;
	
	/**
	 * Hides all standard trim. Then, for the hub window, it restores the saved size, may run
	 * platform login early, and installs window and display listeners. Other windows get the
	 * superclass behavior after the trim is hidden.
	 */
	@Override
	public void preWindowOpen() {
		removeUnwantedPreferencesPages();
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("workbenchWindowAdvisor.preWindowOpen.begin", System.currentTimeMillis()); //$NON-NLS-1$
		}
    	
		// hide default menu bar
		IWorkbenchWindowConfigurer conf = getWindowConfigurer();
		// Stored statically before the early return so getMenuManager can reach it later.
		windowConfigurer = conf;
		conf.setShowCoolBar(false);
		conf.setShowStatusLine(false);
		conf.setShowPerspectiveBar(false);
		conf.setShowFastViewBars(false);
		conf.setShowMenuBar(false);
		
		// On the first window imhubWindow is still null, so isSametime returns true and the hub
		// setup below runs; a later window whose window differs from imhubWindow takes the default
		// path.
		if (!isSametime()) {
			super.preWindowOpen();
			return;
		}
		
		xpos = ImHub.getDefault().getPluginPreferences().getInt("win_x"); //$NON-NLS-1$
		ypos = ImHub.getDefault().getPluginPreferences().getInt("win_y"); //$NON-NLS-1$
		
		// When the stage preference names preWindowOpen, login runs here and the static flag stops
		// postWindowCreate from running it a second time.
		if (PLATFORM_LOGIN_STAGE_PRE_WINDOW_OPEN.equals(ImHub.getDefault().getPluginPreferences().getString("platformLoginStage"))) { //$NON-NLS-1$
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(LogMessages.executingPlatformLoginFromPreWindowOpen);
			}
			CredentialStoreUtil.getCredentialStoreMgr().doPlatformLogin();
			didPlatformLogin = true;
		}
		
		// Size written by saveImHubBounds; zero or negative values fall back to the defaults in
		// setInitialSize below.
		int width = ImHub.getDefault().getPreferenceStore().getInt("win_wt"); //$NON-NLS-1$
		int height = ImHub.getDefault().getPreferenceStore().getInt("win_ht"); //$NON-NLS-1$
		// Fallback height, kept if the monitor query below throws.
		int defaultHeight = 600;
		// check for high contrast
		try{
			Rectangle bounds = conf.getWorkbenchConfigurer().getWorkbench().getDisplay().getPrimaryMonitor().getBounds();
			Rectangle clientArea = conf.getWorkbenchConfigurer().getWorkbench().getDisplay().getPrimaryMonitor().getClientArea();
			// For example, a primary monitor 1080 pixels tall gives 810, and setInitialSize then
			// adds 50 for an initial height of 860.
			defaultHeight = 3 * bounds.height/ 4;
			// With no saved width, the resize nudge is flagged. In high contrast with a system
			// font taller than 14 points, the width becomes 600 pixels, capped at the monitor
			// width, and the height defaults to the whole client area.
			if (width == 0) {
				needsResizeCorrection = true;
				if (SwtUtils.usingHighContrast()) {
					FontData[] fontData;
					Font systemFont = Display.getDefault().getSystemFont();
					if (systemFont != null) {
						fontData = systemFont.getFontData();
						if (fontData != null && fontData.length > 0
								&& fontData[0].getHeight() > 14 && width == 0) {
							width= 600;
							// not wider than the monitor
							if(bounds.width < width){
								width = bounds.width;
							}
							defaultHeight = clientArea.height;
						}
					}
				}
			}
		}catch(Throwable t){
			// not really interested in this exception machinery going bad
		}
		
		// Example: nothing saved on a monitor 800 pixels tall gives 360 wide by 3*800/4 + 50 = 650
		// high.
		conf.setInitialSize(new Point(width>0? width:DEFAULT_WINDOW_WIDTH, height>0? height:defaultHeight + 50));	

		// Registered with the workbench, so it hears about every window; each callback compares
		// against imhubWindow before saving bounds or touching the gear menu.
		IWindowListener windowListener = new IWindowListener() {
			public void windowDeactivated(IWorkbenchWindow window) {
					
					// Any window deactivating removes the Alt+S filter and clears addFilter, so
					// windowActivated can add it back once when the hub window regains focus.
					window.getShell().getDisplay().removeFilter(SWT.KeyDown, keydownFilter);
					addFilter = false;
					if (imhubWindow != null && imhubWindow.equals(window)) {
						Shell shell = window.getShell();
						saveImHubBounds(shell);
					}

			}
			public void windowActivated(IWorkbenchWindow window)
			{
				// The flag and the window check together prevent duplicate filters on the display,
				// and the null check guards the menu that the filter opens.
				if(!addFilter && imHubGearMenu != null && window.equals(imhubWindow))
				{
					window.getShell().getDisplay().addFilter(SWT.KeyDown, keydownFilter);
					addFilter = true;
				}
			}
			
			public void windowClosed(IWorkbenchWindow window)
			{
				// save the location and size only if the sametime window shell is closed.
				if (imhubWindow != null && imhubWindow.equals(window)) {
					Shell shell = window.getShell();
					saveImHubBounds(shell);
					// The listener removes itself only when the hub window closes, and then
					// disposes the gear menu it served.
					getWindowConfigurer().getWorkbenchConfigurer().getWorkbench().removeWindowListener(this);
				    if (imHubGearMenu != null) {
				    	imHubGearMenu.dispose();
				    }
				}
				
				// Runs for every window that closes, removing the filter from the default display.
				Display.getDefault().removeFilter(SWT.KeyDown, keydownFilter);
				  
			}
			public void windowOpened(IWorkbenchWindow window)
			{			
				if (imhubWindow != null && imhubWindow.equals(window)) {
					// The cool bar is filled only for the hub window, after its shell has opened.
					ControlSetHelper.getInstance().fillCoolBar(conf);
				}
				
			}
		};
		
		conf.getWorkbenchConfigurer().getWorkbench().addWindowListener(windowListener);
		
		// The listener stays on the display for its whole life and acts on whichever window the
		// configurer reports when activation happens.
		if (OSUtils.isMac()) {
			// when the display gets activated while the sametime window is hidden, show and activate it again.
			Display.getCurrent().addListener(SWT.Activate, new Listener() {
				public void handleEvent(Event event) {
					IWorkbenchWindow window = getWindowConfigurer().getWindow();
					if (window != null) {
						Shell shell = window.getShell();
						if (shell != null && !shell.isDisposed() && !shell.isVisible()) {
							shell.setVisible(true);
							shell.setActive();
						}
					}
				}
			});
		
		}
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("workbenchWindowAdvisor.preWindowOpen.end", System.currentTimeMillis()); //$NON-NLS-1$
		} 
	}
	
	/**
	 * Gear button composite created by ImHubGearMenu; the quick find field's right edge is
	 * attached to the gear's left side.
	 */
	Composite gear = null;
	
	/**
	 * Display-wide key filter: Alt+S opens the gear menu. It is added only while imHubGearMenu is
	 * non-null, and its body relies on that.
	 */
	private final Listener keydownFilter = new Listener ()
	{
	  public void handleEvent (Event event)
	  {
		  if (((event.stateMask & SWT.ALT) != 0) && event.keyCode == 's') {
			    imHubGearMenu.showMenu();
		  }
	  }
	};
	/**
	 * Tracks whether keydownFilter is on the display, so windowActivated never adds it twice.
	 */
	private boolean addFilter = false;
	/**
	 * Shell of the parent passed to createWindowContents; it carries the personality id.
	 */
	private Shell shell;
	
	
	/**
	 * Returns the cached placeholder unless it is null or disposed, so repeated calls do not stack
	 * extra widgets on a live parent.
	 */
	private QuickFindEmptyWidget createQuickFindEmptyWidget(Composite parent){
		if (quickFindEmpty == null || quickFindEmpty.isDisposed()) {
			QuickFindEmptyWidget empty = new QuickFindEmptyWidget(parent, SWT.NONE);
			empty.setBackgroundGradientColor();
			empty.setDrawBackgroundGradient(true, true);
			quickFindEmpty = empty;
		}
		return quickFindEmpty;
	}
	
	/**
	 * Builds the window body with a FormLayout, from top to bottom: the optional quick find row
	 * with gear, two thin coloured lines, the status card, the ribbon area with the shelf page, an
	 * optional banner and the status strip. It also starts early login, registers mini app
	 * contributions before the RibbonPage is built, and schedules the main-window-created
	 * notification.
	 */
	public void createMainWindow(final Composite parent) {		
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("workbenchWindowAdvisor.createWindowContents.begin", System.currentTimeMillis()); //$NON-NLS-1$
		}
		
		// kick off the login early, sending the current window location
		LoginEarlyStartup.startLogin(xpos, ypos);
		
		// The superclass creates its default contents on the shell first; the FormLayout set next
		// governs parent's own children.
		super.createWindowContents(parent.getShell());
		
		// Runs before any widget is built, so later ColorCache and ImageCache lookups already use
		// the current theme.
		processTheme();
		parent.setLayout(new FormLayout());	
		
		Composite statusCard = null;
		Composite toolBar = null;
		Composite quickFindArea = null;
		// Outside standalone mode statusCard stays null, and the layout below anchors the ribbon
		// area to the top or to the banner instead.
		if (PlatformUtil.isStandalone()) {
			widget = QuickFindHelper.getInstance().createQuickFindWidget(parent);
			quickFindEmpty = createQuickFindEmptyWidget(parent);

			if (!ImHub.getDefault().getPreferenceStore().getBoolean("filterQuickFind")) { //$NON-NLS-1$
				widget.setFilter(widget);// Set the filter for widget.
			}
			try {
				//Create gear and attach menu
				imHubGearMenu = new ImHubGearMenu();
				gear = imHubGearMenu.createGearMenu(parent);
			    quickFindArea = new Composite(parent, SWT.NONE);
			    toolBar = new Composite(parent, SWT.NONE);
				statusCard = ImHub.getDefault().createStatusCard(parent);
				// moveAbove(null) raises each control to the top of the z-order in turn, so
				// statusCard ends up highest and widget lowest of these five.
				widget.moveAbove(null);
				gear.moveAbove(null);
				quickFindArea.moveAbove(null);
				toolBar.moveAbove(null);
				statusCard.moveAbove(null);
				// This FormData instance is shared by widget and quickFindEmpty; it spans from the
				// left edge to the gear's left side.
				FormData gearMenuFormData = new FormData();
				gearMenuFormData.top = new FormAttachment(0, 0);
				gearMenuFormData.left = new FormAttachment(0, 0);
				gearMenuFormData.right = new FormAttachment(gear, 0);
				// On Windows the row height follows DPI. For example, at 144 dpi topMargin is
				// ceil(4*144/96) = 6, and a 20-pixel line height gives 20+6+16 = 42; that is above
				// 40, so the text box margin becomes -1 and the row is 42 tall. Anything not above
				// 40 gets a fixed 40.
				if (OSUtils.isWin32()) {
					int dpi = Display.getDefault().getDPI().y;
					int margin = 4;
					int topMargin = (int) Math.ceil(margin * dpi / 96.0);
					int quickFindHeight = widget.getTextBox().getLineHeight();
					int height = quickFindHeight + topMargin + 16; /* 16 is magic number */
					if (height > 40) {
						widget.getTextBox().setTopMargin(-1);
						gearMenuFormData.height = height;
					} else {
						gearMenuFormData.height = 40;
					}
				} else {
					gearMenuFormData.height = 40;
				}
				widget.setLayoutData(gearMenuFormData);
				quickFindEmpty.setLayoutData(gearMenuFormData);
				// The placeholder holds the same slot as the quick find field but starts hidden.
				quickFindEmpty.setVisible(false);
				// Fresh FormData for the gear: 40 pixels wide, pinned to the right edge, with its
				// bottom aligned to the bottom of the quick find field.
				gearMenuFormData = new FormData();
				gearMenuFormData.width = 40;
				gearMenuFormData.top = new FormAttachment(0, 0);
				gearMenuFormData.right = new FormAttachment(100, 0);
				gearMenuFormData.bottom = new FormAttachment(widget, 0, SWT.BOTTOM);
				gear.setLayoutData(gearMenuFormData);
				// A 3-pixel coloured line directly under the quick find row.
				quickFindArea.setLayout(new FormLayout());
				FormData quickFindLineFormData = new FormData();
				quickFindLineFormData.top = new FormAttachment(widget, 0, SWT.BOTTOM);
				quickFindLineFormData.left = new FormAttachment(0, 0);
				quickFindLineFormData.right = new FormAttachment(100, 0);
				quickFindLineFormData.height = 3;
				quickFindArea.setBackground(ColorCache.getColor("QUICKFIND_BLUE_LINE")); //$NON-NLS-1$
				quickFindArea.setLayoutData(quickFindLineFormData);
				
				// toolBar here is a 1-pixel coloured line just beneath quickFindArea.
				toolBar.setLayout(new FormLayout());
				FormData toolBarFormData = new FormData();
				toolBarFormData.top = new FormAttachment(quickFindArea, 0, SWT.BOTTOM);
				toolBarFormData.left = new FormAttachment(0, 0);
				toolBarFormData.right = new FormAttachment(100, 0);
				toolBarFormData.height = 1;
				toolBar.setBackground(ColorCache.getColor("SECOND_QUICKFIND_BLUE_LINE")); //$NON-NLS-1$
				toolBar.setLayoutData(toolBarFormData);
				
				
				// The status card hangs below the second line and takes its own preferred height.
				FormData status = new FormData();
				status.top = new FormAttachment(toolBar, 0);
				status.left = new FormAttachment(0, 0);
				status.right = new FormAttachment(100, 0);
				statusCard.setLayoutData(status);
			} catch (Throwable t) {
				logger.log(Level.WARNING, "Unexpected exception while creating main window toolbars", t); //$NON-NLS-1$
			}
		}
		
		// FillLayout lets the RibbonPage control fill the space between the header and the status
		// strip.
		final Composite ribbonArea = new Composite(parent, SWT.NONE);
		ribbonArea.setLayout(new FillLayout());
		ribbonArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		// mock up as view
		transformMiniApps();
		
		// ShelfCoolBar page listener
		getWindowConfigurer().getWindow().addPageListener(new IPageListener() {

			public void pageActivated(IWorkbenchPage page) {
			}

			// Saves the ribbon state to shelfmemento.xml when the page closes, unless
			// pluginsMigrated is set; in that case the flag is cleared and this one save is
			// skipped, leaving the file unchanged.
			public void pageClosed(IWorkbenchPage page) {
				XMLMemento memento = getMemento(false);

				if (memento != null) {
					if (ImHub.getDefault().getPluginPreferences().getBoolean("pluginsMigrated")) { //$NON-NLS-1$
						ImHub.getDefault().getPluginPreferences().setValue("pluginsMigrated", false); //$NON-NLS-1$
					} else {
						ImHubWorkbenchWindowAdvisorShelf.page.saveState(memento);
						saveMemento(memento);
					}
				}
			}

			// Restores from the saved file when it exists. Otherwise it builds a default memento
			// with a RIGHT sidebar of width 272 that holds the shelf view expanded at index 0. If
			// the file exists but cannot be parsed, getMemento returns null and restoreState is
			// skipped.
			public void pageOpened(IWorkbenchPage wpage) {
				XMLMemento memento = null;
				if (isMementoExist()) {
					memento = getMemento(true);
				} else {
					memento = getMemento(false);
					// A fresh write root has no children, so on this path the default SidebarState
					// entry is always created.
					IMemento shelfStateMemento = memento.getChild("SidebarState"); //$NON-NLS-1$

					if (shelfStateMemento == null) {
						shelfStateMemento = memento.createChild("SidebarState"); //$NON-NLS-1$
						shelfStateMemento.putInteger("LAYOUT_WIDTH_DATA", 186); //$NON-NLS-1$
						shelfStateMemento.putInteger("PREVIOUS_WIDTH_DATA", 186); //$NON-NLS-1$
						shelfStateMemento.putString("id", "RIGHT"); //$NON-NLS-1$ //$NON-NLS-2$
						shelfStateMemento.putInteger("width", 272); //$NON-NLS-1$
					}

					// shelfStateMemento is reassigned to the new ShelfState child, which is nested
					// inside SidebarState.
					if (shelfStateMemento.getChild("ShelfState") == null) { //$NON-NLS-1$
						shelfStateMemento = shelfStateMemento.createChild("ShelfState"); //$NON-NLS-1$
						shelfStateMemento.putString("id", "com.ibm.collaboration.realtime.imhub.shelfView"); //$NON-NLS-1$ //$NON-NLS-2$
						shelfStateMemento.putString(COLLAPSED_STATE, "false"); //$NON-NLS-1$
						shelfStateMemento.putString(EXPANDED_STATE, "true"); //$NON-NLS-1$
						shelfStateMemento.putInteger("index", 0); //$NON-NLS-1$
						shelfStateMemento.putString("ratio", "13108"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}

				if (memento != null) {
					// Reads the static page field, which is assigned just below this registration;
					// it must not run before RibbonPage has been constructed.
					page.restoreState(memento);
				}
				// Lays out the ribbon area's parent again so the restored shelf sizes take effect.
				page.getControl().getParent().layout();
			}

		});

		// RIGHT matches the id written into the default SidebarState memento.
		page = new RibbonPage("RIGHT", ribbonArea, getWindowConfigurer().getWindow()); //$NON-NLS-1$
		imhubWindow = getWindowConfigurer().getWindow();
						
		// The FormData set on statusComposite here is replaced later by statusRibbonData before
		// any layout happens.
		statusComposite = new StatusComposite(parent, SWT.NONE);
		statusComposite.setDrawTopBorder(false);
		FormData status = new FormData();
		status.bottom = new FormAttachment(100, 0);
		status.left = new FormAttachment(0, -6);
		status.right = new FormAttachment(100, 0);
		status.height = 18;
		statusComposite.setLayoutData(status);
				
		Composite staticBannerComp = null;
		Control staticBannerCtrl = null;
		// Branding may be absent; then no banner composite is created and both banner layout
		// branches below are skipped.
		STBrandingControl staticBanner = UiPlugin.getDefault().getBranding(-1, -1, 
				"com.ibm.collaboration.realtime.imhub"); //$NON-NLS-1$
		
		if (staticBanner != null) {
			staticBannerComp = new Composite(parent, SWT.NONE);
			staticBannerComp.setLayout(new FillLayout());
			staticBannerCtrl = staticBanner.createControl(staticBannerComp);
		}
		
		FormData form = new FormData();
		form.left = new FormAttachment(0, -6);
		form.right = new FormAttachment(100, 0);
		
		FormData shelfFormData = new FormData();
		// Banner aligned to the top: it is pinned at y=0 with its own height, and the ribbon area
		// sits below the status card when there is one, otherwise directly below the banner.
		if ((staticBannerCtrl != null) && (staticBanner != null) && (staticBanner.getVAlignment() == SWT.TOP)) {
			FormData formData = new FormData();
			formData.top = new FormAttachment(0, 0);
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			formData.height = staticBanner.getHeight();
			staticBannerComp.setLayoutData(formData);
			if (statusCard != null) {
				form.top = new FormAttachment(staticBannerComp, 0);
				shelfFormData.top = new FormAttachment(statusCard, 0);
			} else {
				shelfFormData.top = new FormAttachment(staticBannerComp, 0);
			}
		} else {
			if (statusCard != null) {
				form.top = new FormAttachment(0, 0);
				shelfFormData.top = new FormAttachment(statusCard, 0);
			} else {
				shelfFormData.top = new FormAttachment(0, 0);
			}
		}
		shelfFormData.left = new FormAttachment(0, 0);
		shelfFormData.right = new FormAttachment(100, 0);
		
		// Any other banner alignment puts the banner just above the status strip and ends the
		// ribbon area at the banner; with no banner, the ribbon area ends at the status strip.
		if ((staticBannerCtrl != null) && (staticBanner != null) && (staticBanner.getVAlignment() != SWT.TOP)) {
			FormData formData = new FormData();
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			formData.bottom = new FormAttachment(statusComposite, 0);
			formData.height = staticBanner.getHeight();
			staticBannerComp.setLayoutData(formData);
			shelfFormData.bottom = new FormAttachment(staticBannerComp, 0);
		} else {
			shelfFormData.bottom = new FormAttachment(statusComposite, 0);
		}
		ribbonArea.setLayoutData(shelfFormData);
		
		// When statusCard is null, moveBelow(null) sends ribbonArea to the bottom of the z-order.
		ribbonArea.moveBelow(statusCard);
		
		// Replaces the earlier status FormData: pinned to the bottom at full width, and collapsed
		// to height 0 when showStatusBar is off.
		FormData statusRibbonData = new FormData();
		statusRibbonData.left = new FormAttachment(0, 0);
		statusRibbonData.right = new FormAttachment(100, 0);
		statusRibbonData.bottom = new FormAttachment(100, 0);
		if(!ImHub.getDefault().getPrefAsBoolean("showStatusBar")){
			statusRibbonData.height=0;
		}
		statusComposite.setLayoutData(statusRibbonData);
					
		// used to show/hide bottom status line
		ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener(){
			public void propertyChange(final PropertyChangeEvent event){
				if(event.getProperty()!=null && event.getProperty().compareTo("showStatusBar")==0 //$NON-NLS-1$
						&& event.getNewValue() instanceof Boolean){
					final boolean showit = (Boolean)event.getNewValue();
					// Posted with asyncExec so the layout change runs on the UI thread, whichever
					// thread changed the preference.
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							//SetVisible does not work, so resize to zero:
							FormData data = (FormData)statusComposite.getLayoutData();
							if(data!=null){
								if(showit && data.height==0){
									data.height = -1; //reset to default
								}else if(!showit && data.height != 0){
									data.height=0;
								}
								// A new layout lets the ribbon area, whose bottom hangs off the
								// strip or banner, grow or shrink into the space.
								statusComposite.getParent().layout();
							}}						
					});
				}
			}
		});
		
		// On Windows with launchMinimized the shell starts minimized; postWindowOpen then closes
		// it, and preWindowShellClose turns that close into saving state and hiding the shell.
		if(OSUtils.isWin32() && ImHub.getDefault().getPrefAsBoolean("launchMinimized")){ //$NON-NLS-1$
			parent.getShell().setMinimized(true);
		}
		
		notifyMainWindowCreated();	
		TabbedPerspectiveSwitcher switcher;
		// Registers a tabbed perspective switcher for the hub window as a launcher service in this
		// plugin's bundle context.
		switcher = new TabbedPerspectiveSwitcher(imhubWindow, 1264);
		LauncherUtils.registerSwitcherService(
		ImHub.getBundleContext(),
		switcher);
		
	 
		//The default size was computed without a saved width.  Schedule a
		//resize using async so that the widget layout is properly aligned.
		if (needsResizeCorrection) {
			needsResizeCorrection = false;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					Point size = parent.getSize();
					// Growing by one pixel and then restoring the size forces two resize passes,
					// so the layout is computed again at the real width.
					parent.setSize(size.x + 1, size.y);
					parent.setSize(size.x, size.y);
				}
			});
		}	
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("workbenchWindowAdvisor.createWindowContents.end", System.currentTimeMillis()); //$NON-NLS-1$
		}
	}
	
	/*
	 * The main window is created against whatever the configurer window shell is
	 */
	@SuppressWarnings("deprecation")
	public void createWindowContents(Composite parent) {		
		
		// Copies the personality id from the configurer onto the shell so it can be read from the
		// shell itself.
		shell = parent.getShell();
		String pid = (String) getWindowConfigurer().getData(PERSONALITY_ID);
		shell.setData(PERSONALITY_ID, pid);
		
		createMainWindow(parent);
		
		// For SAML auth type
		final CommunityInternal samlCommnity = CommunityUtil.getDefaultCommunity();
		// For a default community set up for SAML with token login, the login is posted to run
		// after the window contents are built.
		if (samlCommnity != null && samlCommnity.getConfig().isSAMLAuthType()
				&& samlCommnity.getConfig().loginByToken()) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					LoginMgr.getInstance().loginSAMLCommunity(samlCommnity, false);
				}
			});	
		}
	}
	
	
	/**
	 * Public entry to platform login; it does nothing once the static flag is set, sharing that
	 * guard with preWindowOpen and postWindowCreate.
	 */
	public void doFlatformLogin(){
		if(!didPlatformLogin){
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest(LogMessages.executingPlatformLoginFromPostWindowCreate);
		}
			CredentialStoreUtil.getCredentialStoreMgr().doPlatformLogin();	
			didPlatformLogin = true;
		}
	}
	
	/**
	 * Set the magic carpet theme.
	 */
	private void processTheme() {
		// Applies the UI plugin's theme id to its theme service and to the workbench adapter's
		// theme manager. The v11 theme id also switches the colour and image caches, and a
		// StyleManager is stored on the display under the style service key if none is there yet.
		UiPlugin ui = UiPlugin.getDefault();
		ui.getThemeService();
		String themeId = ui.getThemeId();
		ui.getThemeService().setCurrentTheme(themeId);
		
		// trust magic carpet about the theme changes
		WorkbenchAdapter.getInstance().getThemeManager()
				.setCurrentTheme(themeId);
		if (themeId.equals("com.ibm.v11.theme")) {
			ColorCache.changeTheme("com.ibm.collaboration.realtime.v11theme"); //$NON-NLS-1$
			ImageCache.changeTheme("com.ibm.collaboration.realtime.v11theme"); //$NON-NLS-1$
		}
		if (Display.getDefault().getData("com.ibm.rcp.swt.swidgets.StyleService") == null) { //$NON-NLS-1$
			Display.getDefault().setData("com.ibm.rcp.swt.swidgets.StyleService", StyleManager //$NON-NLS-1$
					.getInstance(Display.getDefault()));
		}
	}
	
	/**
	 * Notify the message processor that the main window has been created
	 * 
	 */
	private void notifyMainWindowCreated() {
		// Runs as a job 3 seconds later; if the message processor has not started yet, a one-shot
		// listener posts the event once it has.
		Job notifyCreationJob = new Job("NotifyMainWindowCreatedJob") { //$NON-NLS-1$			
			protected IStatus run(IProgressMonitor monitor) {
		        final MessageEvent event = new MessageEvent(MessageEventConstants.MainWindowCreated);

		        if (MessageProcessor.isStarted()) {
		            MessageProcessor.getInstance().postMessageEvent(event);
		        }
		        else {
		            MessageProcessor.addMessageProcessorListener(new MessageProcessorAdapter(event));
		        }

		        return Status.OK_STATUS;
			}
		};	
		
		// System jobs do not appear in the progress UI.
		notifyCreationJob.setSystem(true);
		notifyCreationJob.schedule(3000); // 3s delay
	}
	
	/**
	 * Holds the pending event and posts it when the processor reports an event of type 1, removing
	 * itself first so the event is posted only once.
	 */
	private class MessageProcessorAdapter implements MessageProcessorListener
    {
        private MessageEvent msgEvent = null;

        MessageProcessorAdapter(MessageEvent event)
        {
            this.msgEvent = event;
        }

        public void handleMessageProcessorEvent(MessageProcessorEvent event) 
        {
            if (1 == event.getType())
            {
                MessageProcessor.removeMessageProcessorListener(this);

                MessageProcessor.getInstance().postMessageEvent(this.msgEvent);
            }
        }
    }
	
	/**
	 * @return The status composite for the mainWindow
	 */
	public StatusComposite getStatusComposite() {
		return statusComposite;
	}

	/**
	 * reads the memento for the sidebar from a file
	 * 
	 * @return the memento file
	 */
	private XMLMemento getMemento(boolean readFromDisk) {
		// true reads shelfmemento.xml from the plugin state location and returns null on any read
		// or parse failure; false returns a fresh, empty StShelves root without touching disk.
		if (readFromDisk) {
			FileReader reader = null;
			try {
				reader = new FileReader(ImHub.getDefault().getStateLocation().append("shelfmemento.xml").toFile()); //$NON-NLS-1$
				return XMLMemento.createReadRoot(reader);
			} catch (Exception e) {
				return null;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
						// nothing more to do
					}
				}
			}
		} else {
			return XMLMemento.createWriteRoot("StShelves"); //$NON-NLS-1$
		}
	}

	/**
	 * saves the new memento for the sidebar in a file
	 * 
	 * @param memento
	 */
	private void saveMemento(XMLMemento memento) {
		// Writes the memento to shelfmemento.xml in the state location, creating the file first if
		// needed; any failure is only logged at FINE.
		try {
			File xmlData = ImHub.getDefault().getStateLocation().append("shelfmemento.xml").toFile(); //$NON-NLS-1$
			if (!xmlData.exists()) {
				xmlData.createNewFile();
			}
			memento.save(new FileWriter(xmlData));
		} catch (Exception ex) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * True when a child of the given type has an id equal to shellId; false when shellId is null,
	 * nothing matches, or the children array is null.
	 */
	private boolean mementoContains(IMemento memento, String type, String shellId) {
		IMemento mementos[] = memento.getChildren(type);
		if (mementos != null) {
			for (int i = 0; i < mementos.length; i++) {
				if (shellId != null && shellId.equals(mementos[i].getString("id"))) { //$NON-NLS-1$
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	/*
	 * Map ImHub MiniApp views to IBM's View extension point and Shelf Views
	 * extension point
	 */
	@SuppressWarnings(value = "restriction")
	protected void transformMiniApps() {
		// Starts from an empty memento and copies in the saved file if there is one. For each mini
		// app it contributes view XML to the extension registry plus a BOTTOM shelf view that
		// refers to it, and records mini apps that are not initially visible as removed shelf
		// entries.
		XMLMemento memento = getMemento(false);
		
		if (ImHub.getDefault().getStateLocation().append("shelfmemento.xml").toFile().exists()) //$NON-NLS-1$
		{
			// putMemento copies the saved tree into the empty root, so the entries added below
			// extend the saved state.
			XMLMemento tempMemento = getMemento(true);
			if (tempMemento != null)
				memento.putMemento(tempMemento);
		}
				
		for (MiniAppWrapper appWrapper : ImHub.getDefault().getMiniApps()) {

			// Create pesudo view for MiniApp and register as view
			String id = appWrapper.id;
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.transformingMiniApp, appWrapper.id));
			}
			// A mini app with its own view part contributes a view with its class name, a plain
			// mini app uses MiniAppViewPart, and one with neither still gets the shelf view entry
			// below.
			if (appWrapper.viewPart != null) {
				try {
					StringBuffer viewBuf = new StringBuffer(4 * 1024);
					viewBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");//$NON-NLS-1$
					viewBuf.append("<plugin>");//$NON-NLS-1$
					viewBuf.append("<extension point=\"org.eclipse.ui.views\"");//$NON-NLS-1$
					viewBuf.append("    >");//$NON-NLS-1$
					viewBuf.append("<view");//$NON-NLS-1$
					viewBuf.append(" class=\"");//$NON-NLS-1$
					viewBuf.append(appWrapper.className);
					viewBuf.append("\" ");//$NON-NLS-1$
					viewBuf.append(" id=\"");//$NON-NLS-1$
					viewBuf.append(appWrapper.id);
					viewBuf.append("\" ");//$NON-NLS-1$
					viewBuf.append(" name=\"");//$NON-NLS-1$
					// Only the display name is XML-encoded; the class, id and icon strings go in
					// unchanged, so they must already be valid inside an attribute.
					viewBuf.append(XmlGenerator.encode(appWrapper.displayName));
					viewBuf.append("\" ");//$NON-NLS-1$
					viewBuf.append(" icon=\"");//$NON-NLS-1$
					viewBuf.append(appWrapper.iconName);
					viewBuf.append("\" />");//$NON-NLS-1$
					viewBuf.append("</extension>");//$NON-NLS-1$
					viewBuf.append("</plugin>");//$NON-NLS-1$

					
					IExtensionRegistry reg = RegistryFactory.getRegistry();
					// The temporary user token lets contributions be added at run time;
					// persist=false keeps them out of the registry cache, so they are added again
					// on each start.
					Object token = ((ExtensionRegistry)reg).getTemporaryUserToken();
					// The contributor is the mini app's originating bundle, so the class and icon
					// attributes are resolved against that bundle.
					IContributor contributor = ContributorFactoryOSGi.createContributor(Platform.getBundle(appWrapper.originatingPlugin));
					ByteArrayInputStream viewStream = new ByteArrayInputStream(viewBuf
							.toString().getBytes("UTF-8")); //$NON-NLS-1$
					reg.addContribution(viewStream,contributor,false,null, null, token);
				} catch (Exception ex) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, NLS.bind(LogMessages.exTransformingMiniApp, appWrapper.id), ex);
					}
				}

			} else if (appWrapper.miniApp != null) {
				try {
					//Save the state for the MiniApp
					if (!appWrapper.miniApp.isInitiallyVisible()) {
						IMemento shelfState = memento.getChild("SidebarState"); //$NON-NLS-1$

						if (shelfState == null) {
							shelfState = memento.createChild("SidebarState"); //$NON-NLS-1$
							shelfState.putInteger("LAYOUT_WIDTH_DATA", 186); //$NON-NLS-1$
							shelfState.putInteger("PREVIOUS_WIDTH_DATA", 186); //$NON-NLS-1$
							shelfState.putString("id", "RIGHT"); //$NON-NLS-1$ //$NON-NLS-2$
							shelfState.putInteger("width", 272); //$NON-NLS-1$
						}

						// The check prevents duplicate entries when the saved file already lists
						// this id; shelfState is then reassigned to the new child.
						if (!mementoContains(shelfState, "RemovedShelfState", appWrapper.id)) { //$NON-NLS-1$
							shelfState = shelfState.createChild("RemovedShelfState"); //$NON-NLS-1$
							shelfState.putString("id", appWrapper.id); //$NON-NLS-1$
							shelfState.putString("title", appWrapper.displayName); //$NON-NLS-1$
						}

					}
					
					// Create mini app views in IBM views extension point
					StringBuffer viewBuf = new StringBuffer(4 * 1024);
					viewBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");//$NON-NLS-1$
					viewBuf.append("<plugin>");//$NON-NLS-1$
					viewBuf.append("<extension point=\"org.eclipse.ui.views\"");//$NON-NLS-1$
					viewBuf.append("    >");//$NON-NLS-1$
					viewBuf.append("<view");//$NON-NLS-1$
					viewBuf.append(" class=\"com.ibm.collaboration.realtime.miniapp.MiniAppViewPart\" ");//$NON-NLS-1$
					viewBuf.append(" id=\"");//$NON-NLS-1$
					viewBuf.append(appWrapper.id);
					viewBuf.append("\" ");//$NON-NLS-1$
					viewBuf.append(" name=\"");//$NON-NLS-1$
					viewBuf.append(XmlGenerator.encode(appWrapper.displayName));
					viewBuf.append("\" ");//$NON-NLS-1$
					viewBuf.append(" icon=\"");//$NON-NLS-1$
					viewBuf.append(appWrapper.iconName);
					viewBuf.append("\" />");//$NON-NLS-1$
					viewBuf.append("</extension>");//$NON-NLS-1$
					viewBuf.append("</plugin>");//$NON-NLS-1$

					IExtensionRegistry reg = RegistryFactory.getRegistry();
					Object token = ((ExtensionRegistry)reg).getTemporaryUserToken();
					IContributor contributor = ContributorFactoryOSGi.createContributor(Platform.getBundle(appWrapper.originatingPlugin));
					
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(viewBuf.toString());
					}
					ByteArrayInputStream viewStream = new ByteArrayInputStream(viewBuf
							.toString().getBytes("UTF-8")); //$NON-NLS-1$
					reg.addContribution(viewStream,contributor,false,null, null, token);

				} catch (Exception ex) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, NLS.bind(LogMessages.exTransformingMiniApp, appWrapper.id), ex);
					}
				}
			}
			//Create a shelv view entry for each new View
			try {
				StringBuffer viewBuf = new StringBuffer(4 * 1024);
				viewBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");//$NON-NLS-1$
				viewBuf.append("<plugin>");//$NON-NLS-1$
				viewBuf.append("<extension point=\"com.ibm.rcp.ui.shelfViews\"");//$NON-NLS-1$
				viewBuf.append("    >");//$NON-NLS-1$
				viewBuf.append("<shelfView");//$NON-NLS-1$
				viewBuf.append(" id=\"");//$NON-NLS-1$
				viewBuf.append(appWrapper.id);
				viewBuf.append("\"");//$NON-NLS-1$
				// Each shelf view uses the mini app id both as its own id and as the view it
				// shows, placed in the BOTTOM region with a title.
				viewBuf.append(" region=\"BOTTOM\"");//$NON-NLS-1$
				viewBuf.append(" showTitle=\"true\"");//$NON-NLS-1$
				viewBuf.append(" view=\"");//$NON-NLS-1$
				viewBuf.append(id);
				viewBuf.append("\"/>");//$NON-NLS-1$
				viewBuf.append("</extension>");//$NON-NLS-1$
				viewBuf.append("</plugin>");//$NON-NLS-1$

				
				IExtensionRegistry reg = RegistryFactory.getRegistry();
				Object token = ((ExtensionRegistry)reg).getTemporaryUserToken();
				IContributor contributor = ContributorFactoryOSGi.createContributor(Platform.getBundle(appWrapper.originatingPlugin));
				ByteArrayInputStream viewStream = new ByteArrayInputStream(viewBuf
						.toString().getBytes("UTF-8")); //$NON-NLS-1$
				reg.addContribution(viewStream,contributor,false,null, null, token);
			} catch (Exception ex) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, NLS.bind(LogMessages.exTransformingMiniApp, appWrapper.id), ex);
				}
			}
		}
		// Saved only when a sidebar entry exists, that is, when the file already had one or a
		// hidden mini app created one.
		if (memento.getChild("SidebarState") != null) { //$NON-NLS-1$
			saveMemento(memento);
		}
	}
	
	/**
	 * For the hub window the shell is never closed here. Bounds are saved; off the Mac, either the
	 * exit action runs (resetAfterLogout with a shell that is not minimized, returning at once) or
	 * the shell is minimized (minimizeShellOnClose, default true). Then the shell is hidden except
	 * on Ubuntu, the ribbon state is saved, and false is returned.
	 */
	@Override
	public boolean preWindowShellClose() {		
		if (!isSametime()) {
			// treat this like any other MagicCarpet main window
			return super.preWindowShellClose();
		}
		Shell shell = getWindowConfigurer().getWindow().getShell();
		saveImHubBounds(shell);
		boolean isMacOS = OSUtils.isMac();
		if (!isMacOS) {
			/*
			 * minimize on close
			 */
			boolean minimize = Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.imhub", "minimizeShellOnClose", true, null); //$NON-NLS-1$ //$NON-NLS-2$
			if(LoginActivator.getDefault().getPrefAsBoolean("resetAfterLogout")){
				if(!shell.getMinimized()){
					exit = new ExitAppAction();
					exitAction = new TopMatterActionDelegate2(Platform.getResourceBundle(RTCMainPlugin.getDefault().getBundle()).getString("exitLabel"), exit,isStandAlone);
					exit.run(exitAction);
					return false;
				}
			}
			else if(minimize){				
				if(!shell.getMinimized()){
					shell.setMinimized(true);	
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest(LogMessages.minimizingShellOnClose);
					}
				}
			}			
			
		}
		if(!OSUtils.isUBUNTULinux()){
		getWindowConfigurer().getWindow().getShell().setVisible(false);
		}
		XMLMemento memento = getMemento(false);
		
		if (memento != null && page != null ) {
			page.saveState(memento);
			saveMemento(memento);
		}
		return false;
	}
	
	/**
	 * Runs platform login if preWindowOpen did not, and turns off exit-on-last-window-close except
	 * on the Mac. For the hub window it then restores the saved location if valid, builds the gear
	 * menus and sets the shell title.
	 */
	@Override
	public void postWindowCreate() {		
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("workbenchWindowAdvisor.postWindowCreate.begin", System.currentTimeMillis()); //$NON-NLS-1$
		}
		if (!didPlatformLogin) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(LogMessages.executingPlatformLoginFromPostWindowCreate);
			}
			CredentialStoreUtil.getCredentialStoreMgr().doPlatformLogin();	
			didPlatformLogin = true;
		}
		
		if (!OSUtils.isMac()){
			// close this Rich Client instead of exiting the workbench
			getWindowConfigurer().getWorkbenchConfigurer().setExitOnLastWindowClose(false);
		}

		
		if (!isSametime()) {
			// treat this like any other MagicCarpet main window
			super.postWindowCreate();
			return;
		}
		
		// set saved location on display on same monitor as the location saved.
		int xPos = ImHub.getDefault().getPluginPreferences().getInt("win_x"); //$NON-NLS-1$
		int yPos = ImHub.getDefault().getPluginPreferences().getInt("win_y"); //$NON-NLS-1$
		Shell shell = getWindowConfigurer().getWindow().getShell();
		// The point tested is the centre of a rectangle at the saved origin whose height is the
		// shell's trim height (bounds minus client area). Example: x=100, y=50, width 360, trim 30
		// gives (280, 65).
		Point p = Geometry.centerPoint(new Rectangle(xPos, yPos, shell.getBounds().width, shell.getBounds().height - shell.getClientArea().height));
		// The location is applied only if that point lies inside the client area of the monitor
		// chosen by getClosestMonitor; otherwise the initial placement is kept.
		if (getClosestMonitor(shell.getDisplay(), p).getClientArea().contains(p)) {
			shell.setLocation(xPos, yPos);
		}
		
		if (isSametime() && imHubGearMenu != null) {	
			imHubGearMenu.createMenus();
		}
				
		getWindowConfigurer().getWindow().getShell().setText(Messages.ibmLotusSametimeConnect);
		
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("workbenchWindowAdvisor.postWindowCreate.end", System.currentTimeMillis()); //$NON-NLS-1$
		}
	}
	
    /**
     * Returns the first monitor whose client area contains the point, otherwise the one whose
     * client-area centre is nearest by squared distance. monitors[0] is the starting result, so at
     * least one monitor must be reported.
     */
    private static Monitor getClosestMonitor(Display toSearch, Point toFind) {
        int closest = Integer.MAX_VALUE;

        Monitor[] monitors = toSearch.getMonitors();
        Monitor result = monitors[0];

        for (int idx = 0; idx < monitors.length; idx++) {
            Monitor current = monitors[idx];

            Rectangle clientArea = current.getClientArea();
            if (clientArea.contains(toFind)) {
            	return current;
            } else {
            	int distance = Geometry.distanceSquared(Geometry.centerPoint(clientArea), toFind);
            	if (distance < closest) {
            		closest = distance;
            		result = current;
            	}
            }
        }
        
        return result;
    }
    
	/**
	 * On Windows with launchMinimized the shell is closed right after it opens, and
	 * preWindowShellClose hides it. Community preference pages and login display helpers are then
	 * initialised, and a minimum shell height is set from the quick find field.
	 */
	@Override
	public void postWindowOpen() {
		if (OSUtils.isWin32() && ImHub.getDefault().getPrefAsBoolean("launchMinimized")) { //$NON-NLS-1$
		 	getWindowConfigurer().getWindow().getShell().close();
		}
		
		// Initialize Community Preference Page and new Show Login Preferences.
		CommunityPreferenceHelper.getInstance().initCommunityPreferencePages();
		ShowLoginHelper.getInstance().init();
		int headerheight = 0;
		final int gapBetweenBlueLineAndSearchBox = 33;
		if (imhubWindow != null && widget != null) {
			Object layoutData = widget.getTextBox().getLayoutData();
			if (layoutData instanceof FormData) {
				FormData searchBoxData = (FormData) layoutData;
				// Example: a text box top offset of 5 gives a header of 38, so with a quick find
				// field 40 high the minimum shell height is 78; no minimum width is set.
				headerheight = searchBoxData.top.offset + gapBetweenBlueLineAndSearchBox;
			}
			imhubWindow.getShell().setMinimumSize(0, widget.getSize().y + headerheight);
		}
	}
	
	/**
	 * Stores the outer shell bounds under win_wt, win_ht, win_x and win_y and flushes them;
	 * preWindowOpen and postWindowCreate read them back.
	 */
	private void saveImHubBounds(Shell shell) {
		ImHub.getDefault().getPreferenceStore().setValue("win_wt", shell.getBounds().width); //$NON-NLS-1$
		ImHub.getDefault().getPreferenceStore().setValue("win_ht", shell.getBounds().height); //$NON-NLS-1$
		ImHub.getDefault().getPreferenceStore().setValue("win_x", shell.getBounds().x); //$NON-NLS-1$
		ImHub.getDefault().getPreferenceStore().setValue("win_y", shell.getBounds().y); //$NON-NLS-1$
		ImHub.getDefault().savePluginPreferences();
	}
	
	/**
	 * Returns the IMHub window
	 * @return the IMHub window
	 */
	public static IWorkbenchWindow getSametimeWindow() {
		// Null until createMainWindow has run.
		return imhubWindow;
	}
	
	/**
	 * True when imhubWindow is still unset or equals this advisor's window; false only when a
	 * different window has already been recorded. The labelled block exits early for the unset
	 * case.
	 */
	private boolean isSametime()  {

		// Check if we are running on IMHub or Magic Carpet
		math :
		{
			if (imhubWindow == null)
			{
				break math;
			}
			if (imhubWindow == null || getWindowConfigurer() == null || !imhubWindow.equals(getWindowConfigurer().getWindow()))
			{
				return (false);
			}
		}
		return (true);
	
	}

	/**
	 * Reports whether shelfmemento.xml exists in the state location; any exception counts as
	 * absent.
	 */
	private boolean isMementoExist() {
		try {

			File xmlData = ImHub.getDefault().getStateLocation().append("shelfmemento.xml").toFile(); //$NON-NLS-1$

			if (xmlData.exists()) {
				return true;
			} else {
				return false;
			}

		} catch (Exception ex) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, ex.getMessage(), ex);
			}
			return false;
		}
	}
	
	public void setCommunity(CommunityInternal remoteCommunity) {
		community = remoteCommunity;
	}

	public CommunityInternal getCommunity() {
		return community;
	}

	/**
	 * The personality methods from here on keep no state: the listener and setter methods do
	 * nothing, and the queries return null or false, so callers using that interface see no shelf,
	 * banner, toolbar, switcher or status line.
	 */
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		
	}

	public ShelfPage[] getAllShelves() {
		return null;
	}

	public boolean getBannerExists() {
		return false;
	}

	public IContributionItem getDockLauncherActionContribution() {
		return null;
	}

	public boolean getKioskMode() {
		return false;
	}

	public Control getPageComposite() {
		return null;
	}

	public IAction getResizeShelfAction(Control control, String shelfId) {
		return null;
	}

	public boolean getShelfExists() {
		return false;
	}

	public ShelfPage getShelfPage(String shelfId) {
		return null;
	}

	public boolean getShowBanner() {
		return false;
	}

	public boolean getShowShelf() {
		return false;
	}

	public boolean getShowStatusLine() {
		return false;
	}

	public boolean getShowSwitcher() {
		return false;
	}

	public boolean getShowToolBar() {
		return false;
	}

	public boolean getToolbarExists() {
		return false;
	}

	public boolean getWindowMenuExists() {
		return false;
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		
	}

	/**
	 * Shelf collapse, maximize and visibility requests made through the personality interface are
	 * ignored; the RibbonPage built in createMainWindow follows its own memento instead.
	 */
	public void setShelfCollapsed(String shelfId, boolean collapsed) {
		
	}

	public void setShelfMaximized(String shelfId, boolean maximized) {
		
	}

	public void setShowBanner(boolean show) {
		
	}

	public void setShowShelf(boolean show) {
		
	}

	public void setShowStatusLine(boolean show) {
		
	}

	public void setShowSwitcher(boolean show) {
		
	}

	public void setShowToolBar(boolean show) {
		
	}

	public void toggleShelfVisibility(String shelfId) {
		
	}
}
