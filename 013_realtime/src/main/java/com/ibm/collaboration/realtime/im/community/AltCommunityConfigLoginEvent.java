package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.SigninEvent;

/**
 * AltCommunityConfigLoginEvent: Event indicating the status of alternate config login
 *
 */
public class AltCommunityConfigLoginEvent extends CommunityEvent{
    /**
     * Alternate community config login started<br/>
     * Type: int
     */
    public static final int TYPE_ALT_CONFIG_LOGIN_STARTED = 1;

    /**
     * Alternate community config login succeeded<br/>
     * Type: int
     */
    public static final int TYPE_ALT_CONFIG_LOGIN_SUCCEEDED = 2;

    /**
     * Alternate community config login failed<br/>
     * Type: int
     */
    public static final int TYPE_ALT_CONFIG_LOGIN_FAILED = 3;

    /**
     * Alternate community config login failed due to no login token provided<br/>
     * Type: int
     */
    public static final int TYPE_ALT_CONFIG_LOGIN_FAILED_NO_TOKEN = 4;

    /**
     * This field is not final. The setter can replace it after the event is built, for example
     * with an identity provider id.
     */
    private String altLoginConfigId;
    /**
     * The signin event is passed through unchanged; this class never inspects it.
     */
    private SigninEvent signinEvent;


    /**
     * Kept at 1 so serialized forms stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param source the object on which the event initially occurred
     * @param type type of the community login event
     * @param communityId the community ID
     * @param altCfgId the alternate community config ID
     * @param signinEvent the associated signin event
     */
    public AltCommunityConfigLoginEvent(Object source, int type, String communityId, String altCfgId, SigninEvent signinEvent)
    {
        // The type is not checked. The constants above run from 1 to 4, and the community id goes
        // to CommunityEvent unchanged.
        super(source, type, communityId);
        this.altLoginConfigId = altCfgId;
        this.signinEvent = signinEvent;
    }
    
    
    
    /**
     * Get the signin event
     *
     * @return SigninEvent signin event
     */
    public SigninEvent getSigninEvent()
    {
        return this.signinEvent;
    }
    
    
    
    /**
     * Get the alternate config ID
     *
     * @return String alt community config Id
     */
    public String getAltLoginConfigId()
    {
        return this.altLoginConfigId;
    }
    
    
    
    /**
     * Set the alternate config ID <BR>
     * e.g. saml idp
     *
     * @param altId
     */
    public void setAltLoginConfigId(String altId)
    {
        // Every listener that later receives this same event object sees the new id.
        this.altLoginConfigId = altId;
    }
}
