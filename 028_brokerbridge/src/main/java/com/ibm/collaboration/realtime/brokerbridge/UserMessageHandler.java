/*
 * Bridges login, logout and presence requests from broker messages to the client's default
 * community, and publishes replies on the main reply topic. processLoginUser answers at once if
 * the community is already logged in; otherwise it starts a login whose outcome a
 * LoginResponseGenerator listener reports back. processMessage either sets the community status
 * from a numeric code or republishes the current connection user. setBrokerClient must be called
 * first, because every reply goes through the stored broker client.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.LoginContext;
import com.ibm.collaboration.realtime.login.LoginEvent;
import com.ibm.collaboration.realtime.login.LoginListener;
import com.ibm.collaboration.realtime.login.LoginMgr;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserMessageHandler implements BridgeMessageHandler {
    /**
     * The bridge broker client
     */
    private BridgeBrokerClient _bbc;
    /**
     * Looked up once when the handler is constructed, so the community manager must already exist
     * then; every later check and status change uses this same object.
     */
    private final CommunityInternal _defaultCommunity = (CommunityInternal) CommunityUtil.getCommunityMgr().getDefaultCommunity();
    
    /**
     * Each reply carries the message UID so the sender can match it; the placeholder values below
     * stand until the real ones are parsed.
     */
    public void processLoginUser(Document xmlDoc) {
        String username = "UnparsedUserName";
        String password = "";
        
        String messageUid = "UnparsableMessageUid";
        String conn_UserUID = "";
        // The community host is what the login targets and what the listener matches on; the
        // community id is reported back as the connection UID.
        String communityUID = _defaultCommunity.getHost();
        String connectionUID = _defaultCommunity.getId();
        
        try{
            
            NodeList  messageUidNodeList   = xmlDoc.getElementsByTagName("messageUid");
                      Element docElem      = (Element) messageUidNodeList.item(0);
            // A missing messageUid element makes docElem null, and the resulting exception lands
            // in the catch below, which replies with code -1 and the placeholder UID.
            messageUid = docElem.getFirstChild().getNodeValue();
            
        // Checked before the credentials are read: an existing session is answered with code -2,
        // and no login is attempted.
        if( CommunityUtil.getCommunityMgr().getLoggedInCommunities().contains(_defaultCommunity) ){
            /*
             * Blow off the login if you are already logged in.
             */
            
            SendSametimeLoginResponse(messageUid, username, connectionUID, -2, "Already logged in");
            return;
        }
            NodeList userNameNodeList   = xmlDoc.getElementsByTagName("username");
                     docElem            = (Element) userNameNodeList.item(0);
            username = docElem.getFirstChild().getTextContent();
        
            NodeList pwNodeList   = xmlDoc.getElementsByTagName("password");
            docElem               = (Element) pwNodeList.item(0);
            
            // The password is optional: an absent or empty password element leaves the empty
            // string in place.
            if( docElem != null ){
                if( docElem.hasChildNodes() ){
                    password = docElem.getFirstChild().getTextContent();
                }
            }       
        
        LoginMgr loginMgr = LoginMgr.getInstance();
        LoginContext loginContext = new LoginContext();
        loginContext.setIsHeadless(true);
        loginContext.setUsername(username);
        loginContext.setPassword(password);
        loginContext.setHost(communityUID);
        /* Try to login.  */
        if( BridgeActivator.logger.isLoggable(Level.FINE)){
            BridgeActivator.logger.fine("UserMessageHandler.processLoginUser attempt new login for new user " + username);
        }    
        // The listener is added before login() so that a result reported while login is still
        // running is not missed.
        loginMgr.addLoginListener(new LoginResponseGenerator(loginMgr, messageUid, username, communityUID, connectionUID));
        loginMgr.login(loginContext);
        
        }catch (Exception e){
            SendSametimeLoginResponse(messageUid, username, connectionUID, -1, e.toString());
        }
    }

    
    /**
     * One-shot listener tied to a single login request; it turns the matching login event into a
     * SametimeLoginResponse.
     */
    class LoginResponseGenerator implements LoginListener{
        String username;
        String host;
        String communityId;
        String msgUid;
        LoginMgr lMgr;
        
        /**
         * Every value is either compared or published later, so a null is rejected here rather
         * than inside an event callback.
         */
        public LoginResponseGenerator(LoginMgr lMgr, String msgUid, String username, String host, String communityId){
            if( lMgr == null ){
                throw new NullPointerException("Null loginMgr passed to LoginResponseGenerator");
            }
            if( msgUid == null ){
                throw new NullPointerException("Null msgUid passed to LoginResponseGenerator");
            }
            if( username == null ){
                throw new NullPointerException("Null username passed to LoginResponseGenerator");
            }
            if( host == null ){
                throw new NullPointerException("Null host passed to LoginResponseGenerator");
            }
            if( communityId == null ){
                throw new NullPointerException("Null communityUID passed to LoginResponseGenerator");
            }
            this.username       = username;
            this.host           = host;
            this.communityId    = communityId;
            this.msgUid         = msgUid;
            this.lMgr           = lMgr;
        }

        public void handleLoginEvent(LoginEvent evt) {
            LoginContext lCxt   = evt.getLoginContext();
            String username     = lCxt.getUsername();
            String host         = lCxt.getHost();
            // Events whose username or host differ from the captured pair are only logged, and the
            // listener keeps waiting for its own event.
            if( this.username.equals(username) && this.host.equals(host)){
                int resultCode      = evt.getType();
                String resultMessage = evt.getLogoutMessage();
                // The response map is a Properties table, which rejects null values, so a missing
                // message becomes the empty string.
                if( resultMessage == null ){
                    resultMessage = "";
                }
                SendSametimeLoginResponse(msgUid, this.username, this.communityId, resultCode, resultMessage);
                // The listener removes itself after answering, so it sends at most one response
                // and is no longer held by the manager.
                this.lMgr.removeLoginListener(this);
            }else{
                if( BridgeActivator.logger.isLoggable(Level.FINE)){
                    BridgeActivator.logger.fine("LoginResponseGenerator watching for user:" + this.username + ", host:" + this.host +
                                                " has received event for user:" + username + ", host:" + host );
                }
            }
        }        
    }



    /**
     * Builds one set of name-value pairs under a fixed event code and version, converts it to XML
     * bytes and publishes it; resultCode is written as a decimal string, e.g. "-2".
     */
    private void SendSametimeLoginResponse(String messageUid, String username, String connectionUID, int resultCode, String resultMessage) {
        Map<String, String>[] responsePairs  = new Map[1];
        Map   responseMap    = new Properties();
        String EVENT_CODE               = "SametimeLoginResponse";
        String TYPE_VERSION             = "1.0";

        responseMap.put("ST_event_code", EVENT_CODE);
        responseMap.put("typeVersion"  , TYPE_VERSION);
        
        responseMap.put( "messageUid",messageUid);
        responseMap.put( "username", username);
        responseMap.put( "connectionUID", connectionUID);
        responseMap.put( "resultMessage", resultMessage);
        responseMap.put( "resultCode", Integer.toString(resultCode));            
        
        responsePairs[0]   = responseMap;
       _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC,
               XMLUtils.NVpairsToXMLByteArray(responsePairs));

    }

    public void processLogout() {
        CommunityServiceInternal communityMgr = CommunityUtil.getCommunityMgr();
        // When the default community is not logged in, a disconnect notice with an empty
        // connection UID is published directly; logoutAllCommunities still runs afterwards in both
        // cases.
        if( !communityMgr.getLoggedInCommunities().contains(_defaultCommunity )){
            /**
             * Already logged out. Tell everyone we are disconnected
             */
            Map<String, String>[] headers =  new Map[1];
            Map h = new java.util.Properties();
            h.put("ST_event_code", "ImDisconnected");
            h.put("typeVersion",   "1.0");
            h.put("connectionUID" , "");
            headers[0]=h;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(headers));
        }
        communityMgr.logoutAllCommunities();
    }


    @Override
    public void processMessage(Document xmlDoc) {
        
        String topicName = null;
        // The topic is the name of the last element child of the root that is not called
        // signature; for children signature then imConnectionStatusChangeRequest, the topic is
        // imConnectionStatusChangeRequest.
        NodeList terms = xmlDoc.getDocumentElement().getChildNodes();

        for(int i=0; i<terms.getLength(); i++){
            Node termsNode = terms.item(i);
            if( termsNode.getNodeType() == Node.ELEMENT_NODE ){
                if(!termsNode.getNodeName().equals("signature")){
                    topicName = new String(termsNode.getNodeName());
                }
            }
        }

        if( topicName.equals("imConnectionStatusChangeRequest")) {
            
            Element docElem1 = null;
            String imConnectionStatus = "offline";
            int    imConnectionCode   = 0;
            NodeList nodeList = xmlDoc.getElementsByTagName("statusCode");
            docElem1 = (Element) nodeList.item(0);
            String imConnectionCodeString = docElem1.getFirstChild().getNodeValue();
            // parseInt throws NumberFormatException on non-numeric text, and this method does not
            // catch it.
            imConnectionCode = Integer.parseInt(imConnectionCodeString);
            // Codes 0 to 5 map to offline, active, away, busy, idle and inMeeting; any other
            // number, such as 7, falls back to offline.
            switch(imConnectionCode){
            case 0:
                imConnectionStatus = "offline";
                break;
            case 1:
                imConnectionStatus = "active";
                break;
            case 2:
                imConnectionStatus = "away";
                break;
            case 3:
                imConnectionStatus = "busy";
                break;
            case 4:
                imConnectionStatus = "idle";
                break;
            case 5:
                imConnectionStatus = "inMeeting";
                break;
            default:
                imConnectionStatus = "offline";
            }            
            
            String statusText = null;
            NodeList nodeList2 = xmlDoc.getElementsByTagName("statusText");             
            if( nodeList2 != null ){
                Element  docElem2  = (Element) nodeList2.item(0);
                if( docElem2 != null && docElem2.hasChildNodes() ){
                    statusText = docElem2.getFirstChild().getNodeValue();
                }
            }
            // With status text, the two-argument setStatus is used: code 2 with the text "Lunch"
            // sets away plus that text. Without text, only the status string is set.
            if( statusText != null ){
                _defaultCommunity.setStatus(imConnectionStatus, statusText);
            }else{
                _defaultCommunity.setStatus(imConnectionStatus);
            }            
        }else{        
            // Any topic other than a status change request is answered with the current connection
            // user.
            returnConnectionUser();
        }
    }

    /**
     * Publishes a connectionUserUpdate with the user id, username, connection UID and a "true" or
     * "false" logged-in flag.
     */
    public void returnConnectionUser() {
        String username  = _defaultCommunity.getUsername();
        String userId  = _defaultCommunity.getUserId();
        String  loggedIn       = _defaultCommunity.isLoggedIn() ? "true" : "false";
        String connectionUID   = _defaultCommunity.getId();
        // Nulls become empty strings because the Properties map below throws on null values.
        if( username == null ) username = "";
        if( userId   == null ) userId   = "";
        if( connectionUID == null ) connectionUID = "";
       
        
        String EVENT_CODE               = "connectionUserUpdate";
        String TYPE_VERSION             = "1.0";
        Map<String, String>[] responsePairs  = new Map[1];
        Map   responseMap    = new Properties();
        
        responseMap.put("ST_event_code", EVENT_CODE);
        responseMap.put("typeVersion"  , TYPE_VERSION);
        
        responseMap.put( "id"           , userId );
        responseMap.put( "username", username);
        responseMap.put( "connectionUID", connectionUID);       
        responseMap.put( "loggedIn", loggedIn);
        
        responsePairs[0]   = responseMap;

        _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC,
               XMLUtils.NVpairsToXMLByteArray(responsePairs));

    }
    
    public void setBrokerClient(BridgeBrokerClient bbc) {
        _bbc = bbc;
    }
}
