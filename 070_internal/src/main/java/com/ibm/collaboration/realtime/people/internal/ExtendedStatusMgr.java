package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.gateway.GatewayStatusProvider;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.rcp.realtime.livenames.ExtendedStatusFederator;
import com.ibm.rcp.realtime.livenames.ExtendedStatusProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * This class applies a set of rules to handle situations in which extended status providers
 * overlap or conflict. 
 * The following identifies the known overlapping cases and how they will be 
 * handled:
 * <p>
 * <ul>
 * <li>The existing provider is a Federator and the new provider is already contained within it:<br>
 * <i>No action taken</i></li>
 * <li>The existing provider is a Federator and the new provider is a Gateway provider:<br>
 * <i>Gateway providers in the Federator are replaced by the new provider, unless the Federator
 * already holds a Network Origin provider</i></li>
 * <li>The existing provider is a Federator and the new provider is a Network Origin provider:<br>
 * <i>Gateway providers are removed and the new provider is added</i></li>
 * <li>The existing provider is a Federator that is now empty <br>
 * <i>Provider added to federator</i></li>
 * <li>The existing provider is a Network Origin provider and the new provider is a Gateway Status provider:<br>
 * <i>No action taken</i></li>
 * <li>The existing provider is a Gateway Status provider and the new provider is a Network Origin provider:<br>
 * <i>New provider replaces the existing provider</i></li>
 * <li>The new provider is a Federator:<br>
 * <i>The existing provider is handled against the new Federator by the rules above</i></li>
 * <li>Neither of the cases above are true and the two providers are NOT of same type:<br>
 * <i>Existing provider is replaced with the new provider.</i></li>
 * </ul>
 *
 */
public class ExtendedStatusMgr {

	/**
	 * Created eagerly, and the same instance is always returned.
	 */
	private static ExtendedStatusMgr			extStatusMgr			= new ExtendedStatusMgr();

	private static final Logger					logger					= Logger
																				.getLogger(ExtendedStatusMgr.class
																						.getPackage()
																						.getName());
	
	public static ExtendedStatusMgr getInstance(){
		return extStatusMgr;
	}

	/**
	 * A null new provider is ignored. Checks run in this order: same object, then same class, then
	 * either side being a federator, then the rules for overlapping providers.
	 */
	public void setExtendedStatusProvider(ExtendedStatusProvider newProvider, PersonInternal person){

		if(newProvider == null){
			return;
		}
		
		ExtendedStatusProvider existingProvider = person.getExtendedStatusProvider();
		
		// there is no existing provider so simply change this one
		if(existingProvider == null){
			person.setExtendedStatusProvider(newProvider);
		}
		else{
			// there is an existing provider.  Lets see if it's the same as the new one
			if(newProvider.equals(existingProvider)){
				return;
			}
			else{
				// They're not the same object so lets see if they're of the same type
				if(providerTypesMatch(newProvider, existingProvider)){
					// Same class name is treated as the same type, so the new instance replaces
					// the old one whatever its contents.
					person.setExtendedStatusProvider(newProvider);
				}
				else{
					// they're not the same type of object.  We'll need to find out if one of them is a
					// federator and handle it appropriately.
					if(existingProvider instanceof ExtendedStatusFederator){
						handleExtendedStatusFederator((ExtendedStatusFederator)existingProvider, newProvider, person);
					}
					else if(newProvider instanceof ExtendedStatusFederator){
						// The roles are swapped here, so the existing provider is the one offered
						// to the new federator.
						person.setExtendedStatusProvider(newProvider);
						handleExtendedStatusFederator((ExtendedStatusFederator)newProvider, existingProvider, person);
					}
					else{
						handleOverlappingProviders(existingProvider, newProvider, person);
					}
				}
			}
		}
	}
	
	/**
	 * This method implements some options for handling overlapping extended providers
	 * 
	 * @param existingProvider
	 * @param newProvider
	 * @param person
	 */
	private void handleOverlappingProviders(ExtendedStatusProvider existingProvider, ExtendedStatusProvider newProvider, PersonInternal person) {
		
		// neither of these are federators and they're of different types
		// for now we're just going to replace the existing provider with the new one

		// but first we're going to check a few cases
		if(existingProvider instanceof GatewayStatusProvider && newProvider instanceof NetworkOriginStatusProvider){
			if(logger.isLoggable(Level.FINE)){
				logger.fine(LogMessages.ExtendedStatusMgr_0 + person.getContactId());
			}
			// the network origin provider takes precedence over the gateway provider
			person.setExtendedStatusProvider(newProvider);
			return;
		}
		// keep the network origin provider rather than the gateway provider
		else if(existingProvider instanceof NetworkOriginStatusProvider && newProvider instanceof GatewayStatusProvider){
			// A gateway provider never displaces a network origin provider.
			return;
		}
		
		// continue with the previous default behavior
		replaceExtendedStatusProvider(existingProvider, newProvider, person);		
	}

	/**
	 * This method implements some cases for handling a federator.  Here are the
	 * current cases that apply:
	 * 
	 *  - provider has federator and the new provider is already contained within it.  Do not add it again.
	 *  - provider has federator and the new provider is a Gateway provider. Replace the gateway providers
	 *    in the federator with it, unless the federator holds a network origin provider.
	 *  - provider has federator and the new provider is a network origin provider. Remove the gateway
	 *    providers and add the provider to the federator.
	 *  - provider is a federator that is now empty. Add provider to the federator.
	 * 
	 * @param federator
	 * @param newProvider
	 * @param person
	 */
	private void handleExtendedStatusFederator(ExtendedStatusFederator federator, ExtendedStatusProvider newProvider, PersonInternal person){

		// do nothing if the federator already contains this provider
		if(federator.contains(newProvider)){
			// Checked first so a provider already in the federator is never added twice.
			return;
		}
		
		ExtendedStatusProvider[] providers = federator.getExtendedStatusProviders();
		// A null provider array is treated as an empty federator.
		int len = providers != null ? providers.length : 0;
		
		// the federator is now empty so just add the provider to it
		if(len == 0){			
			addExtendedStatusProvider(federator, newProvider, person);
			return;
		}

		// A non-empty federator takes only network origin or gateway providers. A provider of any
		// other type is dropped without a log entry.
		if(newProvider instanceof NetworkOriginStatusProvider){
			// Let's get rid of gateway providers since we don't need them
			removeGatewayExtendtedStatusProviders(federator);
			
			// Now that we've removed the unnecessary gateway stuff, lets add what we received
			addExtendedStatusProvider(federator, newProvider, person);			
		}
		else if(newProvider instanceof GatewayStatusProvider){
			// Any network origin provider in the federator causes a new gateway provider to be
			// ignored.
			if(conainsNetworkOriginStatusProvider(federator)){
				return;
			}
			
			// replace any gateway providers already in the federator
			removeGatewayExtendtedStatusProviders(federator);
			
			addExtendedStatusProvider(federator, newProvider, person);
		}
	}
	
	/**
	 * Remove extended status providers from the federator if they are instances of 
	 * gateway providers.
	 * 
	 * @param federator
	 */
	private void removeGatewayExtendtedStatusProviders(ExtendedStatusFederator federator){

		ExtendedStatusProvider[] existingProviders = federator.getExtendedStatusProviders();
		for(int i=0; i<existingProviders.length; i++){
			ExtendedStatusProvider prov = existingProviders[i];
			if(prov instanceof GatewayStatusProvider){
				federator.removeExtendedStatusProvider(prov);
			}
		}
	}
	
	/**
	 * Checks whether the federator holds a network origin status provider.
	 * 
	 * @param currFederator
	 * @return true if a network origin status provider is found
	 */
	private boolean conainsNetworkOriginStatusProvider(ExtendedStatusFederator currFederator) {
		boolean containsNodeStatusProvider = false;
		
		ExtendedStatusProvider[] existingProviders = currFederator.getExtendedStatusProviders();
		for(int i=0; i<existingProviders.length; i++){
			if(existingProviders[i] instanceof NetworkOriginStatusProvider){
				containsNodeStatusProvider = true;
				break;
			}
		}
		
		return containsNodeStatusProvider;
	}

	private void addExtendedStatusProvider(ExtendedStatusFederator provider, 
										   ExtendedStatusProvider newProvider, 
										   PersonInternal person){

		// add provider to the federator
		if(logger.isLoggable(Level.FINE)){
			String newClassName = newProvider.getClass().getName();
			String fedClassName = provider.getClass().getName();
			
			Object[] objs = new Object[]{ newClassName, fedClassName, person.getContactId() };
			String msg = NLS.bind(LogMessages.ExtendedStatusMgr_1, objs );
			logger.log(Level.FINE, msg);
		}
		
		// refreshStatus is called after adding so the person's status reflects the federator's new
		// member.
		provider.addExtendedStatusProvider(newProvider);
		
		// send a status update for this user
		person.refreshStatus();		
	}
	
	private void replaceExtendedStatusProvider(ExtendedStatusProvider existingProvider, 
			   								   ExtendedStatusProvider newProvider, 
			   								   PersonInternal person){	
		// set the provider on the person
		if(logger.isLoggable(Level.FINE)){
			String newClassName = newProvider.getClass().getName();
			String existClassName = existingProvider.getClass().getName();
			
			Object[] objs = new Object[]{ existClassName, newClassName, person.getContactId() };
			String msg = NLS.bind(LogMessages.ExtendedStatusMgr_4, objs );
			logger.log(Level.FINE, msg);
		}
		
		person.setExtendedStatusProvider(newProvider);
		
	}
	
	/**
	 * Types match only on equal fully qualified class names. A subclass and its parent class do
	 * not match.
	 */
	private boolean providerTypesMatch(ExtendedStatusProvider newProvider, ExtendedStatusProvider existingProvider) {
		boolean bR = false;
		
		String newClassName = newProvider.getClass().getName();
		String existClassName = existingProvider.getClass().getName();
		
		if(newClassName.equals(existClassName)){
			bR = true;
		}
		
		return bR;
	}

}
