package com.ibm.collaboration.realtime.webapi;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventPostCallback;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowForceFocusMessage;
import com.ibm.collaboration.realtime.util.NetUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.webapi.strings.LogMessages;
import com.ibm.collaboration.realtime.webapi.strings.Messages;
import com.ibm.pvc.webcontainer.service.SocketConfigService;
import com.ibm.rcp.internal.util.BASE64Encoder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The Activator controls the plug-in life cycle
 */
public class Activator extends Plugin {
    // The plug-in ID
    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.webapi"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;
    // Preference Keys
    public static final String PREF_ALLOWED_DOMAINS = "allowedDomains";
    public static final String PREF_CHECK_ALLOWED = "checkAllowed";
    public static final String PREF_VALIDATE_REQUESTS = "validateRequests";
    public static final String PREF_USEACTIVECONTENTFILTER = "useActiveContentFilter";
    /**
     * The key store location is a URL; only a value ending in .keystore or .p12 triggers local
     * copying in the tracker job, and the password preference is written to the generated
     * properties only in the form produced by encrypt.
     */
    public static final String PREF_KEY_STORE_LOCATION = "keyStoreLocation";
    public static final String PREF_KEY_STORE_TIMESTAMP = "keyStoreTimestamp";
    public static final String PREF_KEY_STORE_PASSWORD = "keyStorePassword";

    // Logger
    private static final Logger logger = Logger.getLogger(Activator.class.getName());

    // Track the load state
    private boolean loaded = false;

    /**
     * Maps each function path to the first WebApiFunction registered under it; the synchronized
     * wrapper serializes individual get and put calls across threads.
     */
    private Map extFunctions = Collections.synchronizedMap(new HashMap<String, WebApiFunction>(10));
    /**
     * Holds trimmed, lower-cased host names from the allowed-domains preference; compound
     * check-then-add and lookup steps also lock on this set.
     */
    private Set allowedDomains = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Stays true until loadWebapiExtensions reads the preference, so checkAllowedDomain enforces
     * the list by default before extensions have loaded.
     */
    private boolean checkAllowed = true;
    /**
     * Partner IDs queued by addID whose chat window should be brought to the front when their
     * connection opens; each entry is removed once handled.
     */
    private HashSet openChats = new HashSet(10);
    /**
     * Ensures the connection-open callback is registered with the MessageProcessor at most once.
     */
    private boolean registered = false;
    /**
     * Marks that a tracker start has been claimed; it is set inside the job under the Activator
     * lock and cleared by stopSocketServiceTracker.
     */
    private boolean startedSocketService = false;

    /**
     * Built-in port, SSL port and domain. They are static, so preference overrides applied by the
     * tracker job last for the life of the class and are what getPort, getSSLPort and getDomain
     * return.
     */
    private static int PORT = 59449;
    private static int SSLPORT = 59669;
    private static String DOMAIN = "localhost";
    private static String PROTOCOL = "https";
    /**
     * Preference names read by the tracker job; a stored port value of 0 leaves the built-in
     * default in place.
     */
    private static final String webapiPort = "webapiPort";
    private static final String webapiSSLPort = "webapiSSLPort";
    private static final String webAPIDomain = "webAPIDomain";
    private static final String startWebContainer = "startWebContainer";
    public static final String getStatusPauseSingle = "getStatusPauseSingle";
    public static final String getStatusPauseMulti = "getStatusPauseMulti";
    /**
     * System property that lists secure ports separated by commas; isSecurePortEnabled looks for
     * SSLPORT in it, and the job adds it to rcpinstall.properties as a JVM argument.
     */
    public static final String PROP_WEBCONTAINER_PORT_SECURE = "com.ibm.pvc.webcontainer.port.secure";
    /**
     * Bundle context kept from the first start call. The tracker is built from it, so the tracker
     * job needs start to have run; stop resets it to null.
     */
    private static BundleContext _context;

    /**
     * The constructor
     */
    public Activator() {
        // Published as the shared instance as soon as the object is built, so getDefault works
        // before start is called.
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);

        // Keeps only the first context; a later start without a stop in between leaves the
        // original in place.
        if (_context == null) {
            _context = context;
        }
    }

    /**
     * Looks for the {@link SocketConfigService} service in OSGi and binds the WebAPI socket to it
     * 
     */
    private class SocketServiceTracker extends ServiceTracker {
        BundleContext context;
        /**
         * The socket opened in addingService, kept so removedService can stop the transport on it
         * and close it; it stays null if binding failed.
         */
        ServerSocket socket;

        /**
         * @param context
         */
        SocketServiceTracker(BundleContext context) {
            super(context, SocketConfigService.class.getName(), null);
            this.context = context;
        }

        /*
         * (non-Javadoc)
         * @see org.osgi.util.tracker.ServiceTracker#addingService(org.osgi.framework.ServiceReference)
         */
        public Object addingService(ServiceReference reference) {
            // Fetches the service here to start the transport; super.addingService then supplies
            // the object that the tracker later passes to removedService.
            Object sock = context.getService(reference);
            if (sock instanceof SocketConfigService) {
                final SocketConfigService scs = (SocketConfigService) sock;
                try {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(NLS.bind(LogMessages.creatingWebApiSocket, getPort()));
                    }
                    // Binds only to the IPv4 loopback address, with a backlog of 500, at the
                    // current port, so PORT must already hold any preference override. A failure
                    // such as the port being in use is logged at FINE, and the service is still
                    // tracked without a socket.
                    socket = new ServerSocket(getPort(), 500, InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
                    scs.startTransport(socket);
                } catch (Exception e) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, LogMessages.cantCreateWebApiSocket, e);
                    }
                }
            }
            return super.addingService(reference);
        }

        /*
         * (non-Javadoc)
         * @see org.osgi.util.tracker.ServiceTracker#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
         */
        public void removedService(ServiceReference reference, Object service) {
            // Acts only when a socket was actually opened; the transport is stopped before the
            // socket is closed, and errors on close are ignored because the socket is being
            // discarded anyway.
            if (service instanceof SocketConfigService) {
                if (socket != null) {
                    ((SocketConfigService) service).stopTransport(socket);
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            }
            super.removedService(reference, service);
        }
    }

    private SocketServiceTracker serviceTracker = null;

    /**
     * Start the socketservice tracker. This method spawns a job task off the UI thread.
     */
    synchronized void startSocketServiceTracker(long delay) {
        // Delegates without forcing, so the container starts only when the startWebContainer
        // preference is true.
        startSocketServiceTracker(delay, false);
    }

    /**
     * Start the socketservice tracker. This method spawns a job task off the UI thread.
     * 
     * @param delay
     * @param force
     */
    synchronized void startSocketServiceTracker(long delay, boolean force) {
        // Returns early when a start was already claimed. The flag is checked again inside the job
        // because a second job can be scheduled before the first one sets it.
        if(startedSocketService) {
            return;
        }

        // All network and file work runs in this background job, so the caller is not blocked; the
        // job runs after the given delay.
        Job job = new Job("startSocketServiceTrackerJob") {
            protected IStatus run(IProgressMonitor monitor) {
                // Read through getDefault, so the shared instance must still be set when the
                // delayed job runs.
                String keyStoreLocation = getDefault().getPluginPreferences().getString(PREF_KEY_STORE_LOCATION);
                String keyStorePassword = getDefault().getPluginPreferences().getString(PREF_KEY_STORE_PASSWORD);

                if (isRemoteKeyStoreConfigured(keyStoreLocation)) {
                    String keyStoreType = null;

                    // The key store type comes from the URL suffix alone. For example, a location
                    // ending in .p12 yields PKCS12 and a local file webapi.p12 in the config area;
                    // any other ending, including a blank location, leaves the type null and skips
                    // the whole local SSL setup.
                    if (keyStoreLocation.trim().endsWith(".keystore")) {
                        keyStoreType = "SSO-KS";
                    } else if (keyStoreLocation.trim().endsWith(".p12")) {
                        keyStoreType = "PKCS12";
                    }

                    if (keyStoreType != null) {
                        File file = getLocalKeyStoreFile(keyStoreType);

                        boolean createSuccess = true;
                        // Copying and reconfiguration happen only when the local copy is missing
                        // or older than the remote last-modified time; every later step in this
                        // block, including the restart prompt, depends on that.
                        if (needUpdateLocalKeyStore(file, keyStoreLocation)) {
                            try {
                                NetUtils.createLocalFileFromRemoteUrl(new URL(keyStoreLocation), file);
                            } catch (MalformedURLException e) {
                                if (logger.isLoggable(Level.FINE)) {
                                    logger.log(Level.FINE, "Failed to create remote keyStore/trustStore URL based on perference setting", e);
                                }
                                createSuccess = false;
                            } catch (IOException e) {
                                if (logger.isLoggable(Level.FINE)) {
                                    logger.log(Level.FINE, "Failed to copy remote keyStore/trustStore file to local workspace", e);
                                }
                                createSuccess = false;
                            }

                            // The SSL properties file is rewritten even if the key store copy
                            // failed; createSuccess still records the failure, so no restart is
                            // offered.
                            File propFile = getWebcontainerPropFile();

                            try {
                                if (!propFile.exists()) {
                                    propFile.createNewFile();
                                }

                                // Formats the current time for the comment header of the
                                // properties file.
                                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
                                Date now = new Date();
                                String encrpytedPassword = "";
                                // A non-null password is always written in the encoded form from
                                // encrypt, never as plain text.
                                if (keyStorePassword != null) {
                                    encrpytedPassword = encrypt(keyStorePassword);
                                }

                                /* write to file */
                                FileWriter fw = new FileWriter(propFile.getAbsoluteFile());
                                BufferedWriter bw = new BufferedWriter(fw);

                                StringBuffer sb = new StringBuffer();
                                // Each entry ends with the platform line separator, and the port
                                // suffix on every SSL key is the literal 59669.
                                sb.append("#Web Container SSL configuration properties" + System.getProperty("line.separator"));
                                sb.append("#" + sdf.format(now) + System.getProperty("line.separator"));
                                sb.append("sslEnabled=true" + System.getProperty("line.separator"));
                                sb.append("com.ibm.ssl.clientAuthentication.59669=false" + System.getProperty("line.separator"));

                                if (OSUtils.isWin32()) {
                                    // On Windows, backslashes in the path become forward slashes
                                    // because a backslash in a properties value is read as an
                                    // escape; for example, C:\a\webapi.p12 becomes
                                    // C:/a/webapi.p12.
                                    sb.append("com.ibm.ssl.keyStore.59669=" + file.getAbsolutePath().replaceAll("\\\\", "/") + System.getProperty("line.separator"));
                                    sb.append("com.ibm.ssl.trustStore.59669=" + file.getAbsolutePath().replaceAll("\\\\", "/") + System.getProperty("line.separator"));
                                } else {
                                    sb.append("com.ibm.ssl.keyStore.59669=" + file.getAbsolutePath() + System.getProperty("line.separator"));
                                    sb.append("com.ibm.ssl.trustStore.59669=" + file.getAbsolutePath() + System.getProperty("line.separator"));
                                }

                                // The key store and the trust store point at the same file and
                                // share the same encoded password.
                                sb.append("com.ibm.ssl.keyStorePassword.59669=" + encrpytedPassword + System.getProperty("line.separator"));
                                sb.append("com.ibm.ssl.trustStorePassword.59669=" + encrpytedPassword + System.getProperty("line.separator"));
                                // Type lines are written only for PKCS12; the .keystore case
                                // writes no type entry.
                                if (keyStoreType.equalsIgnoreCase("PKCS12")) {
                                    sb.append("com.ibm.ssl.keyStoreType.59669=PKCS12" + System.getProperty("line.separator"));
                                    sb.append("com.ibm.ssl.trustStoreType.59669=PKCS12" + System.getProperty("line.separator"));
                                }
                                bw.write(sb.toString());
                                bw.close();
                            } catch (IOException e) {
                                if (logger.isLoggable(Level.FINE)) {
                                    logger.log(Level.FINE, "Failed to create webcontainer.properties file in local workspace", e);
                                }
                                createSuccess = false;
                            }

                            // Adds the secure-port JVM argument to rcpinstall.properties unless a
                            // line equal to it after trimming already exists, so repeated runs do
                            // not duplicate it. A missing file counts as a failure, and nothing is
                            // appended.
                            String rcpinstallFile = OSUtils.getConfigPath() + "/.config/rcpinstall.properties";
                            String vmArg = "-Dcom.ibm.pvc.webcontainer.port.secure=59669";
                            try {
                                boolean add = false;
                                String key = vmArg;
                                
                                Scanner sc = new Scanner(new File(rcpinstallFile));
                 
                                while(sc.hasNextLine()) {
                                    String line = sc.nextLine().trim();
                                    // add becomes true when the argument is already present, which
                                    // suppresses the append below.
                                    if(key.equals(line)) {
                                        add = true;
                                        break;
                                    }
                                }
                                sc.close();
                                
                                if(!add) {
                                    // Opens the FileWriter in append mode so the existing install
                                    // properties are kept.
                                    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(rcpinstallFile, true)));
                                    out.println(vmArg);
                                    out.close();
                                }
                                
                                
                            } catch (FileNotFoundException e) {
                                if (logger.isLoggable(Level.FINE)) {
                                    logger.log(Level.FINE, "rcpinstall.properties file is not found", e);
                                }
                                createSuccess = false;
                            } catch (IOException e) {
                                if (logger.isLoggable(Level.FINE)) {
                                    logger.log(Level.FINE, "Failed to append \"-Dcom.ibm.pvc.webcontainer.port.secure=59669\" into rcpinstall.properties", e);
                                }
                                createSuccess = false;
                            }

                            // The restart prompt appears only when every step succeeded. The
                            // dialog needs the UI thread, so it runs in a UIJob scheduled 250 ms
                            // later.
                            if (createSuccess) {
                                UIJob job = new UIJob("WebAPI SSL Auto Configuration Restart Job") {
                                    @Override
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        boolean restartIM = MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                                            Messages.webapiAutoConfigureHeader, Messages.webapiAutoConfigureRestart);

                                        // Declining leaves the written files in place; nothing is
                                        // reverted.
                                        if (restartIM) {
                                            PlatformUI.getWorkbench().restart();
                                        }
                                        return Status.OK_STATUS;
                                    }
                                };

                                job.setPriority(Job.INTERACTIVE);
                                job.setSystem(true);
                                job.schedule(250);
                            }
                        }
                    }
                }

                // only start the Web Container if it is enabled in the preferences or being forced
                if (getPluginPreferences().getBoolean(startWebContainer) || force) {
                    if (PerformanceMgr.trackPerformanceEvents()) {
                        PerformanceMgr.trackPerformanceEvent("webapi.start.svc.begin", System.currentTimeMillis());
                    }

                    // Claims the start under the same lock that the start and stop methods use; a
                    // second job that reaches this point after the first one returns without
                    // loading or opening anything.
                    synchronized (Activator.this) {
                        if (startedSocketService) {
                            return Status.OK_STATUS;
                        }
                        startedSocketService = true;
                    }
                    // Does its work once per instance because of the loaded flag, even if the
                    // tracker is later stopped and started again.
                    loadWebapiExtensions();
                    // Load any custom values for port/domain
                    int port = getPluginPreferences().getInt(webapiPort);
                    // An unset integer preference reads as 0, so 0 keeps the built-in port; any
                    // other value replaces the static default before the tracker binds.
                    if (port != 0) {
                        PORT = port;
                    }

                    int sslPort = getPluginPreferences().getInt(webapiSSLPort);
                    if (sslPort != 0) {
                        SSLPORT = sslPort;
                    }

                    String domain = getPluginPreferences().getString(webAPIDomain);
                    // Any domain value other than exactly localhost replaces DOMAIN; the
                    // comparison is case-sensitive.
                    if (!domain.equals("localhost")) {
                        DOMAIN = domain;
                    }

                    // Create the SocketServiceTracker to create (and clean-up) the
                    // socket.
                    serviceTracker = new SocketServiceTracker(_context);
                    // Opening the tracker calls addingService for a socket configuration service
                    // that is already registered, or later when one appears.
                    serviceTracker.open();
                    if (PerformanceMgr.trackPerformanceEvents()) {
                        PerformanceMgr.trackPerformanceEvent("webapi.start.svc.end", System.currentTimeMillis());
                    }
                }

                return Status.OK_STATUS;
            }
        };
        // As a system job it is hidden from the progress UI; the delay lets callers defer startup.
        job.setSystem(true);

        job.schedule(delay);
    }


    private File getWebcontainerPropFile() {
        // Points at the web container SSL properties file in the config area; the file may not
        // exist yet, and the job creates it.
        String propFileLocation = OSUtils.getConfigPath() + "/.config/webcontainer.properties";

        return new File(propFileLocation);
    }

    /**
     * Reads the remote last-modified time through a URL connection. Any error leaves the result
     * false, so an unreachable remote never triggers a copy; a server that reports no
     * last-modified time gives 0, so an existing local file is then kept.
     */
    private boolean needUpdateLocalKeyStore(File localKeyStore, String keyStoreLocation) {
        boolean needUpdate = false;

        try {
            HttpURLConnection con = (HttpURLConnection) new URL(keyStoreLocation).openConnection();

            if (!localKeyStore.exists() || (localKeyStore.exists() && localKeyStore.lastModified() < con.getLastModified())) {
                needUpdate = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return needUpdate;
    }

    /**
     * Maps the key store type to a fixed file name in the config area. Callers must pass SSO-KS or
     * PKCS12, because any other type leaves the path null and new File then throws
     * NullPointerException.
     */
    private File getLocalKeyStoreFile(String keyStoreType) {
        String localKeyStoreFileLocation = null;
        if (keyStoreType.equalsIgnoreCase("SSO-KS")) {
            localKeyStoreFileLocation = OSUtils.getConfigPath() + "/.config/webapi.keystore";
        } else if (keyStoreType.equalsIgnoreCase("PKCS12")) {
            localKeyStoreFileLocation = OSUtils.getConfigPath() + "/.config/webapi.p12";
        }

        return new File(localKeyStoreFileLocation);
    }

    /**
     * True for any non-null, non-empty location; a whitespace-only value counts as configured here
     * and is then dropped by the suffix check in the job.
     */
    private boolean isRemoteKeyStoreConfigured(String keyStoreLocation) {
        boolean isRemoteKeyStoreConfigured = false;

        if (keyStoreLocation != null && !keyStoreLocation.equalsIgnoreCase("")) {
            isRemoteKeyStoreConfigured = true;
        }

        return isRemoteKeyStoreConfigured;
    }

    /**
     * Stop the socketservice tracker, close the socket and connection. This method spawns a job task off the UI thread.
     */
    synchronized void stopSocketServiceTracker() {
        // The flag is cleared at once while the close runs later in a job, so the next start is
        // not blocked by the pending close.
        if(startedSocketService) {
            Job job = new Job("stopSocketServiceTrackerJob") {
                protected IStatus run(IProgressMonitor monitor) {
                    if (serviceTracker != null) {
                        // Closing the tracker calls removedService for each tracked service, which
                        // stops the transport and closes the socket.
                        serviceTracker.close();
                    }
                    return Status.OK_STATUS;
                }
            };
            job.setSystem(true);
            job.schedule();

            startedSocketService = false;
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Clears the shared instance first, so getDefault returns null during and after shutdown;
        // the tracker is closed last, releasing the socket through removedService, and close
        // errors are logged at FINE.
        plugin = null;
        super.stop(context);
        _context = null;
        if (serviceTracker != null) {
            try {
                serviceTracker.close();
            } catch (Exception e) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.cantCloseWebApiSocket, e);
                }
            }
        }
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Key bytes XORed cyclically over the input in encrypt.
     */
    private static final byte[] key = new byte[] { (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08 };
    private static final String xorTag = "[xor] ";

    /**
     * Encrypt the specified 8859_1 string and returns the enrypted string.
     * 
     * @param str The string to encrypt
     * @return An String that contains the encrypted value (BASE64-encoded), prefixed with the xor tag.
     * @throws UnsupportedEncodingException
     */
    public static String encrypt(String str) throws UnsupportedEncodingException {
        // Each byte is XORed with key[i % 8], so, for example, the bytes at index 0 and 8 use the
        // same key byte. The result is Base64 encoded and prefixed with xorTag; characters outside
        // ISO-8859-1 cannot be represented in the byte conversion.
        byte[] bytes = str.getBytes("8859_1");
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key[i % key.length]);
            bytes[i] = (byte) (bytes[i] & 0xff);
        }
        return xorTag + new String(BASE64Encoder.encode(bytes), "8859_1");
    }

    /**
     * This method returns whether URL content should be validated.
     * 
     * @return <i>true</i> If external URLs should be validated, <i>false</i> otherwise
     */
    public boolean validateRequests() {
        // Reads the preference on every call, so a change applies without a restart.
        return getPluginPreferences().getBoolean(PREF_VALIDATE_REQUESTS);
    }

    /**
     * Load available WebAPI extensions
     */
    private void loadWebapiExtensions() {
        // Later calls return at once; the allowed-domain set and the function map are filled only
        // once.
        if (loaded) {
            return;
        }
        // Domains are split on commas, trimmed and lower-cased; for example, " Example.COM
        // ,foo.org" yields example.com and foo.org, and duplicates are skipped.
        checkAllowed = getDefault().getPluginPreferences().getBoolean(PREF_CHECK_ALLOWED);
        String allowed = getDefault().getPluginPreferences().getString(PREF_ALLOWED_DOMAINS);
        if (allowed != null && allowed.length() > 0) {
            String[] domains = allowed.split(",");

            synchronized (allowedDomains) {
                for (int i = 0; i < domains.length; i++) {
                    String lowerDomain = domains[i].trim().toLowerCase();
                    if (!allowedDomains.contains(lowerDomain)) {
                        allowedDomains.add(lowerDomain);
                    }
                }
            }
        }

        // Reads contributions to this bundle's function extension point; each configuration
        // element becomes one WebApiFunction keyed by its path attribute.
        IExtensionPoint extPointWebapi = Platform.getExtensionRegistry().getExtensionPoint(getBundle().getSymbolicName(), "function");

        if (extPointWebapi != null) {
            IExtension[] extensions = extPointWebapi.getExtensions();

            if (extensions != null) {
                for (int j = 0; j < extensions.length; j++) {
                    // Iterate over all the registered function configurations
                    IConfigurationElement[] configElts = extensions[j].getConfigurationElements();

                    for (int k = 0; k < configElts.length; k++) {
                        String path = configElts[k].getAttribute("path");

                        WebApiFunction function = new WebApiFunction(extensions[j].getNamespaceIdentifier(), configElts[k].getAttribute("id"), path); //$NON-NLS-1$
                        function.setLabel(configElts[k].getAttribute("label")); //$NON-NLS-1$
                        function.setLabelNLS(configElts[k].getAttribute("labelNLS")); //$NON-NLS-1$
                        function.setLabelNLSBundle(configElts[k].getAttribute("labelNLSBundle")); //$NON-NLS-1$

                        // Check for descriptions and requests forwarder
                        IConfigurationElement[] childElts = configElts[k].getChildren();

                        if (childElts != null) {
                            for (int l = 0; l < childElts.length; l++) {
                                // Child elements are matched by exact name. messageEvent sets the
                                // event code, requestForwarder keeps the element itself, and usage
                                // supplies the description and parameters; other names are
                                // ignored.
                                if ("messageEvent".compareTo(childElts[l].getName()) == 0) //$NON-NLS-1$
                                {
                                    function.setMessageEventCode(childElts[l].getAttribute("code")); //$NON-NLS-1$
                                } else if ("requestForwarder".compareTo(childElts[l].getName()) == 0) //$NON-NLS-1$
                                {
                                    function.setRequestForwarderElement(childElts[l]);
                                }

                                else if ("usage".compareTo(childElts[l].getName()) == 0) //$NON-NLS-1$
                                {
                                    function.setDescription(childElts[l].getAttribute("description")); //$NON-NLS-1$

                                    IConfigurationElement[] paramsElts = childElts[l].getChildren();

                                    if (paramsElts != null) {
                                        for (int m = 0; m < paramsElts.length; m++) {
                                            // isPathInfo is parsed with Boolean.valueOf, so a
                                            // missing or non-true attribute gives false.
                                            function.addParameter(paramsElts[m].getAttribute("name"), paramsElts[m].getAttribute("description"), //$NON-NLS-1$ //$NON-NLS-2$
                                                    Boolean.valueOf(paramsElts[m].getAttribute("isPathInfo"))); //$NON-NLS-1$
                                        }
                                    }
                                }
                            }
                        }

                        // Register the function
                        registerWebapiFunction(path, function);
                    }
                }
            }
        }

        // Mark as loaded
        loaded = true;
    }

    /**
     * @param path
     * @param function
     */
    private void registerWebapiFunction(String path, WebApiFunction function) {
        // The first function registered for a path wins; later duplicates, including ones from
        // other extensions, are dropped without notice.
        if (extFunctions.get(path) == null) {
            extFunctions.put(path, function);
        }
    }

    /**
     * Returns the registered functions objects
     * 
     * @return <code>WebApiFunction[]</code> containing the WebApi Functions that are registered OR <code>null</code> if no function is registered.
     */
    public WebApiFunction[] getFunctions() {
        // Copies the values into a new array, so the caller cannot change the map through it; an
        // empty map gives a zero-length array.
        WebApiFunction result[] = null;

        if (extFunctions != null) {
            Collection values = extFunctions.values();

            result = (WebApiFunction[]) values.toArray(new WebApiFunction[values.size()]);
        }
        return result;
    }

    /**
     * Get the function associated with the specified path
     * 
     * @param path The function path
     * @return the function object associated with this path or <code>null</code> if there's no registered function for this path.
     */
    public WebApiFunction getFunctionForPath(String path) {
        // Uses an exact, case-sensitive match on the registered path; returns null when nothing is
        // registered for it or before extensions have loaded.
        return (WebApiFunction) extFunctions.get(path);
    }

    /**
     * This methods tests whether the specified URL is part of Allowed Domain list
     * 
     * @param urlString The URL to validate
     * @return <i>true</i> if the URL is allowed (is part of allowed URL domains list), <i>false</i> otherwise
     */
    public boolean checkAllowedDomain(String urlString) {
        boolean result = true;

        if (checkAllowed == false) {
            return result;
        }

        if (urlString == null || urlString.length() == 0) {
            return false;
        }
        result = false;

        try {
            URL url = new URL(urlString);

            // Get the URL domain
            String domain = url.getHost();

            if (domain == null) {
                return false;
            }
            // Test if the domain is part of the list
            synchronized (allowedDomains) {
                if (allowedDomains.contains(domain.toLowerCase())) {
                    result = true;
                }
            }
        } catch (Throwable e) {
            // Any parse failure, such as a missing protocol, makes the URL not allowed.
            result = false;
        }
        return result;
    }

    /**
     * These return the static values, which reflect preference overrides only after the tracker
     * job has applied them.
     */
    public int getPort() {
        return PORT;
    }

    public int getSSLPort() {
        return SSLPORT;
    }

    public String getDomain() {
        return DOMAIN;
    }

    /**
     * Queues a partner ID and registers the connection-open callback on first use; the set keeps
     * one copy of each ID.
     */
    public void addID(String id) {
        if (!openChats.contains(id)) {
            openChats.add(id);
        }

        if (!registered) {
            registered = true;
            MessageProcessor.getInstance().registerEventCallback(openSuccessCallback);
        }
    }

    /**
     * Listens only for successful text connection opens. When the partner is queued, it posts a
     * force-focus message for that conversation and removes the partner, so focusing happens once
     * per addID.
     */
    private MessageEventPostCallback openSuccessCallback = new MessageEventPostCallback() {
        private MessageEvent[] events = { new MessageEvent(MessageEventConstants.ImTextConnectionOpenSuccess) };

        public MessageEvent[] getMessageEventFilter() {
            return events;
        }

        public String getSource() {
            return PLUGIN_ID;
        }

        public void afterProcessing(MessageEvent event) {
            if (event.matches(MessageEventConstants.ImTextConnectionOpenSuccess)) {
                String partnerId = (String) event.getProperty("partnerID");
                if (partnerId != null && openChats.contains(partnerId)) {
                    ImChatWindowForceFocusMessage msg = new ImChatWindowForceFocusMessage();
                    msg.setProperty("conversationID", (String) event.getProperty("conversationID"));
                    msg.post();
                    removeID(partnerId);
                }
            }
        }
    };

    /**
     * Removing an ID that is not present has no effect.
     */
    public void removeID(String id) {
        if (openChats.contains(id)) {
            openChats.remove(id);
        }
    }

    /**
     * Splits the secure-ports system property on commas and reports whether SSLPORT is among the
     * values; for example, "443,59669" matches the default SSLPORT. Tokens are not trimmed, so in
     * "443, 59669" the second token fails to parse and is skipped.
     */
    public boolean isSecurePortEnabled() {
        boolean securedPortEnabled = false;

        String eww = System.getProperty(PROP_WEBCONTAINER_PORT_SECURE);
        if (eww != null && eww.length() > 0) {
            StringTokenizer st = new StringTokenizer(eww, ",");
            while (st.hasMoreTokens()) {
                String secureport = st.nextToken();
                try {
                    int portnum = Integer.parseInt(secureport);
                    if (SSLPORT == portnum) {
                        securedPortEnabled = true;
                        break;
                    }
                } catch (NumberFormatException e) {
                    // ignore any not valid numbers
                }
            }
        }

        return securedPortEnabled;
    }
}
