/*
 * Maps account events from the accounts API onto local communities, using AccountStoreHelper for
 * storage and CommunityUtil for community lookups. accountChanged handles only accounts whose
 * "type" property is "Sametime". Managed accounts get add, update and remove handling, unless
 * their platformUserId names another platform user. Unmanaged accounts react only to updates,
 * which copy host, user name and auth server into an existing community's config. A primary
 * account resets the user through resetUser, while a non-primary one creates or updates its own
 * community, waiting through a one-shot login listener until the default community is logged in.
 */
package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.accountstore.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.policy.CommunityAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountChangeListener;
import com.ibm.rcp.accounts.AccountEvent;
import com.ibm.rcp.security.auth.SecurePlatform;

import java.util.logging.Level;
import java.util.logging.Logger;

class AccountChangeAdapter implements AccountChangeListener{
    
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance hands out
     * this one object to every caller.
     */
    private static AccountChangeAdapter adapter = new AccountChangeAdapter();
    
    private static final Logger logger = Logger.getLogger( AccountChangeAdapter.class.getPackage().getName() );
    
    private AccountChangeAdapter(){};
    
    static AccountChangeAdapter getInstance(){
        return adapter;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.rcp.accounts.AccountChangeListener#accountChanged(com.ibm.rcp.accounts.AccountEvent)
     */
    public void accountChanged( AccountEvent event ){
        Account account = event.getAccount();
        // The readable event name is used only in the log messages below; the switch on the raw
        // code decides what happens.
        String accountEventType = getTypeName( event.getEvent() );
        
        String accountType = account.getProperty( "type" );
        
        // A null or non-Sametime type skips all handling and reaches only the log call in the
        // final else branch.
        if( accountType != null && accountType.equals( "Sametime" ) ){
            if( AccountStoreHelper.getInstance().isManaged( account ) ){
                
                String platformUserId = account.getProperty( "platformUserId" );
                // A null platformUserId is treated as the current user's account. Only a non-null
                // id that differs from the platform's current user id makes the event be ignored.
                if( platformUserId != null && ! ( platformUserId.equals( PlatformUtil.getPlatformUserId() ) ) ){
                    if (logger.isLoggable( Level.FINER )){
                        logger.finer( "account Change: (" + accountEventType + ") <disregarded >" + account.getName()
                                + " for user " + platformUserId + " | " + PlatformUtil.getPlatformUserId() ); 
                    }
                    return;
                }
                
                if (logger.isLoggable( Level.FINER )){
                    logger.finer( "account Change: (" + accountEventType + ") " + account.getName() );
                }
                // 100 = add, 102 = update, 104 = remove
                switch( event.getEvent() ){
                    // Codes other than these three, such as 108 which getTypeName calls a password
                    // change, match no case and do nothing for a managed account.
                    case 100:
                        handleAccountAdd( account );
                        break;
                    case 102:
                        handleAccountUpdate( account );
                        break;
                    case 104:
                        handleAccountRemove( account );
                        break;
                }
            }else{
                // Unmanaged account
                if (logger.isLoggable( Level.FINER )){
                    logger.finer( "account Change: (" + accountEventType + ") <unmanaged account> " + account.getName() );
                }
                // Adds and removes of unmanaged accounts are only logged; only code 102 changes
                // community settings.
                switch( event.getEvent() ){
                    case 102:
                        handleAccountUpdateUnmanaged( account );
                        break;
                }
            }
            
        }else{
            if (logger.isLoggable( Level.FINER )){
                logger.finer( "account Change: (" + accountEventType + ") <" + accountType + " account> " + account.getName() );
            }
        }
    }
    
    /**
     * Unknown codes yield "<unknow>" instead of failing, so logging any event code is harmless.
     */
    private String getTypeName( int eventType ) {
        String eventName;
        switch( eventType ){
            case 100:
                eventName = "Add";
                break;
            case 102:
                eventName = "Update";
                break;
            case 108:
                eventName = "Password Chance";
                break;
            case 104:
                eventName = "Remove";
                break;
            default:
                eventName = "<unknow>";
        }
        return eventName;
    }
    
    /**
     * Three outcomes are possible: resetUser for a primary account, deferred creation or update
     * for a non-primary account without a known community, and updateCommuity otherwise. For
     * example, a non-primary account whose community is already known is updated at once, without
     * waiting for the default community's login.
     */
    private void handleAccountUpdate( Account account ){
    	
        //also used as account add when a new community is added to
        //the managed account
        String commId = account.getProperty( "communityId" );
        
        boolean isDefault = AccountStoreHelper.getInstance().isPrimary( account );
        
        // Only null counts as missing here; an empty id is passed to getCommunity like any other
        // id.
        if( commId == null ){
            if (logger.isLoggable( Level.FINEST )){
                logger.log(Level.FINEST, "account change / update: comm not found isDefault " + isDefault );
            }
            if( isDefault ){
                AccountStoreHelper.getInstance().resetUser( account );
            }else{
                handeleNonPrimay( account );
            }
        }else {
            CommunityInternal commu = CommunityUtil.getCommunity( commId );
            if( commu == null ){
                //community is not known locally yet
                if( isDefault ){
                    AccountStoreHelper.getInstance().resetUser( account );
                }else{
                    handeleNonPrimay( account );
                }
            }else{
                // Example: a primary account pointing at known community X while the default
                // community is Y leads to resetUser. The same account pointing at Y leads to
                // updateCommuity.
                if( isDefault && ! CommunityUtil.isDefaultCommunity( commId ) ){
                    //the account is primary but its community is not the default one
                    AccountStoreHelper.getInstance().resetUser( account );
                }else{
                    AccountStoreHelper.getInstance().updateCommuity( account );
                }
            }
        }
     }
    
    /**
     * Only managed accounts are processed; any other account passed in is ignored without logging.
     */
    private void handleAccountAdd( Account account ){
        if( AccountStoreHelper.getInstance().isManaged( account ) ) {
            String commId = account.getProperty( "communityId" );
            // Unlike handleAccountUpdate, an empty communityId counts as absent here and leads to
            // the primary or non-primary decision.
            if( commId != null && commId.length() > 0 ){
                //The account already has a community
            	logger.log(Level.FINEST, "handleAccountAdd: handle as an update" );
                handleAccountUpdate( account );
            }else{
                boolean isDefault = AccountStoreHelper.getInstance().isPrimary( account );
                // With no default community, the new account becomes primary by default. Example:
                // if three Sametime accounts exist and none is primary, isDefault stays true and
                // resetUser(account, true) runs; if one of them is primary, the loop clears
                // isDefault and the account waits as non-primary.
                if( CommunityUtil.getDefaultCommunity() == null ){
                    //if there is no default community yet, treat the account as primary
                    //unless some Sametime account is already primary
                    isDefault = true;
                    // getSametimeAccounts is iterated as plain objects, so each element is cast to
                    // Account before isPrimary is checked.
                    for (Object curAccount : AccountStoreHelper.getInstance().getSametimeAccounts() ) {
                        if( AccountStoreHelper.getInstance().isPrimary( (Account) curAccount ) ){
                            isDefault = false;
                            break;
                        }
                    }
                }
                
                if( isDefault ){
                	logger.log(Level.FINEST, "handleAccountAdd: add Caused reset user" );
                    //if the new account is primary
                    AccountStoreHelper.getInstance().resetUser( account, true );
                }else{
                	logger.log(Level.FINEST, "handleAccountAdd: handle as nonPrimary" );
                    //the new account is not primary; it is handled once the
                    //default community is logged in
                    handeleNonPrimay( account );
                }
            }
        }
    }

	/**
	 * Acts at once if the default community is logged in. Otherwise it defers through a one-shot
	 * listener until the default community logs in, one that does not exist yet included.
	 */
	private void handeleNonPrimay( final Account account ) {
	    if( CommunityUtil.isDefaultCommunityLoggedIn() ){
	        // The default community is already logged in, so the community is created or updated
	        // immediately on this thread.
	        doNonPrimay( account );
	    }else{
	        //wait until the default community is logged in before
	        //creating or updating the non primary community
	    	logger.log(Level.FINER, "account change: waiting for def conf to add comms" );
	        
	        final CommunityInternal defComm = CommunityUtil.getDefaultCommunity();
	        // Without a default community there is nothing to attach to yet, so a listener on
	        // every community watches for the first login of whichever community turns out to be
	        // the default.
	        if( defComm == null ){
	            //no default community yet: wait on every community for the default one's login
	            CommunityUtil.registerCommunityListener( new CommunityAdapter() {
	                public void handleCommunityLoginEvent( CommunityLoginEvent event ){
	                    // Type 1 is a login. Logins of non-default communities are ignored, so the
	                    // listener stays registered until the default one logs in.
	                    if( event.getType() == 1 && CommunityUtil.isDefaultCommunity( event.getCommunityId() ) ){
	                        // Unregistering before doNonPrimay keeps later logins from creating or
	                        // updating the same community a second time.
	                        CommunityUtil.unregisterCommunityListener( this );
	                        doNonPrimay( account );
	                    }
	                }
	            });
	            return;
	        }
	        defComm.addListener(new CommunityAdapter() {
	            /* (non-Javadoc)
	             * @see com.ibm.collaboration.realtime.policy.CommunityAdapter#handleCommunityLoginEvent(com.ibm.collaboration.realtime.im.community.CommunityLoginEvent)
	             */
	            public void handleCommunityLoginEvent( CommunityLoginEvent event ){
	                // 1 = logged in
	                if( event.getType() == 1 ){
	                	logger.log(Level.FINER, "account change: def comm logged in" );
	                    // Removing itself first makes this a one-shot listener, so a reconnect of
	                    // the default community does not repeat the work.
	                    defComm.removeListener( this );
	                    doNonPrimay( account );
	                }
	            }
	        });
	    }
	}

	/**
	 * isCommuinty decides whether a community for this account already exists: if so it is
	 * updated, otherwise it is created.
	 */
	private void doNonPrimay( Account account ) {
		//update the existing community, or create it if it does not exist
		if( AccountStoreHelper.getInstance().isCommuinty( account ) ){
		    AccountStoreHelper.getInstance().updateCommuity( account );
		}else{
		    AccountStoreHelper.getInstance().createCommuity( account );
		}
	}
    
    /**
     * Accounts with a null or empty community id, or whose community is not in the local list, are
     * ignored. Removing the default community's account clears the user with resetUser(null),
     * while any other community is removed by its id.
     */
    private void handleAccountRemove( Account account ){
        String commId = account.getProperty( "communityId" );
        if( commId != null && commId.length() > 0 ){
            if( CommunityUtil.getCommunity( commId ) != null ){
            	logger.finer( "account exists in the local community list..." );
                if( CommunityUtil.isDefaultCommunity( commId ) ){
                    AccountStoreHelper.getInstance().resetUser( null );
                }else{
                    AccountStoreHelper.getInstance().removeCommuity( commId );
                }
            }
        }
    }
    
    private void handleAccountUpdateUnmanaged(Account account)
    {        
        // get community id associated w/ this account
        String commId = account.getProperty( "communityId" );
        // Without a community id there is no community config to compare against.
        if (commId == null) return;
        
        // Do this only if user is logged in
        if (!SecurePlatform.isLoggedIn()) {
            logger.fine( "Ignoring account update while platform user is not logged in." );
            return;
        }
        
        // Nothing happens if the platform user is logged in but the community is not known
        // locally.
        CommunityInternal comm = CommunityUtil.getCommunity( commId );
        if (comm != null) {
            // see if any parameters were changed
            boolean updated = false;
            // The config object is changed in place by the setters below and then handed as a
            // whole to updateCommunity.
            CommunityConfig communityConf = comm.getConfig();
            
            // Check for host change
            String serverFromAccount = getAccountHost(account);
            String serverFromComm = communityConf.getHost();
            // A null or blank account value never overwrites the community's value, while a null
            // community value counts as different. The same rule holds for user name and auth
            // server below.
            if (serverFromAccount != null && serverFromAccount.trim().length() > 0 && !serverFromAccount.equals(serverFromComm)) {
                updated = true;
                communityConf.setHost( serverFromAccount );
            }
            
            // Check for userid
            String userFromAccount = account.getProperty( "username" );
            String userFromComm = communityConf.getUsername();
            if (userFromAccount != null && userFromAccount.trim().length() > 0 && !userFromAccount.equals(userFromComm)) {
                updated = true;
                communityConf.setUsername( userFromAccount );
            }
            
            // Check for auth server
            String authServFromAccount = account.getProperty( "authserver" ); 
            String authServFromComm = communityConf.getAuthServerUrl();
            if (authServFromAccount != null && authServFromAccount.trim().length() > 0 && !authServFromAccount.equals(authServFromComm)) {
                updated = true;
                communityConf.setAuthServerUrl( authServFromAccount );
            }
            
            // Update community if we made changes above
            if (updated) {
                try {
                    CommunityUtil.getCommunityMgr().updateCommunity( communityConf );
                }
                catch (CommunityException e) {
                    // A failed update is logged at INFO and not rethrown, so the in-place edits to
                    // communityConf stay as they are.
                    logger.log( Level.INFO, LogMessages.err_exceptionUpatingComm, e );
                }
            }
        }
    }
    
    /**
     * Examples: a server of "a/b/chat1" gives "chat1", and "chat1" gives itself. "chat1/" gives an
     * empty string, which the blank check in the caller then skips. A null or empty property gives
     * null.
     */
    private String getAccountHost(Account account)
    {
        String value = null;
        String server = account.getProperty( "server" );
        if (server != null && server.length() > 0) {
            int index = server.lastIndexOf( '/' );
            if (index > -1) {
                value = server.substring( index + 1 );
            }
            else {
                value = server;
            }
        }
        return value;
    }
}
