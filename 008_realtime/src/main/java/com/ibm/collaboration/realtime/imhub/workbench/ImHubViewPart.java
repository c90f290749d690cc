package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.CommunityPreferenceHelper;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubView;
import com.ibm.collaboration.realtime.imhub.actions.CollapseAllActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.CopyAction;
import com.ibm.collaboration.realtime.imhub.actions.CutAction;
import com.ibm.collaboration.realtime.imhub.actions.ExpandAllActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.PasteAction;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.swt.swidgets.SViewForm;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.ViewSite;

/**
 * This class adapt for eclipse view.
 * 
 */
@SuppressWarnings("restriction")
public class ImHubViewPart extends SametimeViewPartFacade {

	public final static String ID_VIEW = "com.ibm.collaboration.realtime.imhub"; //$NON-NLS-1$
	public static final String UI_CONTEXT = "com.ibm.collaboration.realtime.imhub.context"; //$NON-NLS-1$

	private final static Logger logger = Logger.getLogger(ImHubViewPart.class.getPackage().getName());

	private LiveNameContextMenu liveNamesCtxMenu;
	private QuickChatFocusListener qcFocusListener;
	
	private ImHubView imHubView; // ImHub view container
	
	private static final String SHOW_LOGIN_FACADE = "showLoginFacade"; //$NON-NLS-1$
	
	/**
	 * Read once, when the class loads, with a default of true. Preference changes after that do
	 * not reach new view parts.
	 */
	static boolean showLoginFacade; 	 
	
	static {
		showLoginFacade = Platform.getPreferencesService().getBoolean(ID_VIEW, SHOW_LOGIN_FACADE, true, null);
	}

	IContextActivation imHubCtxToken;

	/**
	 * Creates the view part.
	 */
	public ImHubViewPart() {
		// The login-facade flag has to be passed to the superclass constructor.
		super(showLoginFacade);
		
		// initialize the community preference pages when not running standalone
		if (!PlatformUtil.isStandalone() && !CommunityPreferenceHelper.getInstance().isInitialized()) {
			// If the service hub is already up, the pages are initialized now. Otherwise they wait
			// for event type 1. The listener removes itself before initializing, so it acts only
			// once.
			if (ServiceHub.isInitialized()) {
				CommunityPreferenceHelper.getInstance().initCommunityPreferencePages();
			} else {
				ServiceHub.addServiceHubListener(new ServiceHubListener() {
					@Override
					public void handleServiceHubEvent(ServiceHubEvent evt) {
						// event type 1: the service hub has been initialized
						if (1 == evt.getType()) {
							ServiceHub.removeServiceHubListener(this);
							CommunityPreferenceHelper.getInstance().initCommunityPreferencePages();
						}
					}
				});
			}
		}
	}

	/**
	 * Initialize this ViewPart. This creates all of the controls.
	 * @param parent Composite
	 */
	public void createPartControl(Composite parent) {
		
		parent.getShell().setData("SHELLCONTENT", "com.ibm.collaboration.realtime"); //$NON-NLS-1$//$NON-NLS-2$

		// Handlers are registered before super.createPartControl, because the full UI step reads
		// them back by id in setSelectionChangedListener.
		setGlobalActionHandlers();

		// Cleared so no earlier view is reachable until createPartControlFull sets the new one.
		ImHub.getDefault().setImHubView(null);

		super.createPartControl(parent);
	}
	
	public void createPartControlFacade(Composite parent) {
		logger.finest("ImHubViewPart.createPartControlFacade:"); //$NON-NLS-1$
		super.createPartControlFacade(parent);
		registerSelectionProviderProxy();
		removeEclipseToolbars(parent);
	}

	public void createPartControlLogin(Composite parent) {
		logger.finest("ImHubViewPart.createPartControlLogin:"); //$NON-NLS-1$
		super.createPartControlLogin(parent);
		
		IWorkbenchPage page = this.getViewSite().getPage();
		IWorkbenchWindow window = ImHubWorkbenchWindowAdvisorShelf.getSametimeWindow();
		
		// When no window is found, the active page is left unchanged.
		if ( window != null) {
			window.setActivePage(page);
		}
		
		registerSelectionProviderProxy();
		removeEclipseToolbars(parent);
	}
	
	/**
	 * The following is called by the super class to allow the full Sametime
	 * experience to be created.
	 * 
	 * @param parent Composite	 
	 */
	public void createPartControlFull(Composite parent) {

		logger.finest("ImHubViewPart.createPartControlFull:"); //$NON-NLS-1$

		PeoplePlugin.getDefault().setViewPart(this);

		this.imHubView = new ImHubView();

		// Set the view in the default so it can easily be accessed everywhere
		ImHub.getDefault().setImHubView(this.imHubView);

		this.imHubView.createPartControl(parent);

		QuickFindWidget qfWidget = this.imHubView.getQuickFindWidget();

		// add the focus listener to the quickfind tree filter widget 
		if (qfWidget != null)
			qfWidget.getTextBox().addFocusListener(getQuickChatFocusListener());

		// Register the buddy list tree as the view selection provider.
		IWorkbenchPartSite site = this.getSite(); 
		// With no site, the selection provider and the LiveNames menu are not hooked up.
		if (site != null) {
			this.registerSelectionProvider(site);
			this.registerLiveNamesMenu(site);
		}

		this.removeEclipseToolbars(parent);

		// In standalone mode the action bars helper is not installed.
		if (!PlatformUtil.isStandalone()) {
			IActionBars actionBars = this.getViewSite().getActionBars();
			ImHubActionBarsHelper actionBarsHelper = new ImHubActionBarsHelper();
			actionBarsHelper.fillActionBars(actionBars);
		}

		if (logger.isLoggable(Level.FINE))
			logger.fine(LogMessages.imHubCreatePartComplete);

		// set up the listener for the buddy list, so the global action handlers can be updated for the selection
		setSelectionChangedListener();
		
		// set the focus to the view then lay it out
		parent.setFocus();
		parent.layout();

		// Only under Notes are the community status contributions rebuilt later.
		if (PlatformUtil.isNotes()) {
			this.scheduleRebuildCommunityStatusContributions();
		}

	}

	/**
	 * Set the global action handlers for copy, cut, paste, expand and collapse.
	 */
	private void setGlobalActionHandlers() {
		
		CopyAction copyItem = new CopyAction();
		// These ids must match the keys read back in setSelectionChangedListener.
		this.getViewSite().getActionBars().setGlobalActionHandler("com.ibm.collaboration.realtime.imhub.copy", copyItem);	 //$NON-NLS-1$
		
		CutAction cutItem = new CutAction();
		this.getViewSite().getActionBars().setGlobalActionHandler("com.ibm.collaboration.realtime.imhub.cut", cutItem);	 //$NON-NLS-1$
		
		PasteAction pasteItem = new PasteAction();
		this.getViewSite().getActionBars().setGlobalActionHandler("com.ibm.collaboration.realtime.imhub.paste", pasteItem);	 //$NON-NLS-1$

		ExpandAllActionDelegate expandItem = new ExpandAllActionDelegate(ImHub.getDefault().getResourceString("expandLabel")); //$NON-NLS-1$
		this.getViewSite().getActionBars().setGlobalActionHandler("com.ibm.collaboration.realtime.imhub.expand", expandItem); //$NON-NLS-1$

		CollapseAllActionDelegate collapseItem = new CollapseAllActionDelegate(ImHub.getDefault().getResourceString("collapseLabel")); //$NON-NLS-1$
		this.getViewSite().getActionBars().setGlobalActionHandler("com.ibm.collaboration.realtime.imhub.collapse", collapseItem); //$NON-NLS-1$

	}
	
	/**
	 * Register selection changed listeners with the Buddy List viewer (ImHub Tree) so the actions
	 * can be refreshed.
	 */
	private void setSelectionChangedListener() {
		
		Object treeController = BuddyListMgr.getInstance().getImHubTreeMgr().getController();

		// The casts expect the copy, cut and paste handlers to implement
		// ISelectionChangedListener. Any other type throws ClassCastException.
		if (treeController instanceof ISelectionProvider) {				
			((ISelectionProvider)treeController).addSelectionChangedListener((ISelectionChangedListener)this.getViewSite().getActionBars().getGlobalActionHandler("com.ibm.collaboration.realtime.imhub.copy")); //$NON-NLS-1$
			((ISelectionProvider)treeController).addSelectionChangedListener((ISelectionChangedListener)this.getViewSite().getActionBars().getGlobalActionHandler("com.ibm.collaboration.realtime.imhub.cut")); //$NON-NLS-1$
			((ISelectionProvider)treeController).addSelectionChangedListener((ISelectionChangedListener)this.getViewSite().getActionBars().getGlobalActionHandler("com.ibm.collaboration.realtime.imhub.paste")); //$NON-NLS-1$
		}	
	}
	
	/**
	 * Variant with no arguments, used by the deferred asyncExec. Unlike the Composite overload, it
	 * does not check the part model and never hides the part's own toolbar.
	 */
	private void removeEclipseToolbars() {
		IWorkbenchPartSite site = getSite();
		if ((site != null) && (site instanceof ViewSite)) {
			ViewSite viewSite = (ViewSite)site;
			this.hideHelpMenuFromStandalone(viewSite);
			SViewForm sViewForm = SwtUtils.getSViewForm(site.getWorkbenchWindow().getShell());
			if ((sViewForm != null) && (sViewForm.getToolBar() != null)) {
				sViewForm.setToolBar(null);
				sViewForm.getParent().layout(true);

				if (logger.isLoggable(Level.FINE))
					logger.fine("Removed eclipse toolbars"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * If possible, remove the eclipse toolbar.  If not, hide it.
	 * 
	 * @param parent The application parent container.  This is not currently being used.
	 */
	private void removeEclipseToolbars(Composite parent) {
		IWorkbenchPartSite site = getSite();
		// instanceof already excludes a null site.
		if ((site != null) && (site instanceof ViewSite)) {
			// The application model may still be null, so check it before
			// touching the eclipse toolbar.
			ViewSite viewSite = (ViewSite)site;
			this.hideHelpMenuFromStandalone(viewSite);
			MPart part = viewSite.getModel(); 
			// When an SViewForm toolbar exists, it is removed and the parent is laid out again.
			// Otherwise the part's own toolbar is hidden.
			if (part != null) {
				SViewForm sViewForm = SwtUtils.getSViewForm(site.getWorkbenchWindow().getShell());
				if ((sViewForm != null) && (sViewForm.getToolBar() != null)) {
					sViewForm.setToolBar(null);
					sViewForm.getParent().layout(true);

					if (logger.isLoggable(Level.FINE))
						logger.fine("Removed eclipse toolbars"); //$NON-NLS-1$
				} else
					part.getToolbar().setVisible(false);
			}
		}
	}

	private void scheduleRebuildCommunityStatusContributions() {
		// rebuild in a background job after a delay
		final Composite fullPartComp = getFullPartComposite();
		// Nothing is scheduled when the full composite is absent or disposed.
		if (fullPartComp != null && !fullPartComp.isDisposed()) {

			// schedule removal of eclipse toolbars
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					removeEclipseToolbars();
				}
			});

			// schedule rebuild of community status contributions
			Job rebuildCommunityStatusContributionsJob = new Job("RebuildStatusContributionsJob") { //$NON-NLS-1$
				public IStatus run(IProgressMonitor monitor) {
					// Checked again because the composite can be disposed during the delay.
					if (fullPartComp != null && !fullPartComp.isDisposed()) {
						// rebuild community status contributions
						log("Calling rebuildCommunityStatusContributions"); //$NON-NLS-1$
						ImHub.getDefault().rebuildCommunityStatusContributions();
					} else {
						log("Not calling rebuildCommunityStatusContributions because fullPartComp is disposed"); //$NON-NLS-1$
					}
					return Status.OK_STATUS;
				}
			};
			// A system job is not shown in the progress UI.
			rebuildCommunityStatusContributionsJob.setSystem(true);

			// the delay is read from the preferences, 3000 ms by default
			final IPreferencesService prefs = Platform.getPreferencesService();
			// The delay is in milliseconds, read from the ID_VIEW preference node with a default
			// of 3000. For example, a value of 0 runs the job as soon as possible.
			long delay = prefs.getLong(ID_VIEW, "scheduleRebuildCommunityStatusContributionsDelay", 3000, null); //$NON-NLS-1$
			rebuildCommunityStatusContributionsJob.schedule(delay);

		}
	}
	
	/**
	 * Add to the workbench page that is actually contributing this
	 * ViewPart for full Sametime.
	 * @param site
	 */
	protected void registerSelectionProvider(IWorkbenchPartSite site) {
		Object controller = BuddyListMgr.getInstance().getImHubTreeMgr().getController();
		// Only a StructuredViewer controller is hooked up. Anything else leaves the site's
		// selection provider unchanged.
		if (controller instanceof StructuredViewer) {
			StructuredViewer viewer = (StructuredViewer)controller;
			SelectionProviderProxy proxy = getSelectionProviderProxy();
			// With a proxy, the viewer becomes its delegate, so selection flows through the proxy.
			if (proxy != null) {
				proxy.setSelectionProviderDelegate(viewer);
			} else {
				// just hook up the viewer to the workbench site
				site.setSelectionProvider(viewer);
			}
		}
	}

	/**
	 * Intentionally does nothing.
	 */
	public void setFocus() {
	}
	
	protected void setSite(IWorkbenchPartSite site) {
		super.setSite(site);
		
		// activate the context
		IContextService ctxSrv = site.getService(IContextService.class);
		if (ctxSrv != null) {
			imHubCtxToken = ctxSrv.activateContext(UI_CONTEXT);
		}
		
	}


	/**
	 * Add the LiveNames context menu if the user preference is set.
	 * @param site the workbench site
	 */
	protected void registerLiveNamesMenu(IWorkbenchPartSite site) {
		
		// The menu is created only when the useLiveNames preference is true and the controller is
		// a StructuredViewer.
		if (ImHub.getDefault().getPrefAsBoolean("useLiveNames")) { //$NON-NLS-1$
			Object controller = BuddyListMgr.getInstance().getImHubTreeMgr().getController();
			if (controller instanceof StructuredViewer) {
				StructuredViewer viewer = (StructuredViewer)controller;
				Control parent = viewer.getControl();
				// create the context menu
				liveNamesCtxMenu = LiveNameServiceUtil.getLiveNameService().createLiveNameContextMenu();
				liveNamesCtxMenu.registerContextMenu(getPartName(), parent, viewer, site);
			}
		}
	}
	
	/**
	 * Releases the LiveNames context menu if one was created.
	 */
	public void dispose() {
		// release the context menu
		if (liveNamesCtxMenu != null) {
			liveNamesCtxMenu.dispose();
		}		
	}	
	
	/**
	 * One lazily created listener per part, so every caller gets the same instance.
	 */
	private QuickChatFocusListener getQuickChatFocusListener() {
		if (this.qcFocusListener == null)
			this.qcFocusListener = new QuickChatFocusListener();
		
		return this.qcFocusListener;
	}
	
	/**
	 * Enables the paste action and deactivates the view context while the Quick Chat
	 * widget has focus; reactivates the context when focus is lost.
	 */
	private class QuickChatFocusListener implements FocusListener {	
		
		/**
		 * Paste is enabled while the quick find box has focus. Deactivating the view context stops
		 * UI_CONTEXT bindings from applying there.
		 */
		public void focusGained(FocusEvent e) {
			// quick chat selected
			if (ImHubActionBarAdvisor.pasteAction != null)
				ImHubActionBarAdvisor.pasteAction.setEnabled(true);
			
			// deactivate the context
			IContextService ctxSrv = getSite().getService(IContextService.class);
			ctxSrv.deactivateContext(imHubCtxToken );
				
		}
		public void focusLost(FocusEvent e) {
			IContextService ctxSrv = getSite().getService(IContextService.class);
			if (ctxSrv != null) {
				// A fresh token replaces the old one, so the next focusGained deactivates the
				// current activation.
				imHubCtxToken = ctxSrv.activateContext(UI_CONTEXT);
			}
		}

	}
	

}
