package com.ibm.collaboration.realtime.telephony.endpoint;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Static registry of endpoint descriptors keyed by user-defined name. All state is shared, and the
 * protected constructor leaves instantiation to subclasses.
 */
public class EndpointManager
{

    /**
     * Synchronized so that single get and remove calls are atomic across threads. LinkedHashMap
     * keeps insertion order, which getEndpoints passes on.
     */
    protected static Map _endpoints = Collections.synchronizedMap(new LinkedHashMap());

    /**
     * Counts only endpoints whose isTelephone() is false. removeEndpoint decrements it once for
     * each such endpoint it removes.
     */
    protected static int _nonTelEndpointCount = 0;

    /**
     * Null means no preferred endpoint. setPreferredEndpoint does not assign this field.
     */
    protected static String _preferredEndpointKey = null;

    protected static boolean _settingsModified = false;

    /**
     * Computer endpoints of the running softphone and audio/video services, keyed by a key made
     * of the service and the community. They are not stored with the user's endpoints.
     */
    protected static final Map<String, EndpointDescriptor> _computerEndpoints =
        Collections.synchronizedMap(new LinkedHashMap<String, EndpointDescriptor>());

    /**
     * The proxy computer endpoint, or null while no service offers one.
     */
    protected static EndpointDescriptorInternal _proxyComputer = null;

    protected EndpointManager()
    {
    }

    /**
     * Get the endpoint with the given key.
     *
     * @param key The key of the endpoint to be retrieved.
     * @return The retrieved <code>EndpointDescriptor</code>, or null if an endpoint with
     *         the given key does not exist.
     */
    public static EndpointDescriptor getEndpoint( String key )
    {
        // A null key returns null without a map lookup.
        if( key != null )
        {
            return ( EndpointDescriptor ) _endpoints.get( key );
        }
        else
        {
            return null;
        }
    }

    /**
     * Get the list of endpoints.
     *
     * @return A <code>List</code> of <code>EndpointDescriptor</code>s.
     */
    public static List getEndpoints()
    {
        // Callers get a new list in insertion order, so changing it leaves the registry untouched.
        Vector endpoints = new Vector();
        endpoints.addAll( _endpoints.values() );
        return endpoints;
    }

    /**
     * Get the list of endpoints followed by the computer endpoints and, when not null, the given
     * proxy endpoint.
     *
     * @param proxyEndpoint The proxy computer endpoint to add, or null.
     * @return A <code>List</code> of <code>EndpointDescriptor</code>s.
     */
    public static List getEndpoints( EndpointDescriptor proxyEndpoint )
    {
        List endpoints = getEndpoints();
        endpoints.addAll( _computerEndpoints.values() );
        if( proxyEndpoint != null )
        {
            endpoints.add( proxyEndpoint );
        }
        return endpoints;
    }

    /**
     * Get the preferred endpoint.
     *
     * @return The preferred <code>EndpointDescriptor</code>.
     */
    public static EndpointDescriptor getPreferredEndpoint()
    {
        if( _preferredEndpointKey != null )
        {
            // Also returns null when the stored key names an endpoint that has since been removed.
            return ( EndpointDescriptor ) _endpoints.get( _preferredEndpointKey );
        }
        else
        {
            return null;
        }
    }

    /**
     * Remove the given endpoint from the settings.
     *
     * @param key The user-defined name of the endpoint to be removed.
     * @return True if the endpoint was removed.
     */
    public static boolean removeEndpoint( String key )
    {
        boolean removed = false;

        if( key != null )
        {
            // An absent key returns null here, which leaves the counter and the modified flag
            // unchanged.
            EndpointDescriptor endpoint = ( EndpointDescriptor ) _endpoints.remove( key );

            if( endpoint != null )
            {
                _settingsModified = true;
                removed = true;

                if( !endpoint.isTelephone() )
                {
                    _nonTelEndpointCount--;
                }
            }
        }

        return removed;
    }

    /**
     * Set the preferred endpoint.
     *
     * @param preferredEndpointKey The user-defined name of the endpoint to set as
     *                             preferred.
     */
    public static void setPreferredEndpoint( String preferredEndpointKey )
    {
        if( preferredEndpointKey != null )
        {
            // Only posts a change event, and a null key posts nothing. This call does not change
            // what getPreferredEndpoint returns.
            MessageEvent me = new MessageEvent( MessageEventConstants.ImVoiceExternalPreferredNumberChange );
            me.setProperty( "preferredEndpointKey", preferredEndpointKey );
            MessageProcessor.getInstance().postMessageEvent( me );
        }
    }

}
