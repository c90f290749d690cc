/*
 * Handles a login POST by reading the userid, password and host parameters, logging in to a
 * Sametime community with a new session, and replying with a generated token or an error. doPost
 * builds a LoginListener, starts the password login, and then blocks on a per-request mutex for up
 * to six seconds while community and token callbacks run on other threads. Each callback writes
 * the reply only while the shared done flag is false, and then sets it, so the first outcome wins
 * and later ones are dropped. removeListenersAndNotify detaches the listeners, stops the session
 * and wakes the waiting request thread.
 */
package com.ibm.collaboration.realtime.webkit.http.server.servlets;

import com.ibm.collaboration.realtime.webkit.http.servlets.CommandResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ErrorResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ResponseWriter;
import com.ibm.json.java.JSONObject;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.token.TokenEvent;
import com.lotus.sametime.token.TokenService;
import com.lotus.sametime.token.TokenServiceListener;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The string constants name both the request parameters read here and the JSON keys of the success
 * reply.
 */
public class AuthServlet extends HttpServlet
{
	private final static Logger logger = Logger.getLogger(AuthServlet.class.getName());
	
	public final static String USER_ID = "userid";
	public final static String PASSWORD = "password";
	public final static String HOST = "host";
	public final static String TOKEN = "token";

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		if(logger.isLoggable(Level.FINER))
			logger.entering(AuthServlet.class.getName(), "doPost(request, response)");
		
		String userid = request.getParameter(USER_ID);
		String passwd = request.getParameter(PASSWORD);
		String host = request.getParameter(HOST);
		
		// All three parameters are required; if any is missing, no login is attempted and control
		// falls through to the error reply at the end.
		if(userid != null && passwd != null && host != null)
		{
			// There is one mutex per request; it guards the listener's done flag and is the object
			// the listener notifies when an outcome is reached.
			Object mutex = new Object();
			LoginListener listener = new LoginListener(request, response, mutex);
			
			// done is already true only when the listener's constructor could not start the
			// session and has written its own error, so no login is attempted in that case.
			if(!listener.done)
				listener.login(userid, passwd, host);
			
			boolean timedOut;
			/*
			 * Wait for the login to finish or time out
			 */
			synchronized(mutex)
			{
				// The deadline is fixed once and the remaining time is recomputed on each pass, so
				// an early wakeup does not extend the total wait; for example, waking after 2500
				// ms leaves left = 3500 for the next wait.
				long end = System.currentTimeMillis() + 6000L;
				long left;
				try
				{
					while(!listener.done && (left = end - System.currentTimeMillis()) > 0)
						mutex.wait(left);
				}
				catch(InterruptedException ie)
				{
					// An interrupt ends the wait early; whether that counts as a timeout is then
					// decided only by the done flag below.
					if(logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Mutex interrupted", ie);
				}
				// done is set while the mutex is still held, so a callback arriving after the
				// deadline finds it true and writes nothing, and cannot collide with the timeout
				// reply.
				timedOut = !listener.done;
				listener.done = true;
			}	
			// After a timeout the session is still running, so its listeners are removed and it is
			// stopped here; on the constructor-failure path timedOut is false, which keeps this
			// from reaching the unassigned community service.
			if(timedOut)
			{
				listener.removeListenersAndNotify();
				ResponseWriter.write(request, response, new ErrorResponse("Login timed out"));
			}
			if(logger.isLoggable(Level.FINER))
				logger.exiting(AuthServlet.class.getName(), "doPost(request, response)");
			return;
		}
		
		ResponseWriter.write(request, response, new ErrorResponse("User id, password and host name must be specified"));
	}
	
	
	/**
	 * Receives the community login and token callbacks for one request and writes the HTTP reply
	 * from whichever callback reaches an outcome first.
	 */
	class LoginListener implements com.lotus.sametime.community.LoginListener, TokenServiceListener
	{
		private STSession stSession;
		private HttpServletRequest request;
		private HttpServletResponse response;
		private Object mutex;
		/**
		 * This flag is written by the request thread and by callback threads; the checks that
		 * decide whether to reply are made under mutex.
		 */
		private boolean done;
		
		private CommunityService commService;
		
		private TokenService tokenService;
		
		private String userid, password, host;
		
		public LoginListener(HttpServletRequest request, HttpServletResponse response, Object mutex)
		{
			if(logger.isLoggable(Level.FINER))
				logger.entering(LoginListener.class.getName(), "LoginListener(request, response, mutex)");
			
			try
			{
				this.request = request;
				this.response = response;
				this.mutex = mutex;
				
				// Each request gets its own session, loaded with the community and token
				// components, so logins from different requests share no session state.
				stSession = new STSession();
				stSession.loadComponents(new String[] {"com.lotus.sametime.community.STBase", "com.lotus.sametime.token.TokenComp"});
				stSession.start();
			
				/*
				 * Get community service
				 */
				commService = (CommunityService)stSession.getCompApi("com.lotus.sametime.community.STBase");
				commService.setLoginType((short)4616);
				commService.addLoginListener(this);
			}
			catch(DuplicateObjectException doe)
			{
				// If the session cannot be set up, the error reply is written here and done is set
				// under the mutex, so doPost neither logs in nor waits.
				if(logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "", doe);
				try
				{
					ResponseWriter.write(request, response, new ErrorResponse("Unable to start session"));
				}
				catch(Exception e)
				{
					if(logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Unable to write response", e);
				}
				synchronized(this.mutex)
				{
					done = true;
					this.mutex.notify();
				}
				return;
			}
			
			if(logger.isLoggable(Level.FINER))
				logger.exiting(LoginListener.class.getName(), "LoginListener(request, response, mutex)");
		}
		
		/**
		 * Stores the credentials, whose userid and host are later echoed in the success reply, and
		 * starts the password login; the outcome arrives later through loggedIn or loggedOut.
		 */
		public void login(String userid, String password, String host)
		{
			if(logger.isLoggable(Level.FINER))
				logger.entering(LoginListener.class.getName(), "login(userid, password, host)", new Object[]{userid, host});
			this.userid = userid;
			this.password = password;
			this.host = host;
			commService.loginByPassword(this.host, this.userid, this.password);
			if(logger.isLoggable(Level.FINER))
				logger.exiting(LoginListener.class.getName(), "login(userid, password, host)", new Object[]{userid, host});
		}

		/* (non-Javadoc)
		 * @see com.lotus.sametime.community.LoginListener#loggedIn(com.lotus.sametime.community.LoginEvent)
		 */
		public void loggedIn(LoginEvent evt)
		{
			if(logger.isLoggable(Level.FINER))
				logger.entering(LoginListener.class.getName(), "loggedIn(evt)");
			
			// The token component is fetched and listened to only after a successful login; the
			// token itself arrives later through tokenGenerated or generateTokenFailed.
			tokenService = (TokenService)stSession.getCompApi("com.lotus.sametime.token.TokenComp");
			tokenService.addTokenServiceListener(this);
			tokenService.generateToken();
			
			if(logger.isLoggable(Level.FINER))
				logger.exiting(LoginListener.class.getName(), "loggedIn(evt)");
		}

		/* (non-Javadoc)
		 * @see com.lotus.sametime.community.LoginListener#loggedOut(com.lotus.sametime.community.LoginEvent)
		 */
		public void loggedOut(LoginEvent evt)
		{
			if(logger.isLoggable(Level.FINER))
				logger.entering(LoginListener.class.getName(), "loggedOut(evt)");
			
			try
			{
				synchronized(mutex)
				{
					// A logout seen before any outcome is reported as a failed login; if a reply
					// was already sent or the request timed out, the event only triggers cleanup.
					if(!done)
						ResponseWriter.write(request, response, new ErrorResponse("Login failed"));
					done = true;
				}
			}
			catch(Exception e)
			{
				if(logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Unable to write response", e);
			}
			
			
			removeListenersAndNotify();
			
			if(logger.isLoggable(Level.FINER))
				logger.exiting(LoginListener.class.getName(), "loggedOut(evt)");
		}

		/* (non-Javadoc)
		 * @see com.lotus.sametime.token.TokenServiceListener#generateTokenFailed(com.lotus.sametime.token.TokenEvent)
		 */
		public void generateTokenFailed(TokenEvent evt)
		{
			if(logger.isLoggable(Level.FINER))
				logger.entering(LoginListener.class.getName(), "generateTokenFailed(evt)", evt.getId());
			try
			{
				synchronized(mutex)
				{
					// A token failure is reported only if nothing else has replied yet.
					if(!done)
						ResponseWriter.write(request, response, new ErrorResponse("Unable to generate token"));
					done = true;
				}
			}
			catch(Exception e)
			{
				if(logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Unable to write response", e);
			}
			
			removeListenersAndNotify();
			
			if(logger.isLoggable(Level.FINER))
				logger.exiting(LoginListener.class.getName(), "generateTokenFailed(evt)", evt.getId());
		}

		/* (non-Javadoc)
		 * @see com.lotus.sametime.token.TokenServiceListener#serviceAvailable(com.lotus.sametime.token.TokenEvent)
		 */
		public void serviceAvailable(TokenEvent evt)
		{
			if(logger.isLoggable(Level.FINER))
				logger.entering(LoginListener.class.getName(), "serviceAvailable(evt)");
			
			if(logger.isLoggable(Level.FINER))
				logger.exiting(LoginListener.class.getName(), "serviceAvailable(evt)");
		}

		/* (non-Javadoc)
		 * @see com.lotus.sametime.token.TokenServiceListener#tokenGenerated(com.lotus.sametime.token.TokenEvent)
		 */
		public void tokenGenerated(TokenEvent evt)
		{
			if(logger.isLoggable(Level.FINER))
				logger.entering(LoginListener.class.getName(), "tokenGenerated(evt)", evt.getId());
			
			// The success reply carries the user id and host as given in the request, plus the
			// token string, under the same key names as the request parameters.
			JSONObject obj = new JSONObject();
			
			obj.put(AuthServlet.USER_ID, userid);
			obj.put(AuthServlet.HOST, host);
			obj.put(AuthServlet.TOKEN, evt.getToken().getTokenString());
			
			try
			{
				synchronized(mutex)
				{
					// Writing under the mutex keeps doPost from reporting a timeout while this
					// reply is being written.
					if(!done)
						ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, obj));
					done = true;
				}
			}
			catch(Exception e)
			{
				if(logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Unable to write response", e);
			}
			
			removeListenersAndNotify();
			
			if(logger.isLoggable(Level.FINER))
				logger.exiting(LoginListener.class.getName(), "tokenGenerated(evt)", evt.getId());
		}
		
		/**
		 * Detaches this listener from both services, stops the session and wakes doPost;
		 * tokenService is still null if the login never reached loggedIn.
		 */
		private void removeListenersAndNotify()
		{
			if(logger.isLoggable(Level.FINER))
				logger.entering(LoginListener.class.getName(), "removeListeners()");
			
			commService.removeLoginListener(this);
			if(tokenService != null)
				tokenService.removeTokenServiceListener(this);
			
			stSession.stop();
			
			// done is set before notify, so the wait loop in doPost exits on its next check
			// instead of waiting out the deadline.
			synchronized(mutex)
			{
				done = true;
				mutex.notify();
			}
			
			if(logger.isLoggable(Level.FINER))
				logger.exiting(LoginListener.class.getName(), "removeListeners()");	
		}
	}
}
