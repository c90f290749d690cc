/*
 * Opens meeting-related web pages in a browser for one community, using URLs taken from meeting
 * policy values. openTestMeeting is asynchronous. It stores the test URL and the token service,
 * registers this object as a listener and asks for a token. tokenGenerated then appends the login
 * name, the token and fixed parameters to the stored URL and opens it. The troubleshooting, attend
 * and schedule methods open their policy URL directly. Every path uses either the plain browser
 * launcher or a special browser that receives the proxy settings built by buildProxyString.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.token.Token;
import com.lotus.sametime.token.TokenEvent;
import com.lotus.sametime.token.TokenService;
import com.lotus.sametime.token.TokenServiceListener;

public class MeetingOpenUrl implements TokenServiceListener
{
    int              _sslPort          = 0;

    // holds our Token once its seen
    Token            _token            = null;
    CommunityInternal _comm = null;
	/**
	 * Set by openTestMeeting before the token request. tokenGenerated and generateTokenFailed use
	 * it to unregister, so that call must come first.
	 */
	TokenService m_tokenService;
	/**
	 * Base URL for the test meeting, kept between openTestMeeting and the later tokenGenerated
	 * callback that extends it.
	 */
	private String _testMeetingUrl;
	private String _troubleShootingUrl;

    public MeetingOpenUrl(CommunityInternal comm){
    	_comm = comm;
    }

    /**
     * @see TokenServiceListener#tokenGenerated(TokenEvent)
     */
    public void tokenGenerated(TokenEvent event)
    {
    	_token = event.getToken();
        // Unregisters at once, so a later token from this service does not reopen the page; each
        // openTestMeeting call registers again.
        m_tokenService.removeTokenServiceListener(this);

        // The query parameters are appended straight after the policy URL, each starting with '&'.
        StringBuffer sb = new StringBuffer(_testMeetingUrl);

        sb.append("&uname=");
        // The login name is escaped by encodeUnicodeString, while the token string is appended as
        // is.
        sb.append(encodeUnicodeString(_token.getLoginName()));
        sb.append("&toktype=");
        sb.append(3);
        sb.append("&tok=");
        sb.append(_token.getTokenString());
        sb.append("&port=");
        sb.append("8081");
        // Without the special browser setting, the preference decides whether launchBrowser gets
        // the extra true argument; otherwise the proxy string goes to openBrowserSpecial.
        if (!UiPlugin.getDefault().useXulForMeetings()) {
        	if (UiPlugin.getDefault().getPreferenceStore().getBoolean("WinIEDisableToolbarForMeetings")) {
                ExplorerWindow.launchBrowser("opening AttendMeeting window",sb.toString(),true);
            }
            else {
            	ExplorerWindow.launchBrowser("IBM Lotus Sametime", sb.toString());    		
            }	
        }
        else {
        	String procString = buildProxyString(_comm);
        	ExplorerWindow.openBrowserSpecial("IBM Lotus Sametime", sb.toString(), procString);        	
        }
    }
    
    /**
     * Builds a space-separated key=value proxy description from the connection type, host and port
     * of the community's connection context. For example, type 4 with host h and port 1080 gives
     * "proxyHost=h socksPort=1080 socksVersion=5". Type 1 returns null, and type 2 or any unlisted
     * type returns an empty string, so callers may pass either to openBrowserSpecial.
     */
    public static String buildProxyString(
			CommunityInternal comm) {
		ConnectionContext key = comm
				.getConfig().getConnectionContext();
		String host = key.getProxyHost();
		int port = key.getProxyPort();
        StringBuffer buff = new StringBuffer();
		switch(key.getRtcConnectionType())
	        {
	        case 0:
	        	buff.append("proxyType=2");
	        	break;
	        	
	        case 1:
	        	return null;
	        	
	        case 3:
	        	buff.append("proxyHost=");
	        	buff.append(host);
	        	buff.append(" socksPort=");
	        	buff.append(port);
	        	buff.append(" socksVersion=4");
	        	break;
	        	
	        case 4:
	        	buff.append("proxyHost=");
	        	buff.append(host);
	        	buff.append(" socksPort=");
	        	buff.append(port);
	        	buff.append(" socksVersion=5");
	        	break;
	        	
	        case 5:
	        	buff.append("proxyHost=");
	        	buff.append(host);
	        	buff.append(" proxyPort=");
	        	buff.append(port);
	        	break;
	        	
	        case 6:
	        	buff.append("proxyHttpsHost=");
	        	buff.append(host);
	        	buff.append(" proxyHttpsPort=");
	        	buff.append(port);
	        	break;
	        	
	        default:
	        	break;
	        }
		return buff.toString();
	}
    
    /**
     * @see TokenServiceListener#generateTokenFailed(TokenEvent)
     */
    public void generateTokenFailed(TokenEvent event)
    {
        // Only unregisters, so no page is opened when token generation fails.
        m_tokenService.removeTokenServiceListener(this);
    }

    /**
     * @see TokenServiceListener#serviceAvailable(TokenEvent)
     */
    public void serviceAvailable(TokenEvent event)
    {
    }
    
    
    /**
     * Keeps ASCII letters and digits and turns every other char into a percent-encoded numeric
     * character reference built from its UTF-16 value. For example, "é" (233) becomes
     * "%26%23233%3B" and "a b" becomes "a%26%2332%3Bb". A character outside the BMP yields one
     * reference per surrogate. Null and empty input are returned unchanged.
     */
    private String encodeUnicodeString(String unicodeStr) {

        if (unicodeStr != null && unicodeStr.length() != 0) {
            StringBuffer encoded = new StringBuffer();
            char[] chars = new char[unicodeStr.length()];
            unicodeStr.getChars(0, chars.length, chars, 0);
            
            for (int i = 0; i < chars.length; ++i) {
                if ( ((chars[i] >= 'a') && (chars[i] <= 'z')) ||
                     ((chars[i] >= 'A') && (chars[i] <= 'Z')) ||
                     ((chars[i] >= '0') && (chars[i] <= '9')) )
                {
                    encoded.append(chars[i]);
                }
                else
                {
                    encoded.append("%26%23");
                    encoded.append(Integer.toString(chars[i]));
                    encoded.append("%3B");
                }
            }

            return encoded.toString();
        }
        return unicodeStr;
    }

    public void openTestMeeting() 
    {
    	// A null policy value means the test meeting is not offered, so no token is requested.
    	String url = (String) MeetingMessageEventMgr.getInstance().getPolicyValue(_comm.getId(), "AllowTestMeeting");
    	if (url == null) {
    		return;
    	}
    	_testMeetingUrl = url;
		// The listener is added before generateToken so a callback raised during that call is
		// still received. The result arrives in tokenGenerated or generateTokenFailed.
		m_tokenService = (TokenService) ((STSession) _comm.getRtcSession().getProtocolSession()).getCompApi(
				"com.lotus.sametime.token.TokenComp");
		m_tokenService.addTokenServiceListener(this);
		m_tokenService.generateToken();    
    }
    
    public void openTroubleShootingMeeting() 
    {
    	// Unlike the test meeting, the troubleshooting URL is opened directly with no token
    	// parameters.
    	String url = (String) MeetingMessageEventMgr.getInstance().getPolicyValue(_comm.getId(), "AllowMeetingTroubleshoot");
    	if (url == null) {
    		return;
    	}
    	_troubleShootingUrl = url;
    	if (!UiPlugin.getDefault().useXulForMeetings()) {	
		    if (UiPlugin.getDefault().getPreferenceStore().getBoolean("WinIEDisableToolbarForMeetings")) {
		        ExplorerWindow.launchBrowser("opening AttendMeeting window",_troubleShootingUrl,true);
		    }
		    else {
		    	ExplorerWindow.launchBrowser("IBM Lotus Sametime", _troubleShootingUrl);    		
		    }	
    	}
        else {
        	String procString = buildProxyString(_comm);
        	ExplorerWindow.openBrowserSpecial("IBM Lotus Sametime", _troubleShootingUrl, procString);        	
        }
    } 
    
    
    public void openAttendMeeting() 
    {
    	String url = (String) MeetingMessageEventMgr.getInstance().getPolicyValue(_comm.getId(), "AllowAttendMeeting");
    	if (url == null) {
    		return;
    	}
    	String urlString = url;
    	
		// Attend and schedule use their own pair of browser settings, separate from the ones used
		// for the test and troubleshooting meetings.
		if (!UiPlugin.getDefault().useXulForAttendAndSchedualMeetings()) {
		    if (UiPlugin.getDefault().getPreferenceStore().getBoolean("WinIEDisableToolbarForAttendAndSchedualMeetings")) {
		        ExplorerWindow.launchBrowser("opening AttendMeeting window",urlString,true);
		    }
		    else {
		    	ExplorerWindow.launchBrowser("opening AttendMeeting window", urlString);    		
		    }
		}
        else {
        	String procString = buildProxyString(_comm);
        	ExplorerWindow.openBrowserSpecial("IBM Lotus Sametime", urlString, procString);        	
        }
    }
    
    public void openSchedualMeeting() 
    {
    	String url = (String) MeetingMessageEventMgr.getInstance().getPolicyValue(_comm.getId(), "AllowScheduleMeeting");
    	if (url == null) {
    		return;
    	}
    	
    	String urlString = url;
    	
		if (!UiPlugin.getDefault().useXulForAttendAndSchedualMeetings()) {
		    if (UiPlugin.getDefault().getPreferenceStore().getBoolean("WinIEDisableToolbarForAttendAndSchedualMeetings")) {
		        ExplorerWindow.launchBrowser("opening AttendMeeting window",urlString,true);
		    }
		    else {
		    	ExplorerWindow.launchBrowser("opening AttendMeeting window", urlString);    		
		    }
		}
        else {
        	String procString = buildProxyString(_comm);
        	ExplorerWindow.openBrowserSpecial("IBM Lotus Sametime", urlString, procString);        	
        }   
    }    
    
}
