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
     *            the password of the user; it is not stored in the command
     * @param host
     *            the server host
     */
    public LoginCommand( String userid, String password, String host ) {
    	super();
    	
    	if(logger.isLoggable(Level.FINER)){
            // Only userid and host are logged, never the password, even at FINER level.
            logger.entering( LoginCommand.class.getName(), "LoginCommand(userid, password, host)", new Object[]{ userid, host } );    
        }
        
        // Only userid and host go into params. The password stays in this constructor and is never
        // stored in the command, as the javadoc states.
        params.put( "userid", userid );
        params.put( "host", host );
        
        if(logger.isLoggable(Level.FINER)){
            logger.exiting( LoginCommand.class.getName(), "LoginCommand(userid, password, host)", new Object[]{ userid, host } );
        }
    }

    /**
     * Returns the command name.
     */
    public String getCommand() {
    	// The name is a fixed literal; the password is not part of the command.
    	return "login";
    }
}
