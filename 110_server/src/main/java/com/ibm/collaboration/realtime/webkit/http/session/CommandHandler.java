package com.ibm.collaboration.realtime.webkit.http.session;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Handles one command (the first path token of a dispatch request) for a session. */
public interface CommandHandler {
	public void setSametimeSession(SametimeSession session);

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException;

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException;
}
