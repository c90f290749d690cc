package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.AuthTypeProvider;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * the manager of all auth type extensions for the communities.
 */
public class AuthTypeExtMgr
{
	/**
	 * Extensions contributed to this point are the only auth types the manager knows.
	 */
	private static final String EXT_POINT =
	    "com.ibm.collaboration.realtime.community.authTypes";
	private static AuthTypeExtMgr mgr;
	private AuthTypeExt[] authTypeExts;

    /**
     * The singleton is built when the class is first loaded. The registry must be available and
     * CommunityApiPlugin must already be created by then, because filter reads its preferences.
     */
    static
    {
        mgr = new AuthTypeExtMgr();
    }

    /**
     * The no args constructor. Make user call the <code>getInstance()</code>
     * static method to get a singleton object of this class.
     *
     */
    private AuthTypeExtMgr()
    {
    	// Only unfiltered extensions are kept, in registry order; that order decides which entry
    	// wins in the lookups below.
    	ArrayList<AuthTypeExt> list = processAuthTypeExtensions();
        // The array is fixed once built; extensions added to the registry later are not seen.
        authTypeExts = list.toArray(new AuthTypeExt[list.size()]);
    }


    /**
     * @return the singleton instance of the auth type extension manager.
     */
    public static AuthTypeExtMgr getInstance()
    {
        return mgr;
    }


    /**
     * Use to get the list of auth type extensions contributed.
     *
     * @return an array of all auth type extensions.
     */
    public AuthTypeExt[] getAuthTypeExtensions()
    {
        // This is the manager's own array, so a caller that changes it changes it for every
        // caller.
        return authTypeExts;
    }


    /**
     * Get the auth type extension with the given id.
     *
     * @param id - the id of the auth type extension to be retrieved.
     * @return the auth type extension whose id equals <code>id</code> in
     * the auth type extensions array; or <code>null</code> if the given id
     * isn't found in the array.
     */
    public AuthTypeExt getAuthTypeExtById(String id)
    {
        for (AuthTypeExt ext : authTypeExts)
        {
            // The id argument must not be null. Extensions without an id never match, and with
            // duplicate ids the first one wins.
            if (id.equals(ext.getId()))
                return ext;
        }

        return null;
    }


    /**
     * Get the auth type extension with the given name.
     *
     * @param name - the name of the auth type extension to be retrieved.
     * @return the auth type extension whose name equals <code>name</code> in
     * the auth type extensions array; or <code>null</code> if the given name
     * isn't found in the array.
     */
    public AuthTypeExt getAuthTypeExtByName(String name)
    {
        for (AuthTypeExt ext : authTypeExts)
        {
            // Same rules as the id lookup: name must not be null, and the first match wins.
            if (name.equals(ext.getName()))
                return ext;
        }

        return null;
    }


    /**
     * Process all available auth type extensions.
     *
     * @return a list containing all auth type extensions that are not filtered out.
     */
    private ArrayList<AuthTypeExt> processAuthTypeExtensions()
    {
    	ArrayList<AuthTypeExt> list = new ArrayList<AuthTypeExt>();
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(EXT_POINT);
        IExtension[] exts = ep.getExtensions();

        for (IExtension ext : exts)
        {
            IConfigurationElement[] elmts = ext.getConfigurationElements();

            for (int i = 0; i < elmts.length; ++i)
            {
            	// Each configuration element of an extension counts as a separate auth type.
            	AuthTypeExt aext = new AuthTypeExt(elmts[i]);
                if (!filter(aext))
                    list.add(aext);
            }
        }
        
        return list;
    }


    /**
     * Determine if an auth type extension would be loaded.
     *
     * @param ext - the auth type extension to be inspected.
     * @return <code>true</code> if <code>ext</code> is configured
     * as to be not loaded.
     */
    private boolean filter(AuthTypeExt ext)
    {
    	// The preference is a comma-separated list of ids that is read again for each extension.
    	// Matching is exact and case-sensitive with no trimming, so "a, b" filters "a" but not
    	// "b". An unset preference reads as an empty string and filters nothing.
    	String ml = CommunityApiPlugin.getDefault().getPref(CommunityApiPlugin.PROP_FILTERED_AUTH_TYPES);
    	StringTokenizer tok = new StringTokenizer(ml, ",");
        // This loop is equivalent to a while loop over hasMoreTokens.
        do
        	if (tok.hasMoreTokens())
        	{
        		if (tok.nextToken().equals(ext.getId()))
                    return true;
        	}
        	else
        		break;
        while (true);
        return false;
    }


    /**
     * Get the number of visible auth type providers.
     *
     * @return the number of visible auth type providers.
     */
    public final int getVisibleAuthProviderCount()
    {
        int cnt = 0;

        // Counting creates and initializes every provider that has not been created yet. Providers
        // that fail to load are not counted.
        for (AuthTypeExt ext : getAuthTypeExtensions())
        {
            AuthTypeProvider prov = ext.getAuthTypeProvider();

            if (prov != null && prov.isVisible())
                cnt++;
        }

        return cnt;
    }


    /**
     * Get the description for the given <code>authType</code>.
     *
     * @param authType the authentication type to be checked.
     * @return description for the given <code>authType</code>
     *
     */
    public final String getAuthTypeDesc(final String authType)
    {
        String authTypeDesc;
        authTypeDesc = "";

        // The lookup is by name, not id. Null or empty input, an unknown name or a missing
        // description all give an empty string, never null.
        if (authType != null && authType.length() > 0)
        {
            AuthTypeExt ext = getAuthTypeExtByName(authType);

            if (ext != null)
            {
                String description = ext.getDescription();

                if (description != null)
                    authTypeDesc = description;
            }
        }

        return authTypeDesc;
    }
}
