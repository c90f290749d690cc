/*
 * Gives handlers the session their factory binds to them. It refuses both GET and POST, so a
 * subclass serves a method only by overriding it, and DispatchServlet turns each refusal into a
 * 405 reply.
 */
package com.ibm.collaboration.realtime.webkit.http.session.internal;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.collaboration.realtime.webkit.http.session.CommandHandler;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;

/** Keeps the handler's session; a method a handler does not serve is refused. */
public abstract class AbstractCommandHandler implements CommandHandler {

	/**
	 * Null until the factory's bind step, which runs before the factory hands the handler to any
	 * request.
	 */
	protected SametimeSession session;

	public void setSametimeSession(SametimeSession session) {
		this.session = session;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException {
		// The message is the method name, which the servlet sends as the reason with the 405.
		throw new UnsupportedMethodException("GET");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException {
		throw new UnsupportedMethodException("POST");
	}
}
