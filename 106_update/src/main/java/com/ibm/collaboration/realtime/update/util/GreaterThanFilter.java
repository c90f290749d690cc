/*
 * Update search filter, built on BaseFilter, that accepts a candidate feature when its version is
 * strictly greater than that of every installed feature with the same identifier, or when none is
 * installed. Installed features are looked up through UpdateUtils on every call instead of being
 * cached, so each check reflects the install state at the time of the search. The reference
 * variant also logs the candidate's identifier and version text at FINER.
 */
package com.ibm.collaboration.realtime.update.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.search.BaseFilter;

public class GreaterThanFilter extends BaseFilter {

    static final Logger logger = Logger.getLogger(GreaterThanFilter.class
            .getName());

    /**
     * (non-Javadoc)
     * @see org.eclipse.update.search.IUpdateSearchFilter#accept(org.eclipse.update.core.IFeature)
     */
    @Override
    public boolean accept(IFeature match) {
        PluginVersionIdentifier matchVid = match.getVersionedIdentifier().getVersion();

        IFeature[] installed = org.eclipse.update.internal.operations.UpdateUtils.getInstalledFeatures(match.getVersionedIdentifier(),false);
        if (installed.length == 0) {
            return true;
        }

        for (int i=0; i<installed.length; i++) {
            PluginVersionIdentifier ivid = installed[i].getVersionedIdentifier().getVersion();
            // The comparison is strict: with 2.0.0 installed, a 2.0.0 candidate is rejected and
            // 2.0.1 is accepted.
            if ( !matchVid.isGreaterThan(ivid) ){
                return false;
            }
        }

        return true;
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.update.search.IUpdateSearchFilter#accept(org.eclipse.update.core.IFeatureReference)
     */
    @Override
    public boolean accept(IFeatureReference match) {
        try {

            // The string form begins with the identifier. The substring below skips the identifier
            // plus one separator character, so for an identifier of five characters the text from
            // index 6 on remains, and an empty identifier keeps the whole string.
            String candidateVer = match.getVersionedIdentifier().toString();
            String candidateId =  match.getVersionedIdentifier().getIdentifier();
            if (!candidateId.equals("")){
                candidateVer = candidateVer.substring(candidateId.length()+1);
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "******* greater than Filter match = "
                        + candidateId + ";;;"
                        + candidateVer);
            }


            // get the proposed feature version
            PluginVersionIdentifier matchVid = match.getVersionedIdentifier().getVersion();

            // if the proposed feature version is not higher than any already installed,
            // the filter should not accept it.
            IFeature[] installed = org.eclipse.update.internal.operations.UpdateUtils.getInstalledFeatures(match.getVersionedIdentifier(),false);
            if (installed.length == 0) {
                return true;
            }

            for (int i=0; i<installed.length; i++) {
                PluginVersionIdentifier ivid = installed[i].getVersionedIdentifier().getVersion();
                if ( !matchVid.isGreaterThan(ivid) ){
                    return false;
                }
            }

            return true;
        } catch (CoreException e) {
            // A reference whose identifier cannot be resolved is rejected.
            return false;
        }
    }

}
