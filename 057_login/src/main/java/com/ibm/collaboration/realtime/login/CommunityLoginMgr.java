/*
 * Decides what happens after a community login succeeds, fails or is logged out: retry in the
 * background, wait for the network, or show a warning and a login dialog. Callers reach the
 * singleton through getInstance and report login, login-start, failure and logout events. For each
 * community, a ReconnectContext in a shared synchronized map counts retry attempts and holds
 * cancel and connection-lost flags; a successful login resets it. The flags
 * displayedLostConnNotice and isLostConnNoticeOpen are shared by the logout handler,
 * NetStatusAdapter, LoginJob and the notice job. While a lost-connection notice is open, no
 * relogin is started.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginContext;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityLoginException;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.login.strings.LogMessages;
import com.ibm.collaboration.realtime.login.strings.Messages;
import com.ibm.collaboration.realtime.netstatus.INetStatusListener;
import com.ibm.collaboration.realtime.netstatus.INetStatusMgr;
import com.ibm.collaboration.realtime.netstatus.NetStatusUtil;
import com.ibm.collaboration.realtime.platform.PlatformProvider;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class CommunityLoginMgr 
{
	private static final Logger logger = Logger.getLogger(CommunityLoginMgr.class.getPackage().getName());	

	/**
	 * Created eagerly, so the constructor reads the preferences once when the class is first
	 * initialized; later preference changes do not affect the fields read there.
	 */
	private static CommunityLoginMgr communityLoginMgr = new CommunityLoginMgr();
	
	/**
	 * Keyed by community id. attemptReconnect adds entries while retries are allowed and removes
	 * them once the limit is passed. Iterating this synchronized wrapper requires holding its
	 * lock, as isAutoReconnectInProgress does.
	 */
	private Map<String, ReconnectContext> communityAutoReconnectAttempts = Collections.synchronizedMap(new HashMap<String, ReconnectContext>());
	/**
	 * -1 means unlimited; any other value is the number of attempts attemptReconnect allows before
	 * it returns false.
	 */
	private final int reconnectAttempts;
	/**
	 * In milliseconds. Used as the delay before a LoginJob runs and as the sleep between checks
	 * while the lost-connection notice is open.
	 */
	private final long reconnectInterval;
	/**
	 * Interval passed to the network status manager when registering NetStatusAdapter for connect
	 * or disconnect callbacks.
	 */
	private final long connectionCheckInterval;
	private final boolean enableAutoReconnect;
	private final boolean verifyConn;
	
	/**
	 * Set once a lost-connection notice has been scheduled, so one outage produces one notice;
	 * cleared by a successful login only when no notice is open.
	 */
	private boolean displayedLostConnNotice;
	/**
	 * True from the moment a notice job is scheduled until its dialog is dismissed or it finds the
	 * network is back; blocks relogin while true.
	 */
	private boolean isLostConnNoticeOpen=false;
	
	private final boolean preferIPv6Addresses;

	private CommunityLoginMgr(){
		reconnectAttempts = LoginActivator.getDefault().getPreferenceStore().getInt("autoReconnectAttempts");
		reconnectInterval = LoginActivator.getDefault().getPreferenceStore().getLong("autoReconnectAttemptInterval");
		enableAutoReconnect = LoginActivator.getDefault().getPreferenceStore().getBoolean("enableAutoReconnect");
		connectionCheckInterval = LoginActivator.getDefault().getPreferenceStore().getLong("connectionCheckInterval");
		verifyConn = LoginActivator.getDefault().getPreferenceStore().getBoolean("verifyConnectionPriorToLogin");

		// Read from another preference node with a default of false; when true, each login start
		// sets the JVM-wide IPv6 preference property.
		preferIPv6Addresses = Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime", "preferIPv6", false, null);	
	}

	public static CommunityLoginMgr getInstance()
	{
		return communityLoginMgr;
	}
	
	/**
	 * Called after a successful login. The attempt count and cancel flag are reset so the next
	 * outage starts counting from zero. Non-default communities have their config saved; a save
	 * failure is only logged.
	 */
	void handleCommunityLoginEvent(CommunityLoginEvent event){

		ReconnectContext context = getCommunityAutoReconnectAttempts().get(event.getCommunityId());
		if (null != context){
			context.reset();
		}
		// While a notice dialog is still open, the flag stays set so a second notice is not
		// scheduled during the same outage.
		if(!isLostConnNoticeOpen)
			displayedLostConnNotice = false;
		CommunityInternal community = CommunityUtil.getCommunity(event.getCommunityId());
		if (null != community){
			if (!CommunityUtil.isDefaultCommunity(community.getId())){
				try {
					CommunityUtil.getCommunityMgr().updateCommunity(community.getConfig());
				} catch (Exception e){
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * A new login clears a cancel left by cancelAutoReconnect, so later LoginJobs for this
	 * community are not skipped. The IPv6 system property is set for the whole JVM and is not
	 * cleared here.
	 */
	void handleCommunityLoginStarted(CommunityLoginEvent event) {
		ReconnectContext context = getCommunityAutoReconnectAttempts().get(event.getCommunityId());
		if(null != context){
			if(context.isCancelled){
				context.isCancelled = false;
			}
		}
		if (preferIPv6Addresses){
			System.setProperty("java.net.preferIPv6Addresses", "true");
		}
	}

	private Map<String, ReconnectContext> getCommunityAutoReconnectAttempts(){
		return communityAutoReconnectAttempts;
	}
	
	/**
	 * Already-handled events are ignored; otherwise a warning naming the user and host is shown,
	 * followed by the login dialog. The community must exist because it is dereferenced at once.
	 */
	public void handleCommunityLoginNoPassword( final CommunityLoginEvent event ){
	
		if ( event.isHandled() ){
			return;
		}
	
		CommunityInternal community = CommunityUtil.getCommunity(event.getCommunityId());
		handleLoginFailure( community, 
				MessageFormat.format(Messages.loginFailed, community.getUsername(), community.getHost() ),
				Messages.noPassword  );
	}
	
	public void handleCommunityLoginNoToken( final CommunityLoginEvent event ){
	
		if ( event.isHandled () ){
			return;
		}
	
		CommunityInternal community = CommunityUtil.getCommunity(event.getCommunityId());
		handleLoginFailure( community, 
				MessageFormat.format( Messages.loginFailed, community.getUsername(), community.getHost() ),
				Messages.noToken );
	}
	
	/**
	 * Unlike the other failure handlers, no warning is shown; the login dialog is opened straight
	 * away on the UI thread.
	 */
	public void handleCommunityLoginNoUser( final CommunityLoginEvent event ){
	
		if ( event.isHandled() ){
			return;
		}
	
		DisplayLoop.getDisplay().asyncExec( new Runnable(){ 
			public void run(){
				CommunityInternal community = CommunityUtil.getCommunity(event.getCommunityId());
				openCommunityLoginDialog(LoginUtil.getShell(), community);
			} 
		} );
	
	}
	
	/**
	 * Reuses the no-token reason text, so the standalone token-based SPNEGO case in
	 * handleLoginFailure also suppresses the dialog for a missing session.
	 */
	public void handleCommunityLoginNoSession(final CommunityLoginEvent event){

		if (event.isHandled()){
			return;
		}

		CommunityInternal community = CommunityUtil.getCommunity(event.getCommunityId());
		handleLoginFailure( community, 
				MessageFormat.format( Messages.loginFailed, community.getUsername(), community.getHost() ),
				Messages.noToken );
	}
	
	/**
	 * Central logout handler. It either leaves reconnecting to the community itself, schedules a
	 * LoginJob, waits for the network through NetStatusAdapter, or shows a warning with the login
	 * dialog. Events for the default community are dropped while the overall login is in progress
	 * or once handled; other communities go on even if the event was handled.
	 */
	public void handleCommunityLogoutEvent( final CommunityLoginEvent event ){

		if ( ( CommunityUtil.isDefaultCommunity( event.getCommunityId() ) &&
				( LoginMgr.getInstance().isLoginInProgress() || event.isHandled() ) ) ){
			return;
		}

		CommunityLoginContext communityLoginContext = event.getCommunityLoginContext();
		
		// A logout already in progress on this context needs no retry and no warning.
		if ( communityLoginContext.isLogoutInProgress() ){
			return;
		}
		
		if ( logger.isLoggable( Level.FINE ) ){
			logger.fine( LogMessages.CommunityLoginMgr_0 );
		}
		
		boolean wasReconnecting = false;
		CommunityInternal community = CommunityUtil.getCommunity(event.getCommunityId());
		ReconnectContext reconnCtx = null;
	
		reconnCtx = getCommunityAutoReconnectAttempts().get(community.getId() );
		if ( null != reconnCtx ){
			// A community counts as reconnecting if an earlier attempt was made or an earlier
			// logout marked the connection lost. This sends a logout that arrives during a login
			// to the retry path instead of the failure path.
			wasReconnecting = reconnCtx.attempt > 0 || reconnCtx.connectionLost;
			
			if ( logger.isLoggable( Level.FINE ) ){
				logger.fine( LogMessages.CommunityLoginMgr_1 + wasReconnecting );
			}
			
		} else {
			if ( logger.isLoggable( Level.FINE ) ){
				logger.fine( "first time to creat reconnCtx" );
			}
			// This new context is stored in the map only if attemptReconnect allows a retry.
			reconnCtx = new ReconnectContext();
		}
	
		// A logout during a login that is not a retry falls to the final else branch and is
		// reported as a failed login.
		if ( !communityLoginContext.isLoginInProgress() || wasReconnecting ){
			INetStatusMgr netStatusMgr = NetStatusUtil.getNetStatusMgr();
	
			if ( community.isAutoReconnecting() ){
				if ( logger.isLoggable( Level.FINE ) ){
					logger.fine( LogMessages.CommunityLoginMgr_3);
				}
			}else {
				// Evaluated before enableAutoReconnect is checked, so the attempt count and map
				// entry change even when auto reconnect is off.
				boolean attemptReconnect = attemptReconnect(reconnCtx, communityLoginContext, community);
				if ( enableAutoReconnect && attemptReconnect ){
					if ( logger.isLoggable( Level.FINE ) ){
						logger.fine( LogMessages.CommunityLoginMgr_4 );
					}		
					final boolean tryToRelogin ;
					// A retry needs no open notice, normal power, and either a network connection
					// or a reachable host. The reachability probe runs only when the network
					// manager reports no connection, and it can block for up to 3 seconds.
					if(!isLostConnNoticeOpen  &&
							( netStatusMgr.isNetworkConnectionAvailable() ||
							  isAddressReachable(community.getHost())) &&
						PlatformProvider.getPowerStatus() == PlatformProvider.POWER_STATUS_NORMAL ){
						tryToRelogin = true;
					}else {
						tryToRelogin = false;
					}
					if(logger.isLoggable(Level.INFO)){
						logger.fine("decide to tryToRelogin=" +tryToRelogin);
					}
					// With no retry possible, a notice is shown once, unless power is not normal.
					// The context is reset and marked connectionLost so the next logout counts as
					// reconnecting. NetStatusAdapter then retries once the network returns.
					if(!tryToRelogin){
						if ( PlatformProvider.getPowerStatus() != PlatformProvider.POWER_STATUS_NORMAL){
							if(logger.isLoggable(Level.FINE)){
								logger.fine(LogMessages.CommunityLoginMgr_8);
							}
						}else if ( !displayedLostConnNotice ){
							if(logger.isLoggable(Level.FINE)){
								logger.fine(LogMessages.CommunityLoginMgr_6);
							}
							lostNetworkConnection(community.getHost());
						}
						reconnCtx.reset();			
						reconnCtx.connectionLost = true;
	
						netStatusMgr.notifyWhenConnected(new NetStatusAdapter(community), connectionCheckInterval );
						return;
					}
					if(logger.isLoggable(Level.INFO)){
						logger.fine("decide to relogin");
					}
					// The network is up but the host cannot be reached and the accumulated delay
					// is over 15000 ms. For example, attempt 4 at an interval of 5000 gives 20000,
					// so the attempt count restarts at 1 and the limit in attemptReconnect is
					// counted again from there.
					if(netStatusMgr.isNetworkConnectionAvailable() && 
						isAddressReachable(community.getHost()) == false && 
						(null != reconnCtx && reconnCtx.attempt*reconnectInterval > 15000)){
						if(logger.isLoggable(Level.INFO)){
							logger.fine("notice user lostNetworkConnection as delay too much,reset reconnCtx.attempt = 1,when reconnCtx.attempt=" + reconnCtx.attempt);
						}
						reconnCtx.attempt = 1;
					}
					
					// Keeps at most one queued LoginJob per community. If one exists, a checker
					// runs after 2000 ms and schedules a new job after reconnectInterval minus
					// 2000 ms, so the total stays near one interval. For example, with 10000 the
					// checker runs at 2 s and the login at 10 s; an interval of 2000 or less
					// schedules the job at once.
					if(!isLoginJobInProgress(community)
 ){
						LoginJob job = new LoginJob(community);
						job.setPriority( Job.DECORATE );
						job.setSystem( true );
						job.schedule( reconnectInterval );
					}else{
						// a login job is already queued; check again shortly before scheduling another
						 Job  job = new Job("Delayed Login Job Checking"){
							 protected IStatus run(IProgressMonitor monitor) {
								if(!isLoginJobInProgress(community)){
									LoginJob  job = new LoginJob(community);
									job.setPriority( Job.DECORATE );
									job.setSystem( true );
									if(reconnectInterval-2000 > 0){
										job.schedule(reconnectInterval-2000);
									}else{
										job.schedule();										
									}
								}
								return Status.OK_STATUS;
							}
						};
						job.setPriority( Job.DECORATE );
						job.setSystem( true );
						job.schedule( 2000l );
					}
				}
				else{

					if ( logger.isLoggable( Level.FINE ) ){
						logger.log( Level.FINE, "will not try to reconnect,enableAutoReconnect=" 	+ enableAutoReconnect + ",attemptReconnect=" + attemptReconnect );
					}
					// Without a retry, the logged-out warning and login dialog appear only when
					// the network is available and power is normal; otherwise the logout is only
					// logged.
					if ( netStatusMgr.isNetworkConnectionAvailable()
							&& PlatformProvider.getPowerStatus() == PlatformProvider.POWER_STATUS_NORMAL ){

						if ( logger.isLoggable( Level.FINE ) ){
							logger.fine( LogMessages.CommunityLoginMgr_5);
						}
						handleLoginFailure(  community, 
								MessageFormat.format( Messages.userIsLoggedOut, community.getUsername(), community.getHost() ),
								communityLoginContext.getLogoutMsg() );
					}else{					
						if ( logger.isLoggable( Level.FINE ) ){
							logger.fine( LogMessages.CommunityLoginMgr_7);
						}
					}
				}


			}
		}else{
			if ( logger.isLoggable( Level.FINE ) ){
				logger.fine( LogMessages.CommunityLoginMgr_2);
			}

			handleLoginFailure(  community, 
					MessageFormat.format( Messages.loginFailed, community.getUsername(), community.getHost() ),
					communityLoginContext.getLogoutMsg() );

		}
	}
	
	/**
	 * Resolves the name, then probes it with a 3000 ms timeout, blocking the caller. An unknown
	 * host or an I/O error gives false.
	 */
	private boolean isAddressReachable(String address){
		boolean result = false;
		InetAddress ipAddress = null;
		try {
			ipAddress = InetAddress.getByName(address);
			result = ipAddress.isReachable(3000);
		} catch (UnknownHostException e) {			
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING,"UnknownHostException:" + address);
			}
			e.printStackTrace();
		} catch (IOException e) {
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING,"IOException,not Reachable:" + address);				
			}
			e.printStackTrace();
		}		
		
		if(logger.isLoggable(Level.INFO)){
			logger.log(Level.INFO,address + " reachable:"+ result);				
		}
		return result;
	}

	/**
	 * Job.find returns jobs whose belongsTo accepts this manager; LoginJob does so for any
	 * CommunityLoginMgr. Jobs are then matched by community id. A null community gives false.
	 */
	private boolean isLoginJobInProgress(CommunityInternal community){
		boolean inProgress = false;
		if(null != community){
			Job loginJobs[] = Job.getJobManager().find(this);
			for (Job job : loginJobs){
				if(job instanceof LoginJob){	
					CommunityInternal communityInternal = ((LoginJob)job).community;
					if(community.getId().equals(communityInternal.getId())){
						inProgress=true;
						break;
					}
				}
			}			
		}
		return inProgress;
	}
	
	/**
	 * Returns false without changing anything when the login context does not allow a reconnect.
	 * Otherwise it increments the count and checks it against the limit. For example, with a limit
	 * of 3, calls 1 to 3 store the context and return true. The fourth call returns false and
	 * removes the entry, so the next logout starts a fresh context at attempt 1.
	 */
	private boolean attemptReconnect( ReconnectContext reconnCtx, CommunityLoginContext communityLoginContext, CommunityInternal community ){

		boolean reconnect  =false;
		if ( communityLoginContext.attemptReconnect() ){

			if ( null == reconnCtx ){
				reconnCtx = new ReconnectContext();
				reconnCtx.attempt = 1;
			}else{
				reconnCtx.attempt++;
			}

			// -1 means unlimited reconnect attempts
			if ( -1 == reconnectAttempts ){
				getCommunityAutoReconnectAttempts().put(community.getId() , reconnCtx);
				reconnect  =true;
			}else{
				if ( reconnCtx.attempt > reconnectAttempts ){
					reconnect  =false;
					getCommunityAutoReconnectAttempts().remove(community.getId());
				}else{
					getCommunityAutoReconnectAttempts().put(community.getId() , reconnCtx);
					reconnect  =true;
				}
			}
		}
		return reconnect;
	}
	
	/**
	 * The preference is read on each call, so turning off the notice in the dialog takes effect
	 * for the next outage. Both flags are set before the job is scheduled, so other paths see the
	 * notice as shown and open at once. A blank or null host builds a job that checks only the
	 * network.
	 */
	private void lostNetworkConnection( String hostName ){	
		boolean notify = LoginActivator.getDefault().getPreferenceStore().getBoolean( "notifyWhenNetConnLost" );
		
		if ( logger.isLoggable( Level.INFO ) ){
			logger.log(Level.INFO,"notify =" + notify +",displayedLostConnNotice=" + this.displayedLostConnNotice);
		}		
		if ( notify && !this.displayedLostConnNotice) {
			this.displayedLostConnNotice = true;
			isLostConnNoticeOpen = true;
			NotifyNetConnectionLostJob job = null;
			if(null == hostName || "".equalsIgnoreCase(hostName.trim())){
				job = new NotifyNetConnectionLostJob();
			}else{
				job = new NotifyNetConnectionLostJob(hostName);
			}
			job.setSystem(true);
			job.setPriority(Job.DECORATE);
			job.schedule();
			if( logger.isLoggable( Level.INFO ) ){
				logger.log( Level.INFO, "thread of display waring has been scheduled,now displayedLostConnNotice="
											+ this.displayedLostConnNotice);
			}
		}
	}

	/**
	 * Marks every stored context cancelled and cancels queued jobs of this manager's family, which
	 * matches LoginJob. A LoginJob that is already running checks the flag after it finishes
	 * waiting for the notice to close.
	 */
	public void cancelAutoReconnect(){
		ReconnectContext reconnCtx = null;
		for (String communityId : getCommunityAutoReconnectAttempts().keySet()){
			reconnCtx = getCommunityAutoReconnectAttempts().get(communityId);
			if(null != reconnCtx){
				reconnCtx.isCancelled = true;
			}			
		}
		Job.getJobManager().cancel(this);
	}

	/**
	 * Resets the attempt counts before the community manager reconnects, so these logins start a
	 * fresh retry budget.
	 */
	public void reconnectAllCommunities(){
		ReconnectContext reconnCtx = null;
		for (String communityid : getCommunityAutoReconnectAttempts().keySet()){
			reconnCtx = getCommunityAutoReconnectAttempts().get(communityid);
			if(null != reconnCtx){
				reconnCtx.reset();
			}
		}
		CommunityUtil.getCommunityMgr().reconnectAllCommunities();
	}

	/**
	 * Holds the map's lock while iterating, as the synchronized wrapper requires. Returns true if
	 * any context is not cancelled and has at least one attempt.
	 */
	public boolean isAutoReconnectInProgress(){
		boolean inProgress = false;
		ReconnectContext reconnCtx = null;
		synchronized (getCommunityAutoReconnectAttempts()){
		for (String communityid : getCommunityAutoReconnectAttempts().keySet()){			
			reconnCtx = getCommunityAutoReconnectAttempts().get(communityid);
			if((!reconnCtx.isCancelled) && (reconnCtx.attempt > 0)){				
				inProgress = true;
				break;
			}
		}
		}
		return inProgress;
	}

	/**
	 * Builds the message, adding a blank line, the reason label and the reason when a reason is
	 * given. The dialog work is posted to the UI thread, so any thread may call this. The warning
	 * is modal, so the login dialog opens only after it is dismissed.
	 */
	private void handleLoginFailure(final CommunityInternal community, final String message, final String reasonMsg ){
		
		final StringBuffer sb = new StringBuffer();
		sb.append(message);
		if(reasonMsg != null){
			sb.append("\r\n");
			sb.append("\r\n");
			sb.append(Messages.reasonLabel);
			sb.append("\r\n");
			sb.append(reasonMsg);
		}
		
		DisplayLoop.getDisplay().asyncExec( new Runnable(){
			@Override
			public void run(){
				boolean showDialog = true;

				// In standalone mode, a missing token under token login with TAM-SPNEGO auth shows
				// neither the warning nor the login dialog; the message is only logged.
				if (reasonMsg != null && reasonMsg.equals(Messages.noToken))
				{
					String authType = community.getConfig().getAuthType();
					if (community.getConfig().loginByToken() && authType != null && 
							authType.equals("TAM-SPNEGO")) {
						if (PlatformUtil.isStandalone()){
							showDialog = false;
							if ( logger.isLoggable( Level.FINE ) )
							{
								logger.fine("When using SPNEGO token, donot display the warning and login dialog.");
							}
						}
					}
				}
				
				if (showDialog)
				{
					MessageDialog.openWarning( LoginUtil.getShell(), "Sametime", sb.toString());
					openCommunityLoginDialog( LoginUtil.getShell(), community );
				}
				
				if ( logger.isLoggable( Level.FINE ) ){
					logger.fine( sb.toString() );
				}
				
			}
		} );
	}
	
	/**
	 * Must run on the UI thread because it creates dialogs. The default community gets the plain
	 * credentials dialog when no credential store is available. SAML communities go to the SAML
	 * login. The rest use the community dialog, whose OK result updates the config before login.
	 */
	public void openCommunityLoginDialog(Shell shell, CommunityInternal community){
		
		if (CommunityUtil.isDefaultCommunity(community.getId()) && 
				!CredentialStoreUtil.getCredentialStoreMgr().isCredentialStoreAvailable()){

			LoginDialog dialog = new LoginDialog(shell, Messages.enter_credentials_for, false);
			dialog.setCommunity(community);
			dialog.open();
	
		}else{
			if(CommunityUtil.isSAMLCommunity(community)){
				LoginMgr.getInstance().loginSAMLCommunity(community,true);
			}else{
				CommunityLoginDialog dialog = new CommunityLoginDialog(shell, community);
				dialog.setPrepopulatePassword(true);
				
				if (dialog.open() == Window.OK) {
	
					CommunityConfig config = community.getConfig();
					config.setKey(dialog.getKey());
					config.setUsername(dialog.getUsername());

					if (config.isDirty() && !config.isNameReadOnly() && !config.isManaged()) {
						config.setName(null);
					}
	
					// With connection checking turned on and no network, the user is warned and no
					// login starts; the key and username already set on the config are kept.
					if (verifyConn && !LoginUtil.isNetworkConnectionAvailable()) {
						MessageDialog.openWarning( LoginUtil.getShell(), Messages.sametime, Messages.noConnectionTryAgain);
					}else{					
						community.setInitialStatus( dialog.getStatus(), dialog.getStatusMessage() );
						config.setSavePassword( dialog.savePassword() );								
						config.setLoginAtStartup( dialog.loginAtStartup() );
		
						// Runs in the background so the UI thread does not block. The config is
						// saved only if login returns without an exception; a CommunityException
						// is only logged, and the job still reports OK.
						Job job = new Job("CommunityLoginJob"){
							protected IStatus run(IProgressMonitor monitor){
								try
								{
									community.login();
								CommunityUtil.getCommunityMgr().updateCommunity(config);	
								}
								catch (CommunityException e)
								{
									if  ( logger.isLoggable( Level.WARNING ) )
									{
										logger.log(Level.WARNING, e.getMessage(), e);
									}
									
								}
								
							
								return Status.OK_STATUS;
							}
						};
						job.setSystem(true);
						job.schedule();
		
					}
				}
			}
		}
	}

	/**
	 * Synchronized so two callers cannot interleave logins. The default community is logged in
	 * first. Because the try surrounds the whole loop, an exception on one community stops the
	 * rest from being tried.
	 */
	public synchronized void loginAll(String initialStatus){
		try {
			loginCommunity(CommunityUtil.getDefaultCommunity(), initialStatus);
			for (Object element : CommunityUtil.getCommunityMgr().getAllCommunities()){
				CommunityInternal community = (CommunityInternal) element;
				if (!CommunityUtil.isDefaultCommunity(community.getId())){
					loginCommunity(community, initialStatus);
				}
			}
		} catch (Exception e){
			if ( logger.isLoggable( Level.INFO ) ){
				logger.log( Level.INFO, LogMessages.info_exLoggingIntoAllCommunities, e );
			}
		}
	}

	/**
	 * Communities already logged in or logging in are skipped; a null initialStatus keeps the
	 * current one. Without a stored password the dialog is opened; SAML logins go to the UI
	 * thread; the others use LoginUtil's job type, not this class's LoginJob.
	 */
	private void loginCommunity(final CommunityInternal community, String initialStatus) throws CommunityLoginException {
		if (!community.isLoggedIn() && !community.isLoggingIn()){
			if (initialStatus != null){
				community.setInitialStatus(initialStatus, null);
			}
			if (!LoginUtil.isPasswordAvailable(community)){
				getInstance().openCommunityLoginDialog(LoginUtil.getShell(), community);
			}else if (CommunityUtil.isSAMLCommunity(community)){
				DisplayLoop.getDisplay().asyncExec( new Runnable(){
					public void run(){
						LoginMgr.getInstance().loginSAMLCommunity(community, false);
					}
				} );
			}else{
				LoginUtil.LoginJob job = new LoginUtil.LoginJob(community);
				job.setSystem(true);
				job.schedule();
			}
		}
	}
	
	/**
	 * Registered when a retry is not possible. When the network returns with normal power and no
	 * notice open, it flags the config and schedules a LoginJob after 6000 ms; otherwise it
	 * registers itself again.
	 */
	private class NetStatusAdapter implements INetStatusListener
	{
		CommunityInternal community;
	
		NetStatusAdapter( CommunityInternal community ){
			this.community = community;
		}
	
		public void connectionAvailable(){
	
			if ( PlatformProvider.getPowerStatus() == PlatformProvider.POWER_STATUS_NORMAL && !isLostConnNoticeOpen ){
	
				community.getConfig().setNetworkConnectionRegained( true );
	
				if(logger.isLoggable(Level.FINE)){
					logger.fine(LogMessages.CommunityLoginMgr_14 + community.getHost());
				}
	
				LoginJob job = new LoginJob( community );
				job.setPriority( Job.DECORATE );
				job.setSystem( true );
				job.schedule( 6000 );
	
			}else{
				if(logger.isLoggable(Level.FINE)){
					logger.fine(LogMessages.CommunityLoginMgr_15);
				}
				NetStatusUtil.getNetStatusMgr().notifyWhenConnected( this, connectionCheckInterval );
			}
		}
	
		/**
		 * If the network is down and the host cannot be reached, only a log entry is written and
		 * the listener is not registered again. Otherwise it asks to be told of the next
		 * disconnect.
		 */
		public void connectionNotAvailable(){
			if ( !NetStatusUtil.getNetStatusMgr().isNetworkConnectionAvailable() && 
					!isAddressReachable(community.getHost())){
				if(logger.isLoggable(Level.FINE)){
					logger.fine(LogMessages.CommunityLoginMgr_6 + community.getHost());
				}
			}else{
				if(logger.isLoggable(Level.FINE)){
					logger.fine(LogMessages.CommunityLoginMgr_14 + community.getHost());
				}
				NetStatusUtil.getNetStatusMgr().notifyWhenDisconnected(this, connectionCheckInterval);
			}
		}
	}

	/**
	 * One relogin attempt. Its family is any CommunityLoginMgr, which lets isLoginJobInProgress
	 * find it and cancelAutoReconnect cancel it while it is queued.
	 */
	private class LoginJob extends Job
	{
		CommunityInternal community;
	
		LoginJob( CommunityInternal community ){
			super( "LoginJob" );
			this.community = community;
		}
	
		public boolean belongsTo( Object family ){
			return family instanceof CommunityLoginMgr;
		}
	
		/**
		 * Sleeps one reconnectInterval per check while a notice is open, then gives up if the
		 * context is cancelled or the community is logged in or logging in. An
		 * InterruptedException from the sleep reaches the generic handler and ends the job with an
		 * error status.
		 */
		protected IStatus run(IProgressMonitor monitor){
			
			IStatus status = Status.OK_STATUS;		
			try
			{
				// wait until the lost connection notice has been dismissed
				for (;;)
				{
					if(!isLostConnNoticeOpen){
						if(logger.isLoggable(Level.FINE)){
							logger.fine(LogMessages.CommunityLoginMgr_16 + community.getHost());
						}
						break;
					}else{
						Thread.sleep( reconnectInterval );
					}
				}
		
				ReconnectContext reconnCtx = getCommunityAutoReconnectAttempts().get(community.getId() );
				boolean isCancelled = false;
				if ( null != reconnCtx ){
					
					isCancelled = reconnCtx.isCancelled;
				}
				if(!isCancelled && !community.isLoggedIn() && !community.isLoggingIn() )
				{
					// SAML auto-login with no login token set needs the SAML flow on the UI
					// thread; the other cases reconnect directly on this job's thread.
					if (isSamlAutoLogin(community) && false == isLoginTokenSet(community))
					{
						final CommunityInternal comm = community;
						Display.getDefault().asyncExec( new Runnable(){
							
							public void run() {
								LoginMgr.getInstance().loginSAMLCommunity(comm,false);
							} 
							
						} );
					}
					else
					{
						community.reconnect();
					}
				}
		
			}
			catch (CommunityLoginException e)
			{
				if (logger.isLoggable(Level.INFO))
				{
					logger.log(Level.INFO,LogMessages.err_exLoggingIn,e);
				}
		
				status = new Status (IStatus.ERROR, "org.eclipse.core.runtime", IStatus.ERROR, e.getMessage(), e);
			}
			catch (Exception e){
				if ( logger.isLoggable( Level.INFO ) ){
					logger.log( Level.INFO,  LogMessages.err_exLoggingIn, e );
				}
				status = new Status (IStatus.ERROR, "org.eclipse.core.runtime", IStatus.ERROR, e.getMessage(), e);
			}
		
			return status;
		}
	}
	
	/**
	 * reset clears the count and cancel flag but leaves connectionLost, so a community marked as
	 * having lost its connection keeps counting as reconnecting on later logouts.
	 */
	private class ReconnectContext{
		int attempt;
		boolean isCancelled;
		
		boolean connectionLost; 
		void reset(){
			attempt = 0;
			isCancelled = false;
		}
	}
	
	/**
	 * The network and host are checked again on the UI thread before the notice is shown.
	 * isLostConnNoticeOpen is cleared after a shown dialog is closed, or when no dialog is needed.
	 */
	private class NotifyNetConnectionLostJob extends UIJob{
		
	/**
	 * Null when built with the no-argument constructor; the check then depends only on the network
	 * manager.
	 */
	private String hostName;
		NotifyNetConnectionLostJob() {
			super(LogMessages.CommunityLoginMgr_17);
			if( logger.isLoggable( Level.FINE ) ){
				logger.log( Level.FINE,  LogMessages.CommunityLoginMgr_17 + " has been created" );
			}
		}
		
		
		NotifyNetConnectionLostJob(String hostName) {
			super(LogMessages.CommunityLoginMgr_17);
			this.hostName = hostName;
			if( logger.isLoggable( Level.FINE ) ){
				logger.log( Level.FINE,  LogMessages.CommunityLoginMgr_17 + " with a name:" +hostName+" has been created" );
			}
		}
		
		
		/**
		 * If an exception is caught here, isLostConnNoticeOpen is left as it was.
		 */
		public IStatus runInUIThread(IProgressMonitor monitor) {
			
			try {			
				if (!NetStatusUtil.getNetStatusMgr().isNetworkConnectionAvailable() || 
						(hostName!=null && !isAddressReachable(hostName)) ){
					
					if( logger.isLoggable( Level.FINE ) ) logger.log( Level.FINE, "network unAvailable,or POWER_STATUS_UNNORMAL,will pop warn to user");
					MessageDialog dialog = null;
					// When the preference is editable, the dialog's toggle is bound to the
					// notifyWhenNetConnLost key that lostNetworkConnection reads; otherwise a
					// plain one-button dialog is shown.
					if (LoginActivator.getDefault().isEditable("notifyWhenNetConnLost")){
						dialog = MessageDialogWithToggle.openInformation(
							Display.getCurrent().getActiveShell(),
							Messages.netConnLstTitle,
							Messages.netConnLostMsg,
							Messages.doNotShowAgain,
							false,
							LoginActivator.getDefault().getPreferenceStore(),
							"notifyWhenNetConnLost" );
						if( dialog.getReturnCode() == IDialogConstants.OK_ID || dialog.close() ) {
							isLostConnNoticeOpen = false;
						}
					}else{						
						dialog = new MessageDialog(
							Display.getCurrent().getActiveShell(),
							Messages.netConnLstTitle,
							null,
							Messages.netConnLostMsg,
							MessageDialog.INFORMATION,
							new String[] {"ok"},
							0);
						if( dialog.open() == IDialogConstants.OK_ID || dialog.close() ) {
							isLostConnNoticeOpen = false;
						}
					}					
				if( logger.isLoggable( Level.FINE ) ) logger.log( Level.FINE, "popup has been confirmed or closed,notice success");
				}else{
					if( logger.isLoggable( Level.FINE ) ) logger.log( Level.FINE, "will not show popup as netWork and system work ok now");
					isLostConnNoticeOpen = false;
				}				
			} catch (Exception e) {
				if( logger.isLoggable( Level.WARNING ) ){
					logger.log( Level.WARNING, "Exception occurs ignored when try to show popup,ignore message:"+ e.getMessage());
				}
			}
			return Status.OK_STATUS;  
		}
	}
	/**
	 * A null config gives false; both SAML auth and SAML auto-login must be set.
	 */
	private boolean isSamlAutoLogin(CommunityInternal community){
		if (community.getConfig() != null)
		{
			if(community.getConfig().isSAMLAuthType() && community.getConfig().getSamlAutoLogin()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Either the login token or the private login token counts; a null config gives false.
	 */
	private boolean isLoginTokenSet(CommunityInternal community){
		if (community.getConfig() != null)
		{
			if(community.getConfig().getLoginToken() != null ||
					community.getConfig().getPrivateLoginToken() != null){
				return true;
			}
		}
		return false;
	}
}
