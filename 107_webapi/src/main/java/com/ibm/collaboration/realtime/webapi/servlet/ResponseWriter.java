package com.ibm.collaboration.realtime.webapi.servlet;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helper class to encapsulate possible jsonp callback parameter
 */
public class ResponseWriter {
	private static final Logger logger = Logger.getLogger(ResponseWriter.class.getName());
		
	private ResponseWriter() { }
	
	/**
	 * Send response to client, taking into account 'jsonp' parameter for returning JSON with callback
	 * @param request
	 * @param response
	 * @param cmd
	 * @throws IOException
	 * @throws ServletException
	 */
	public static void write(HttpServletRequest request, HttpServletResponse response, CommandResponse cmd) throws IOException, ServletException
	{
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ResponseWriter.class.getName(),
					"write(request, response, cmd)", cmd);
		}
		
		String callback = request.getParameter("jsonp");
		
		if ("showJsonReturn".equals(callback)) {
			//if debugging in browser, always return 200 status even if error
			response.setStatus(200);
		}
		else {
			response.setStatus(cmd.getStatus());
		}

		//check if returning JSON object
		if (cmd.getJSON() != null) {
			response.setContentType("application/json");
			
			String responseString = null;		
			if (callback != null && !callback.equals("")) {
				responseString = callback + "(" + cmd.getJSON().serialize() + ");";
			} else {
				responseString = cmd.getJSON().serialize();
			}
			
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Sending response string = " + responseString);
			}
	
			response.setContentLength(responseString.length());
			response.getWriter().print(responseString);
		}

		response.getWriter().flush();
		response.getWriter().close();
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ResponseWriter.class.getName(),
					"write(request, response, cmd)", cmd);
		}
	}
}
