package com.ibm.collaboration.realtime.webapi;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the requests of one web API function. Contributed through the "requestForwarder"
 * element of the function extension point and called by the DispatchServlet.
 */
public interface RequestForwarder {

	void forward(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
