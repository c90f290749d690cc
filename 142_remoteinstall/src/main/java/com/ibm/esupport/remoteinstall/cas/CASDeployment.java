/*
 * Holds the settings of a remote-install deployment job: the target host's name, address and
 * label, the port, the config file, a remote site URL or a file-push choice, the features to
 * deploy, a local mirror location and credentials. As an abstract Eclipse Job, it leaves run to
 * subclasses. The constructor sets defaults and reads the mirror location from the plugin's system
 * preferences. Most string setters store null as "", so their getters return non-null values
 * afterwards. belongsTo lets Job family queries pick these jobs by title or package name.
 */
package com.ibm.esupport.remoteinstall.cas;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.Activator;
import com.ibm.esupport.remoteinstall.internal.nls.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Represents a CAS deployment job.
 */

public abstract class CASDeployment extends Job {

    /**
     * Used both as the Job name passed to super and as one of the family keys that belongsTo
     * accepts.
     */
    private static final String TITLE = Messages.getString("CASDeployment.job.title");  //$NON-NLS-1$
    private static String className = CASDeployment.class.getName();
    private static Logger logger = Logger.getLogger(className);

    private String hostName;
    private String hostIPAddress;
    private String hostLabel;

    /**
     * Defaults to 9080 until setPort is called; setPort stores any int without a range check.
     */
    private int port;
    private String configFile;
    private String remoteSiteURL;

    private boolean useRemoteURL;
    private boolean pushFiles;
    /**
     * Never null: the constructor creates an empty list and the setter swaps null for a new one.
     * The getter returns this same list, so changes a caller makes to it change the job's list.
     */
    private List<UMVersionIdentifier> featuresList;

    /**
     * Stays null when no Activator instance exists at construction time.
     */
    private String localMirrorLocation;

    /**
     * Both credentials are null until their setters run, because the constructor leaves them
     * unset; the setters then store null as "".
     */
    private String userName;
    private String password;


    public CASDeployment() {

        super(TITLE);

        hostName = ""; //$NON-NLS-1$
        hostIPAddress = ""; //$NON-NLS-1$
        hostLabel = ""; //$NON-NLS-1$

        port = 9080;
        configFile = ""; //$NON-NLS-1$
        remoteSiteURL = ""; //$NON-NLS-1$

        useRemoteURL = false;
        pushFiles = false;
        featuresList = new ArrayList<UMVersionIdentifier>();

        // The null check lets a job be built without a running plugin instance, leaving the mirror
        // location unset.
        Activator activator = Activator.getDefault();
        if (activator != null){
            // The second argument is the fallback returned when the preference key has no stored
            // value.
            localMirrorLocation = activator.getService().getSystemPreferences()
                    .get("com.ibm.esupport.remoteinstall.remoteInstallRepoLocation", //$NON-NLS-1$
                    "/home/builder/tmp/isav4-nightly/cas-repository"); //$NON-NLS-1$
            if (logger.isLoggable(Level.FINE)){
                logger.log(Level.FINE, "localMirrorLocation {0}", localMirrorLocation); //$NON-NLS-1$
            }

        }
    } // constructor




    public String getConfigFile() {
        return configFile;
    }



    public void setConfigFile(String file) {
        logger.entering(className, "setConfigFile", file); //$NON-NLS-1$
        configFile = (file == null) ? "" : file; //$NON-NLS-1$
        logger.exiting(className, "setConfigFile"); //$NON-NLS-1$
    }


    public List<UMVersionIdentifier> getFeaturesList() {
        return featuresList;
    }


    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setFeaturesList(ArrayList<UMVersionIdentifier> list) {
        logger.entering(className, "setFeaturesList", list); //$NON-NLS-1$
        featuresList = (list == null) ? new ArrayList<UMVersionIdentifier>() : list;
        logger.exiting(className, "setFeaturesList"); //$NON-NLS-1$
    }


    public int getPort() {
        return port;
    }


    public void setPort(int port) {
        logger.entering(className, "setPort", port); //$NON-NLS-1$
        this.port = port;
        logger.exiting(className, "setPort"); //$NON-NLS-1$
    }


    public boolean isPushFiles() {
        return pushFiles;
    }


    public void setPushFiles(boolean pushFiles) {
        // The boolean is turned into a String so it can be passed as the logged entry parameter.
        logger.entering(className, "setPushFiles", String.valueOf(pushFiles)); //$NON-NLS-1$
        this.pushFiles = pushFiles;
        logger.exiting(className, "setPushFiles"); //$NON-NLS-1$
    }


    public String getRemoteSiteURL() {
        return remoteSiteURL;
    }


    public void setRemoteSiteURL(String url) {
        logger.entering(className, "setRemoteSiteURL", url); //$NON-NLS-1$
        remoteSiteURL = (url == null) ? "" : url;  //$NON-NLS-1$
        logger.exiting(className, "setRemoteSiteURL"); //$NON-NLS-1$
    }

    public boolean isUseRemoteURL() {
        return useRemoteURL;
    }


    public void setUseRemoteURL(boolean useRemoteURL) {
        logger.entering(className, "setUseRemoteURL", String.valueOf(useRemoteURL)); //$NON-NLS-1$
        this.useRemoteURL = useRemoteURL;
        logger.exiting(className, "setUseRemoteURL"); //$NON-NLS-1$
    }


    public String getLocalMirrorLocation() {
        return localMirrorLocation;
    }


    public void setLocalMirrorLocation(String location) {
        // A null or blank argument keeps the current value, because the getter returns what is
        // already stored. For example, passing "   " leaves the previous location in place.
        localMirrorLocation =  (location == null || "".equals(location.trim())) ? getLocalMirrorLocation() : location; //$NON-NLS-1$
    }


    public String getPassword() {
        return password;
    }


    public void setPassword(String value) {
        password =  (value == null) ? "" : value; //$NON-NLS-1$
    }


    public String getUserName() {
        return userName;
    }


    public void setUserName(String name) {
        userName = (name == null) ? "" : name; //$NON-NLS-1$
    }


    /** 
     * @return true if the target is this job's title or part of this class's package name
     */
    public boolean belongsTo(Object target){
        // A target that is not a String matches only if it equals TITLE. The package checked
        // is that of the runtime subclass, and any substring of its name matches.
        boolean result = TITLE.equals(target) || (target instanceof String
                && getClass().getPackage().getName().indexOf((String)target) != -1);
        if (logger.isLoggable(Level.FINEST)){
            logger.log(Level.FINEST, "belongsTo " + result); //$NON-NLS-1$
        }
        return result;
    } // belongsTo




    /**
     * @return Name of the remote host
     */
    public final String getHostName() {
        return hostName;
    }


    /**
     * Set the remote host name
     * @param hostName
     */
    public final void setHostName(String hostName) {
        // The host setters store their argument as given, including null, unlike the setters above
        // that map null to "".
        this.hostName = hostName;
    }


    /**
     * @return IP address
     */
    public final String getHostIPAddress() {
        return hostIPAddress;
    }

    /**
     * @param hostIPAddress 
     * Sets the TCP/IP address.  
     */
    public final void setHostIPAddress(String hostIPAddress) {
        this.hostIPAddress = hostIPAddress;
    }


    /**
     * @return the hostLabel
     */
    public final String getHostLabel() {
        return hostLabel;
    }


    public final void setHostLabel(String hostLabel) {
        this.hostLabel = hostLabel;
    }



}
