/*
 * Holds the SAML sign-in settings for one community: the host, the identity provider URL, the
 * login type, optional form field tags for user name, password and submit, and primary and
 * editable flags. The shorter constructors fill defaults and hand off to the two full ones, and
 * another constructor copies values from any CommunityConfig. The three SmartCloud helpers all
 * work from the host: the data-center domain is the host from its first dot onward, and the apps
 * URL and apps domain put a prefix in front of it.
 */
package com.ibm.collaboration.realtime.im.community.config;

import com.ibm.collaboration.realtime.util.Tested;

public class SAMLCommunityConfig extends CommunityConfig implements Cloneable {

    /**
     * Both prefixes are joined straight onto a domain that already begins with a dot, so no
     * separator is added.
     */
    private static final String SMART_CLOUD_APPS_URL_PREFIX = "https://apps";
    private static final String SMART_CLOUD_APPS_PREFIX = "apps";

    /**
     * The constructors do not check loginType against these two values.
     */
    public static final String SAML_LOGIN_TYPE_FORM = "Form";
    public static final String SAML_LOGIN_TYPE_BROWSER = "Browser";
    
    
    private String host;
    private String identityProviderUrl;
    private String loginType;
    private String userNameTag;
    private String passwordTag;
    private String submitTag;
    private boolean isPrimary = false;
    private boolean isEditable = false;
    

    public SAMLCommunityConfig(String host, String url, String loginType) {
        this(host, url, loginType, false);
    }

    public SAMLCommunityConfig(String host, String url, String loginType,
            boolean isPrimary) {
        this(host, url, loginType, isPrimary, false);
    }
    
    /**
     * The form tags stay null here.
     */
    public SAMLCommunityConfig(String host, String url, String loginType,
            boolean isPrimary, boolean isEditable) {
    	super();
        this.host = host;
        identityProviderUrl = url;
        this.loginType = loginType;
        this.isPrimary = isPrimary;
        this.isEditable  = isEditable;
    }
    
    
    public SAMLCommunityConfig(String host, String url, String loginType,
        String userNameTag, String passwordTag, String submitTag) {
        this(host, url, loginType, userNameTag, passwordTag, submitTag, false);
    }
    
    
    public SAMLCommunityConfig(String host, String url, String loginType,
        String userNameTag, String passwordTag, String submitTag,
        boolean isPrimary) {
        this(host, url, loginType, userNameTag, passwordTag, submitTag, isPrimary, false);
    }
    
    public SAMLCommunityConfig(String host, String url, String loginType,
            String userNameTag, String passwordTag, String submitTag,
            boolean isPrimary, boolean isEditable) {
        super();
        this.host = host;
        identityProviderUrl = url;
        this.loginType = loginType;
        this.userNameTag = userNameTag;
        this.passwordTag = passwordTag;
        this.submitTag = submitTag;
        this.isPrimary = isPrimary;
        this.isEditable = isEditable;
    }
    
    /**
     * isPrimary is not copied and stays false.
     */
    public SAMLCommunityConfig(CommunityConfig config) {
        super();
        this.host = config.getHost();
        identityProviderUrl = config.getAuthServerUrl();
        this.loginType = config.getSamlLoginType();
        this.userNameTag = config.getSamlUserNameTag();
        this.passwordTag = config.getSamlPasswordTag();
        this.submitTag = config.getSamlSubmitTag();
        // The editable flag comes from the source's removable flag.
        this.isEditable = config.getRemovable();
    }
    
    
    public String getHost() {
        return host;
    }   
    public String getIdentityProviderUrl() {
        return identityProviderUrl;
    }
    public String getLoginType() {
        return loginType;
    }
    public String getUserNameTag() {
        return userNameTag;
    }
    public String getPasswordTag() {
        return passwordTag;
    }
    public String getSubmitTag() {
        return submitTag;
    }
    public boolean isPrimary() {
        return isPrimary;
    }

    public boolean isEditable() {
        return isEditable;
    }   


    
    
    
    @Tested
    public String getSmartCloudDataCenterDomain() {
        String domain = null;
        if (host != null) {
            try {
                // indexOf gives -1 when there is no dot, and substring(-1) then throws, so the
                // domain stays null; a host "im.a.b" gives ".a.b".
                domain = host.substring(host.indexOf("."));
            } catch (Exception e) {
                // host has no dot; domain stays null
            }
        }
        return domain;
    }

    @Tested
    public String getSmartCloudAppsUrl() {
        // An empty string, not null, is returned when the host is null or has no dot.
        String url = "";
        String domain = getSmartCloudDataCenterDomain();
        if (domain != null) {
            url = new StringBuilder(SMART_CLOUD_APPS_URL_PREFIX).append(domain)
                .toString();
        }
        return url;
    }

    @Tested
    public String getSmartCloudAppsDomain() {
        String domain = "";
        String dataCenterDomain = getSmartCloudDataCenterDomain();
        if (dataCenterDomain != null) {
            // The same as the apps URL but without the scheme, so ".a.b" gives "apps.a.b".
            domain = new StringBuilder(SMART_CLOUD_APPS_PREFIX)
                .append(dataCenterDomain).toString();
        }
        return domain;
    }

}
