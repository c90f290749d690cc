/*
 * Reacts to the credential store being unlocked by starting SAML logins. While not working
 * offline, each non-default community whose config uses token login, SAML authentication and SAML
 * auto-login gets a login queued on the default display. Other event types are ignored.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.core.OfflineMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreEvent;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreListener;

import java.util.List;

import org.eclipse.swt.widgets.Display;

public class CredentialStoreAdapter implements ICredentialStoreListener {

    public void handleCredentialStoreEvent( CredentialStoreEvent event ) {
        switch (event.getType()) {
            case CredentialStoreEvent.TYPE_UNLOCKED:
                if ( !OfflineMgr.getInstance().isWorkingOffline() ) {
                    // Each matching community gets its own queued runnable, and the runnables run
                    // in list order.
                    for ( final CommunityInternal comm : (List<CommunityInternal>) (List) CommunityUtil.getCommunityMgr()
                            .getAllCommunities() ) {
                        if ( comm != null
                             && !CommunityUtil.isDefaultCommunity( comm.getId() ) ) {
                            CommunityConfig config = comm.getConfig();
                            if ( config != null
                                 && config.loginByToken()
                                 && config.isSAMLAuthType()
                                 && config.getSamlAutoLogin() ) {
                                // asyncExec returns at once, so this handler never waits for a
                                // login to finish.
                                Display.getDefault().asyncExec(
                                        new Runnable() {

                                            public void run() {
                                                LoginMgr.getInstance().loginSAMLCommunity( comm,
                                                                                           false );

                                            }

                                        }
                                );
                            }

                        }

                    }
                }
            default:
        }

    }

}
