/*
 * Wraps a set of SOAP RPC operations on the back end, called through Apache Axis dynamic Call
 * objects: submitting requests and responses, counting responses, fetching FAQs, and reading and
 * updating ratings. The constructor asks the server for its release number over HTTP and stores it
 * in a static field that every instance shares. Each synchronized operation then picks a request
 * format from that number. At 9.0 or above it configures the call through setDefaultCallProperties
 * and setTransportInformation, sends to the endpoint held in url, and turns failures into a
 * default result. From 8.5 up to 9.0 it rebuilds url from the server base address and lets
 * failures reach the caller.
 */
package com.ibm.collaboration.realtime.bcs.application.skilltap;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rcp.internal.util.BASE64Encoder;
import com.ibm.rtc.web.utils.HTTPRequestResponse;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.utils.JavaUtils;
import org.apache.commons.httpclient.NameValuePair;

/**
 * Helper class for SkillTap server WebServices access.
 *
 */
public class SkillTapAccessProxy {
    private static final Logger logger = Logger.getLogger(SkillTapAccessProxy.class.getName());
    /**
     * Login name for the calls; while it is null, setTransportInformation skips its work, so auth
     * is not recomputed and no token cookie is attached.
     */
    private String        userID       = null;
    /**
     * Read only by setTransportInformation; a null or empty value is replaced there by a fixed
     * word before encoding.
     */
    private String        userPW       = null;
    /**
     * Base64 form of "userID:password", recomputed by setTransportInformation before each invoke
     * while userID is set; operations run before any user ID was set send this empty string as
     * their auth argument.
     */
    private String        auth         = "";
    private byte[]        authByte     = null;
    /**
     * Read by submitRequest, which adds or fills a secure argument, and by setAxisSocketFactory,
     * which replaces the SSL context only while this is true.
     */
    private boolean       secure       = false;

    /* Error code constants.
     */
    public static final int UnknownError                = -1;
    /**
     * Negative result codes; UnknownError (-1) is also the starting value that the int-returning
     * operations give back when a 9.0-branch call fails or the release is below 8.5.
     */
    public static final int AuthenticationError         = -2;
    public static final int InvalidRequestID            = -3;
    public static final int UnknownSQLError             = -4;
    public static final int InvalidParameters           = -5;
    public static final int GryphonBaseError            = -100;

    /**
     * Release of the server, shared by all instances and overwritten each time an instance is
     * constructed. It stays 0.0 when the lookup fails, which makes most operations return their
     * default without contacting the server and sends queryPendingRating to its endpoint-based
     * branch.
     */
    private static Double serverVersion = new Double(0.0);

    /**
     * Appended to HTTPUtils.getAdvancedServerBaseUrl() in every 8.5 branch; the resulting URL is
     * stored in url and replaces any endpoint given through setEndPoint.
     */
    private String        skilltapServicePath852    = "/bcsa/servlet/rpcrouter";
    /**
     * Namespace that qualifies operation names in the 9.0 branches; the 8.5 branches use a
     * different namespace held in a local constant.
     */
    private String        skilltapServicesURN       = "http://beans.skilltap.webahead.ibm.com.wsdl/SkilltapAccess/";

    /**
     * Web Services call configuration
     *
     * @param call           web services call object
     */
    private void setDefaultCallProperties(Call call) {
        // Applies the 9.0-branch settings to a fresh Call. Any exception, for instance while
        // reading the plug-in preferences, is printed and not rethrown, so the call keeps only the
        // settings made before the failure and the caller still goes on to invoke it.
        try{
            String password = BCSConstants.PUBSUB_PASSWORD;
            String token = BCSConstants.PUBSUB_TOKEN;
            String pubsubUserID = BCSConstants.PUBSUB_USERID;
            // The useTokens preference selects the credential: false sends the constant password
            // with the user name, true leaves the password unset and attaches the constant token
            // as the Cookie property instead.
            boolean userTokens = BroadcastSuitePlugIn.getDefault().getPluginPreferences().getBoolean("useTokens");
            
            call.setUsername(this.userID);
            if(!userTokens){
                call.setPassword(password);
            }
            
            // Uses whatever url holds at this moment, either from setEndPoint or from an earlier
            // 8.5-branch call on this instance; no null check is made on this path.
            call.setTargetEndpointAddress(getURL());
            // Default reply type of string; every operation except queryFAQs sets its own return
            // type afterwards, which replaces this one.
            call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class);
            call.setUseSOAPAction(true);
            call.setSOAPActionURI("");
            call.setOperationStyle("rpc");
            call.setMaintainSession(true);
            
            if(userTokens){
                // When setTransportInformation runs next with a non-null userID, it sets the same
                // Cookie property to the value of HTTPUtils.getUserLtpaToken(), and that later
                // value is the one in place at invoke.
                call.setProperty("Cookie", token);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless both the call and userID are non-null. Otherwise it recomputes auth as
     * Base64 of userID, a colon and the password in UTF-8, then keeps the session, sets the Cookie
     * property from HTTPUtils.getUserLtpaToken() and a 30000 ms timeout. Example: userID "u1" with
     * password "p" encodes "u1:p" to "dTE6cA==". The submit and rating operations pass auth as an
     * explicit argument, so this must run before their invoke, as each operation does.
     */
    private void setTransportInformation(Call call) {
        if ((call != null) && (this.userID != null)) {
            // Set the basic authentication
            try {
                String password = this.userPW;
                // A null or empty password is swapped for the literal "unused", so userID "u1"
                // with no password encodes "u1:unused".
                if ((password == null) || (password.length() == 0)) {
                    password = "unused";
                }
                // Base64 output is plain ASCII, so turning the encoded bytes back into a String
                // with UTF-8 yields exactly the encoded characters.
                byte [] buffer = BASE64Encoder.encode((this.userID + ":" + password).getBytes("UTF-8"));
                this.auth     = new String(buffer, "UTF-8");
            } 
            catch (UnsupportedEncodingException uee) {
                // Every Java platform must support UTF-8, so this branch is not expected to run;
                // if it did, auth would keep its previous value while the cookie and timeout are
                // still set below.
                if(logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, "Exception in setTransportInformation", uee);
            }
            call.setMaintainSession(true);
            // Overwrites any token cookie set earlier by setDefaultCallProperties on the same
            // call.
            call.setProperty("Cookie", HTTPUtils.getUserLtpaToken());
            // Axis reads this as milliseconds, giving each invocation thirty seconds.
            call.setTimeout(new Integer(30000));
        }
    }

    /**
     * set the user ID used in authorization processing
     *
     * @param userID      User who has permission to use the skilltap Web Services
     */
    public void setUserID(String userID) {
		// Read at the next operation by setDefaultCallProperties, which sends it as the call user
		// name, and by setTransportInformation, which builds auth from it.
		this.userID = userID;
	}

    /**
     * set the password used in authorization processing
     *
     * @param userPW      user's password used to login to the back end Web Services
     */
    public void setUserPW(String userPW) {
        // Read only when setTransportInformation builds auth at the start of the next operation.
        this.userPW = userPW;
    }


    /**
     * Endpoint for the calls; null after construction, set by setEndPoint, and overwritten by
     * every 8.5-branch call.
     */
    private URL url;
    /**
     * Construction performs the version lookup and writes the result into the static
     * serverVersion. A new instance therefore changes the branch that every existing instance
     * takes on its next operation, and a failed lookup sets it to 0.0 for all of them.
     */
    public SkillTapAccessProxy() {
        this.url = null;
        SkillTapAccessProxy.serverVersion = SkillTapAccessProxy.getServerVersion();
    }

    /**
     * Synchronized on the same instance lock as the operations, so an endpoint change never lands
     * in the middle of an invocation; an 8.5-branch call later replaces it.
     */
    public synchronized void setEndPoint(URL url) {
        this.url = url;
    }

    /**
     * Returns the current url, which after an 8.5-branch call is the rebuilt server address rather
     * than what setEndPoint stored.
     */
    public synchronized URL getEndPoint() throws MalformedURLException {
        return getURL();
    }

    /**
     * Return 'true' if Secure is used, 'false' else
     */
    public boolean isSecure() {
        return this.secure;
    }
    
    /**
     * set the secure value
     * @param secure boolean set if the communication with the skilltap server must be realized in Secure mode
     * @see isSecure
     */
    public synchronized void setSecure(boolean secure) {
        // Set this before calling setAxisSocketFactory, which installs a new SSL context only when
        // this flag is true, and before submitRequest, which sends the flag.
        this.secure = secure;
    }
    
    /**
     * When secure mode is used (and not on Mac), installs a new default SSL context.
     * @see isSecure
     */
    public synchronized void setAxisSocketFactory() {
        // SSLContext.setDefault changes the default context of the whole JVM, not only of this
        // proxy, so every later connection that relies on the default is affected; init with three
        // nulls makes JSSE use its default key managers, trust managers and random source.
        try{
            if(isSecure() && !OSUtils.isMac()){
                SSLContext ctx = SSLContext.getInstance("SSL_TLSv2");
                ctx.init(null, null, null);
                SSLContext.setDefault(ctx);
            }
        }catch(Exception e){
            // SSLContext.getInstance throws NoSuchAlgorithmException when no installed provider
            // offers the requested protocol; that or any other failure is logged at INFO and the
            // previous default context stays in place.
            if(logger.isLoggable(Level.INFO))
                logger.log(Level.INFO, "SkillTapAccessProxy.setAxisSocketFactory: Exception", e);
        }
    }
    
    
    /**
     * Returns the field as it stands, possibly null; nothing in this body throws the declared
     * MalformedURLException.
     */
    private URL getURL() throws MalformedURLException {
        return this.url;
    }

    /**
     * obtain a list of FAQs associated to a request
     *
     * @param reqID         the ID of the request to query
     * @return FAQs about the request
     * @throws Exception
     */
    public synchronized String queryFAQs(int reqID)
            throws Exception
    {
        // Empty string is what the caller gets when the release is below 8.5, and on the 9.0 path
        // whenever the call fails or the reply cannot be cast to String.
        String result = "";
        
        // Release 9.0 or above takes this branch, 8.5 up to 9.0 the next one, and anything lower,
        // including the 0.0 left by a failed lookup, skips both and returns the empty result
        // without contacting the server.
        if(SkillTapAccessProxy.serverVersion >= 9.0){
            // Captured before the try so that both the success path and the catch block can put
            // the same loader back.
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            try{
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryFAQs: Entry");
                // The context loader is cleared around Call creation and invocation, and put back
                // once invoke has returned or failed.
                Thread.currentThread().setContextClassLoader(null);
                
                Call _call = (Call) new Service().createCall();
                
                // setTransportInformation runs second, so when userID is set its cookie, session
                // and timeout settings are the ones left on the call.
                setDefaultCallProperties(_call);
                // Set the basic authentication
                setTransportInformation(_call);
                
                // The values passed to invoke must appear in the same order as these addParameter
                // calls.
                _call.addParameter(new QName("", "reqID"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.class, ParameterMode.IN);
                
                _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class);
                
                if(logger.isLoggable(Level.FINEST)){
                    logger.log(Level.FINEST, "SkillTap.queryFAQs: _call "+_call);
                }
                
                // Qualified with skilltapServicesURN; the 8.5 branch uses a different namespace
                // for the same operation name.
                _call.setOperationName(new QName(this.skilltapServicesURN, "queryFAQs"));
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryFAQs: before call invoke ");
                
                Object _resp = _call.invoke(new Object[] {new Integer(reqID)});
                
                // Restores the loader only when invoke returns; when it throws, the catch below
                // restores it instead.
                Thread.currentThread().setContextClassLoader(savedLoader);
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryFAQs: Received the response "+_resp);
                
                if (_resp instanceof RemoteException) {
                    if(logger.isLoggable(Level.INFO))
                        logger.log(Level.INFO, "SkillTap.queryFAQs: Exception", _resp);
                    // This throw is caught by the catch block of the same method, so the caller
                    // never sees it and the result stays empty.
                    throw (RemoteException)_resp;
                }
                else {
                    try {
                        // A reply that is not a String throws ClassCastException here, which is
                        // printed, and the result stays empty.
                        result = (String)_resp;
                    } catch (Exception _exception) {
                        _exception.printStackTrace();
                    }
                }
            }catch(Exception e){
                // Every failure on this path ends here: the loader is restored, the exception is
                // logged at INFO, and the method returns whatever result held.
                Thread.currentThread().setContextClassLoader(savedLoader);
                if(logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, "SkillTap.queryFAQs: Exception", e);
            }
            if(logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "SkillTap.queryFAQs: exiting "+result);
        }else if(SkillTapAccessProxy.serverVersion >= 8.5){
            // new URL either succeeds or throws MalformedURLException to the caller, so the null
            // check below passes on this path; the address stays in url for later calls on this
            // instance.
            this.url = new URL(HTTPUtils.getAdvancedServerBaseUrl()+this.skilltapServicePath852);
            final String urlNS        = "http://tempuri.org/com.ibm.webahead.skilltap.beans.SkilltapAccess";
            final String method_queryFAQs   = "queryFAQs";
    
            if (getURL() == null) {
                throw new Exception("A URL must be specified via SkilltapAccessProxy.setEndPoint(URL).");
            }
    
            // Temporarily clear the context class loader.
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(null);
    
            Call _call = (Call) new Service().createCall();
            // Set the basic authentication
            setTransportInformation(_call);
            _call.setTargetEndpointAddress(getURL());
            _call.addParameter(new QName("", "reqID"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.class, ParameterMode.IN);
            _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class);
            _call.setUseSOAPAction(true);
            _call.setSOAPActionURI("");
            _call.setOperationStyle("rpc");
            _call.setOperationName(new QName(urlNS, method_queryFAQs));
    
            Object _resp;
            try {
                _resp = _call.invoke(new Object[] {new Integer(reqID)});
            } finally {
                Thread.currentThread().setContextClassLoader(savedLoader);
            }
            if (_resp instanceof RemoteException) {
                // On this path the remote exception goes to the caller instead of being logged.
                throw (RemoteException)_resp;
            }
            else {
                try {
                    result = (String) _resp;
                } catch (Exception _exception) {
                    // When the direct cast fails, Axis conversion is tried and its result cast
                    // again, so a value that is still not a String ends in a ClassCastException
                    // that reaches the caller.
                    result = (String) JavaUtils.convert(_resp, String.class);
                }
            }
        }
        // Reached from the 9.0 branch and when the release is below 8.5; the 8.5 branch either
        // returns its result here or has already thrown.
        return result;
    }

    /**
     * Submits a "Responded" request to the backend web services.
     *
     * @param   reqID        SkillTap request ID
     * @param   responder    name of the user responding to this request
     * @param   startTime    chat time
     * @param   faqRequest   string containing list of FAQs requested
     * @param   faqResponse  string containing list of FAQs sent
     * @param   reqMsgs      number of messages sent by request chatter
     * @param   reqBytes     bytes sent by request chatter
     * @param   respMsgs     number of messages sent by responder
     * @param   respBytes    bytes sent by responder
     * @param   status       status of request
     * @throws  java.lang.Exception    Connection problem
     *
     */
    public synchronized int submitResponse(int reqID, String responder, int startTime, String faqRequest,
            String faqResponse, int reqMsgs, int reqBytes, int respMsgs, int respBytes, int status) throws Exception
    {
        // -1 comes back on the 9.0 path after any failure and when the release is below 8.5.
        int result = -1;
        
        if(SkillTapAccessProxy.serverVersion >= 9.0){
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            try{
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.submitResponse: Entry");
                Thread.currentThread().setContextClassLoader(null);
                
                Call _call = (Call) new Service().createCall();
                
                setDefaultCallProperties(_call);
                // Set the basic authentication
                setTransportInformation(_call);
                
                // The 9.0 signature starts with authUser and auth ahead of the request fields,
                // twelve parameters in all, matching the twelve values passed to invoke.
                _call.addParameter(new QName("", "authUser"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "auth"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "reqID"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
                
                _call.addParameter(new QName("", "responder"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "chatTime"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
                
                _call.addParameter(new QName("", "faqReq"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "faqResp"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "reqMsgs"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
                
                _call.addParameter(new QName("", "reqBytes"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
                
                _call.addParameter(new QName("", "respMsgs"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
                
                _call.addParameter(new QName("", "respBytes"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
                
                _call.addParameter(new QName("", "status"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.String.class, ParameterMode.IN);
                
                // The reply is declared as xsd integer mapped to Integer, which the cast below
                // relies on.
                _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "integer"), Integer.class);
                
                _call.setOperationName(new QName(this.skilltapServicesURN, "submitResponse"));
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.submitResponse: before call invoke ");
                
                // authUser is the fixed BCSConstants.PUBSUB_USERID, not this.userID; startTime is
                // sent in the chatTime slot, and auth is the value setTransportInformation has
                // just computed.
                Object _resp = _call.invoke(new Object[] {BCSConstants.PUBSUB_USERID, this.auth, new Integer(reqID), responder, new Integer(startTime), faqRequest, faqResponse, new Integer(reqMsgs), new Integer(reqBytes), new Integer(respMsgs), new Integer(respBytes), new Integer(status)});
                
                Thread.currentThread().setContextClassLoader(savedLoader);
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.submitResponse: Received the response "+_resp);
                
                if (_resp instanceof RemoteException) {
                    if(logger.isLoggable(Level.INFO))
                        logger.log(Level.INFO, "SkillTap.submitResponse: Exception", _resp);
                    // Caught by the catch block of this method, which logs it and leaves result at
                    // -1.
                    throw (RemoteException)_resp;
                }else {
                    try {
                        // A reply that is not an Integer makes this cast throw; the exception is
                        // printed and result stays -1.
                        result = ((Integer) _resp).intValue();
                    } catch (Exception _exception) {
                        _exception.printStackTrace();
                    }
                }
            }catch(Exception e){
                Thread.currentThread().setContextClassLoader(savedLoader);
                if(logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, "SkillTap.submitResponse: Exception", e);
            }
            if(logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "SkillTap.submitResponse: exiting "+result);
        }else if(SkillTapAccessProxy.serverVersion >= 8.5){
            // Rebuilds and stores the endpoint exactly as the other 8.5 branches do.
            this.url = new URL(HTTPUtils.getAdvancedServerBaseUrl()+this.skilltapServicePath852);
            final String urlNS                 = "http://tempuri.org/com.ibm.webahead.skilltap.beans.SkilltapAccess";
            final String method_submitResponse = "submitResponse";
    
            if (getURL() == null) {
                throw new Exception("A URL must be specified via SkilltapAccessProxy.setEndPoint(URL).");
            }
    
            // Temporarily clear the context class loader.
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(null);
    
            Call _call = (Call) new Service().createCall();
    
            // Set the basic authentication
            setTransportInformation(_call);
            _call.setTargetEndpointAddress(getURL());
            // The 8.5 signature has no authUser and starts with auth, giving eleven parameters
            // that match the eleven values passed to invoke.
            _call.addParameter(new QName("", "auth"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.addParameter(new QName("", "reqID"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
            _call.addParameter(new QName("", "responder"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.addParameter(new QName("", "chatTime"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
            _call.addParameter(new QName("", "faqReq"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.addParameter(new QName("", "faqResp"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.addParameter(new QName("", "reqMsgs"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
            _call.addParameter(new QName("", "reqBytes"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
            _call.addParameter(new QName("", "respMsgs"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
            _call.addParameter(new QName("", "respBytes"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
            _call.addParameter(new QName("", "status"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
            _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "integer"), Integer.class);
            _call.setUseSOAPAction(true);
            _call.setSOAPActionURI("");
            _call.setOperationStyle("rpc");
            _call.setOperationName(new QName(urlNS, method_submitResponse));
    
            Object _resp;
            try {
                // Values are in declaration order; a changed parameter list needs the same change
                // here.
                _resp = _call.invoke(new Object[] {this.auth, new Integer(reqID), responder, new Integer(startTime), faqRequest, faqResponse, new Integer(reqMsgs), new Integer(reqBytes), new Integer(respMsgs), new Integer(respBytes), new Integer(status)});
            } finally {
                Thread.currentThread().setContextClassLoader(savedLoader);
            }
            if (_resp instanceof RemoteException) {
                throw (RemoteException)_resp;
            }
            try {
                // The 8.5 path returns directly from here and never reaches the return of result
                // at the end.
                return ((Integer) _resp).intValue();
            } catch (Exception _exception) {
                // Fallback through Axis conversion; a null conversion result becomes an Exception
                // carrying the text of the failed cast.
                Integer temp =  (Integer) JavaUtils.convert(_resp, Integer.class);
    
                if(temp != null){
                    return temp.intValue();
                }else{
                    throw new Exception("Error getting webservice response: "+_exception);
                }
            }
        }
        // Reached from the 9.0 branch and when the release is below 8.5.
        return result;
    }

    /**
     * Retrieves the user rating
     */
    public synchronized float queryUserRating(String email)
            throws Exception
    {
        // -1 is returned as a float on the 9.0 path after any failure and when the release is
        // below 8.5.
        float result = -1;
        
        if(SkillTapAccessProxy.serverVersion >= 9.0){
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            try{
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryUserRating: Entry");
                Thread.currentThread().setContextClassLoader(null);
                
                Call _call = (Call) new Service().createCall();
                
                setDefaultCallProperties(_call);
                // Set the basic authentication
                setTransportInformation(_call);
                
                // email is the only argument, and unlike the submit and rating operations no auth
                // value is sent.
                _call.addParameter(new QName("", "email"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                // Declared as xsd float mapped to Float, which the cast below depends on.
                _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "float"), Float.class);
                
                _call.setOperationName(new QName(this.skilltapServicesURN, "queryUserRating"));
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryUserRating: before call invoke ");
                
                Object _resp = _call.invoke(new Object[] {email});
                
                Thread.currentThread().setContextClassLoader(savedLoader);
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryUserRating: Received the response "+_resp);
                
                if (_resp instanceof RemoteException) {
                    if(logger.isLoggable(Level.INFO))
                        logger.log(Level.INFO, "SkillTap.queryUserRating: Exception", _resp);
                    // Caught by the catch block of this method, which logs it and leaves result at
                    // -1.
                    throw (RemoteException)_resp;
                }
                else {
                    try {
                        // A reply of any other type makes the cast throw; the exception is printed
                        // and result stays -1.
                        result = ((Float) _resp).floatValue();
                    } catch (Exception _exception) {
                        _exception.printStackTrace();
                    }
                }
            }catch(Exception e){
                Thread.currentThread().setContextClassLoader(savedLoader);
                if(logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, "SkillTap.queryUserRating: Exception", e);
            }
            if(logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "SkillTap.queryUserRating: exiting "+result);
        }else if(SkillTapAccessProxy.serverVersion >= 8.5){
            // Rebuilds and stores the endpoint exactly as the other 8.5 branches do.
            this.url = new URL(HTTPUtils.getAdvancedServerBaseUrl()+this.skilltapServicePath852);
            final String urlNS              = "http://tempuri.org/com.ibm.webahead.skilltap.beans.SkilltapAccess";
            final String method_queryUserRating = "queryUserRating";
    
            if (getURL() == null) {
                throw new Exception("A URL must be specified via SkilltapAccessProxy.setEndPoint(URL).");
            }
    
            // Temporarily clear the context class loader.
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(null);
    
            Call _call = (Call) new Service().createCall();
            // Set the basic authentication
            setTransportInformation(_call);
            _call.setTargetEndpointAddress(getURL());
            _call.addParameter(new QName("", "email"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "float"), Float.class);
            _call.setUseSOAPAction(true);
            _call.setSOAPActionURI("");
            _call.setOperationStyle("rpc");
            _call.setOperationName(new QName(urlNS, method_queryUserRating));
    
            Object _resp;
            try {
                _resp = _call.invoke(new Object[] {email});
            } finally {
                // The loader is restored whether or not invoke throws; exceptions from invoke
                // reach the caller.
                Thread.currentThread().setContextClassLoader(savedLoader);
            }
            if (_resp instanceof RemoteException) {
                throw (RemoteException)_resp;
            }
            try {
                return ((Float) _resp).floatValue();
            } catch (Exception _exception) {
                // Fallback through Axis conversion; a null conversion result becomes an Exception
                // carrying the text of the failed cast.
                Float temp = (Float) JavaUtils.convert(_resp, Float.class);
                if(temp != null){
                    return temp.floatValue();
                }else{
                    throw new Exception("Error getting webservice response: "+_exception);
                }
            }
        }
        // Reached from the 9.0 branch and when the release is below 8.5.
        return result;
    }

    /**
     * Returns a count of responses submitted.
     *
     * @return  Count of responses submitted
     * @throws  java.lang.Exception    Connection problem
     */
    public synchronized int queryResponses(int reqID, boolean bumpCount) throws Exception {
        // -1 comes back on the 9.0 path after any failure and when the release is below 8.5.
        int result = -1;
        
        if(SkillTapAccessProxy.serverVersion >= 9.0){
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            try{
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryResponses: Entry");
                Thread.currentThread().setContextClassLoader(null);
                
                Call _call = (Call) new Service().createCall();
                
                setDefaultCallProperties(_call);
                // Set the basic authentication
                setTransportInformation(_call);
                
                // reqID and bumpCount are declared with primitive Java types, and their boxed
                // Integer and Boolean values are passed in the same order.
                _call.addParameter(new QName("", "reqID"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
                
                _call.addParameter(new QName("", "bumpCount"), new QName("http://www.w3.org/2001/XMLSchema", "boolean"), java.lang.Boolean.TYPE, ParameterMode.IN);
                
                _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "integer"), Integer.class);
                
                _call.setOperationName(new QName(this.skilltapServicesURN, "queryResponses"));
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryResponses: before call invoke ");
                
                // No auth value is sent by this operation on either path.
                Object _resp = _call.invoke(new Object[] {new Integer(reqID), new Boolean(bumpCount)});
                
                Thread.currentThread().setContextClassLoader(savedLoader);
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryResponses: Received the response "+_resp);
                
                if (_resp instanceof RemoteException) {
                    if(logger.isLoggable(Level.INFO))
                        logger.log(Level.INFO, "SkillTap.queryResponses: Exception", _resp);
                    // Caught by the catch block of this method, which logs it and leaves result at
                    // -1.
                    throw (RemoteException)_resp;
                }
                else {
                    try {
                        // A reply that is not an Integer makes this cast throw; the exception is
                        // printed and result stays -1.
                        result = ((Integer) _resp).intValue();
                    } catch (Exception _exception) {
                        _exception.printStackTrace();
                    }
                }
            }catch(Exception e){
                Thread.currentThread().setContextClassLoader(savedLoader);
                if(logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, "SkillTap.queryResponses: Exception", e);
            }
            if(logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "SkillTap.queryResponses: exiting "+result);
        }else if(SkillTapAccessProxy.serverVersion >= 8.5){
            // Rebuilds and stores the endpoint exactly as the other 8.5 branches do.
            this.url = new URL(HTTPUtils.getAdvancedServerBaseUrl()+this.skilltapServicePath852);
            final String urlNS                  = "http://tempuri.org/com.ibm.webahead.skilltap.beans.SkilltapAccess";
            final String method_queryResponses = "queryResponses";
    
            if (getURL() == null) {
                throw new Exception("A URL must be specified via SkilltapAccessProxy.setEndPoint(URL).");
            }
    
            // Temporarily clear the context class loader.
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(null);
    
            Call _call = (Call) new Service().createCall();
            // Setting the endpoint before setTransportInformation makes no difference, since that
            // method does not touch the endpoint.
            _call.setTargetEndpointAddress(getURL());
            // Set the basic authentication
            setTransportInformation(_call);
            _call.addParameter(new QName("", "reqID"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
            _call.addParameter(new QName("", "bumpCount"), new QName("http://www.w3.org/2001/XMLSchema", "boolean"), java.lang.Boolean.TYPE, ParameterMode.IN);
            _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "integer"), Integer.class);
            _call.setUseSOAPAction(true);
            _call.setSOAPActionURI("");
            _call.setOperationStyle("rpc");
            _call.setOperationName(new QName(urlNS, method_queryResponses));
    
            Object _resp;
            try {
                // Values are in declaration order: request ID, then the bump flag.
                _resp = _call.invoke(new Object[] {new Integer(reqID), new Boolean(bumpCount)});
            } finally {
                Thread.currentThread().setContextClassLoader(savedLoader);
            }
            if (_resp instanceof RemoteException) {
                throw (RemoteException)_resp;
            }
            try {
                return ((Integer) _resp).intValue();
            } catch (Exception _exception) {
                // Fallback through Axis conversion; a null conversion result becomes an Exception
                // carrying the text of the failed cast.
                Integer temp = (Integer) JavaUtils.convert(_resp, Integer.class);
                if(temp != null){
                    return temp.intValue();
                }else{
                    throw new Exception("Error getting webservice response: "+_exception);
                }
            }
        }
        // Reached from the 9.0 branch and when the release is below 8.5.
        return result;
    }

    /**
     * Returns the pending ratings.
     *
     * @return  Pending ratings
     * @throws  java.lang.Exception    Connection problem or other exception reported by the back end Web Services
     */
    public synchronized Vector queryPendingRating() throws Exception {
        // An empty Vector is returned on the 9.0 path after any failure; every lower release takes
        // the else branch below instead.
        Vector result = new Vector();
        
        if(SkillTapAccessProxy.serverVersion >= 9.0){
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            try{
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryPendingRating: Entry");
                Thread.currentThread().setContextClassLoader(null);
                
                Call _call = (Call) new Service().createCall();
                
                setDefaultCallProperties(_call);
                // Set the basic authentication
                setTransportInformation(_call);
                
                // The reply is declared with the xsd name vector and mapped to java.util.Vector.
                _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "vector"), Vector.class);
                
                _call.setOperationName(new QName(this.skilltapServicesURN, "queryPendingRating"));
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryPendingRating: before call invoke ");
                
                // The operation takes no arguments on either path.
                Object _resp = _call.invoke(new Object[] {});
                
                Thread.currentThread().setContextClassLoader(savedLoader);
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.queryPendingRating: Received the response "+_resp);
                
                if (_resp instanceof RemoteException) {
                    if(logger.isLoggable(Level.INFO))
                        logger.log(Level.INFO, "SkillTap.queryPendingRating: Exception", _resp);
                    // Caught by the catch block of this method, which logs it and leaves the empty
                    // Vector as the result.
                    throw (RemoteException)_resp;
                }
                else {
                    try {
                        // A reply of any other type makes this cast throw; the exception is
                        // printed and the empty Vector is kept.
                        result = (Vector) _resp;
                    } catch (Exception _exception) {
                        _exception.printStackTrace();
                    }
                }
            }catch(Exception e){
                Thread.currentThread().setContextClassLoader(savedLoader);
                if(logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, "SkillTap.queryPendingRating: Exception", e);
            }
            if(logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "SkillTap.queryPendingRating: exiting "+result);
        }else{
            final String urlNS                    = "http://tempuri.org/com.ibm.webahead.skilltap.beans.SkilltapAccess";
            final String method_queryPendingRating = "queryPendingRating";
    
            if (getURL() == null) {
                // Thrown to the caller when no endpoint has been stored yet.
                throw new Exception("A URL must be specified via SkilltapAccessProxy.setEndPoint(URL).");
            }
    
            // Temporarily clear the context class loader.
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(null);
    
            Call _call = (Call) new Service().createCall();
    
            // Set the basic authentication
            setTransportInformation(_call);
            _call.setTargetEndpointAddress(getURL());
            _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "vector"), Vector.class);
            _call.setUseSOAPAction(true);
            _call.setSOAPActionURI("");
            _call.setOperationStyle("rpc");
            _call.setOperationName(new QName(urlNS, method_queryPendingRating));
    
            Object _resp;
            try {
                _resp = _call.invoke(new Object[] {});
            } finally {
                // The loader is restored whether or not invoke throws; exceptions from invoke
                // reach the caller.
                Thread.currentThread().setContextClassLoader(savedLoader);
            }
            if (_resp instanceof RemoteException) {
                throw (RemoteException)_resp;
            }
            try {
                return (Vector) _resp;
            } catch (Exception _exception) {
                // Fallback through Axis conversion; its result is cast and returned with no null
                // check, unlike the int-returning operations.
                return (Vector) JavaUtils.convert(_resp, Vector.class);
            }
        }
        // Reached only from the 9.0 branch.
        return result;
    }

    /**
     * Submits a new request to the backend web services.
     *
     * @param   company      channel of the request
     * @param   request      text of the request body
     * @param   chatID       ID of user requesting SkillTap service.
     * @return  Request identifier key assigned to the request if success, <0 if failure.
     * @throws  java.lang.Exception    Connection problem or other exception reported by the back end Web Services
     *
     */
    public synchronized int submitRequest(String company, String request, String chatID) throws Exception {
        // -1 comes back on the 9.0 path after any failure and when the release is below 8.5.
        int result = -1;
        
        if(SkillTapAccessProxy.serverVersion >= 9.0){
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            try{
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.submitRequest: Entry");
                Thread.currentThread().setContextClassLoader(null);
                
                Call _call = (Call) new Service().createCall();
                
                setDefaultCallProperties(_call);
                // Set the basic authentication
                setTransportInformation(_call);
                
                // The 9.0 signature has six parameters: authUser, auth, channel, request,
                // proxyRequester and isSecure, always including the secure flag.
                _call.addParameter(new QName("", "authUser"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "auth"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "channel"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "request"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "proxyRequester"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                _call.addParameter(new QName("", "isSecure"), new QName("http://www.w3.org/2001/XMLSchema", "boolean"), java.lang.String.class, ParameterMode.IN);
                
                _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "integer"), Integer.class);
                
                if(logger.isLoggable(Level.FINEST)){
                    logger.log(Level.FINEST, "SkillTap.submitRequest: _call "+_call);
                }
                
                _call.setOperationName(new QName(this.skilltapServicesURN, "submitRequest"));
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.submitRequest: before call invoke ");
                
                // company fills the channel slot and chatID the proxyRequester slot; the secure
                // flag is sent as Boolean.TRUE or Boolean.FALSE from isSecure().
                Object _resp = _call.invoke(new Object[] {BCSConstants.PUBSUB_USERID, this.auth, company, request, chatID, isSecure() ? Boolean.TRUE : Boolean.FALSE});
                
                Thread.currentThread().setContextClassLoader(savedLoader);
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.submitRequest: Received the response "+_resp);
                
                if (_resp instanceof RemoteException) {
                    if(logger.isLoggable(Level.INFO))
                        logger.log(Level.INFO, "SkillTap.submitRequest: Exception", _resp);
                    // Caught by the catch block of this method, which logs it and leaves result at
                    // -1.
                    throw (RemoteException)_resp;
                }
                else {
                    try {
                        // A reply that is not an Integer makes this cast throw; the exception is
                        // printed and result stays -1.
                        result = ((Integer) _resp).intValue();
                    } catch (Exception _exception) {
                        _exception.printStackTrace();
                    }
                }
            }catch(Exception e){
                Thread.currentThread().setContextClassLoader(savedLoader);
                if(logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, "SkillTap.submitRequest: Exception", e);
            }
            if(logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "SkillTap.submitRequest: exiting "+result);
        }else if(SkillTapAccessProxy.serverVersion >= 8.5){
            // Rebuilds and stores the endpoint exactly as the other 8.5 branches do.
            this.url = new URL(HTTPUtils.getAdvancedServerBaseUrl()+this.skilltapServicePath852);
            final String urlNS                = "http://tempuri.org/com.ibm.webahead.skilltap.beans.SkilltapAccess";
            final String method_submitRequest = "submitRequest";
    
            if (getURL() == null) {
                throw new Exception("A URL must be specified via SkilltapAccessProxy.setEndPoint(URL).");
            }
    
            // Temporarily clear the context class loader.
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(null);
    
            Call _call = (Call) new Service().createCall();
            // Set the basic authentication
            setTransportInformation(_call);
            _call.setTargetEndpointAddress(getURL());
            // The 8.5 signature has no authUser: auth, channel, request and proxyRequester, plus a
            // fifth secure parameter only in secure mode.
            _call.addParameter(new QName("", "auth"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.addParameter(new QName("", "channel"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.addParameter(new QName("", "request"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.addParameter(new QName("", "proxyRequester"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            // The secure parameter is declared only in secure mode, and the invoke below must then
            // pass five values instead of four. Both checks see the same flag because setSecure is
            // synchronized on this instance and this method holds that lock.
            if(isSecure()){
                _call.addParameter(new QName("", "secure"), new QName("http://www.w3.org/2001/XMLSchema", "boolean"), java.lang.String.class, ParameterMode.IN);
            }
            _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "integer"), Integer.class);
            _call.setUseSOAPAction(true);
            _call.setSOAPActionURI("");
            _call.setOperationStyle("rpc");
            _call.setOperationName(new QName(urlNS, method_submitRequest));
            Object _resp = null;
            try {
                if(isSecure()){
                    // Inside this branch isSecure() is true, so the fifth value is always
                    // Boolean.TRUE.
                    _resp = _call.invoke(new Object[] {this.auth, company, request, chatID, isSecure() ? Boolean.TRUE : Boolean.FALSE});
                }else{
                    // Without secure mode, exactly the four declared values are sent.
                    _resp = _call.invoke(new Object[] {this.auth, company, request, chatID});
                }
            } finally {
                Thread.currentThread().setContextClassLoader(savedLoader);
            }
            if (_resp instanceof RemoteException) {
                throw (RemoteException)_resp;
            }
            try {
                return ((Integer) _resp).intValue();
            } catch (Exception _exception) {
                // Fallback through Axis conversion; a null conversion result becomes an Exception
                // carrying the text of the failed cast.
                Integer temp = (Integer) JavaUtils.convert(_resp, Integer.class);
                if(temp != null){
                    return temp.intValue();
                }else{
                    throw new Exception("Error getting webservice response: "+_exception);
                }
            }
        }
        // Reached from the 9.0 branch and when the release is below 8.5.
        return result;
    }

    /**
     * Method to request a rating from a user.
     *
     * @param   reqID        SkillTap request ID being evaluated
     * @param   responder    name of the user to rate
     * @return  result returned by the back end, <0 if failure.
     * @throws  java.lang.Exception    Connection problem or other exception reported by the back end Web Services
     */
    public synchronized int requestRating(int reqID, String responder) throws Exception {
        // -1 comes back on the 9.0 path after any failure and when the release is below 8.5.
        int result = -1;
        
        if(SkillTapAccessProxy.serverVersion >= 9.0){
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            try{
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.requestRating: Entry");
                Thread.currentThread().setContextClassLoader(null);
                
                Call _call = (Call) new Service().createCall();
                
                setDefaultCallProperties(_call);
                // Set the basic authentication
                setTransportInformation(_call);
                
                // The 9.0 signature has four parameters, authUser, auth, reqID and responder,
                // matching the four values passed to invoke.
                _call.addParameter(new QName("", "authUser"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "auth"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "reqID"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
                
                _call.addParameter(new QName("", "responder"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "integer"), Integer.class);
                
                if(logger.isLoggable(Level.FINEST)){
                    logger.log(Level.FINEST, "SkillTap.requestRating: _call "+_call);
                }
                
                _call.setOperationName(new QName(this.skilltapServicesURN, "requestRating"));
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.requestRating: before call invoke ");
                
                // authUser is the fixed BCSConstants.PUBSUB_USERID; auth was just recomputed by
                // setTransportInformation when userID is set.
                Object _resp = _call.invoke(new Object[] {BCSConstants.PUBSUB_USERID, this.auth, new Integer(reqID), responder});
                
                Thread.currentThread().setContextClassLoader(savedLoader);
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.requestRating: Received the response "+_resp);
                
                if (_resp instanceof RemoteException) {
                    if(logger.isLoggable(Level.INFO))
                        logger.log(Level.INFO, "SkillTap.requestRating: Exception", _resp);
                    // Caught by the catch block of this method, which logs it and leaves result at
                    // -1.
                    throw (RemoteException)_resp;
                }
                else {
                    try {
                        // A reply that is not an Integer makes this cast throw; the exception is
                        // printed and result stays -1.
                        result = ((Integer) _resp).intValue();
                    } catch (Exception _exception) {
                        _exception.printStackTrace();
                    }
                }
            }catch(Exception e){
                Thread.currentThread().setContextClassLoader(savedLoader);
                if(logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, "SkillTap.requestRating: Exception", e);
            }
            if(logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "SkillTap.requestRating: exiting "+result);
        }else if(SkillTapAccessProxy.serverVersion >= 8.5){
            // Rebuilds and stores the endpoint exactly as the other 8.5 branches do.
            this.url = new URL(HTTPUtils.getAdvancedServerBaseUrl()+this.skilltapServicePath852);
            final String urlNS                = "http://tempuri.org/com.ibm.webahead.skilltap.beans.SkilltapAccess";
            final String method_requestRating = "requestRating";
    
            if (getURL() == null) {
                throw new Exception("A URL must be specified via SkilltapAccessProxy.setEndPoint(URL).");
            }
    
            // Temporarily clear the context class loader.
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(null);
    
            Call _call = (Call) new Service().createCall();
            // Set the basic authentication
            setTransportInformation(_call);
            _call.setTargetEndpointAddress(getURL());
            // The 8.5 signature drops authUser and keeps auth, reqID and responder, matching the
            // three values passed to invoke.
            _call.addParameter(new QName("", "auth"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.addParameter(new QName("", "reqID"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
            _call.addParameter(new QName("", "responder"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "integer"), Integer.class);
            _call.setUseSOAPAction(true);
            _call.setSOAPActionURI("");
            _call.setOperationStyle("rpc");
            _call.setOperationName(new QName(urlNS, method_requestRating));
    
            Object _resp;
            try {
                _resp = _call.invoke(new Object[] {this.auth, new Integer(reqID), responder});
            } finally {
                // The loader is restored whether or not invoke throws; exceptions from invoke
                // reach the caller.
                Thread.currentThread().setContextClassLoader(savedLoader);
            }
            if (_resp instanceof RemoteException) {
                throw (RemoteException)_resp;
            }
            try {
                return ((Integer) _resp).intValue();
            } catch (Exception _exception) {
                // Fallback through Axis conversion; a null conversion result becomes an Exception
                // carrying the text of the failed cast.
                Integer temp = (Integer) JavaUtils.convert(_resp, Integer.class);
                if(temp != null){
                    return temp.intValue();
                }else{
                    throw new Exception("Error getting webservice response: "+_exception);
                }
            }
        }
        // Reached from the 9.0 branch and when the release is below 8.5.
        return result;
    }

    /**
     * Method to update the pending rating.
     *
     * @param   reqID        SkillTap request ID being evaluated
     * @param   responder    name of the user to rate
     * @param   rating       rating of the responder's performance
     * @return  result returned by the back end, <0 if failure.
     * @throws  java.lang.Exception    Connection problem or other exception reported by the back end Web Services
     */
    public synchronized int updatePendingRating(int reqID, String responder, int rating) throws Exception {
        // -1 comes back on the 9.0 path after any failure and when the release is below 8.5.
        int result = -1;
        
        if(SkillTapAccessProxy.serverVersion >= 9.0){
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            try{
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.requestRating: Entry");
                Thread.currentThread().setContextClassLoader(null);
                
                Call _call = (Call) new Service().createCall();
                
                setDefaultCallProperties(_call);
                // Set the basic authentication
                setTransportInformation(_call);
                
                // The 9.0 signature has five parameters, authUser, auth, reqID, responder and
                // rating, in the same order as the values passed to invoke.
                _call.addParameter(new QName("", "authUser"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "auth"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "reqID"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
                
                _call.addParameter(new QName("", "responder"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
                
                _call.addParameter(new QName("", "rating"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
                
                _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "integer"), Integer.class);
                
                if(logger.isLoggable(Level.FINEST)){
                    logger.log(Level.FINEST, "SkillTap.requestRating: _call "+_call);
                }
                
                // Operation name qualified with skilltapServicesURN, as in the other 9.0 branches.
                _call.setOperationName(new QName(this.skilltapServicesURN, "updatePendingRating"));
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.requestRating: before call invoke ");
                
                // rating is boxed into an Integer and sent last, after the responder name.
                Object _resp = _call.invoke(new Object[] {BCSConstants.PUBSUB_USERID, this.auth, new Integer(reqID), responder, new Integer(rating)});
                
                Thread.currentThread().setContextClassLoader(savedLoader);
                
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "SkillTap.requestRating: Received the response "+_resp);
                
                if (_resp instanceof RemoteException) {
                    if(logger.isLoggable(Level.INFO))
                        logger.log(Level.INFO, "SkillTap.requestRating: Exception", _resp);
                    // Caught by the catch block of this method, which logs it and leaves result at
                    // -1.
                    throw (RemoteException)_resp;
                }
                else {
                    try {
                        // A reply that is not an Integer makes this cast throw; the exception is
                        // printed and result stays -1.
                        result = ((Integer) _resp).intValue();
                    } catch (Exception _exception) {
                        _exception.printStackTrace();
                    }
                }
            }catch(Exception e){
                Thread.currentThread().setContextClassLoader(savedLoader);
                if(logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, "SkillTap.requestRating: Exception", e);
            }
            if(logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "SkillTap.requestRating: exiting "+result);
        }else if(SkillTapAccessProxy.serverVersion >= 8.5){
            // Rebuilds and stores the endpoint exactly as the other 8.5 branches do.
            this.url = new URL(HTTPUtils.getAdvancedServerBaseUrl()+this.skilltapServicePath852);
            final String urlNS                    = "http://tempuri.org/com.ibm.webahead.skilltap.beans.SkilltapAccess";
            final String method_updatePendingRating = "updatePendingRating";
    
            if (getURL() == null) {
                throw new Exception("A URL must be specified via SkilltapAccessProxy.setEndPoint(URL).");
            }
    
            // Temporarily clear the context class loader.
            ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(null);
    
            Call _call = (Call) new Service().createCall();
    
            // Set the basic authentication
            setTransportInformation(_call);
            _call.setTargetEndpointAddress(getURL());
            // The 8.5 signature has four parameters, auth, reqID, responder and rating, matching
            // the four values passed to invoke.
            _call.addParameter(new QName("", "auth"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.addParameter(new QName("", "reqID"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
            _call.addParameter(new QName("", "responder"), new QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, ParameterMode.IN);
            _call.addParameter(new QName("", "rating"), new QName("http://www.w3.org/2001/XMLSchema", "integer"), java.lang.Integer.TYPE, ParameterMode.IN);
            _call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "integer"), Integer.class);
            _call.setUseSOAPAction(true);
            _call.setSOAPActionURI("");
            _call.setOperationStyle("rpc");
            _call.setOperationName(new QName(urlNS, method_updatePendingRating));
    
            Object _resp;
            try {
                _resp = _call.invoke(new Object[] {this.auth, new Integer(reqID), responder, new Integer(rating)});
            } finally {
                // The loader is restored whether or not invoke throws; exceptions from invoke
                // reach the caller.
                Thread.currentThread().setContextClassLoader(savedLoader);
            }
            if (_resp instanceof RemoteException) {
                throw (RemoteException)_resp;
            }
            try {
                return ((Integer) _resp).intValue();
            } catch (Exception _exception) {
                // Fallback through Axis conversion; a null conversion result becomes an Exception
                // carrying the text of the failed cast.
                Integer temp = (Integer) JavaUtils.convert(_resp, Integer.class);
                if(temp != null){
                    return temp.intValue();
                }else{
                    throw new Exception("Error getting webservice response: "+_exception);
                }
            }
        }
        // Reached from the 9.0 branch and when the release is below 8.5.
        return result;
    }
    
    /**
     * Sends action=version to the persistentChat address, parses the reply as JSON, and returns
     * the release field of the first element in its content array. It returns 0.0 when the
     * response is null, the status is not 200, or anything fails while reading or parsing.
     * Example: a body whose content array starts with an object holding release 9.0 gives 9.0, and
     * the operations then take their 9.0 branches.
     */
    public static Double getServerVersion(){
        if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "Trace entering method: doJobNow()");
        
        Double serverVersion = new Double(0);
        HTTPRequestResponse response = null;
        
        try{
            // The relative path is joined directly to the base URL; no separator is added here.
            String persistantChatUrl = HTTPUtils.getAdvancedServerBaseUrl()+"stadvanced/persistentChat";
            
            NameValuePair pair = new NameValuePair("action", "version");
            NameValuePair[] nameValuePair = new NameValuePair[]{pair};
            
            response = HTTPUtils.getInputStreamViaApache(persistantChatUrl, nameValuePair, false);
            
            // Any status other than 200, or a null response, leaves the result at 0.0.
            if(response != null && response.mStatusCodeVal == 200){
                String jsonString = response.readStreamToString(null);    
                
                JSONObject jsonResponse = JSONObject.parse(jsonString);
                // A missing content entry gives a null array, and a missing or empty array makes
                // get(0) throw; either way the catch below is reached and 0.0 is returned.
                JSONArray contentArray = (JSONArray)jsonResponse.get("content");
                JSONObject myObj = (JSONObject)contentArray.get(0);
                if(myObj != null){
                    // The release value must already be a Double; a value of another type throws
                    // ClassCastException, which is caught below, and the result stays 0.0.
                    serverVersion = ((Double)myObj.get("release")).doubleValue();
                    
                    if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "serverVersion is "+serverVersion);
                }
            }else{
                if(logger.isLoggable(Level.FINEST)) logger.log(Level.FINEST, "getServerVersion: failed to get a 200 response from the server");
            }
        }catch(Exception e){
            // Every failure, whether network, parsing or casting, ends here with the stack printed
            // and the 0.0 default still in place.
            e.printStackTrace();
            if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "Exception occured");
        }
        
        if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "Trace exiting method: doJobNow()");
        
        // The constructor stores this value in the static field, where it decides the branch of
        // every later operation on every instance.
        return serverVersion;
    }
}
