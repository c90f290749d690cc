package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.AuthTypeProvider;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * this class represents one auth type extension.
 */
public class AuthTypeExt
{
	/**
	 * The logger is named after the package rather than the class, so its level is set for the
	 * whole package.
	 */
	private static final Logger logger = Logger.getLogger(AuthTypeExt.class.getPackage().getName());

    /**
     * the unique identifier of the auth type extension.
     */
    private String id;


    /**
     * the name of the auth type extension.
     */
    private String name;


    /**
     * the description of the auth type extension.
     */
    private String desc;


    /**
     * the bundle id of the plug-in that contributed this extension.
     */
    private final String bundleId;


    /**
     * the configuration element of this extension.
     */
    private final IConfigurationElement configElmt;


    /**
     * the class name of the auth type provider.
     */
    private final String clazz;


    /**
     * the auth type provider object.
     */
    private AuthTypeProvider authTypeProvider;


    /**
     * create an <code>AuthTypeExt</code> object.
     *
     * @param configElmt the configuration element of this extension.
     */
    public AuthTypeExt(IConfigurationElement configElmt)
    {
        // Attributes are read once here; an attribute missing from the contribution comes back
        // null, and the lookups in AuthTypeExtMgr then never match on it.
        this.id = configElmt.getAttribute("id");
        this.name = configElmt.getAttribute("name");
        this.desc = configElmt.getAttribute("description");
        this.clazz = configElmt.getAttribute("provider");
        // The contributing bundle's id is kept so load messages can report that bundle's state.
        this.bundleId = configElmt.getDeclaringExtension().getNamespaceIdentifier();
        this.configElmt = configElmt;
    }


    /**
     * @return the unique identifier of the auth type extension.
     */
    public String getId()
    {
        return id;
    }


    /**
     * set the unique identifier of the auth type extension.
     *
     * @param id the unique identifier of the auth type extension.
     */
    public void setId(String id)
    {
        this.id = id;
    }


    /**
     * @return the name of this auth type extension.
     */
    public String getName()
    {
        return name;
    }


    /**
     * set the name of this auth type extension.
     *
     * @param name the name of this auth type extension.
     */
    public void setName(String name)
    {
        this.name = name;
    }


    /**
     * @return the description of this auth type extension.
     */
    public String getDescription()
    {
        return desc;
    }


    /**
     * set the description of this auth type extension.
     *
     * @param desc the description of this auth type extension.
     */
    public void setDescription(String desc)
    {
        this.desc = desc;
    }


    /**
     * @return the bundle id of the plug-in that contributed this extension.
     */
    public String getBundleId()
    {
        return bundleId;
    }


    /**
     * Get the auth type provider object, creating and initializing it
     * on first use.
     *
     * @return the auth type provider object, or null if it could not be created.
     */
    public synchronized AuthTypeProvider getAuthTypeProvider()
    {
        // The provider is created lazily, and the method is synchronized so two threads can't both
        // create it. If creation fails the field stays null, so the next call tries again.
        if (authTypeProvider == null)
        {
            try
            {
            	// The guard skips looking up the bundle state and formatting the message when FINE
            	// is off.
            	if (logger.isLoggable(Level.FINE))
            	{
            		String[] args = new String[] {
                        clazz,
                        bundleId,
                        PlatformUtil.getBundleStateDesc(bundleId)
            		};
                    logger.fine(NLS.bind(LogMessages.loadingAuthTypeProvider, args));
            	}
                // This loads the class named by the "provider" attribute from the contributing
                // bundle; a class that is not an AuthTypeProvider fails the cast and is handled
                // below.
                authTypeProvider = (AuthTypeProvider)
                    configElmt.createExecutableExtension("provider");
            }
            catch (Throwable e)
            {
            	// Any failure is logged at INFO and swallowed, which leaves the provider null.
            	if (logger.isLoggable(Level.INFO))
            	{
            		logger.log(Level.INFO,
                        NLS.bind(LogMessages.info_exCreatingAuthTypeProvider, clazz),
                        e);
            	}
            }

            // A null provider is not an instance, so init is skipped when creation failed. If init
            // throws, the provider is still kept and returned, and init is not run again.
            if (authTypeProvider instanceof Initializable)
            {
                try
                {
                    ((Initializable)authTypeProvider).init();
                }
                catch (Throwable e)
                {
                	if (logger.isLoggable(Level.INFO))
                	{
                		logger.log(Level.INFO,
                            NLS.bind(LogMessages.info_exInitingAuthTypeProvider, clazz),
                            e);
                	}
                }
            }
        }

        // Null only when creation failed.
        return authTypeProvider;
    }
}
