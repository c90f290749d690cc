/*
 * Holds one named attribute value with its timestamp and the AttributeContainer that stores it,
 * plus the string keys and client-type values that Participant uses to read its attributes. Name,
 * value and owner are fixed at construction; only the timestamp can change afterward.
 */
package com.ibm.rtc.meetings.participants;

public class Attribute {


	public static final String IS_SHADOW = "isShadow";
	public static final String SELECTED = "selected";
	public static final String INVITED = "invited";
	public static final String HAND_RAISED_ATTRIBUTE = "handRaise";
    /**
     * The USERINFO_ keys name fields of the userInfo JSON value, and Participant copies every
     * field into an attribute of its own, casting isAnon to Boolean and all others to String.
     */
    public static final String USER_INFO = "userInfo";
    public static final String USERINFO_VMM_ID = "vmmId";
    //fueled by stproxy
    public static final String USERINFO_WEB_COMMUNITY_ID = "stproxyCommunityFQDN";//mobile client uses stproxy too.
    public static final String USERINFO_WEB_COMMUNITY_USER_ID = "stproxyCommunityUserId";
    public static final String USERINFO_EXTERNAL_NAME = "externalName";
    public static final String USERINFO_LOGIN_ID = "loginId";
    public static final String USERINFO_CLIENT_TYPE = "clientType";
    public static final String USERINFO_IS_ANON = "isAnon";
    public static final String USERINFO_UNIQUE_NAME = "uniqueName";
    public static final String USERINFO_DISPLAY_NAME = "displayName";
    //fueled only by rich client
    public static final String USERINFO_RICH_COMMUNITY_ID = "communityId";
    public static final String USERINFO_RICH_CONTACT_ID = "sametimeContactId";
    public static final String USERINFO_USER_NAME = "userName";

    /**
     * Participant matches these ignoring case and also accepts any clientType that starts with
     * one, so "web2" counts as web.
     */
    public static final String CLIENT_TYPE_RICH = "rich";
    public static final String CLIENT_TYPE_WEB = "web";
    public static final String CLIENT_TYPE_BOT = "bot";
    public static final String CLIENT_TYPE_MOBILE = "mobile";

    /**
     * Its value is a comma-separated list of key=value pairs, for example "a=1,b=2", which
     * Participant splits into a map.
     */
    public static final String CAPABILITIES_KEY = "capabilities";
    

    private String name = null;
    private Object value = null;
	private long timeStamp = 0;
    private AttributeContainer owner = null;

	/**
	 * Leaves name and value null and the timestamp 0.
	 */
	public Attribute(AttributeContainer owner) {
        this.owner = owner;
	}
	
	public Attribute(AttributeContainer owner, String attrName, Object attrValue, long timeStamp) {
		this(owner);
        this.name = attrName;
        this.value = attrValue;
        this.timeStamp = timeStamp;
	}
	
    public long getTimeStamp() {
        return timeStamp;
    }

    public String getName() {      
        return name;
    }

    public AttributeContainer getOwner(){
        return this.owner;
    }

    public Object getValue() {
        return value;
    }

    public void setTimeStamp(long timestamp){
        timeStamp = timestamp;
    }


}
