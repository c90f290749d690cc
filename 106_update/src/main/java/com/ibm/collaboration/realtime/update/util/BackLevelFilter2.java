/*
 * Update search filter that accepts a candidate feature only when its version is strictly greater
 * than the version of every installed feature with the same identifier, and accepts it outright
 * when none is installed. The constructor takes one snapshot of the features found on each
 * configured site of the current local install configuration. Both accept methods then compare
 * against that snapshot, so features installed after construction are not seen. If the snapshot
 * fails, size stays 0 and the lookups find nothing.
 */
package com.ibm.collaboration.realtime.update.util;

import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.search.IUpdateSearchFilter;

public class BackLevelFilter2 implements IUpdateSearchFilter {

    private static final Logger logger = Logger
    .getLogger(BackLevelFilter2.class.getPackage().getName());

    /**
     * Null until computeFeatures succeeds. It is read only in getInstalledFeatures, whose loop is
     * bounded by size, so the null list is never indexed.
     */
    ArrayList installedFeatures = null;

    /**
     * Cached element count. It stays 0 when computing the features throws, which makes every
     * lookup return an empty array.
     */
    int size = 0;

    public BackLevelFilter2() {
        super();
        try {
            // false asks each site for all of its feature references rather than only its
            // configured features, so features that are present but not configured also count as
            // installed.
            installedFeatures = computeFeatures(false);
            size = installedFeatures.size();
        } catch (CoreException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "Exception computing features. Update searches may cause failures.", e);
            }
        }

    }


    /**
     * (non-Javadoc)
     * @see org.eclipse.update.search.IUpdateSearchFilter#accept(org.eclipse.update.core.IFeature)
     */
    public boolean accept(IFeature match) {
        PluginVersionIdentifier matchVid = match.getVersionedIdentifier().getVersion();

        IFeature[] installed = getInstalledFeatures(match.getVersionedIdentifier());
        if (installed.length == 0) {
            return true;
        }

        for (int i=0; i<installed.length; i++) {
            PluginVersionIdentifier ivid = installed[i].getVersionedIdentifier().getVersion();
            // isGreaterThan is strict. With 1.0.0 installed, a match of 1.0.0 is rejected while
            // 1.0.1 passes, and a single installed version at or above the match is enough to
            // reject.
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
    public boolean accept(IFeatureReference match) {
        try {

            PluginVersionIdentifier matchVid = match.getVersionedIdentifier().getVersion();

            // Reading a reference's identifier can throw CoreException, which the catch below
            // turns into a rejection.
            IFeature[] installed = getInstalledFeatures(match.getVersionedIdentifier());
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
            // A reference whose identifier or version cannot be read is filtered out rather than
            // accepted.
            return false;
        }
    }

    /**
     * Compute features reference
     */
    private ArrayList computeFeatures(boolean configuredOnly) throws CoreException {
        ArrayList features = new ArrayList();

        // get the local site and detect features
        ILocalSite localSite = SiteManager.getLocalSite();
        IInstallConfiguration config = localSite.getCurrentConfiguration();
        IConfiguredSite[] csites = config.getConfiguredSites();
        for (int i = 0; i < csites.length; i++) {
            IConfiguredSite csite = csites[i];
            IFeatureReference[] crefs;
            if (configuredOnly) {
                crefs = csite.getConfiguredFeatures();
            } else {
                crefs = csite.getSite().getFeatureReferences();
            }
            for (int j = 0; j < crefs.length; j++) {
                IFeatureReference cref = crefs[j];
                // Each reference is resolved with a null monitor. A CoreException from any one
                // reference aborts the whole computation and reaches the constructor, which leaves
                // the snapshot empty.
                features.add(cref.getFeature(null));
            }
        }
        return features;
    }


    /**
     * Returns the installed features that share the identifier of the given one.
     */
    private IFeature[] getInstalledFeatures(VersionedIdentifier vid){

        Vector features = new Vector();
        String id = vid.getIdentifier();
        // Linear scan of the snapshot that compares identifiers only. With a 1.0 and a 2.0 of the
        // same id installed, both are returned and both are checked by accept.
        for (int i = 0; i < size; i++) {
            IFeature feature = (IFeature) installedFeatures.get(i);
            String cid = feature.getVersionedIdentifier().getIdentifier();
            if (cid.equals(id)) {
                features.add(feature);
            }
        }
        return (IFeature[]) features.toArray(new IFeature[features.size()]);
    }
}
