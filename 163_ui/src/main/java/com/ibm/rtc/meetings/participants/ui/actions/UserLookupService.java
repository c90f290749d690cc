package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.osgi.util.NLS;

/**
 * Static directory lookups over HTTP. Results are gathered inside the response callback into the
 * list that is returned.
 */
public class UserLookupService {

	public final static String URL = "/userinfo/directory?searchText="; //$NON-NLS-1$
	public final static String DETAILS_URL = "/userinfo/search?mode={0}&searchText={1}"; //$NON-NLS-1$

	public final static String IMAGE_URL = "/userinfo/image?email={0}"; //$NON-NLS-1$
	
	public static final String DETAILS_KEY_EMAIL = "email"; //$NON-NLS-1$
	public static final String DETAILS_KEY_VMMID = "vmmId"; //$NON-NLS-1$
	public static final String DETAILS_KEY_UID = "uid"; //$NON-NLS-1$
	public static final String DETAILS_KEY_WILDCARD = "emailAndNameWildCard"; //$NON-NLS-1$
	
	// JSON keys used in the Collaboration Server's response.
	public static final String RESULT_KEY_MAIL = "mail"; //$NON-NLS-1$
	public static final String RESULT_KEY_CN = "cn"; //$NON-NLS-1$
	
	
	
	/**
	 * Returns the users image. 
	 * 
	 * @param clientManager
	 * @param email
	 * @return a list of images if there are any. The list will be empty if none.
	 */
	public static List<Object> getUserImage(HttpClientManager clientManager, String email)
	{
		final ArrayList returnList = new ArrayList();	
		
		return returnList;
	}
	
	@SuppressWarnings("unchecked")
	public static List<JSONObject> getDetailedUserInformation(HttpClientManager clientManager, String searchType, String email)
	{	
		final List<JSONObject> returnList = new ArrayList<JSONObject>();
		
		String url = clientManager.getFullyQualifiedServerUrl();
		email = httpFormat(email);
		// NLS.bind puts searchType in {0} and the encoded email in {1}, e.g.
		// mode=email&searchText=Ann%20Lee.
		url += NLS.bind(DETAILS_URL, searchType, email);

		GetMethod method = new GetMethod(url);
		clientManager.execMethod(method, new ResponseHandler() {
			public void processResponse(int statusCode, HttpMethod method) {
				// Only a 200 response is parsed. A body that fails to parse adds nothing, so
				// callers get an empty list.
				if (statusCode == 200) {
					String resultStr = clientManager.getResponseAsString(method);
					try {
						JSONObject object = JSONObject.parse(resultStr);
						returnList.add(object);
					}
					catch (Exception e) { }
				}
			}
		});
		return returnList;
	}
	
	private static String httpFormat(String value)
	{
		// Reserved characters are percent-encoded and spaces become %20: "Ann Lee" becomes
		// "Ann%20Lee". A null value throws NullPointerException.
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		catch (UnsupportedEncodingException e) {
			return value.replaceAll(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public static List<UserInfo> lookupUsers(HttpClientManager clientManager, String searchKey)
	{
		final List<UserInfo> users = new ArrayList<UserInfo>();
		
		String url = clientManager.getFullyQualifiedServerUrl();
		// Same encoding as httpFormat.
		searchKey = httpFormat(searchKey);
		url += URL + searchKey;
			
		GetMethod method = new GetMethod(url);
		clientManager.execMethod(method, new ResponseHandler() {
			public void processResponse(int statusCode, HttpMethod method) {
				
				String resultStr = null;
				
				// The body is read for any nonzero status but parsed only for 200.
				if (statusCode != 0)
				{
					resultStr = clientManager.getResponseAsString(method);
				}
				
				if (statusCode == 200) {
					try {
						
						// Get the JSON result array
						JSONArray resultArray = JSONArray.parse(resultStr);
						
						for (int index = 0; index < resultArray.size(); index++) {
							
							// Get each object in the array
							Object nextObject = resultArray.get(index);
							
							// Array entries that are not JSON objects are skipped.
							if (nextObject instanceof JSONObject) {
								// We have found a JSON object contained in the array							
								JSONObject userJsonObject = (JSONObject )nextObject;
								UserInfo userInformation = new UserInfo();
								
								if (userJsonObject.containsKey(RESULT_KEY_MAIL)) {
									userInformation.userId = (String )userJsonObject.get(RESULT_KEY_MAIL);
								}
								
								if (userJsonObject.containsKey(RESULT_KEY_CN)) {
									userInformation.displayName = (String )userJsonObject.get(RESULT_KEY_CN);
								}
								
								// If we have an email address, at the minimum, then we can add the UserInfo
								// object into the list.
								if (userInformation.userId != null) {
									// Entries without mail are dropped; cn is optional. A
									// non-string mail or cn throws ClassCastException, which ends
									// the loop and keeps the entries added so far.
									users.add(userInformation);
								}
							}
						}
					}
					catch (Exception e) {
						// On a parse or cast failure the trace is printed and the list keeps
						// whatever was added before the failure.
						e.printStackTrace();
					}
				}
			}
		});
	
		return users;
	}
}
