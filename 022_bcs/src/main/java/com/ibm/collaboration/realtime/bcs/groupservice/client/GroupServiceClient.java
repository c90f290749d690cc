/*
 * Sends SOAP requests over HTTP POST to a group management service and returns the raw response
 * body. Each public query builds a list of name/value pairs. buildRequest wraps them in an
 * envelope under the namespace held in groupServicesURN, and call posts it with either a token
 * cookie or preemptive user credentials. Every failure comes back as null: an unset service
 * address, a non-200 status or an exception. getSubscriberCount turns that null into -1.
 */
package com.ibm.collaboration.realtime.bcs.groupservice.client;

import com.ibm.jse.util.xml.XMLUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

/**
 * Client of the advanced server's group management service: the lists of communities the user
 * may see, and the validation of saved communities. Each call posts a SOAP request to the
 * service and returns the answer's XML, or null when the call failed.
 */
public class GroupServiceClient {

	private static final Logger logger = Logger.getLogger(GroupServiceClient.class.getName());

	private final String serviceUri;
	private final String user;
	private final String password;
	private final String token;
	/**
	 * Used both as the request namespace and as the prefix of the SOAPAction header, so
	 * setGroupServicesURN changes both for every later call.
	 */
	private String groupServicesURN = "http://services.sametime.ibm.com/GroupManagement/"; //$NON-NLS-1$

	public GroupServiceClient(String serviceUri, String user, String password, String token) {
		this.serviceUri = serviceUri;
		this.user = user;
		this.password = password;
		this.token = token;
	}

	public void setGroupServicesURN(String urn) {
		groupServicesURN = urn;
	}

	public String getOpenCommunities() {
		return call("getOpenCommunities", new String[0][]); //$NON-NLS-1$
	}

	public String getModeratedPublishCommunities(String memberId) {
		return call("getModeratedPublishCommunities", new String[][] { { "member-id", memberId } }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getModeratedSubscribeCommunities(String memberId) {
		return call("getModeratedSubscribeCommunities", new String[][] { { "member-id", memberId } }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getPrivateCommunities(String memberId) {
		return call("getPrivateCommunities", new String[][] { { "member-id", memberId } }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param communities the names to validate; null entries are skipped
	 */
	public String validateCommunities(String memberId, String[] communities) {
		// Two passes: the first counts the non-null names so the array is sized exactly, and the
		// second fills it. For {"a", null, "b"}, n is 2 and params holds member-id, a and b.
		int n = 0;
		for (int i = 0; i < communities.length; i++) {
			if (communities[i] != null) {
				n++;
			}
		}
		String[][] params = new String[n + 1][];
		params[0] = new String[] { "member-id", memberId }; //$NON-NLS-1$
		for (int i = 0, j = 1; i < communities.length; i++) {
			if (communities[i] != null) {
				params[j++] = new String[] { "community", communities[i] }; //$NON-NLS-1$
			}
		}
		return call("validateCommunities", params); //$NON-NLS-1$
	}

	/**
	 * @return the number of users subscribed to the community, -1 when unknown
	 */
	public int getSubscriberCount(String community) {
		String answer = call("getSubscriberCount", new String[][] { { "community", community } }); //$NON-NLS-1$ //$NON-NLS-2$
		if (answer == null) {
			return -1;
		}
		// Takes the first count element that holds only digits and whitespace, so "<count> 42
		// </count>" gives 42. No match gives -1.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<count>\\s*(\\d+)\\s*</count>").matcher(answer); //$NON-NLS-1$
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	String buildRequest(String operation, String[][] params) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>"); //$NON-NLS-1$
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"); //$NON-NLS-1$
		// Operation and parameter names go in as element names without escaping. Only the
		// namespace and the parameter values pass through XMLUtil.escapeXML.
		sb.append("<gm:").append(operation).append(" xmlns:gm=\"").append(XMLUtil.escapeXML(groupServicesURN)).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < params.length; i++) {
			sb.append("<gm:").append(params[i][0]).append('>').append(XMLUtil.escapeXML(params[i][1])) //$NON-NLS-1$
				.append("</gm:").append(params[i][0]).append('>'); //$NON-NLS-1$
		}
		sb.append("</gm:").append(operation).append("></soapenv:Body></soapenv:Envelope>"); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.toString();
	}

	private String call(String operation, String[][] params) {
		// With no service address the call fails at once, without touching the network.
		if (serviceUri == null) {
			return null;
		}
		PostMethod post = new PostMethod(serviceUri);
		try {
			HttpClient client = new HttpClient();
			post.setRequestEntity(new StringRequestEntity(buildRequest(operation, params), "text/xml", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			post.addRequestHeader(new Header("SOAPAction", groupServicesURN + operation)); //$NON-NLS-1$
			// A non-empty token wins and is sent as a cookie. Otherwise user and password, which
			// must both be set, are offered preemptively for any host and realm. With neither, the
			// request goes out unauthenticated.
			if (token != null && token.length() > 0) {
				post.addRequestHeader(new Header("Cookie", "LtpaToken=" + token)); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (user != null && password != null) {
				client.getParams().setAuthenticationPreemptive(true);
				client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
			}
			int status = client.executeMethod(post);
			// Any status but 200, other 2xx codes included, counts as failure.
			if (status != 200) {
				logger.log(Level.INFO, "{0}: HTTP {1}", new Object[] { operation, Integer.valueOf(status) }); //$NON-NLS-1$
				return null;
			}
			// The body is read here, before the finally block releases the connection.
			return post.getResponseBodyAsString();
		} catch (Exception e) {
			logger.log(Level.INFO, operation, e);
			return null;
		} finally {
			// Runs on every path, the early returns included, so the connection is released after
			// success and failure alike.
			post.releaseConnection();
		}
	}
}
