/*
 * Authentication-type provider for SAML that is always visible, supplies no token user name, and
 * checks a community configuration before use. validate collects every problem instead of stopping
 * at the first and returns message strings from ErrorMessages. An empty array means the
 * configuration passed.
 */
package com.ibm.collaboration.realtime.community.internal.sso;

import com.ibm.collaboration.realtime.im.community.AuthTypeProvider;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.strings.ErrorMessages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SAMLAuthProvider implements AuthTypeProvider {

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String getTokenUsername(CommunityConfig config) {
        // Empty string, not null: this type takes no user name from a local token.
        return "";
    }

    @Override
    public String[] validate(CommunityConfig communityConfig) {
        ArrayList<String> err = new ArrayList<String>();
        String authServerUrl = communityConfig.getAuthServerUrl();
        // The missing and invalid checks exclude each other: an empty or null URL adds only the
        // missing message and never the invalid one.
        if (authServerUrl == null || authServerUrl.length() == 0) {
            err.add(ErrorMessages.missingAuthServerUrl);
        }
        if (authServerUrl != null && authServerUrl.length() > 0) {
            if (!isValidUrl(authServerUrl)) {
                err.add(ErrorMessages.invalidAuthServerUrl);
            }
        }

        // Form tags are checked only for the FORM login type; any other value, or null, skips
        // them. Example: FORM with only the user name tag set yields the password and submit
        // messages, plus any URL message.
        if ("FORM".equals(communityConfig.getSamlLoginType())) {
            String samlUserNameTag = communityConfig.getSamlUserNameTag();
            if (samlUserNameTag == null || samlUserNameTag.isEmpty()) {
                err.add(ErrorMessages.missingSamlUserNameTag);
            }
            String samlPasswordTag = communityConfig.getSamlPasswordTag();
            if (samlPasswordTag == null || samlPasswordTag.isEmpty()) {
                err.add(ErrorMessages.missingSamlPasswordTag);
            }
            String samlSubmitTag = communityConfig.getSamlSubmitTag();
            if (samlSubmitTag == null || samlSubmitTag.isEmpty()) {
                err.add(ErrorMessages.missingSamlSubmitTag);
            }
        }
        return err.toArray(new String[err.size()]);
    }

    /**
     * Checks only that java.net.URL can parse the string, which needs a known protocol; no host is
     * contacted, so a string with no scheme fails while any well-formed http URL passes.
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
