/*
 * Authentication-type provider for the DOMINO_SSO scheme: it is visible only when
 * PlatformUtil.isNotes() holds, takes its token user name from NotesHelper, and runs no
 * configuration checks.
 */
package com.ibm.collaboration.realtime.community.internal.sso;

import com.ibm.collaboration.realtime.community.sametime.NotesHelper;
import com.ibm.collaboration.realtime.im.community.AuthTypeProvider;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.util.PlatformUtil;

public class DominoSsoAuthProvider implements AuthTypeProvider {

    @Override
    public String[] validate(CommunityConfig communityConfig) {
        // No checks are run; the result is null, not the empty array that the other providers in
        // this package return.
        return null;
    }

    @Override
    public String getTokenUsername(CommunityConfig config) {
        return NotesHelper.getInstance().getUserId();
    }


    @Override
    public boolean isVisible() {
        return PlatformUtil.isNotes();
    }
}
