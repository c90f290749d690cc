package com.ibm.collaboration.realtime.webkit.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances of the class Command that represent the login command to be sent to
 * Sametime server.
 * 
 */
public class LoginCommand extends SametimeCommand {
  private static final Logger logger = Logger.getLogger(LoginCommand.class.getName());
    
    /**
     * Constructs a <code>LoginCommand</code> instance.
     * <p>
     * 
     * @param userid
     *            the string identifier of the user
     * @param password
     *            the password of the user
     * @param host
     *            the server host
     */
    public LoginCommand( String userid, String password, String host ) {
    	super();
    	
    	if(logger.isLoggable(Level.FINER)){
            // Only userid and host are logged, never the password, even at FINER level.
            logger.entering( LoginCommand.class.getName(), "LoginCommand(userid, password, host)", new Object[]{ userid, host } );    
        }
        
        params.put( "userid", userid );
        params.put( "password", password );
        params.put( "host", host );
        
        if(logger.isLoggable(Level.FINER)){
            logger.exiting( LoginCommand.class.getName(), "LoginCommand(userid, password, host)", new Object[]{ userid, host } );
        }
    }

    /**
     * Returns the command name.
     */
    public String getCommand() {
    	// The name is a fixed literal.
    	return "login";
    }
}
