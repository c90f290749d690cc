package com.ibm.collaboration.realtime.servicehub;

import com.ibm.collaboration.realtime.core.strings.ErrorMessages;
import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceDescriptor;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceDescriptorKey;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * ServiceHub API's.
 *
 */
public class ServiceHub
{
	/**
	 * Logs under the package name, so one logger level covers the whole package.
	 */
	private final static Logger logger = Logger.getLogger( ServiceHub.class.getPackage().getName() );
	
	/**
	 * Hidden constructor.
	 */
	private ServiceHub() {};
	
	/**
	 * Initializes the ServiceHub.
	 */
	public static void init()
	{
		// All state lives in ServiceRegistry; this class only delegates.
		ServiceRegistry.init();
	}
	
	/**
	 * 
	 * @return true if the ServiceHub is initialized.
	 */
	public static boolean isInitialized()
	{
		return ServiceRegistry.isInitialized();
	}
	
	public static void addServiceHubListener( ServiceHubListener svcHubListener )
	{
		ServiceRegistry.addServiceHubListener( svcHubListener );
	}
	
	public static void removeServiceHubListener( ServiceHubListener svcHubListener )
	{
		ServiceRegistry.removeServiceHubListener( svcHubListener );
	}
	
	/**
	 * Returns the service corresponding to the given type and protocol.
	 * @param svcType - id of the service (catalog interface).
	 * @param protocol - protocol of the service
	 * @return The service implementation Instance.
	 * @throws ServiceException 
	 */
	public static Object getService( String svcType, String protocol) throws ServiceException
	{
		// The subtype is passed as an empty string, not null.
		return getService(svcType, "", protocol);
	}
	
	/**
	 * Returns the service corresponding to the given type, subtype and protocol.
	 * @param svcType - id of the service (catalog interface).
	 * @param subtype - optional subtype of the service.
	 * @param protocol - protocol of the service
	 * @return The service implementation Instance.
	 * @throws ServiceException 
	 */
	public static Object getService( String svcType, String subtype, String protocol) throws ServiceException
	{
		// The internal community type is rewritten to the public type before lookup, so both names
		// resolve to the same service.
		if ("com.ibm.collaboration.realtime.im.community.CommunityServiceInternal".equals(svcType)) //$NON-NLS-1$
			svcType = "com.ibm.collaboration.realtime.im.community.CommunityService"; //$NON-NLS-1$
		// Lookup order is the exact key first, then the three strings, then svcType taken as an
		// implementation name. ServiceException is thrown only when all three find nothing.
		ServiceDescriptorKey key = new ServiceDescriptorKey(svcType, subtype, protocol);
		ServiceDescriptor svcDesriptor = ServiceRegistry.getInstance().getServiceDescriptor( key );
		
		if( svcDesriptor == null ) {
			svcDesriptor = ServiceRegistry.getInstance().getServiceDescriptor( svcType, subtype, protocol);
		}
		
		if ( svcDesriptor == null ) {
			Object service = ServiceRegistry.getInstance().getServiceImpl(svcType);
			
			if (service == null) {
				// Pass arguments for "not found" message
				String msg = NLS.bind(ErrorMessages.noServiceFound, new Object[] {svcType, subtype, protocol});
				throw new ServiceException(msg);
			}
			
			return service;
		}
		return ServiceRegistry.getInstance().getService( svcDesriptor );
	}
	
	/**
	 * Returns the service corresponding to the given type.
	 * @param svcType - id of the service (catalog interface).
	 * @return The service implementation Instance.
	 * @throws ServiceException 
	 */
	public static Object getService( String svcType ) throws ServiceException
	{
		// Both subtype and protocol are passed as empty strings.
		return getService( svcType, "" , "");
	}
	
	/**
	 * Returns all ServiceDescriptors corresponding to the type.
	 * @param type The type of the service. Corresponds to the key used by clients.
	 * @return All service descriptors that implement the given type. May return
	 * null if no services exist.
	 */
	public static ServiceDescriptor[] getServiceDescsByType( String type )
	{
		// Null when no services of this type exist.
		return ServiceRegistry.getInstance().getServiceDescriptors( type );
	}
	
	/**
	 * Returns a list containing the types of all registered services. 
	 * <p>
	 * @return - a list containing the types (ids) of all services.
	 */
	public static String[] getRegisteredServiceTypes()
	{
		// Types repeat when several descriptors share a type.
		ServiceDescriptor[] svcDescs =   ServiceRegistry.getInstance().getServiceDescriptors();
		String[] svcTypes = new String[ svcDescs.length ];
		
		for ( int i=0; i < svcDescs.length; i++ )
		{
			ServiceDescriptor svcDesc = svcDescs[i];
			svcTypes[i] =  svcDesc.getType();
		}
		
		return svcTypes;
	}
	

	/**
	 * Returns a list containing the implementations of all registered services. 
	 * <p>
	 * @return - a list containing the implementations of all services.
	 */
	public static String[] getRegisteredServiceImpls()
	{
		ServiceDescriptor[] svcDescs =   ServiceRegistry.getInstance().getServiceDescriptors();
		String[] svcImpls = new String[ svcDescs.length ];
		
		for ( int i=0; i < svcDescs.length; i++ )
		{
			ServiceDescriptor svcDesc = svcDescs[i];
			svcImpls[i] =  svcDesc.getImpl();
		}
		
		return svcImpls;
	}
	
	public static List getProtocolImplList(String type)
	{
		List lst = new ArrayList();
		ServiceDescriptor[] services = ServiceRegistry.getInstance().getServiceDescriptors(type);
		for (int i = 0;i<services.length;i++)
		{			
			ServiceDescriptor descriptor = services[i];
			// Null and empty protocols are left out, so the list can be shorter than the
			// descriptor array.
			if (descriptor.getProtocol() != null && !descriptor.getProtocol().equals(""))
				lst.add(descriptor.getProtocol());
		}
		
		return lst;
	}
	
	/**
	 * Returns the service corresponding to the given impl.
	 * @param svcImpl - fully-qualified Service impl.
	 * @return The service implementation Instance.
	 * @throws ServiceException 
	 */
	public static Object getServiceImpl( String svcImpl ) throws ServiceException
	{
		return ServiceRegistry.getInstance().getServiceImpl( svcImpl );
	}
	
	public static Object[] getServicesByType( String type )
	{
		ServiceDescriptor[] desc = getServiceDescsByType( type );
		// Null when there are no descriptors. An empty array means descriptors exist but every one
		// failed to load.
		if( desc == null )
			return null;
		
		ArrayList svcs = new ArrayList();
		for( int i = 0; i < desc.length; i++ )
		{
			try
			{
				// A service that fails is logged at INFO and skipped, so the result can be shorter
				// than desc, and its indices need not line up with it.
				Object svc = ServiceRegistry.getInstance().getService( desc[i] );
				svcs.add( svc );
			}
			catch( Exception e )
			{
				if (logger.isLoggable(Level.INFO)){
					logger.log(Level.INFO,
						NLS.bind(LogMessages.exLoadingServiceOfType,type), e);
				}
			}
		}
		
		Object[] serviceObjects = new Object[svcs.size()];
		svcs.toArray( serviceObjects );
		return serviceObjects;
		
	}
	
	public static void registerService( String svcType, Object svcImpl ) throws ServiceException
	{
		// Failures surface as ServiceException from the registry.
		ServiceRegistry.getInstance().addNewService( svcType, svcImpl );
	}
	
	public static void unregisterService( String svcType, String svcClass ) throws ServiceException
	{
		ServiceRegistry.getInstance().unregisterService( svcType, svcClass );
	}
	
	public static boolean isServiceRegistered( String svcType )
	{
		return ServiceRegistry.getInstance().serviceExists( svcType );
	}
	
}
