package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

/**
 * This interface defines an auth type provider extension.
 * An auth type extension points to this provider.
 */
public interface AuthTypeProvider
{    
    /**
     * Use to validate if the given auth type configuration is valid.
     *
     * @return An array of strings whose first element is an error message
     * if the configuration is invalid; and second element is the name of
     * the widget that caused the failure.
     */
    public String[] validate(CommunityConfig config);
    
    /**
     * Use to get the user name corresponding to the login token.
     *
     * @return A string containing the user name corresponding to the login token.
     */
    public String getTokenUsername(CommunityConfig config);

    /**
     * Use to determine if this auth type is visible or not.
     * @return boolean flag that indicates whether this authentication
     * type should be visible in the login form or not.
     */
    public boolean isVisible();

}
