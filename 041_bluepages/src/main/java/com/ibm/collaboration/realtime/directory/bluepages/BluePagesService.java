/*
 * An LDAP directory service built on two connections: a main one from ldap.properties with an
 * attribute mapping, and a group connection from bluegroups.properties, both registered with
 * ConnectionManager. Three plugin flags decide, per feature, whether user lookups, group lookups
 * and user-info queries use LDAP or a second DirectoryService from DirectoryServiceFactorySTImpl.
 * That second service is created only when at least one flag is false. Both property sets are
 * loaded once into static fields shared by all instances. getCwa2 and the cleanup methods find
 * contexts and jobs by each connection's server name.
 */
package com.ibm.collaboration.realtime.directory.bluepages;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactorySTImpl;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookup;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.UserLookupListener;
import com.ibm.collaboration.realtime.directory.bluepages.strings.Errors;
import com.ibm.collaboration.realtime.directory.ldap.ConnectionManager;
import com.ibm.collaboration.realtime.directory.ldap.LdapConnection;
import com.ibm.collaboration.realtime.directory.ldap.LdapDirectoryService;
import com.ibm.swat.password.cwa2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.directory.DirContext;

import org.eclipse.osgi.util.NLS;

public class BluePagesService extends LdapDirectoryService {

	private static String  _class = BluePagesService.class.getName();
	private final static Logger logger = Logger.getLogger(_class); 

	private static final String LDAP_PROPS = "ldap.properties";
	private static final String BLUEGROUP_PROPS = "bluegroups.properties";
	
	
	private static final String LDAP_PROPS_PATH = "/"+LDAP_PROPS;
	private static final String BLUEGROUP_PROPS_PATH = "/"+BLUEGROUP_PROPS;

	/**
	 * Loaded on first use, then shared by every instance and never reloaded. The factory check and
	 * photo URL override run only during that first load.
	 */
	private static Properties ldapProperties 	= null;
	private static Properties bgProperties 		= null;
	public static final String LDAP_FACTORY_INITIAL = "java.naming.factory.initial"; //$NON-NLS-1$
	private final static String IBM_JNDI_LDAP_FACTORY = "com.ibm.jndi.LDAPCtxFactory";	
	/**
	 * Built by the first getCwa2 call; later calls refresh its two contexts.
	 */
	private cwa2 cwaInstance = null;
	private LdapConnection bluegroupsConn = null;
	private final RtcSession session;
	/**
	 * Stays null when all three flags are true. The delegating methods use it only when their flag
	 * is false.
	 */
	private DirectoryService stDirServ = null;
	
	/**
	 * All three start true and are overwritten from the plugin partway through the constructor. If
	 * an earlier step throws, they stay true.
	 */
	private boolean useLDAP4Info = true;
	private boolean useLDAP4Groups = true;
	private boolean useLDAP4Users = true;
		
	public BluePagesService(RtcSession session) {
		super();
		this.session = session;
		// Any exception in this block is only logged at WARNING, so the object still exists with
		// just the steps that finished. For example, a failure right after initConnection leaves
		// bluegroupsConn and stDirServ null.
		try {
			LdapConnection conn = new LdapConnection(getLdapProperties());			
			initConnection(conn);
			
			bluegroupsConn = new LdapConnection(getBluegroupsProperties());
			// The mapping is loaded into the main connection after initConnection. The stream is
			// closed in finally even when load throws.
			URL mappingFile = BluePagesPlugin.getDefault().getBundle().getEntry("/ldap_mapping.properties");
			InputStream mappingIn = mappingFile.openStream();
			try {
				conn.getMapping().load(mappingIn);
			} finally {
				mappingIn.close();
			}

            ConnectionManager.manage(bluegroupsConn);
            ConnectionManager.manage(conn);
            
    		useLDAP4Users = BluePagesPlugin.getDefault().useLDAPforNames();
    		useLDAP4Info = BluePagesPlugin.getDefault().useLDAPForInfo();
    		useLDAP4Groups = BluePagesPlugin.getDefault().useLDAPForGroups();
 
    		// We would create the ST DirectoryService unless all the above filters' values are set to true.
    		if (!(useLDAP4Users && useLDAP4Groups && useLDAP4Info)) {
    			DirectoryServiceFactory stDSFactory = new DirectoryServiceFactorySTImpl();
    			// The second service is obtained for the same session this object serves.
    			stDirServ = stDSFactory.getDirectoryService(session);
    		}
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, NLS.bind(Errors.could_not_create, e.getMessage()));
		}
	}
	
	/**
	 * Populates the bluepages LDAP properties. If a base photo URL is
	 * configured in the plugin it overrides the default value.
	 * @return Properties bluepage LDAP properties.
	 * @throws IOException
	 */
	public static Properties getLdapProperties() throws IOException {
		if (ldapProperties == null) {
			URL url = BluePagesPlugin.getBundleEntry(LDAP_PROPS_PATH);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Loading "+LDAP_PROPS+" "+url);
			}
			ldapProperties = load(url);
			// confirmLDAPFactory returns the configured class if it can be loaded, otherwise the
			// fallback class, otherwise null. A non-null result replaces the property unless it
			// matches the key name, ignoring case.
			String factoryClass = confirmLDAPFactory(ldapProperties.getProperty(LDAP_FACTORY_INITIAL));
			if (factoryClass != null && factoryClass.compareToIgnoreCase(LDAP_FACTORY_INITIAL) != 0) ldapProperties.setProperty(LDAP_FACTORY_INITIAL,factoryClass);
			cwa2.setLdapContextFactory(ldapProperties.getProperty(LDAP_FACTORY_INITIAL));

			// if we have a string in BluePages Photo Base URL then use that instead of the default
			final String base = BluePagesPlugin.getDefault().getBluePageBasePhotoUrl();
			
			// only when a value is set
			if (base != null) { 
				String check = base;
				// Example: a base of "photos/" becomes "photos/{0}". A base that already ends with
				// the {0} placeholder is used unchanged.
				if (!check.endsWith("{0}")) check = base+"{0}"; //$NON-NLS-1$
				// Override the default photo URL
				ldapProperties.setProperty("photourl", check);
			}
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Bluepages base photo url: "+ldapProperties.getProperty("photourl"));
			}
		}
		return ldapProperties;
	}

	/** The properties at url; the stream is closed also when the load fails. */
	private static Properties load(URL url) throws IOException {
		Properties properties = new Properties();
		InputStream in = url.openStream();
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties;
	}

	/**
	 * Uses the same once-only caching and factory check as getLdapProperties, but skips the cwa2
	 * setup and the photo URL.
	 */
	private static Properties getBluegroupsProperties() throws IOException {
		if (bgProperties == null) {
			URL url = BluePagesPlugin.getBundleEntry(BLUEGROUP_PROPS_PATH);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Loading "+ BLUEGROUP_PROPS +" "+url);
			}
			bgProperties = load(url);

			String factoryClass = confirmLDAPFactory(bgProperties.getProperty(LDAP_FACTORY_INITIAL));
			if (factoryClass != null && factoryClass.compareToIgnoreCase(LDAP_FACTORY_INITIAL) != 0) bgProperties.setProperty(LDAP_FACTORY_INITIAL,factoryClass);	
		}
		return bgProperties;
	}
	
	/*
	 * Check that the LDAP factory class we've been given exists, falling back to the
	 * IBM JNDI LDAP factory otherwise. Return null if neither can be found.
	 */
	private static String confirmLDAPFactory(String ldapFactory) {
		String tmpFactory = ldapFactory;
		// looks like the factory exists
		try {
			// Class.forName loads and initializes the class through this class's loader, so
			// success means the factory is reachable from here.
			Class.forName(tmpFactory);
			return tmpFactory;
		} 
		catch (ClassNotFoundException ex) {
			// nothing to do here but move on and try the default
			if (logger.isLoggable(Level.FINE)) {
				// The method name in the log is "getLdapProperties" even when
				// getBluegroupsProperties is the caller.
				logger.logp(Level.FINE, _class, "getLdapProperties", "Unable to locate default JNDI LDAP Factory " +tmpFactory+" trying "+IBM_JNDI_LDAP_FACTORY);
			}
		} 
		try {
			Class.forName(IBM_JNDI_LDAP_FACTORY);
			return IBM_JNDI_LDAP_FACTORY;
		} 
		catch (ClassNotFoundException ex) {
			return null;
		} 

	}

	
	/**
	 * BluePagesDirectoryFactory calls this to match cached services to sessions.
	 */
	public RtcSession getRtcSession() {
		return session;
	}
	
	
	/**
	 * Chosen by useLDAP4Users. If the flag is false, the call relies on stDirServ, which the
	 * constructor creates only when some flag is false.
	 */
	public Lookup createUserLookup() {
		Lookup lookup = null;
		
		if (useLDAP4Users) {
			lookup = new SametimeBluePagesLookup(false, session, getLdapConnection());
		} else {
			lookup = stDirServ.createUserLookup();
		}		
		return lookup;
	}
	
	/**
	 * Same routing as the no-argument form; strictMatch and caseSensitive are passed to whichever
	 * lookup is built.
	 */
	public Lookup createUserLookup(boolean strictMatch, boolean caseSensitive) {
		Lookup lookup = null;
		
		if (useLDAP4Users) {
			lookup = new SametimeBluePagesLookup(false, session, getLdapConnection(), strictMatch, caseSensitive);
		} else {
			lookup = stDirServ.createUserLookup(strictMatch, caseSensitive);
		}
		return lookup;
	}
	
	/**
	 * LDAP group lookups pass true, the main connection and this service, and are capped at 25
	 * results. Lookups from the other service keep their own limit.
	 */
	public Lookup createGroupLookup() {
		Lookup lookup = null;
						
		if (useLDAP4Groups) {
			lookup = new BluePagesLookup(true, session, getLdapConnection(), this);
			lookup.setMaxResults(25);
		} else {
			lookup = stDirServ.createGroupLookup(); 
		}
		
		return lookup;
	}
	
	public Lookup createGroupLookup(boolean strictMatch, boolean caseSensitive) {
		// The parameters are not used for group lookups
		return createGroupLookup();
	}
	
	/**
	 * Uses the BluePagesLookup constructor without the boolean; that object also serves as the
	 * GroupContentLookup.
	 */
	public GroupContentLookup createGroupContentLookup() {
		GroupContentLookup lookup = null;
				
		if (useLDAP4Groups) {
			lookup = new BluePagesLookup(session, getLdapConnection(), this);
		} else {
			lookup = stDirServ.createGroupContentLookup();
		}
		
		return lookup;
	}
	
	/**
	 * Ignores realtimeAttribs and always returns the same seven LDAP attribute names.
	 */
	protected String[] getLdapAttributes(String[] realtimeAttribs) {
		return new String[]{"mail", "callupname", "sn", "jobresponsibilities", 
				"worklocation", "telephonenumber", "tieline"};
	}

	/**
	 * Synchronized so that concurrent callers create only one cwa2 instance. The first call builds
	 * it from the contexts for the main and group servers. Each later call sets both contexts
	 * again from ConnectionManager, so the instance holds the contexts ConnectionManager currently
	 * returns.
	 */
	public synchronized cwa2 getCwa2() {

		if (cwaInstance == null) {
			DirContext bpCtx = ConnectionManager.getLdapContext(getLdapConnection().getServerName());
			DirContext bgCtx = ConnectionManager.getLdapContext(bluegroupsConn.getServerName());
	        cwaInstance = new cwa2(bpCtx, bgCtx); 
		} else {
			cwaInstance.setBluepagesCtx(ConnectionManager.getLdapContext(getLdapConnection().getServerName()));
			cwaInstance.setBluegroupsCtx(ConnectionManager.getLdapContext(bluegroupsConn.getServerName()));
		}
		return cwaInstance;
	}

	
	/**
	 * Starts cleanup for the group server first, then the main server, using ConnectionManager's
	 * default delay and flush.
	 */
	public void startCleanupJob() {
		ConnectionManager.startCleanupJob(bluegroupsConn.getServerName());
		ConnectionManager.startCleanupJob(getLdapConnection().getServerName());
	}
	
	
	/**
	 * delay and flush are passed unchanged to both servers' jobs.
	 */
	public void startCleanupJob(long delay, boolean flush) {
		ConnectionManager.startCleanupJob(bluegroupsConn.getServerName(), delay, flush);
		ConnectionManager.startCleanupJob(getLdapConnection().getServerName(), delay, flush);
	}

	protected LdapConnection getLdapConnection() {
		return super.getLdapConnection();
	}

	/**
	 * Null if the constructor threw before creating it.
	 */
	protected LdapConnection getBluegroupsConnection() {
		return bluegroupsConn;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.directory.ldap.LdapDirectoryService#addUserInfoLookupListener(com.ibm.collaboration.realtime.contacts.search.UserLookupListener)
	 */
	public void addUserInfoLookupListener(UserLookupListener listener) {
		// Listeners and queries follow useLDAP4Info, not the user-lookup flag.
		if (useLDAP4Info)
			super.addUserInfoLookupListener(listener);
		else 
			stDirServ.addUserInfoLookupListener(listener);			
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.directory.ldap.LdapDirectoryService#queryUserAttributes(java.lang.String, java.lang.String[])
	 */
	public void queryUserAttributes(String email, String[] attributes) {
		if (useLDAP4Info)
			super.queryUserAttributes(email, attributes);
		else 
			stDirServ.queryUserAttributes(email, attributes);			
	}
}
