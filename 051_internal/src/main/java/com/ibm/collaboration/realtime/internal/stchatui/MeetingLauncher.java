/*
 * Builds the browser URL for joining a meeting and hands it to every registered MeetingListener.
 * The constructor does the work: an anonymous user gets a URL at once with the name "Anonymous"
 * and no token, while a signed-in user registers this object with the token service and asks for a
 * token. The token callback, or its failure callback, then notifies the listeners and unregisters
 * this object. prepareUrl composes the query string from MeetingInfo and the token, then
 * applyProxyToUrl may rebase it onto a reverse proxy.
 */
package com.ibm.collaboration.realtime.internal.stchatui;

import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.RtcSession;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.Debug;
import com.lotus.sametime.token.Token;
import com.lotus.sametime.token.TokenEvent;
import com.lotus.sametime.token.TokenService;
import com.lotus.sametime.token.TokenServiceListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

// Assumes connection to server is established.

public class MeetingLauncher implements TokenServiceListener 
{
  MeetingInfo     m_meetingInfo;
  Vector          m_listeners;
  boolean         m_oldInvite;
  boolean         m_initiator;
  TokenService    m_tokenService;
  RtcSession m_rtcSession;

  public MeetingLauncher(STSession     session,
                         MeetingInfo   meetingInfo,
                         Vector        listeners,
                         boolean       oldInvite,
                         boolean       initiator,
                         RtcSession rtcSession)
  {
    m_meetingInfo   = meetingInfo;
    m_listeners     = listeners;
    m_oldInvite     = oldInvite;
    m_initiator     = initiator;
    m_rtcSession = rtcSession;

    CommunityService comm = (CommunityService)
      session.getCompApi("com.lotus.sametime.community.STBase");

    boolean anon = comm.getLogin().getMyUserInstance().isAnon();

    if(anon)
    {
      // Listeners get launchMeeting before the constructor returns, and m_tokenService stays null
      // on this path.
      URL url = prepareUrl("Anonymous", "");
      notifyListeners(url);
    }
    else
    {
      m_tokenService = (TokenService)
        session.getCompApi("com.lotus.sametime.token.TokenComp");

      // The listener is registered before the request so the result of generateToken reaches this
      // object.
      m_tokenService.addTokenServiceListener(this);

      m_tokenService.generateToken();
    }
  }

  public void tokenGenerated(TokenEvent event) 
  {
    // Display meeting in browser

    Token token = event.getToken();
    URL   url   = prepareUrl(token.getLoginName(), token.getTokenString());

    notifyListeners(url);
    // Unregistering after notifying means this launcher handles one token result only.
    m_tokenService.removeTokenServiceListener(this);
  }

  public void generateTokenFailed(TokenEvent event) 
  {
    Debug.println("LAUNCHER: Failed to get token");

    // notify user that meeting creation failed

    Enumeration listeners = m_listeners.elements();
    while(listeners.hasMoreElements())
    {
      MeetingListener l = (MeetingListener)listeners.nextElement();
      // Each listener receives the same fixed failure code together with the meeting info.
      l.meetingCreationFailed(m_meetingInfo, -2147482362);
    }

    m_tokenService.removeTokenServiceListener(this);
  }

  public void serviceAvailable(TokenEvent event) 
  { 
    // ignored
  }

  private URL prepareUrl(String loginName, String tokenString)
  {
    int    sslPort  = m_meetingInfo.getSSLPort();
    String urlString = m_meetingInfo.getURL();

    if(urlString.equals("")){
      if ( sslPort != 0) 
        urlString = "https://" + m_meetingInfo.getServerName() + ":" + sslPort;
      else
        urlString = "http://" + m_meetingInfo.getServerName();
    
      urlString += "/stsrc.nsf/join?OpenForm";
    }
      
    // Old-style invites identify the meeting by conference id, others by place name.
    if (m_oldInvite)
      urlString += "&cid=" + encode(m_meetingInfo.getConfId().toString());
    else
      urlString += "&mid=" + encode(m_meetingInfo.getPlaceName());

    urlString += "&toktype=1&tok=";

    // For old invites a token that starts with '(' loses its first and last characters, for
    // example "(abc)" becomes "abc".
    if (m_oldInvite && tokenString.length() != 0 &&
        tokenString.charAt(0) == '(')
      tokenString = tokenString.substring(1,tokenString.length() - 1);

    urlString += tokenString;

    // The port parameter is always 8081, whatever the meeting's SSL port.
    urlString += "&port=" + 8081;
    urlString += "&ismgr=" + (m_initiator ? "1" : "0");
    urlString += "&uname=" + encodeUnicodeString(loginName);
    urlString += "&recorded=" + (m_meetingInfo.isRecorded()? "1" : "0");


    URL url;
    try
    {
      url = new URL(urlString);
    }
    catch(MalformedURLException mue)
    {
      // A malformed string yields null, which passes through applyProxyToUrl unchanged to the
      // listeners.
      url = null;
    }

    // if a proxy is being used, apply this proxy to the launch string.
    URL modifiedUrl = applyProxyToUrl(url);

    return modifiedUrl;
  }


   private URL applyProxyToUrl(URL url)
   {
     URL newUrl = url;
     ConnectionInfo connectionInfo = m_rtcSession.getSigninInfo().getConnectionInfo();

     // reverse proxy connection
     if (connectionInfo.getConnectionType() == 7 && url != null)
     {
       try
       {
         newUrl = new URL(connectionInfo.getReverseProxyURL().toString()+url.getFile());
       }
       catch(MalformedURLException mue)
       {
         newUrl = url;
       }
     }
     else
     {
       newUrl = url; // no proxy.
     }

     return newUrl;

   }

  
  private String encode (String urlString) 
  {
    String ret = "";
    String temp = URLEncoder.encode(urlString);
    // URLEncoder turns spaces into '+' and literal plus signs into "%2B", so every '+' token here
    // stands for a space and becomes "%20", for example "a b" gives "a%20b".
    StringTokenizer st = new StringTokenizer(temp, "+", true);
    
    while(st.hasMoreTokens()) {
      String tok = st.nextToken();
      ret = ret + (tok.equals("+") ? "%20" : tok);
    }
    
    return ret;
  }

  // Encodes every non-alphanumeric character as a URL-escaped "&#code;" entity.
  private String encodeUnicodeString(String strtoEncode)
  {
 
    // Null and empty input are returned as they are.
    if( (strtoEncode==null) || (strtoEncode.length()==0) ) return strtoEncode;
   
    Debug.println(4, "Meeting Launcher String to encode: " +strtoEncode);

    StringBuffer result = new StringBuffer();
    char[] uinput = new char[strtoEncode.length()];
    strtoEncode.getChars(0, uinput.length, uinput, 0);
    for(int i=0; i<uinput.length ;i++)
    {
     if( (uinput[i] >= 'a' && uinput[i] <= 'z') || (uinput[i] >= 'A' && uinput[i] <= 'Z') || (uinput[i] >= '0' && uinput[i] <= '9'))
      {
        result.append(uinput[i]);
      }
      else
      {
      	result.append("%26%23");
      	// Each UTF-16 char outside a-z, A-Z and 0-9 becomes its decimal code, so "Jo é" gives
      	// "Jo%26%2332%3B%26%23233%3B".
      	result.append(Integer.toString((int)uinput[i]));
      	result.append("%3B");
      }
    }

    Debug.println(4, "Meeting Launcher Encoded String: " +result.toString());

    return result.toString();
  }

  private void notifyListeners(URL url)
  {
    Enumeration listeners = m_listeners.elements();
    while(listeners.hasMoreElements())
    {
      // Every listener in the shared vector gets the same URL, which may be null.
      MeetingListener l = (MeetingListener) listeners.nextElement();
      l.launchMeeting(m_meetingInfo, url);
    }
  }

}
