/*
 * JAAS login module that runs before the main token login and prepares the single Account found
 * among the subject's public credentials for the DOMINO_SSO scheme. initialize stores the subject.
 * login reads the account's authserver URL and writes its host, or the raw string when it won't
 * parse, to dominossoserver. It then flags the account with dominosso and dominoresolveservername
 * and sets username from NotesHelper. commit, abort and logout do no work of their own.
 */
package com.ibm.collaboration.realtime.community.internal.sso;

import com.ibm.collaboration.realtime.community.sametime.NotesHelper;
import com.ibm.rcp.accounts.Account;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.eclipse.osgi.util.NLS;

public class PreLtpaLoginModule implements LoginModule {

    public static final String LOGIN_MODULE_ID = "com.ibm.collaboration.realtime.community.sametime.preLtpaLoginModule";
    private final static Logger logger = Logger.getLogger(PreLtpaLoginModule.class.getPackage().getName());
    private static final String DOMINO_SSO_SERVER = "dominossoserver"; //$NON-NLS-1$

    /**
     * Set by initialize and read by login, so initialize must run first.
     */
    private Subject subject;
    private static String DOMINO_SSO_KEY = "dominosso";
    private static String DOMINO_SSO_RESOLVE_SERVER_NAME = "dominoresolveservername";

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> map,
            Map<String, ?> map2) {
        this.subject = subject;
    }

    @Override
    public boolean login() throws LoginException {
        // Never changes: login reports success even when no account was found or edited, so this
        // module does not fail the login chain on its own.
        boolean success = true;

        Set<Account> publicCreds = subject.getPublicCredentials(Account.class);

        // Acts only when exactly one Account is present; with zero accounts or several, nothing is
        // edited.
        if ((publicCreds != null) && (1 == publicCreds.size())) {
            logger.finer("Setting up the community account for Domino SSO");

            // set up the community account for dominoSSO auth
            Account acct = (Account) publicCreds.toArray()[0];
            String authServer = acct.getProperty("authserver");
            if ((authServer != null) && (authServer.length() > 0)) {
                // extract the host name from the authserver url and put in the account
                try {
                    URL uAuthServer = new URL(authServer);
                    // Keeps only the host part: a URL with scheme, host, port and path contributes
                    // just its host name, and the port and path are dropped.
                    String dominosso = uAuthServer.getHost();
                    acct.setProperty(DOMINO_SSO_SERVER, dominosso);
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer(NLS.bind("Setting dominossoserver property to {0}", dominosso));
                    }
                } catch (MalformedURLException e) {
                    // parsing the authserver failed, put the authserver url in the account
                    acct.setProperty(DOMINO_SSO_SERVER, authServer);
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer(NLS.bind("Setting dominossoserver property to {0}", authServer));
                    }
                }
            } else {
                logger.finer("Not dominossoserver property because auth server not specified");
            }

            // mark the account for Domino SSO and set the user name
            acct.setProperty(DOMINO_SSO_KEY, "true");
            acct.setProperty(DOMINO_SSO_RESOLVE_SERVER_NAME, "true");
            // Set whether or not an authserver was given; the value is null when the secure
            // platform is off or no matching principal exists, as NotesHelper.getUserId shows.
            acct.setProperty("username", NotesHelper.getInstance().getUserId());

        }

        return success;
    }

    @Override
    public boolean commit() throws LoginException {
        return true;
    }

    @Override
    public boolean abort() {
        // Returns false, which JAAS takes to mean that this module should be ignored; the
        // properties written in login are not undone.
        return false;
    }

    @Override
    public boolean logout() {
        return true;
    }
}
