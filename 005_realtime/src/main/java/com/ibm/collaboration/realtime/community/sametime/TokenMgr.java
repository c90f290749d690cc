package com.ibm.collaboration.realtime.community.sametime;

import com.ibm.collaboration.realtime.community.sametime.strings.LogMessages;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.token.Token;
import com.lotus.sametime.token.TokenEvent;
import com.lotus.sametime.token.TokenService;
import com.lotus.sametime.token.TokenServiceListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * <p>Token Manager</p>
 */
public class TokenMgr {
    /**
     * The instance is created eagerly at class load, and every caller shares this one instance and
     * its tokenSvc field.
     */
    private static TokenMgr mgr = new TokenMgr();
    private static final Logger logger = Logger.getLogger(TokenMgr.class.getPackage().getName());
    
    // max time to wait for token to be generated
    private static final long TOKEN_TIMEOUT = 20000L; // 20 secs.
    
    private TokenService tokenSvc;
    
    /**
     * Ctor
     */
    private TokenMgr(){}
    
    /**
     * Returns an instance of the {@code TokenMgr}
     */
    public static TokenMgr getInstance() {
        return mgr;
    }

    /**
     * Generate a token for the current user
     * 
     * @param session
     * @return token string, or null if unable
     */
    public String getToken(STSession session) {
        
        String token = null;
        
        Token t = getToken2(session);
        if (t != null)
            token = t.getTokenString();
        
        return token;
    }
    
    
    /**
     * Generate a token for the current user
     * 
     * @param session
     * @return a Token object, or null if unable
     */
    public Token getToken2(STSession session) {
        
        Token tokenObj = null;
        
        // Overwritten on every call. The adapter removes itself through the service it is given,
        // which is the one it was added to.
        final TokenService svc = getTokenService(session);
        tokenSvc = svc;
        if (svc == null) {
            if (logger.isLoggable(Level.WARNING))
                logger.warning("Failed to get SaTokenService.");
            return null;
        }
        
        MyTokenAdapter adapter = new MyTokenAdapter(svc);
        // The listener is registered before generateToken() so that a result arriving immediately
        // is not lost.
        svc.addTokenServiceListener(adapter);
        
        // Generate a token
        svc.generateToken();
        
        // If we've not already generated a token, wait for timeout 
        while(!adapter.gotTokenEvent) {
            try {
                // implementing wait/notify pattern... always guard with conditional loop
                synchronized(adapter) {
                    // Waits at most TOKEN_TIMEOUT, 20000 ms. Any wakeup without the flag set,
                    // including a timeout, ends the loop through the break below.
                    adapter.wait(TOKEN_TIMEOUT);

                    // Did we get the token?
                    if (adapter.gotTokenEvent) {
                        if (logger.isLoggable(Level.FINE))
                            logger.fine("Token retrieval complete");
                        // A failure event also sets the flag but leaves token null, so null is
                        // returned in that case as well.
                        tokenObj = adapter.token;
                    } else {
                        if (logger.isLoggable(Level.FINE)) {
                            String msg = NLS.bind(LogMessages.generateTokenFailed2, adapter.reason);
                            logger.fine(msg);
                        }
                        // timed out, give up
                        svc.removeTokenServiceListener(adapter);
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // After an interrupt the flag is restored and the wait is abandoned.
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, e.getMessage(), e);
                Thread.currentThread().interrupt();
                svc.removeTokenServiceListener(adapter);
                break;
            }
        }
        
        synchronized(adapter) {
            return adapter.gotTokenEvent ? adapter.token : tokenObj;
        }
    }
    
    
    public TokenService getTokenService(STSession session) {
        
        // The component is looked up by class name and loaded on demand only if it is missing. The
        // result can still be null, and callers check for that.
        TokenService tokenSvcComp = (TokenService) session.getCompApi("com.lotus.sametime.token.TokenComp");
        if (tokenSvcComp == null) {
            session.loadComponents(new String[] { "com.lotus.sametime.token.TokenComp" });
            tokenSvcComp = (TokenService) session.getCompApi("com.lotus.sametime.token.TokenComp");
        }
        
        return tokenSvcComp;
    }
    
    /**
     * Each request gets its own adapter, which removes itself on its first success or failure, so
     * it reports exactly once.
     */
    private class MyTokenAdapter implements TokenServiceListener {
        
        Token token;
        boolean gotTokenEvent;
        int reason;
        private final TokenService svc;
        
        MyTokenAdapter(TokenService svc) {
            this.svc = svc;
        }
        
        public void tokenGenerated(TokenEvent event) {
            
            // Set the token
            token = event.getToken();
            
            // Remove the listener
            svc.removeTokenServiceListener(this);
            
            // Notify
            notifyGotTokenEvent();
        }

        public void generateTokenFailed(TokenEvent event) {

            // Remove the listener
            svc.removeTokenServiceListener(this);
            
            // Get reason and notify
            reason = event.getReason();
            notifyGotTokenEvent();
        }

        public void serviceAvailable(TokenEvent event) {
            // Don't care
        }
        
        void notifyGotTokenEvent() {
            
            // The flag is set and notifyAll is called under the adapter's own monitor, the same
            // lock the waiting thread holds around wait().
            synchronized(this) {
                gotTokenEvent = true;
                this.notifyAll();
            }
        }
    }
}
