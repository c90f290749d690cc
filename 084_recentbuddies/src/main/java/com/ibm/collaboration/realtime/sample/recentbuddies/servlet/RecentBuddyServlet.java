package com.ibm.collaboration.realtime.sample.recentbuddies.servlet;

import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddiesPlugin;
import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddy;
import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddyListReader;
import com.ibm.collaboration.realtime.webapi.RequestForwarder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.InputSource;

/**
 * Returns the contact ids of the recent buddies, separated by |, optionally wrapped
 * in a JSONP callback.
 */

public class RecentBuddyServlet implements RequestForwarder  {
	
	public RecentBuddyServlet() {
	}

	/**
	 * Always answers 200. A path starting with /recentbuddies gets the contact ids joined by "|",
	 * and any other path gets an empty list. Either body is wrapped as name('...'); only when the
	 * jsonp parameter is a dotted identifier.
	 */
	public void forward(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String pathInfo = request.getPathInfo();
		String responseString = "";

		String jsonString = request.getParameter("jsonp");

		response.setStatus(HttpServletResponse.SC_OK);

		// With no buddies this leaves the body empty, so a valid callback still yields cb('');.
		if (pathInfo != null && pathInfo.startsWith("/recentbuddies")) {
			
			// Build the result string by appending each buddy contact id to it, separated by |
			for (Iterator it = getRecentBuddies().iterator(); it.hasNext(); ) {
				RecentBuddy buddy = (RecentBuddy) it.next();
				responseString += buddy.getPerson().getContactId();
				if (it.hasNext())
					responseString += "|";				
			}
			
		}

		// Only accept a plain JavaScript identifier path as the callback name
		if (jsonString != null && jsonString.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
			// Example: jsonp=cb with ids a and b gives cb('a|b');. A callback that fails the
			// pattern is ignored and the bare list is returned.
			responseString = jsonString + "('" + responseString.replace("\\", "\\\\").replace("'", "\\'") + "');";
		}

		// Return the response
		response.setContentLength(responseString.length());
		// The writer is flushed and closed here, so nothing more can be written to this response.
		response.getWriter().print(responseString);
		response.getWriter().flush();
		response.getWriter().close();
	}

	
	/** 
	 * Read the recent buddy table from the backup file.
	 * @return a List of RecentBuddies
	 */
	private List getRecentBuddies() {
		// Stays empty when the backup file does not exist, which gives an empty response rather
		// than an error.
		List buddies = new ArrayList();

		try {
			File backupFile = new File(RecentBuddiesPlugin.getRecentBuddiesFilespec());
			if (backupFile.exists()) {
			    FileInputStream inputStream = new FileInputStream(RecentBuddiesPlugin.getRecentBuddiesFilespec()); 
				buddies = new RecentBuddyListReader().parseBuddyList(new InputSource(inputStream));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return buddies;
	}


}
