/*
 * Runs as an Eclipse job that copies features from a remote update site into a local mirror site
 * and exposes them under a given URL. run validates the parameters, then, while holding a lock
 * shared by all instances, resolves the local mirror site through getMirrorSite, opens the source
 * site and selects matching features with findFeaturesToMirror. The copy itself happens after the
 * lock is released. Failures come back as an ErrorStatus rather than being thrown, and
 * cancellation is checked between steps. A static counter of running jobs decides when the last
 * one calls JarContentReference.shutdown.
 */
package com.ibm.esupport.remoteinstall.mirror;

import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.internal.nls.Messages;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.JarContentReference;
import org.eclipse.update.core.SiteFeatureReference;
import org.eclipse.update.core.SiteFeatureReferenceModel;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.Utilities;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.core.model.InvalidSiteTypeException;

/**
 * A Job that mirrors a remote site feature to the file system of this
 * server making it an "exposed" site.
 */
@SuppressWarnings("restriction")
public class MirrorJob extends Job {
    private static final String className = "com.ibm.esupport.remoteinstall.mirror.MirrorJob";
    private static final Logger logger = Logger.getLogger(className);
    private final String featureId;
    private final String featureVersion;
    private final String fromSiteUrl;
    private final String toSiteDir;
    private final String mirrorURL;
    private boolean ignoreNonPresentPlugins = false;
    /**
     * Created lazily by getMirrorSite and cached, so later calls on the same job reuse it; run
     * relies on it being non-null once that call has succeeded.
     */
    private MirrorSite mirrorSite;
    /**
     * Same text as the job name; belongsTo matches a family that equals it.
     */
    private final String title = Messages.getString("MirrorJob.1");
    /**
     * Holds a single response_timeout entry, read as a string from a system property with a
     * default.
     */
    Hashtable<String, String> props;

    /**
     * Static, so one lock is shared by every MirrorJob: site resolution and feature selection of
     * concurrent jobs run one at a time, while mirrorAndExpose runs outside it.
     */
    private static ILock lock = Job.getJobManager().newLock();

    /**
     * Number of MirrorJob instances currently inside the mirroring block of run; guarded by
     * MirrorJob.class.
     */
    private static int runningJobs = 0;

    /**
     * Constructor
     */
    public MirrorJob(String featureId, String featureVersion, String fromSiteUrl, String toSiteDir, String mirrorURL, String ignoreNonPresentPlugins) {
        super(Messages.getString("MirrorJob.1"));
        this.featureId = featureId;
        this.featureVersion = featureVersion;
        this.fromSiteUrl = fromSiteUrl;
        this.toSiteDir = toSiteDir;
        this.mirrorURL = mirrorURL;
        // Only the exact, case-sensitive string "true" enables the flag; null, "TRUE" or "yes"
        // leave it false.
        if (ignoreNonPresentPlugins != null && ignoreNonPresentPlugins.equals("true")) {
            this.ignoreNonPresentPlugins = true;
        } else {
            this.ignoreNonPresentPlugins = false;
        }
        props = new Hashtable<String, String>();
        props.put("response_timeout", System.getProperty("com.ibm.esupport.remoteinstall.CASTIMEOUT", "600000"));
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public IStatus run(IProgressMonitor monitor) {
        // A job cancelled before it starts returns at once, without beginTask and without touching
        // the running-job counter.
        if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
        }
        // The task is sized at six units; validation and each later step claim one unit apiece,
        // the later ones through a SubProgressMonitor.
        monitor.beginTask(Messages.getString("MirrorJob.2", new Object[]{featureId, featureVersion}), 6);
        monitor.subTask(Messages.getString("MirrorJob.4"));

        // check incoming parameter consistency, validity, etc
        if (!validateParameters()) {
            String msg = Messages.getString("MirrorJob.5");
            String solution = Messages.getString("MirrorJob.5.solution");
            // Error code -11 is shared by invalid parameters, a malformed URL and a CoreException;
            // -21 marks a missing mirror site and -31 marks no matching features.
            return new ErrorStatus(Messages.getString("this.workbench"), IStatus.ERROR, "com.ibm.esupport.remoteinstall", -11, msg == null ? "" : msg, solution, null);
        }
        monitor.worked(1);
        if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
        }

        // Counted only after validation passes and just before the try, so every increment is
        // matched by the decrement in the finally block.
        synchronized (MirrorJob.class) {
            runningJobs++;
        }
        try {
            monitor.subTask(Messages.getString("MirrorJob.6"));

            // search source site for features to mirror
            ISite fromSite = null;
            ISiteFeatureReference[] srcFeatures = null;
            try {
            	// Released in the finally below, so each early return or exception inside this
            	// block gives the lock up.
            	lock.acquire(); //aquire lock on lock object
                // A null here covers a missing or invalid site directory and also cancellation
                // during site creation; both are reported as error -21.
                if (getMirrorSite(new SubProgressMonitor(monitor, 1)) == null) {
                    String msg = Messages.getString("MirrorJob.7");
                    String solution = Messages.getString("MirrorJob.7.solution");
                    return new ErrorStatus(Messages.getString("this.workbench"), IStatus.ERROR, "com.ibm.esupport.remoteinstall", -21, msg == null ? "" : msg, solution, null);
                }

                // fromSiteUrl was already checked by validateParameters, but the URL is built
                // again here and its checked exception is still handled by the catch below.
                URL from = new URL(fromSiteUrl);
                fromSite = SiteManager.getSite(from, new SubProgressMonitor(monitor, 1));


                monitor.subTask(Messages.getString("MirrorJob.8"));

                srcFeatures = findFeaturesToMirror(fromSite, new SubProgressMonitor(monitor, 1));
                // Checked before the empty-result test because findFeaturesToMirror returns an
                // empty array when cancelled; without this, cancellation would be reported as
                // error -31.
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
                if (srcFeatures.length == 0) {
                    if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, new StringBuilder("No matching features found on ").append(from).append(".").toString());
                    String msg = Messages.getString("MirrorJob.10");
                    String solution = Messages.getString("MirrorJob.10.solution");
                    return new ErrorStatus(Messages.getString("this.workbench"), IStatus.ERROR, "com.ibm.esupport.remoteinstall", -31, msg == null ? "" : msg, solution, null);
                }
            } finally  {
            	lock.release();  //release lock
            }

            monitor.subTask(Messages.getString("MirrorJob.12"));

            // Runs outside the lock, using the mirror site cached by getMirrorSite; a
            // CoreException from it becomes an error status below.
            mirrorSite.mirrorAndExpose(fromSite, srcFeatures, null, mirrorURL, new SubProgressMonitor(monitor, 1));
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }

            return Status.OK_STATUS;
        } catch (MalformedURLException e) {
            if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, "Exception", e);
            String msg = e.getMessage();
            String solution = Messages.getString("ISAInstallToCAS.MalformedURLException.solution");
            return new ErrorStatus(Messages.getString("this.workbench"), IStatus.ERROR, "com.ibm.esupport.remoteinstall", -11, msg == null ? "" : msg, solution, e);

        } catch (CoreException e) {
            if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, "Exception", e);
            String msg = e.getMessage();
            String solution = Messages.getString("ISAInstallToCAS.CoreException.solution");
            return new ErrorStatus(Messages.getString("this.workbench"), IStatus.ERROR, "com.ibm.esupport.remoteinstall", -11, msg == null ? "" : msg, solution, e);
        }

        finally {
            monitor.done();
            // Runs after every outcome, including cancellation and error statuses, once no other
            // mirror job is still running.
            synchronized (MirrorJob.class) {
                if (--runningJobs == 0) {
                    JarContentReference.shutdown();
                }
            }
        }
    }

    /**
     * validate incoming parameters
     *
     * @return whether the parameters are valid
     */
    private boolean validateParameters() {
        // Both null and empty count as missing; the URL is parsed only to prove it is well formed,
        // and the parsed value is discarded.
        if (fromSiteUrl != null && fromSiteUrl.length() > 0) {
            try {
                new URL(fromSiteUrl);
            } catch (MalformedURLException e) {
                if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, "Exception", e);
                return false;
            }
        } else {
            if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, "from parameter is missing.");
            return false;
        }
        // toSiteDir must be non-empty but is not checked for existence here; getMirrorSite finds
        // out whether it holds a site.
        if (toSiteDir == null || toSiteDir.length() <= 0) {
            if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, "to parameter is missing.");
            return false;
        }
        return true;
    }

    private MirrorSite getMirrorSite(IProgressMonitor monitor) throws CoreException {
        try {
            // Only the first call on a job builds the site; later calls return the cached
            // instance, touching the monitor only through done.
            if (mirrorSite == null) {
                if (toSiteDir != null) {
                    // look for the mirror site
                    monitor.beginTask(Messages.getString("MirrorJob.14"), 2);
                    MirrorSiteFactory msFactory = new MirrorSiteFactory();

                    try {
                        // mirrorSite is assigned before the cancellation checks, so a cancelled
                        // call returns null yet leaves the site cached.
                        mirrorSite = (MirrorSite) msFactory.createSite(new File(toSiteDir));
                        monitor.worked(1);
                        if (monitor.isCanceled()) {
                            return null;
                        }
                        mirrorSite.setIgnoreNonPresentPlugins(ignoreNonPresentPlugins);
                        monitor.worked(1);
                        if (monitor.isCanceled()) {
                            return null;
                        }
                    } catch (InvalidSiteTypeException e) // site doesn't exists
                    {
                        // The exception is only logged; mirrorSite stays null and the check below
                        // reports it.
                        if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, "Exception", e);
                    }
                    monitor.done();
                }

                // Also reached when toSiteDir is null, which skips creation entirely.
                if (mirrorSite == null) {
                    // log error
                    if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, Messages.getString("MirrorJob.15", new Object[]{toSiteDir}));
                    return null;
                }
            }
            return mirrorSite;
        } finally {
            monitor.done();
        }
    }

    // find the features to mirror and return them.
    private ISiteFeatureReference[] findFeaturesToMirror(ISite fromSite, IProgressMonitor monitor) throws CoreException {
        try {
            ISiteFeatureReference[] srcFeatures = fromSite.getRawFeatureReferences();

            SiteFeatureReferenceModel[] alreadyExposedFeatures = mirrorSite.getFeatureReferenceModels();

            Collection<ISiteFeatureReference> featuresToMirror = new ArrayList<ISiteFeatureReference>();
            // Total work is the product of the two counts, while only one unit is reported per
            // selected feature; e.g. 4 source features and 3 exposed ones give 12 units, of which
            // a single match reports 1.
            monitor.beginTask(Messages.getString("MirrorJob.16"), srcFeatures.length * alreadyExposedFeatures.length);

            // caller has very specific feature it wants to mirror
            PluginVersionIdentifier matchingVersion = null;

            // A null featureId or featureVersion acts as a wildcard in the filter below; these log
            // lines only record that choice.
            if (featureId == null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "Parameter feature not specified.  All features on the remote site will be mirrored.");
                }
            }
            if (featureVersion == null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "Parameter version not specified.  All versions of features on the remote site will be mirrored.");
                }
            } else {
                // isPerfect below needs every version part to match, so "1.0.0" selects 1.0.0 but
                // not 1.0.1.
                matchingVersion = new PluginVersionIdentifier(featureVersion);
            }

            for (int i = 0; i < srcFeatures.length; i++) {
                VersionedIdentifier siteFeatureVid = srcFeatures[i].getVersionedIdentifier();
                if ((featureId == null || featureId.equals(siteFeatureVid.getIdentifier())) && (matchingVersion == null || matchingVersion.isPerfect(siteFeatureVid.getVersion()))) {
                    // log it if this feature is already exposed

                    for (int j = 0; j < alreadyExposedFeatures.length; j++) {
                        // An already exposed feature is only logged; it is still added below and
                        // mirrored again.
                        if (alreadyExposedFeatures[j].getVersionedIdentifier().equals(siteFeatureVid)) {
                            if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, Messages.getString("MirrorJob.17", new Object[]{siteFeatureVid}));
                        }
                    }

                    // check to see if this feature is supported.
                    String type = ((SiteFeatureReference) srcFeatures[i]).getType();
                    // A null type passes as the default packaged type; any other type aborts the
                    // whole search with a CoreException, so no features are returned.
                    if (type != null && !ISite.DEFAULT_PACKAGED_FEATURE_TYPE.equals(type)) {
                        throw Utilities.newCoreException("Feature " + siteFeatureVid + " is of type " + type + ".  Only features of type " + ISite.DEFAULT_PACKAGED_FEATURE_TYPE + " are supported.", null);
                    }

                    featuresToMirror.add(srcFeatures[i]);
                    if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, Messages.getString("MirrorJob.18", new Object[]{srcFeatures[i].getVersionedIdentifier()}));

                    monitor.worked(1);
                    if (monitor.isCanceled()) {
                        // A cancelled search returns an empty array, which run tells apart from no
                        // matches by checking the monitor first.
                        return new ISiteFeatureReference[0];
                    }
                }
            }
            return featuresToMirror.toArray(new ISiteFeatureReference[featuresToMirror.size()]);
        } finally {
            monitor.done();
        }
    }

    /**
     * Lets job-manager calls such as cancel or join select these jobs by family.
     */
    public boolean belongsTo(Object family) {
        // A family that is not a String matches only if it equals title; any part of the package
        // name matches, e.g. "mirror".
        if (title.equals(family) || (family instanceof String && getClass().getPackage().getName().indexOf((String) family) != -1))
            return true;
        return false;
    }
}
