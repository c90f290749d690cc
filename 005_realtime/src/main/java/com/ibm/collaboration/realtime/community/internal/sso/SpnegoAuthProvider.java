/*
 * Authentication-type provider for SPNEGO that is offered only when the OSGi bundle
 * com.ibm.rcp.security.auth.spnego is installed. It supplies no token user name and validates only
 * the auth server URL. The result is an empty array when the URL is present and parseable.
 */
package com.ibm.collaboration.realtime.community.internal.sso;

import com.ibm.collaboration.realtime.im.community.AuthTypeProvider;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.strings.ErrorMessages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class SpnegoAuthProvider implements AuthTypeProvider {

    @Override
    public boolean isVisible() {
        boolean isVisible = false;
        // Platform.getBundle returns null when no bundle with that symbolic name is installed, so
        // presence alone decides visibility, whatever the bundle's state.
        Bundle bundle = Platform.getBundle("com.ibm.rcp.security.auth.spnego");
        if (bundle != null) {
            // spnego plug-in is available
            isVisible = true;
        }
        return isVisible;
    }

    @Override
    public String getTokenUsername(CommunityConfig config) {
        // Empty string rather than null, as in the SAML provider.
        return "";
    }

    @Override
    public String[] validate(CommunityConfig communityConfig) {
        ArrayList<String> err = new ArrayList<String>();
        String authServerUrl = communityConfig.getAuthServerUrl();
        if (authServerUrl == null || authServerUrl.length() == 0) {
            err.add(ErrorMessages.missingAuthServerUrl);
        }
        // Runs only for non-empty URLs, so at most one URL message is ever reported.
        if (authServerUrl != null && authServerUrl.length() > 0) {
            if (!isValidUrl(authServerUrl)) {
                err.add(ErrorMessages.invalidAuthServerUrl);
            }
        }
        return err.toArray(new String[err.size()]);
    }

    /**
     * Parsing only, with no network access; a string without a recognised protocol such as http or
     * file is rejected.
     */
    private boolean isValidUrl(String authServerUrl) {
        boolean valid = true;
        try {
            new URL(authServerUrl);
        } catch (MalformedURLException e) {
            valid = false;
        }
        return valid;
    }
}
