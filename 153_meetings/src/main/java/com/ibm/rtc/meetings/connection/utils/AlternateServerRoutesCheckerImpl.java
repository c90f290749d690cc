/*
 * Asks a remote server for its alternate routes and turns the reply into route objects.
 * fetchAlternateRoutes appends the servlet path to the base URL and sends a GET through the
 * instance's HttpClient. On status 200 with a non-empty body, it reads the body as a JSON object
 * in which each value describes one route. The result is null when the status is not 200, when the
 * body is empty, or when the request throws HttpException or IOException.
 */
package com.ibm.rtc.meetings.connection.utils;

import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Fetches the alternate server routes from the remote routes servlet.
 *
 */
public class AlternateServerRoutesCheckerImpl implements IAlternateRouteChecker {
	
	public static final String REMOTE_ROUTES_URL =  "/admin/RemoteServerRoutesServlet";
	public static final String HOST_PORT =  "port";
	public static final String SUFFIX = "prefix";
	public static final String HOST_NAME = "hostname";
	public static final String TRANSPORT_PROTOCOL = "protocol";
	/**
	 * One client is kept per instance and reused for every fetch.
	 */
	HttpClient client = new HttpClient();
	Logger logger = Logger.getLogger(AlternateServerRoutesCheckerImpl.class.getName());
	@Override
	public AlternateServerRouteInfo[] fetchAlternateRoutes(final String baseServerUrl) {
		AlternateServerRouteInfo[] altServerInfo = null;
		String url = baseServerUrl + REMOTE_ROUTES_URL;	
		GetMethod method = new GetMethod(url);
        try {
        	if(logger.isLoggable(Level.FINE)){
        	    logger.fine("Fetching alternate routes. URL -- "+url);
        	}
        	final int result = client.executeMethod(method);
            if(result == 200){
            	final String response = method.getResponseBodyAsString();
            	if(response != null && !response.equals("")){
            		JSONObject jsonResponse = JSONObject.parse(response);
            		// The array is sized to the number of keys. An entry whose parsing throws is
            		// skipped without advancing i, which leaves a null slot at the end of the
            		// array.
            		altServerInfo = new AlternateServerRouteInfo[jsonResponse.keySet().size()];            		
				    // parse each alt server's information.
                	int i = 0;
                	// The outer keys are used only to reach each route object, and their names are
                	// not kept.
                	for(String singleServerInfo : (Set<String>)jsonResponse.keySet()){
                		try{
                			JSONObject serverInfo = (JSONObject)jsonResponse.get(singleServerInfo);
							// Each field is read by the key the matching constant holds, so the
							// suffix comes from the entry's "prefix" value.
							final String hostName = (String)serverInfo.get(HOST_NAME);
							final String port = (String)serverInfo.get(HOST_PORT);
							final String protocol = (String)serverInfo.get(TRANSPORT_PROTOCOL);
							final String suffix = (String)serverInfo.get(SUFFIX);
							if(logger.isLoggable(Level.FINER)){
							    logger.finer("[hostName,port,protocol,suffix]:"+"["+hostName+" , "+port+" , "+protocol+" , "+suffix+" ] "); 
							}
							final AlternateServerRouteInfo info = new AlternateServerRouteInfo(hostName, port, protocol, suffix);
							altServerInfo[i] = info;
							i++;
						}catch(Exception e){
							e.printStackTrace();
						}
                	}             		
            	}
            }else if(logger.isLoggable(Level.FINE)){
            	logger.fine("Unable to fetch alternate routes. Status code: "+result);
            }
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Runs on every path, so the connection is released even after an error.
			method.releaseConnection();
		}
        return altServerInfo;
	}
}
