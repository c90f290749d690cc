/*
 * Serves a local web API over HTTP GET by routing each request on its path info. Fixed paths
 * return built-in content: an init script, a list of services, or a loading page. Otherwise the
 * first path segment selects a registered function, which either posts a message event built from
 * the request parameters or hands the request to its forwarder. When no function matches, the path
 * is served as a static resource from the servlet context. The CSS and status script are read
 * once, have port placeholders filled in, and are kept in static fields shared by every instance.
 */
package com.ibm.collaboration.realtime.webapi.servlet;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.webapi.Activator;
import com.ibm.collaboration.realtime.webapi.RequestForwarder;
import com.ibm.collaboration.realtime.webapi.WebApiFunction;
import com.ibm.collaboration.realtime.webapi.WebApiParameter;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class DispatchServlet
 */
public class DispatchServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/* JavaUtil logger */
	private static final Logger logger = Logger
			.getLogger(DispatchServlet.class.getName());

	/**
	 * Text of main.css after port substitution; stays null until a read succeeds, so a failed read
	 * is retried on the next request.
	 */
	private static String cachedCss = null;
	/**
	 * Holds getStatus.js after substitution; /getStatusNonDojo.js is served from this same text.
	 */
	private static String cachedJs = null;

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public DispatchServlet() {
		// Extensions are loaded once per servlet instance, before any request reaches doGet.
		super();
		// load any extensions to the WebApi
		Activator.getDefault().loadWebapiExtensions();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(DispatchServlet.class.getName(), "doGet(request, response)");
		}
		
		//first check that the client is on an allowed domain
		if (!Activator.getDefault().checkAllowedDomain(
				request.getHeader("Referer"))) {
			// A Referer outside the allowed domains ends the request without setting a status or
			// writing a body.
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(DispatchServlet.class.getName(),
						"doGet(request, response)");
			}
			return;
		}


		// now split the path into the requested service and parameters
		String pathInfo = request.getPathInfo();

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, pathInfo);
		}

		// Path info is null when the request targets the servlet mapping itself with no extra
		// path; nothing is written in that case.
		if (pathInfo == null) {
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(DispatchServlet.class.getName(),
						"doGet(request, response)");
			}
			return;
		}

		if (pathInfo.charAt(0) != '/') { // all paths coming into the dispatch
											// will have a '/' in front;
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(DispatchServlet.class.getName(),
						"doGet(request, response)");
			}
			return;
		}

		// Example: "/status/user1" becomes "status/user1", which splits into ["status", "user1"].
		// Only the first token is used later, as the function key.
		String[] pathTokens = pathInfo.substring(1).split("/");

		// Exceptions from any route except the static-resource branch reach the outer catch and
		// become a JSON error response.
		try {

			/*
			 * Service: isvinit
			 * 
			 * Parameters: None
			 */

			if (pathInfo.startsWith("/isvinit")) {
				// disable caching of the init script
				response.setHeader("Pragma", "no-cache");
				response.setHeader("Expires", "-1");
				response.setHeader("Cache-Control", "no-cache");
				
				response.setContentType("text/javascript");
				response.getWriter().write("var stwebapi = {};");
				return;
			}// return list of services
			else if (pathInfo.startsWith("/listservices")) {

				// A callback parameter selects the JSONP list; without it an HTML test page is
				// written.
				String jsonp = request.getParameter("callback");
				if (jsonp != null) {
					printServicesJsonp(jsonp, response);
				} else {
					printServices(response);
				}
				return;
			}

			else if (pathInfo.startsWith("/loadingWait")) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("<html>" +
						"<head></head><body>" +
						"<textarea id=\"textarea\" style=\"width:100%;height:100%\">" +
						"Loading..." +
						"</textarea>" +
						"</body></html>");
				// Writes a fixed HTML page holding a textarea that shows "Loading...".
				response.getOutputStream().print(buffer.toString());
				return;
			}

			// get the first path parameter
			String extPath = pathTokens[0];

			/* get the service that has been requested */
			WebApiFunction function = Activator.getDefault()
					.getFunctionForPath(extPath);

			// A null function means no registered path matches the first segment, so the request
			// is treated as a static resource.
			if (function != null) {

				MessageEvent me = function.getMessageEvent();

				// if there is a message event then the webapi function is
				// handled internally
				if (me != null) {
					// The encoding must be set before the parameters are first read, or it no
					// longer affects how they are decoded.
					request.setCharacterEncoding("UTF-8");
					Enumeration params = request.getParameterNames();

					if (params != null) {
						while (params.hasMoreElements()) {
							String name = (String) params.nextElement();
							String value = request.getParameter(name);
							// Each parameter becomes an event property. getParameter returns only
							// the first value of a repeated parameter.
							me.setProperty(name, value);
						}
					}

					/* send the message event */
					MessageProcessor.getInstance().postMessageEvent(me);
					
					// The JSON is null, so ResponseWriter sets status 200 and writes no body.
					ResponseWriter.write(request, response, new CommandResponse(200 /*OK Status*/, null));
				} else {

					RequestForwarder forwarder = function
							.getRequestForwarder();

					// A function with neither a message event nor a forwarder produces no output.
					if (forwarder != null) {
						forwarder.forward(request, response);
					}
				}
			} else {
				try {
					if ("/main.css".equals(pathInfo)) {
						if (cachedCss == null) {
							cachedCss = readAndCache(pathInfo);
						}
						
						if (cachedCss != null) {
							response.setContentType("text/css");
							response.getWriter().write(cachedCss);
						}							
					}
					else if ("/getStatus.js".equals(pathInfo) || "/getStatusNonDojo.js".equals(pathInfo)) {
						if (cachedJs == null) {
							cachedJs = readAndCache("/getStatus.js");
						}
						
						if (cachedJs != null) {
							response.setContentType("text/javascript");
							response.getWriter().write(cachedJs);
						}			
					}	
					else {
						// Paths containing WEB-INF or META-INF get a null stream, so nothing is
						// written for them.
						InputStream is = isProtectedPath(pathInfo) ? null : getServletContext().getResourceAsStream(
								pathInfo);
						if (is != null) {
							BufferedInputStream stream = new BufferedInputStream(is);
					
							byte bytes[] = readFully(stream);
							is.close();
							stream.close();
							
							// The content type is chosen by substring: "/img/a.png" gives
							// image/png. Paths matching none of the three checks get no content
							// type.
							if (pathInfo.indexOf(".png") > -1) {
								response.setContentType("image/png");
							}
							else if (pathInfo.indexOf(".css") > -1) {
								response.setContentType("text/css");
							}
							else if (pathInfo.indexOf(".js") > -1) {
								response.setContentType("text/javascript");
							}
							
							response.getOutputStream().write(bytes);
							response.getOutputStream().close();
							return;
						}
					}
				} catch (IOException ex) {
					// sendError is called only before commit, because after commit it throws
					// IllegalStateException.
					logger.log(Level.WARNING, "error: " + ex.getMessage(), ex);
					if (!response.isCommitted()) {
						response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					}
				}


			}
		} 
		/* handle all other exceptions */ 
		catch (Exception e) {
			/* if logging is set to INFO, log exception */
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "error: " + e.getMessage(), e);
			}
			// ErrorResponse(message) yields status 500 with {"returnCode":500,"error":message}.
			ResponseWriter.write(request, response, new ErrorResponse(e.getMessage()));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(DispatchServlet.class.getName(),
					"doGet(request, response)");
		}
	}

	/*
	 * Print services in JSONP format
	 */
	private void printServicesJsonp(String jsonp, HttpServletResponse response)
			throws IOException {
		// Builds callback([obj, obj, ...]); where each object holds the label, a full localhost
		// URL on the configured port, and, if present, a params array of names. With no functions
		// the output is callback([]);.
		WebApiFunction[] functions = Activator.getDefault().getFunctions();

		StringBuffer out = new StringBuffer();

		// callback
		out.append(jsonp);
		out.append("([");

		if (functions != null) {
			for (int i = 0; i < functions.length; i++) {
				String label = functions[i].getLabel();
				String path = functions[i].getPath();
				WebApiParameter[] params = functions[i].getParameters();

				JSONObject obj = new JSONObject();
				obj.put("name", label);
				obj.put("path", "http://localhost:"
						+ Activator.getDefault().getPort() + "/" + "stwebapi" + "/"
						+ path);

				if (params != null) {
					JSONArray paramArray = new JSONArray(params.length);
					for (int p = 0; p < params.length; p++) {
						JSONObject pObj = new JSONObject();
						pObj.put("name", params[p].name);
						paramArray.add(pObj);
					}

					obj.put("params", paramArray);
				}

				out.append(obj.serialize());
				
				//add , in between, but not last object
				if (i < functions.length - 1) {
					// Adding the comma only before the last element keeps the array valid; three
					// functions give a,b,c.
					out.append(",");
				}
			}
		}

		out.append("]);");
		response.setContentType("text/javascript");
		response.getWriter().print(out.toString());
	}

	/**
	 * Writes an HTML table with one row per function: a label, a link, a description, and a form
	 * whose text inputs are named after the parameters. The Test buttons call appendPathInfo,
	 * which the page loads from services.js.
	 */
	private void printServices(HttpServletResponse response) throws IOException {
		WebApiFunction[] functions = Activator.getDefault().getFunctions();

		StringBuffer out = new StringBuffer();
		out.append("<html><head><title>Sametime Local WebApi Services List</title>\n");
		out.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		out.append("<style type=\"text/css\">td { vertical-align:top }</style>\n");
		out.append("<script type=\"text/javascript\" src=\""
				+ "http://localhost:"
				+ Activator.getDefault().getPort()
				+ "/stwebapi/services.js\"></script>");
		out.append("</head>\n");
		out.append("<body>\n");
		out.append("<h1>Sametime Local WebApi Services List</h1>\n");

		if (functions != null) {
			String urlPrefix = "http://localhost:"
					+ Activator.getDefault().getPort() + "/" + "stwebapi" + "/";

			out.append("<table border=\"1\" width=\"80%\">\n");
			out.append("<tr><th>Function Name</th><th>URL path</th><th>Description</th><th>Parameters</th></tr>");
			for (int i = 0; i < functions.length; i++) {
				out.append("<tr>\n<td>");
				out.append(functions[i].getLabel());

				out.append("</td>\n<td><a href=\"");
				out.append(urlPrefix);
				out.append(functions[i].getPath());
				out.append("\">");
				out.append(functions[i].getPath());

				out.append("</a></td>\n<td>");
				if (functions[i].getDescription() != null) {
					out.append(functions[i].getDescription());
				}

				out.append("</td>\n<td>");

				out.append("<form id=\"" + functions[i].getPath()
						+ "\" method=\"get\" action=\"");
				out.append(urlPrefix);
				out.append(functions[i].getPath());
				out.append("\">");
				out.append("<table width=\"100%\" cellpadding=\"0\">");
				WebApiParameter[] params = functions[i].getParameters();
				if (params != null) {
					for (int p = 0; p < params.length; p++) {
						out.append("<tr><td>");
						out.append(params[p].name);
						out.append(" ");
						out.append("<input ");
						
						// Parameters flagged isPathInfo get the pathInfo class on their input.
						if (params[p].isPathInfo) {
							out.append("class=\"pathInfo\" ");
						}
						
						out.append("type=\"text\" name=\"");
						out.append(params[p].name);
						out.append("\" /> ");
						if (params[p].description != null) {
							out.append("<i style=\"font-size:small\">(");
							out.append(params[p].description);
							out.append(")</i>");
						}
						out.append("</td>");

						// add submit button on first parameter row
						if (p == 0) {
							// The Test button cell appears only on the first parameter row, with
							// rowspan equal to the parameter count, so it spans every parameter
							// row. For three parameters it is rowspan="3".
							out.append("<td align=\"right\" valign=\"top\" rowspan=\""
									+ params.length
									+ "\"><input type=\"button\" name=\"submit\" value=\"Test\" onclick=\"javascript:appendPathInfo('"
									+ functions[i].getPath()
									+ "');\" /></td>");
						}
						out.append("</tr>");
					}
				} else {
					// Functions without parameters get a single row holding only the Test button.
					out.append("<tr><td align=\"right\" valign=\"top\">"
							+ "<input type=\"button\" name=\"submit\" value=\"Test\" onclick=\"javascript:appendPathInfo('"
							+ functions[i].getPath() + "');\" />" + "</td></tr>");
				}
				out.append("</table>");

				out.append("</form>");
				out.append("</td></tr>\n");
			}
			out.append("</table>");
		} else {
			out.append("No Services Registered.");
		}

		out.append("</body></html>");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(out.toString());
	}

	/**
	 * Reads a resource, decodes it as UTF-8, and replaces the <PORT> and <SSLPORT> placeholders
	 * with the ports from the Activator. For example, "localhost:<PORT>" becomes "localhost:8080".
	 * It returns null if the resource is missing or anything is thrown.
	 */
	private String readAndCache(String pathInfo)
	{
		try {
			InputStream is = getServletContext().getResourceAsStream(
					pathInfo);
			if (is != null) {
				BufferedInputStream stream = new BufferedInputStream(is);
		
				byte bytes[] = readFully(stream);
				is.close();
				stream.close();
				
				String str = new String(bytes,"UTF-8");
				// replaceAll treats its pattern as a regex; "<PORT>" has no special characters, so
				// it matches literally.
				str = str.replaceAll("<PORT>", ""+Activator.getDefault().getPort());
				str = str.replaceAll("<SSLPORT>", ""+Activator.getDefault().getSSLPort());
				return str;
			}
		}
		catch(Throwable e)
		{
			logger.log(Level.WARNING, "error: " + e.getMessage(), e);
		}
		
		return null;
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1. The stream is not closed here;
	 * callers close it.
	 */
	private static byte[] readFully(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buffer[] = new byte[4096];
		int n;
		while ((n = stream.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static boolean isProtectedPath(String path) {
		// Locale.ENGLISH keeps upper-casing independent of the default locale, so "/web-inf/x"
		// still matches; the check finds the marker anywhere in the path.
		String upper = path.toUpperCase(Locale.ENGLISH);
		return upper.indexOf("WEB-INF") > -1 || upper.indexOf("META-INF") > -1;
	}
}
