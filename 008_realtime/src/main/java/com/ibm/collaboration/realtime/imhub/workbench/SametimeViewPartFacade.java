package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.actions.ShowWindowAction;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginEarlyStartup;
import com.ibm.collaboration.realtime.login.LoginMgr;
import com.ibm.collaboration.realtime.login.LoginView;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.security.auth.SecurePlatform;
import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.events.LoginContextEvent;
import com.ibm.rcp.security.auth.service.ILoginContextService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.ViewSite;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * This class wraps the main UI for IMHub to handle specific platform considerations
 * 
 */
public abstract class SametimeViewPartFacade extends ViewPart implements MessageProcessorListener {
	/**
	 * Only the boolean constructor sets this. Parts made with the other constructors never get a
	 * login view from createPartControl.
	 */
	private boolean showLoginView = false;

	private String facadeMsg = Messages.notLoggedIntoSametime;
	/**
	 * The default constructor leaves this empty. The host lookup in createPartControlFacade runs
	 * only when the host is null, which happens only when the two-argument constructor is given
	 * null.
	 */
	private String facadeHost = ""; //$NON-NLS-1$
	private Composite facadeComp;
	private Composite fullComp;
	private Font normalFont;
	private SelectionProviderProxy proxy;
	private LoginView loginDialog;
	private MessageEventMgr messageEventMgr = null;

	public Boolean allowAutoLogin = true;
	public CommunityInternal community;
	protected ViewPartCommunityAdapter viewPartCommAdapter;
	private CommunityListener showNoDefCommFacadeCommunityAdapter;
	private ILoginContextEventListener showSwitchUserFacadePlatformLoginListener;
	public String rtcStatus = null;

	private Composite facadeParent;

	private RefreshPartControlJob refreshPartControlJob;

	static boolean firstLoad = true;

	private static PlatformLoginListener platformLoginListener;
	private final static Logger logger = Logger.getLogger(SametimeViewPartFacade.class.getName());
	/**
	 * This is static and shared by every instance, so it reflects the most recent register or
	 * deregister from any instance.
	 */
	static boolean isShowLoginDialogRegistered = false;

	/**
	 * Constructor of SametimeViewPartFacade
	 * @param message String message to display
	 * @param host String host to display
	 */
	public SametimeViewPartFacade(String message, String host) {
		this.facadeMsg = message;
		this.facadeHost = host;
	}

	public SametimeViewPartFacade() {

	}

	/**
	 * Alternate Constructor of SametimeViewPartFacade
	 * @param showLogin boolean flag indicating if login needs to be added or not
	 */
	public SametimeViewPartFacade(boolean showLogin) {
		showLoginView = showLogin;

		// - Listen to MessageEvent right away if the MessageProcessor has already started
		if( MessageProcessor.isStarted() ) {
			addMessageEventListener(true);
		}
		else {
			// MessageProcessor hasn't started yet, schedule the call to addMessageEventListener()
			// for later when MessageProcessor becomes available
			MessageProcessor.addMessageProcessorListener(this);
		}

		if (PlatformUtil.isNotes()) {
			// Add the platform listener that will fire if the Notes user changes.
			if (platformLoginListener == null) {
				platformLoginListener = new PlatformLoginListener();
				SecurePlatform.getLoginContext().addListener(platformLoginListener);
			}
		}
	}

	private void addMessageEventListener(boolean messageProcessorStarted) {
		boolean addListener = false;
		// Called from the start event, this registers only when a live part control already
		// exists. Called from the constructor, it always registers.
		if ( !messageProcessorStarted ) {
			addListener = this.facadeParent != null && !this.facadeParent.isDisposed();
		}
		else {
			addListener = true;
		}

		// The null check keeps the listener from being registered twice. Registration can come
		// from both the constructor path and the MessageProcessor start event.
		if ( addListener && messageEventMgr == null ) { //check flag to ensure we don't double load
			this.log("registerEventListener");
			messageEventMgr = new MessageEventMgr();
			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ShowLoginDialog, messageEventMgr);
			isShowLoginDialogRegistered = true;
		}
	}

	@Override
	public void handleMessageProcessorEvent(MessageProcessorEvent messageProcessorEvent) {
		if( 1 == messageProcessorEvent.getType() ) {
			//Started. 
			//Don't listen to this any more.
			MessageProcessor.removeMessageProcessorListener(this);
			//Listen to MessageEvent.
			addMessageEventListener(false);
		}
	}

	/**
	 * MessageEvent listener to process MessageEvent.ShowLoginDialog
	 *
	 */
	private class MessageEventMgr extends MessageEventAdapter {
		@Override
		public boolean handleMessageEvent(MessageEvent evt) {
			boolean eventHandled = false;

			// Events that arrive after the parent is gone, or that are not ShowLoginDialog, return
			// false, so they are reported as not handled.
			if (evt.matches(MessageEventConstants.ShowLoginDialog) && (facadeParent != null) && !facadeParent.isDisposed()) {
				@SuppressWarnings("unchecked")
				Map<String, Object> properties = evt.getPropertiesMap();
				// Each property overwrites its field only when the key is present. Values carried
				// by earlier events stay in place otherwise.
				if (properties.containsKey("allowAutoLogin")) { //$NON-NLS-1$
					allowAutoLogin = (Boolean)evt.getProperty("allowAutoLogin"); //$NON-NLS-1$
				}
				if (properties.containsKey("community")) { //$NON-NLS-1$
					community = (CommunityInternal)evt.getProperty("community"); //$NON-NLS-1$
				}
				if (properties.containsKey("targetStatus")) { //$NON-NLS-1$
					rtcStatus = (String)evt.getProperty("targetStatus"); //$NON-NLS-1$
				}
				boolean showDialog = true;
				// community may be left over from an earlier event. If it is logged in or logging
				// in, no refresh is scheduled and the event counts as not handled.
				if( community != null ) {
					if ( community.isLoggedIn() || community.isLoggingIn() ) {
						SametimeViewPartFacade.this.log("Ignoring MessageEvent.ShowLoginDialog because community is logged in or is logging in");
						showDialog = false;
					}
				}
				if ( showDialog ) {
					SametimeViewPartFacade.this.log("Scheduling RefreshPartControlJob from MessageEvent.ShowLoginDialog event");
					scheduleRefreshPartControlJob(0);
					eventHandled = true; //we handle it because we scheduled RefreshPartControlJob
				}
			}
			return eventHandled;
		}
	}

	private void scheduleRefreshPartControlJob() {
		// The delay comes from the imhub preference scheduleRefreshPartControlJobDelay and falls
		// back to 1500 ms when that is unset.
		long delay = Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime.imhub", "scheduleRefreshPartControlJobDelay", RefreshPartControlJob.DEFAULT_DELAY, null);
		scheduleRefreshPartControlJob(delay);
	}

	private void scheduleRefreshPartControlJob(long delay) {
		UIJob job = new RefreshPartControlJob();
		job.schedule(delay);
	}

	private class RefreshPartControlJob extends UIJob {
		private static final long DEFAULT_DELAY = 1500;

		public RefreshPartControlJob() {
			super("RefreshPartControlJob");
			// Stores the newest job in refreshPartControlJob so that loginClicked can wake a
			// pending refresh instead of building the UI itself. Only the most recently created
			// job is kept.
			refreshPartControlJob = this;
			setSystem(true);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			log("Running RefreshPartControlJob");
			// Cleared before the UI is rebuilt, so a Login click during or after this run takes
			// the normal loginClicked path instead of waking a job that has already finished.
			refreshPartControlJob = null;
			if( facadeParent != null && !facadeParent.isDisposed() ) {
				// Show the main window if hidden.
				(new ShowWindowAction()).run(null);

				// Old composites must be disposed before createPartControl runs again. That call
				// creates a new facadeComp or fullComp on the same parent and replaces the
				// references.
				disposeComps();
				createPartControl(facadeParent);
				facadeParent.layout();
			}
			else {
				log("RefreshPartControlJob not refreshing UI because parent component is disposed.");
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * DisposeListener extension for SametimeViewPartFacade
	 *
	 */
	public class FacadeDisposeListener implements DisposeListener {
		@Override
		public void widgetDisposed(DisposeEvent e) {
			// Deregistration and listener removal here undo what the constructor and the
			// show*Facade methods registered for this instance.
			log("facadeParent Composite disposed");

			if (messageEventMgr != null) {
				log("deRegisterEventListener");
				MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ShowLoginDialog, SametimeViewPartFacade.this.messageEventMgr);
				SametimeViewPartFacade.this.messageEventMgr = null;
				isShowLoginDialogRegistered = false;
			}

			//- Stop listening for MessageProcessor start events.
			MessageProcessor.removeMessageProcessorListener(SametimeViewPartFacade.this);

			disposeComps();
			// With facadeParent null, pending refresh jobs and later ShowLoginDialog events skip
			// their UI work.
			facadeParent = null;

			//Remove community listener
			if( showNoDefCommFacadeCommunityAdapter != null ) {
				CommunityUtil.getCommunityMgr().removeCommunityListener(showNoDefCommFacadeCommunityAdapter);
			}

			// Remove PlatformLoginListener
			if (showSwitchUserFacadePlatformLoginListener != null) {
				SecurePlatform.getLoginContext().removeListener(showSwitchUserFacadePlatformLoginListener);
			}
		}
	};

	/**
	 * Createpartcontrol method
	 */
	@Override
	public void createPartControl(Composite parent) {
		facadeParent = parent;
		// Every call adds another listener to the same parent, including each rebuild done by
		// RefreshPartControlJob.
		facadeParent.addDisposeListener(new FacadeDisposeListener());

		// The branches are checked in order. A platform user switch comes first, then a user
		// reset, then an initialized ServiceHub with no default community. Only after those does
		// showFacade decide between a facade and the full UI.
		if (platformLoginListener!=null && platformLoginListener.isPlatformUserSwitchInProgress()) {
			// Show facade while a platform user switch is in progress.
			if( ServiceHub.isInitialized() ) {
				log("Show facade (platform user switch in progress, ST is initialized)");
				showNoDefCommFacade(parent);
			}
			else {
				log("Show facade (platform user switch in progress, ST is not initialized)");
				showPlatformUserSwitchFacade(parent);
			}
		}
		else if ( LoginMgr.getInstance().isResetUserInProgress() || LoginMgr.getInstance().isResetUserScheduled()) {
			// Show facade while the user is being reset.
			log("Show facade (reset user in progress)");
			showNoDefCommFacade(parent);
		}
		else if( ServiceHub.isInitialized() && CommunityUtil.getDefaultCommunity() == null) { 
			//No default community - show the facade until one is created
			log("Show facade (svc hub inited but no default community)");
			showNoDefCommFacade(parent);
		}
		else if (showFacade()) {
			addCommunityListener();
			if(CommunityUtil.getDefaultCommunity() == null && PlatformUtil.isNotes()){
				// Show the facade
				log("Show facade for the scenario - switched Notes id with SAML community");
				showNoDefCommFacade(parent);
				return;
			}
			// The login view is used when auto-login is off globally or a ShowLoginDialog event
			// turned it off for this part.
			if (showLoginView && (!LoginMgr.isAutoLoginEnabled() || !allowAutoLogin)) {
				if (logger.isLoggable(Level.FINEST)) {
					log(NLS.bind("Show LoginView. isAutoLoginEnabled {0} allowAutoLogin {1}", LoginMgr.isAutoLoginEnabled(), allowAutoLogin)); //$NON-NLS-1$
				}
				createPartControlLogin(parent);
			}
			else if (showLoginView && LoginMgr.isAutoLoginEnabled() && allowAutoLogin && (CommunityUtil.getDefaultCommunity() == null || !CommunityUtil.getDefaultCommunity().getConfig().loginByToken())) {
			    // With no saved password, auto-login cannot proceed, so the login view is shown.
			    // The exception is a switched Notes ID that has a fake key.
			    if(!LoginMgr.getLastPasswordIsNotNull()){
					if (PlatformUtil.isNotes() && (CommunityUtil.getDefaultCommunity()).getFakeKey() != null) {
						// In case of switched Notes ID, do not show the loginview, show the facade instead.
						log("Show facade for the scenario - switched Notes id");
						createPartControlFacade(parent);
					}else {
						log("Show LoginView. Last password is not saved! Please input password and check Save Password checkbox.");
						createPartControlLogin(parent);
					}
				}
			    else{
			    	// Show Facade (auto login instead of login view)
			    	log("Show facade");
				createPartControlFacade(parent);
			    }
			} else {
				log("Show facade");
				createPartControlFacade(parent);
			}
		} else {
			log("Show full comp");
			createFullComp();
		}
	}

	/**
	 * Shows the facade until the default community is created
	 * @param parent
	 */
	private void showNoDefCommFacade(final Composite parent) {
		final CommunityService commSvc = CommunityUtil.getCommunityMgr();
		// The adapter is created only once. It removes itself and clears this field when the
		// default community is created, so a later call can register a new one.
		if (showNoDefCommFacadeCommunityAdapter == null) {
			//In case there is no usable default community
			//Add a community listener to handle a community lifecycle create event
			//which is used to refresh the view once the default community exists
			 showNoDefCommFacadeCommunityAdapter = new CommunityListenerAdapter() {

				@Override
				public void handleCommunityLifecycleEvent(CommunityLifecycleEvent evt) {
					if (1 == evt.getType()) {
						Community community = evt.getCommunity();
						if (community != null) {
							if (CommunityUtil.isDefaultCommunity(community.getId()) ){
								if (community != null) {
									commSvc.removeCommunityListener(showNoDefCommFacadeCommunityAdapter);
									showNoDefCommFacadeCommunityAdapter = null;
								}
								log("Scheduling RefreshPartControlJob becase default community CommunityLifecycleEvent.TYPE_CREATE received");
								// When the static platform listener exists, the refresh uses the
								// preference delay. Otherwise it runs at once.
								if (platformLoginListener != null) {
									scheduleRefreshPartControlJob();
								} else {
									scheduleRefreshPartControlJob(0);
								}
							}
						}
					}
				}
			};
			commSvc.addCommunityListener(showNoDefCommFacadeCommunityAdapter);
		}

		createPartControlFacade(parent);
	}

	/**
	 * Handles the response when user switches platform IDs
	 * @param parent Composite parent
	 */
	private void showPlatformUserSwitchFacade(final Composite parent) {
		final ILoginContextService platformLoginSvc = SecurePlatform.getLoginContext();
		// This re-checks the switch. If it has already finished, the part is refreshed at once and
		// no facade is built.
		if( platformLoginListener != null && platformLoginListener.isPlatformUserSwitchInProgress() ) {
			//user switch not complete yet
			if (showSwitchUserFacadePlatformLoginListener == null) {
				showSwitchUserFacadePlatformLoginListener = new ILoginContextEventListener() {
					@Override
					public void handleLogout(LoginContextEvent event) {
						// Nothing to do
					}

					@Override
					public void handleLogin(LoginContextEvent connectionEvent) {
						// The listener removes itself on the first type 1 login event, so it
						// triggers only one refresh.
						if (1 == connectionEvent.type) {
							platformLoginSvc.removeListener(showSwitchUserFacadePlatformLoginListener);
							showSwitchUserFacadePlatformLoginListener = null;
							log("Scheduling RefreshPartControlJob in response to platform-user-switch-complete event");
							scheduleRefreshPartControlJob(0);
						}
					}
				};
				log("showPlatformUserSwitchFacade adding ILoginContextEventListener");
				platformLoginSvc.addListener(showSwitchUserFacadePlatformLoginListener);

			}

			log("showPlatformUserSwitchFacade calling createPartControlFacade(parent, true) ");
			createPartControlFacade(parent, true);
		} else {
			//user switch is complete (SecurePlatform.isLoggedIn)
			log("Scheduling RefreshPartControlJob because platform user switch is complete (SecurePlatform.isLoggedIn==true)");
			scheduleRefreshPartControlJob(0);			
		}
	}

	/**
	 * Creates the login facade: a SAML login button for SAML communities,
	 * otherwise the login view.
	 * @param parent Composite
	 */
	public void createPartControlLogin(Composite parent) {
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("login.facade.open.begin", System.currentTimeMillis()); //$NON-NLS-1$
		}
		removeEclipseToolbars(parent);
		facadeComp = new Composite(parent, SWT.NONE);
		if (PlatformUtil.isNotes()) {
		    new MnemonicDisabler(facadeComp);
		    logger.finest("Added MnemonicDisabler to Login facade."); //$NON-NLS-1$
		}
			
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		facadeComp.setLayout(layout);
		Composite dialogEnvelope = new Composite(facadeComp, SWT.NONE);
		GridLayout envelopeLayout = new GridLayout(1, true);
		envelopeLayout.marginHeight = 0;
		envelopeLayout.marginWidth = 0;
		dialogEnvelope.setLayout(envelopeLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		dialogEnvelope.setLayoutData(gridData);

		boolean svcHubInitialized = ServiceHub.isInitialized();
		boolean hasCommFile = LoginMgr.getInstance().hasCommunityConfigFile();
		// The default community replaces community in three cases: when none was set and
		// ServiceHub is ready, when no community config file exists, or on Notes when a SAML
		// community list exists.
		if ((community == null && svcHubInitialized) || !hasCommFile || (CommunityUtil.getSAMLCommunityList()!=null && PlatformUtil.isNotes())) {
			community = CommunityUtil.getDefaultCommunity();
		}
		if (community != null && CommunityUtil.isSAMLCommunity(community)) {
			//Saml Community - show login saml button
			createSAMLLoginView(dialogEnvelope);
			// The SAML path returns here, so the login.facade.open.end performance event is
			// recorded only on the login view path.
			facadeComp.getParent().layout(true);
			if (PlatformUtil.isNotes() && community.getConfig().getSamlAutoLogin()) {			
				// Do SAML login for Notes when Auto-Login is turned on
				Job samlAutoLogin = new UIJob("Auto Login SAML Community") { //$NON-NLS-1$

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						LoginMgr.getInstance().loginSAMLCommunity(community,false);
						return Status.OK_STATUS;
					}

				};
				samlAutoLogin.schedule();
			}
			return;
		} else {
			//Non-Saml Community - show login dialog, not saml
			loginDialog = new LoginView(dialogEnvelope, allowAutoLogin);
			loginDialog.setCommunity(community);
			if (rtcStatus != null) {
				loginDialog.setTargetStatus(rtcStatus);
			}
			// On a successful login, the facade is replaced by the full UI without starting
			// another login.
			loginDialog.addLoginListener(new Runnable() {
				@Override
				public void run() {
					showRealUi(false, true);
				}
			});

			loginDialog.open();
			facadeComp.getParent().layout(true);
		}
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("login.facade.open.end", System.currentTimeMillis()); //$NON-NLS-1$
		}
	}

	/**
	 * Adds contents for full creation of View part composite
	 * @param parent Composite parent
	 */
	protected abstract void createPartControlFull(Composite parent);

	/**
	 * Adds content for creation of Facade part composite. This contains a facade message that
	 * indicates Login button is associated with corresponding view
	 * @param parent Composite parent
	 */
	public void createPartControlFacade(Composite parent) {
		createPartControlFacade(parent, true);
	}

	/**
	 * Adds facade content to parent composite
	 * @param parent Composite parent
	 * @param canShowLoginButton boolean flag to indicate login button visibility
	 */
	public void createPartControlFacade(Composite parent, boolean canShowLoginButton) {
		log("createPartControlFacade");
		// Need to remove the toolbars
		this.removeEclipseToolbars(parent); 
		facadeComp = new Composite(parent, SWT.NONE);
		facadeComp.setLayout(new FormLayout());

		// Set the background color
		Color color = facadeComp.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		facadeComp.setBackground(color);
		
		facadeComp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (normalFont != null) {
					normalFont.dispose();
				}
			}
		});

		// Read-only StyledText used as a label
		StyledText msg = new StyledText(facadeComp, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		msg.setText(facadeMsg);
		msg.setEditable(false);
		//Setting the styledtext font properties
		normalFont = getFont(facadeComp, 10, SWT.NORMAL);
		// The range covers the whole message. For a 24-character message it starts at 0 with
		// length 24. facadeMsg must not be null.
		StyleRange styleRange = getStyleRange(0, facadeMsg.length(), msg.getDisplay().getSystemFont());
		msg.setStyleRange(styleRange);

		FormData data = new FormData();
		// Offset 10 from the 0% edge and -10 from the 100% edge give a 10-pixel margin on the top,
		// left and right.
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		msg.setLayoutData(data);

		StyledText lastAnchor = msg;

		// Host label
		if (facadeHost == null) { //If a facade host has not been passed to this class
			if (ServiceHub.isInitialized()) {
				CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
				if (defaultCommunity != null) {
					facadeHost = defaultCommunity.getHost();
				}
			} else {
				facadeHost = LoginMgr.getLastHost();
			}
		}
		// An empty or null host adds no label, and the Login button then anchors to the message.
		if (facadeHost != null && facadeHost.length() > 0) {
			StyledText host = new StyledText(facadeComp, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
			host.setText(facadeHost);
			host.setEditable(false);
			normalFont.dispose();
			normalFont = getFont(facadeComp, 10, SWT.NORMAL);
			styleRange = getStyleRange(0, facadeHost.length(), msg.getDisplay().getSystemFont());
			host.setStyleRange(styleRange);

			data = new FormData();
			data.top = new FormAttachment(msg, 10);
			data.left = new FormAttachment(msg, 0, SWT.LEFT);
			data.right = new FormAttachment(100, -10);
			host.setLayoutData(data);

			lastAnchor = host;
		}

		// Login button
		Button login = null;

		// This is computed even when canShowLoginButton is false, so the log line can report both
		// values.
		boolean loginBtnVisible = showLoginButton();
		if( canShowLoginButton && loginBtnVisible ) {
			login = new Button(facadeComp, SWT.PUSH);
			login.setText(Messages.logIn);
			login.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					loginClicked();
				}
			});
			FormData loginBtnFormData = new FormData();
			loginBtnFormData.top = new FormAttachment(lastAnchor, 10);
			loginBtnFormData.left = new FormAttachment(lastAnchor, 0, SWT.LEFT);
			login.setLayoutData(loginBtnFormData);
		}
		else {
			if( logger.isLoggable(Level.FINEST) ) {
				log(NLS.bind("Not showing log in button. canShowLoginButton={0} showLoginButton()={1}", canShowLoginButton, loginBtnVisible)); //$NON-NLS-1$
			}
		}
	}

	private synchronized void createSAMLLoginView(Composite parent) {
		Composite samlComp = new Composite(parent, SWT.NONE);
		samlComp.setLayout(new FormLayout());
		Color defaultColor = samlComp.getDisplay().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND);
		parent.setBackground(defaultColor);
		samlComp.setBackground(defaultColor);

		samlComp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (normalFont != null)
					normalFont.dispose();
			}
		});

		StyledText msg = new StyledText(samlComp, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		msg.setText(facadeMsg);
		msg.setEditable(false);
		// Setting the styledtext font properties
		normalFont = getFont(samlComp, 10, SWT.NORMAL);
		StyleRange styleRange = getStyleRange(0, facadeMsg.length(), msg
				.getDisplay().getSystemFont());
		msg.setStyleRange(styleRange);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		msg.setLayoutData(data);

		StyledText lastAnchor = msg;

		// Saml Login button
		Button login = null;

		login = new Button(samlComp, SWT.PUSH);
		login.setText(Messages.logIn);
		login.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The button logs in through SAML only if community is still a SAML community.
				// Otherwise it falls back to the normal login path.
				if (community != null
						&& CommunityUtil.isSAMLCommunity(community)) {
					LoginMgr.getInstance().loginSAMLCommunity(community,false);

				} else {
					loginClicked();
				}
			}
		});
		FormData loginBtnFormData = new FormData();
		loginBtnFormData.top = new FormAttachment(lastAnchor, 10);
		loginBtnFormData.left = new FormAttachment(lastAnchor, 0, SWT.LEFT);
		login.setLayoutData(loginBtnFormData);
	}

	/**
	 * Registers a selection provider proxy
	 */
	protected void registerSelectionProviderProxy() {
		IWorkbenchPartSite site = getSite();
		if (site != null && proxy == null) {
			proxy = new SelectionProviderProxy();
			site.setSelectionProvider(proxy);
		}
	}

	/**
	 * Get the selection provider proxy
	 * @return SelectionProviderProxy
	 */
	protected SelectionProviderProxy getSelectionProviderProxy() {
		return proxy;
	}

	/**
	 * Contains listener call back method for login action
	 */
	protected void loginClicked() {
		if( PerformanceMgr.trackPerformanceEvents() ) {
			PerformanceMgr.trackPerformanceEvent("login.facade.login.action.run", System.currentTimeMillis()); //$NON-NLS-1$
		}

		// A pending refresh is woken first. A login dialog that does not exist yet, or is not
		// valid, gets the full UI plus a login. A valid dialog is only brought to the front.
		if( refreshPartControlJob != null ) {
			refreshPartControlJob.wakeUp();
		}
		else if (this.loginDialog == null) {
			// login dialog hasn't been shown yet
			showRealUi(true, true);
			//- Platform user switch is done since the Login button is pressed
			if( platformLoginListener != null ) {
				// Pressing Login ends the switch-in-progress state, so the next createPartControl
				// does not show the switch facade again.
				platformLoginListener.setIsPlatformUserSwitchInProgress(false);	
			}
		}
		else if (loginDialog != null && !loginDialog.isValid()) {
			// login dialog is opened but not valid
			showRealUi(true, true);
		}
		else if( loginDialog != null ) {
			// login dialog is opened and valid.
			// Ensure that the login dialog is visible.
			(new ShowWindowAction()).run(null);
		}
	}

	private boolean showLoginButton() {
		boolean show = true;

		// Without auto-login the button is always shown. With auto-login it is hidden, except on
		// Notes for a user who is not new.
		if (LoginMgr.isAutoLoginEnabled()) {
			show = false;
			// In Notes, show the login button even with auto login enabled,
			// unless this is a new platform user.
			if (PlatformUtil.isNotes() && !LoginMgr.isNewPlatformUser() && LoginMgr.isAutoLoginEnabled()) {
				show = true;
			}
		}

		//Will be here only if login button isn't visible.
		if( !show && PlatformUtil.isNotes() && !ServiceHub.isInitialized() ) {
			//When in Notes and Service Hub isn't initialized, show the Login button. 
			show = true;
		}

		return show;
	}

	/**
	 * Creates a copy of the composite's font with normal style and height 10
	 * @param composite:Composite
	 * @param fontSize: int 
	 * @param fontStyle: style of the font
	 * @return Font
	 */
	private Font getFont(Composite composite, int fontSize, int fontStyle) {
		// Only the first FontData entry is used. The new Font belongs to this class and is
		// disposed by the facade dispose listener.
		FontData fd = composite.getFont().getFontData()[0];
		fd.setStyle(SWT.NORMAL); // can prevent combinations like 'bold italic'
		fd.setHeight(10);
		return new Font(Display.getCurrent(), fd);
	}

	/**
	 * The function is used to get different StyleRange
	 * @param start: int (starting value of the range)
	 * @param length: int (length of that style)
	 * @param font: Font (the set font)
	 * @return StyleRange
	 */
	private StyleRange getStyleRange(int start, int length, Font font) {
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = length;
		styleRange.font = font;
		return styleRange;
	}

	/**
	 * Replaces facade UI with real UI.
	 * @param isUserAction if true, a login is started after the UI is replaced
	 * @param isProgrammatic if false, the UI is not replaced while a login dialog exists
	 */
	private synchronized void showRealUi(boolean isUserAction, boolean isProgrammatic) {
		// This does nothing once the facade is gone, so repeated jobs after the full UI is shown
		// have no effect.
		if( facadeComp != null && !facadeComp.isDisposed() ) {
			// A non-programmatic request leaves an existing login dialog in place.
			if( !isProgrammatic && loginDialog != null ) {
				// don't replace the UI here because we're in replace-dialog-mode
				return;
			}

			log("showRealUi calling createFullComp");

			if( PerformanceMgr.trackPerformanceEvents() ) {
				PerformanceMgr.trackPerformanceEvent("login.facade.show.real.ui.begin", System.currentTimeMillis()); //$NON-NLS-1$
			}
			createFullComp();
			if( PerformanceMgr.trackPerformanceEvents() ) {
				PerformanceMgr.trackPerformanceEvent("login.facade.show.real.ui.end", System.currentTimeMillis()); //$NON-NLS-1$
			}

			// The login is started only after the full UI exists, as a background job.
			if (isUserAction) {
				new StartLoginJob().schedule();
			}
		}
	}

	private void createFullComp() {
		// facadeParent must already be set by createPartControl. The facade is disposed before the
		// full composite is added so that only one child fills the parent.
		if( facadeComp != null ) {
			facadeComp.dispose();
			facadeComp = null;
		}
		fullComp = new Composite(facadeParent, SWT.NONE);		
		FillLayout fillLayout = new FillLayout();
		fullComp.setLayout(fillLayout);
		createPartControlFull(fullComp);
		facadeParent.layout();
	}

	/**
	 * Checks if facade can be used
	 * @return boolean flag indicating if facade needs to be shown
	 */
	protected boolean showFacade() {
		boolean show = true;
		// The facade is shown whenever ServiceHub is not initialized, or when the default
		// community is neither logged in nor logging in.
		if (ServiceHub.isInitialized()) {
			if (CommunityUtil.isDefaultCommunityLoggedIn()) {
				show = false;
			}
			else if(CommunityUtil.isDefaultCommunityLoggingIn()) {
				show = false;
			}
		}
		return show;
	}

	/**
	 * Adds a listener to community to handle events on the contact / meeting views
	 */
	private void addCommunityListener() {
		if (ServiceHub.isInitialized()) {
			doAddCommunityListener();
		} else {
			ServiceHub.addServiceHubListener(new ServiceHubListener() {
				public void handleServiceHubEvent(ServiceHubEvent sve) {
					if (1 == sve.getType()) {
						if (LoginMgr.isAutoLoginEnabled() && loginDialog == null) {
							int delaySeconds = LoginActivator.getDefault().getPrefAsInt("loginEarlyStartupDelaySeconds"); //$NON-NLS-1$
							// isProgrammatic is false, so this job leaves the UI alone if a login
							// dialog exists by the time it runs.
							scheduleShowRealUiJob(false, false, delaySeconds);
						}
						doAddCommunityListener();
					}
				}
			});
		}
	}

	private void doAddCommunityListener() {
		CommunityService commMgr = CommunityUtil.getCommunityMgr();
		// The retry repeats every 2 * 1000 ms, with no limit, until the community service is
		// available.
		if (commMgr == null) {
			//Community service not available yet.
			//Wait a few seconds before trying again
			Job job = new Job("doAddCommListenerJob") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					doAddCommunityListener();
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule(2 * 1000);
		} else {
			// If a community is already logged in or logging in, there is no login event left to
			// wait for, so the full UI is shown directly.
			if( CommunityUtil.isAnyCommunityLoggedIn() || CommunityUtil.isAnyCommunityLoggingIn() ) {
				log("Scheduling ShowRealUiJob job instead of adding ViewPartCommunityAdapter because a community is logged in or logging in.");
				scheduleShowRealUiJob(false, true, 0);
			}
			else if (viewPartCommAdapter == null) {
				log("Adding new ViewPartCommunityAdapter");
				viewPartCommAdapter = new ViewPartCommunityAdapter();
				commMgr.addCommunityListener(viewPartCommAdapter);
			}

			// This method can run on a background Job thread, so toolbar changes are posted to the
			// UI thread.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					removeEclipseToolbars();
				}
			});
		}
	}

	
	/**
	 * Removes a set of eclipse toolbars on the workbench
	 */
	private void removeEclipseToolbars() {
		IWorkbenchPartSite site = getSite();
		if (site != null && site instanceof ViewSite) { 
			ViewSite viewSite = (ViewSite)site; 
			MPart part = viewSite.getModel();

			this.hideHelpMenuFromStandalone(viewSite);

			if (part != null) {
				part.getToolbar().setToBeRendered(false);
				if( logger.isLoggable(Level.FINE) ) {
					logger.fine("Removed eclipse toolbars in new window");
				}
			}
		}
	}

	/**
	 * Removes a set of eclipse toolbars on the workbench
	 * @param parent Composite parent
	 */
	private void removeEclipseToolbars(Composite parent) {
		IWorkbenchPartSite site = getSite();
		if(site != null && site instanceof ViewSite){
			ViewSite viewSite = (ViewSite)site; 
			MPart part = viewSite.getModel();
			
			this.hideHelpMenuFromStandalone(viewSite);
			
			if(part!= null){
				part.getToolbar().setToBeRendered(false);
				if( logger.isLoggable(Level.FINE) ) {
					logger.fine("Removed eclipse toolbars");
				}
			}
		}		
	}

	/**
	 * Hides the menu items and the menu bar when not running in Notes.
	 * 
	 */
	protected void hideHelpMenuFromStandalone(ViewSite viewSite) {
		// On Notes the workbench menus are left as they are.
		if (PlatformUtil.isNotes()) { //For Notes, simply return 
			return;
		}
		
		IWorkbenchWindow window = viewSite.getWorkbenchWindow();
		// hide all items in the menu manager and the menu bar
		IContributionItem[] items = ((WorkbenchWindow) window).getMenuManager().getItems();
		for(IContributionItem item : items){
			item.setVisible(false);
		}
		((WorkbenchWindow) window).getMenuBarManager().setVisible(false);
		// The window lays its contents out again without the menu bar.
		window.getShell().layout(true, true);

	}

	/**
	 * Returns a ViewPartCommunityAdapter
	 */
	protected ViewPartCommunityAdapter getViewPartCommunityAdapter() {
		return viewPartCommAdapter;
	}

	/**
	 * Returns full part composite
	 */
	protected Composite getFullPartComposite() {
		return fullComp;
	}

	/**
	 * Returns facade composite
	 */
	protected Composite getFacadePartComposite() {
		return facadeComp;
	}

	/**
	 * Handles community login event by scheduling show ui job
	 * @param cle CommunityLoginEvent
	 */
	protected void doHandleCommunityLoginEvent(CommunityLoginEvent cle) {
		// Only type 4 events act. The adapter is removed and the full UI is scheduled, and only
		// while the facade is still showing.
		if (CommunityLoginEvent.TYPE_LOGIN_STARTED == cle.getType()) {
			((CommunityService) CommunityUtil.getCommunityMgr()).removeCommunityListener(viewPartCommAdapter);
			viewPartCommAdapter = null;
			if (facadeComp != null && !facadeComp.isDisposed()) {
				scheduleShowRealUiJob(false, true, 0);
			}
		}
	}

	/**
	 * Community adapter class implementation
	 *
	 */
	protected class ViewPartCommunityAdapter extends CommunityListenerAdapter {

		@Override
		public void handleCommunityLoginEvent(CommunityLoginEvent cle) {
			doHandleCommunityLoginEvent(cle);
		}
	}

	protected void log(String message) {
		this.log(Level.FINEST, message);
	}

	protected void log(Level level, String message) {
		if (logger.isLoggable(level)) {
			logger.log(level, this.getInstanceName() + ": " + message); //$NON-NLS-1$
		}
	}

	protected String getInstanceName() {
		// The identity hash code tells apart the log lines of several instances of the same
		// subclass.
		return "STVPF [" + this.getClass().getSimpleName() + "@" + this.hashCode() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	protected void scheduleShowRealUiJob(boolean isUserAction, boolean isProgrammatic, long delayMills) {
		ShowRealUiJob job = new ShowRealUiJob(isUserAction, isProgrammatic);
		job.schedule(delayMills);
	}

	private void disposeComps() {
		if( fullComp != null ) {
			fullComp.dispose();
			fullComp = null;
		}
		if( facadeComp != null ) {
			facadeComp.dispose();
			facadeComp = null;
		}
	}

	/**
	 * Class is a UI Job for a real UI
	 *
	 */
	protected class ShowRealUiJob extends UIJob {
		boolean isUserAction;
		boolean isProgrammatic = true;

		/**
		 * Constructor for ShowRealUiJob
		 * @param isUserAction boolean flag indicating if user triggered
		 * @param isProgrammatic boolean flag indicating is programmatic
		 */
		protected ShowRealUiJob(boolean isUserAction, boolean isProgrammatic) {
			super("ShowRealUiJob"); //$NON-NLS-1$
			setSystem(true);
			this.isUserAction = isUserAction;
			this.isProgrammatic = isProgrammatic;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			showRealUi(isUserAction, isProgrammatic);
			return Status.OK_STATUS;
		}
	}



	/**
	 * Handles Notes user platform switch
	 */
	private class PlatformLoginListener implements ILoginContextEventListener, CommunityListener  {
		/**
		 * This flag is written under userSwitchMutex. handleCommunityLifecycleEvent reads it first
		 * without the lock and checks it again inside.
		 */
		boolean isPlatformUserSwitchInProgress = false;
		boolean addedCommunityListener = false;
		private Object userSwitchMutex = new Object();

		@Override
		public void handleLogout(LoginContextEvent event) {
			// A type 1 logout marks the switch as started. The community listener is added so the
			// later community reset can end the switch.
			if( event.type == 1 ) {
				logger.fine("Platform user switch in progress");
				synchronized (userSwitchMutex) {
					isPlatformUserSwitchInProgress = true;
				}

				if (ServiceHub.isInitialized()) {
					addCommunityListener();
				}
			}
		}

		@Override
		public void handleLogin(LoginContextEvent event) {
			// With ServiceHub ready and a non-empty last platform user ID, the switch stays in
			// progress until the default community is created. In every other case it ends here.
			if( event.type == 1 ) {
				if( ServiceHub.isInitialized() ) {
					if (!addedCommunityListener) {
						addCommunityListener();
					}

					String id = LoginMgr.getLastPlatformUserId();
					if (id == null || id.length() == 0) {
						synchronized (userSwitchMutex) {
							if( isPlatformUserSwitchInProgress ) {
								isPlatformUserSwitchInProgress = false;
								if (logger.isLoggable(Level.FINE)) {
									logger.fine(NLS.bind("Platform user switched to {0}, not waiting for community reset because last platform user ID is blank.", PlatformUtil.getPlatformUserId()));
								}
							}
						}
					} else {
						//now wait for the community reset
						if (logger.isLoggable(Level.FINE)) {
							logger.fine(NLS.bind("Platform user switched to {0}, waiting for community reset.", PlatformUtil.getPlatformUserId()));
						}
					}}
				else {
					synchronized (userSwitchMutex) {
						if( isPlatformUserSwitchInProgress ) {
							isPlatformUserSwitchInProgress = false;
							if (logger.isLoggable(Level.FINE)) {
								logger.fine(NLS.bind("Platform user switched to {0}, not waiting for community reset because ServiceHub not initialized.", PlatformUtil.getPlatformUserId()));
							}
						}
					}
				}
			}
		}

		/**
		 * The community listener is added at most once for the lifetime of this static listener.
		 */
		private void addCommunityListener() {
			if( !addedCommunityListener ) {
				addedCommunityListener = true;
				logger.fine("Adding community listener for community reset events");
				CommunityUtil.getCommunityMgr().addCommunityListener(this);
			}
		}

		private boolean isPlatformUserSwitchInProgress() {
			boolean isPlatformUserSwitchInProgress = false;
			//The switch is in progress when it was detected and not yet completed,
			//or when the platform is not logged in.
			synchronized (userSwitchMutex) {
				// The switch also counts as in progress whenever the secure platform is not logged
				// in, whatever the flag says.
				if( this.isPlatformUserSwitchInProgress || !SecurePlatform.isLoggedIn() ) {
					isPlatformUserSwitchInProgress = true;
				}
			}


			return isPlatformUserSwitchInProgress;
		}

		private void setIsPlatformUserSwitchInProgress(boolean isPlatformUserSwitchInProgress) {
			synchronized (userSwitchMutex) {
				this.isPlatformUserSwitchInProgress = isPlatformUserSwitchInProgress;
			}
		}

		@Override
		public void handleCommunityServiceEvent(CommunityServiceEvent cse) {
			// Don't care
		}

		@Override
		public void handleCommunityLoginEvent(CommunityLoginEvent evt) {
			// Don't care
		}

		@Override
		public void handleCommunityLifecycleEvent(CommunityLifecycleEvent cle) {
			// A type 1 lifecycle event for the default community completes a switch that was
			// waiting for the community reset.
			if( 1 == cle.getType() && isPlatformUserSwitchInProgress ) {
				Community comm = CommunityUtil.getCommunity(cle.getCommunityId());
				if( CommunityUtil.isDefaultCommunity(comm.getId()) ) {
					synchronized (userSwitchMutex) {
						if( isPlatformUserSwitchInProgress ) {
							isPlatformUserSwitchInProgress = false;
							logger.fine("Platform user switch including ST community reset is complete");
						}
					}
				}
			}
		}

		@Override
		public void handleCommunityStatusEvent(CommunityStatusEvent cse) {
			// Don't care
		}
	};

	/**
	 * Class represents a login job
	 */
	private class StartLoginJob extends Job {
		StartLoginJob() {
			super("StartLoginJob"); //$NON-NLS-1$
			super.setSystem(true);
		}

		public IStatus run(IProgressMonitor progressMonitor) {
			int nullLongHost = -1;
			int wasDisabledOffline = -1;
			boolean checkConfig = true;
			boolean actionSelected = true;
			LoginEarlyStartup.startLogin(nullLongHost, wasDisabledOffline, checkConfig, actionSelected);
			return Status.OK_STATUS;
		}
	}

	class MnemonicDisabler implements Listener {

		private final Composite root;

		private boolean enabled = true;

		public MnemonicDisabler(Composite root) {
			this.root = root;
			Shell rootShell = root.getShell();
			// Shell activation toggles enabled, and a display-wide Traverse filter sees every
			// mnemonic key in the application.
			rootShell.addListener(SWT.Activate, this);
			rootShell.addListener(SWT.Deactivate, this);
			root.addListener(SWT.Dispose, this);
			root.getDisplay().addFilter(SWT.Traverse, this);
		}

		@Override
		public void handleEvent(Event event) {
			switch (event.type) {
			// On dispose, the display filter and shell listeners are removed, and execution falls
			// through to disable the handler.
			case SWT.Dispose:
				root.getDisplay().removeFilter(SWT.Traverse, this);
				Shell rootShell = root.getShell();
				rootShell.removeListener(SWT.Activate, this);
				rootShell.removeListener(SWT.Deactivate, this);
				// Fall through to SWT.Deactivate
			case SWT.Deactivate:
				enabled = false;
				break;
			case SWT.Activate:
				enabled = true;
				break;
			case SWT.Traverse:
				// Traversals are filtered only while this part's shell is active.
				if (!enabled) {
					break;
				}
				this.handleTraverse(event);
				break;
			}
		}

		private void handleTraverse(Event event) {
			// Only mnemonic traversals that no earlier handler has cancelled are examined.
			if (event.detail != SWT.TRAVERSE_MNEMONIC) {
				return;
			} else if (!event.doit) {
				return;
			}

			Control targetContext = (Control) event.widget;
			List<Control> ctrls = new ArrayList<Control>();
			// When no window is active, the first workbench window is used.
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null) {
				window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
			if (window != null) {
				// A mnemonic is allowed only when its target widget lies inside the active part's
				// widget. Any other target has doit set to false, which cancels it.
				ctrls.add((Control) ((PartSite) window.getActivePage().getActivePart().getSite()).getModel().getWidget());
				Control candidate = targetContext;
				// walk/search activecontext tree, looking for targetContext
				while (candidate != null) {
					if (ctrls.contains(candidate)) {
						// allow mnemonics onto this targetContext
						return;
					}
					candidate = candidate.getParent();
				}

				// targetContext/candidate == null
				// no mnemonics in the active contexts. Stop all mnemonics.
				if (candidate == null) {
					logger.finest("MnemonicDisabler::handleTraverse: activeContexts.contains(candidate) = false, set event.doit = false");
					event.doit = false;
				}
			}
		}
	}
}
