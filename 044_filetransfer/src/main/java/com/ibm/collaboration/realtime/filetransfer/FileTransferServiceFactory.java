/*
 * Hands out one file transfer service per location string, kept in a static map that is only read
 * or written while synchronized on the map. getService first looks the location up, and on a miss
 * picks either a peer-to-peer or an Rtc implementation from three boolean policies and the
 * person's capability. It then stores the new service through cacheIfAbsent. removeService and
 * addServiceToCache let callers drop or overwrite an entry directly.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.filetransfer.p2p.FileTransferServiceP2p;
import com.ibm.collaboration.realtime.filetransfer.rtc.FileTransferServiceRtc;
import com.ibm.collaboration.realtime.filetransfer.strings.LogMessages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileTransferServiceFactory {
	private static final HashMap<String, IFileTransferService> cache = new HashMap<String, IFileTransferService>();
	
	private static final Logger s_logger = Logger.getLogger(FileTransferServiceFactory.class.getPackage().getName());;
	
	public static FileTransferServiceP2p getP2PService(String location) {
		// Passing p2pOnly as true skips every policy check, so context and person may be null
		// here.
		return (FileTransferServiceP2p)getService(null, location, null, true);
	}
	
	public static IFileTransferService getService(String context, String location, Person person, boolean p2pOnly){
		IFileTransferService service = null;
		// The lookup and the later store use separate locks, so two threads can both miss and
		// build a service; cacheIfAbsent makes the later one return the instance stored first.
		synchronized(cache){
			service = cache.get(location);
		}
		if (service != null){
			return service;
		}
		if(p2pOnly){
			FileTransferServiceP2p p2pService = new FileTransferServiceP2p();
			return cacheIfAbsent(location, p2pService);
		}else{
			boolean isP2PEnabled = false;
			if(person != null) {
				// The capability check needs a non-null person; with no person, the P2P fallback
				// below can never be chosen.
				isP2PEnabled = ((PersonInternal) person).isCapabilitySupported("p2pFileTransfer");
			} 
			
			boolean enableFallback = FiletransferPlugin.getBooleanPolicy(context, "AllowP2pFileTransfer" , false);
			
			// Example: AllowFileTransfer true, VirusScanningAvailable false, AllowP2pFileTransfer
			// true and a person that supports p2pFileTransfer gives P2p; the same policies with a
			// null person give Rtc. Virus scanning always wins and gives Rtc.
			if (FiletransferPlugin.getBooleanPolicy(context, "AllowFileTransfer", false)) {
				s_logger.log(Level.FINE, LogMessages.FileTransferServiceFactory_0);
				if(FiletransferPlugin.getBooleanPolicy(context, "VirusScanningAvailable", false)){
					s_logger.log(Level.FINE, LogMessages.info_virus_scanning_enabled);
					s_logger.log(Level.FINE, LogMessages.FileTransferServiceFactory_1);
					service = new FileTransferServiceRtc();
				}else{
					if(enableFallback && isP2PEnabled){
						s_logger.log(Level.FINE, LogMessages.info_virus_scanning_disabled);
						s_logger.log(Level.FINE, LogMessages.FileTransferServiceFactory_2);
						service = new FileTransferServiceP2p();
					}else{
						s_logger.log(Level.FINE, LogMessages.info_virus_scanning_disabled);
						s_logger.log(Level.FINE, LogMessages.FileTransferServiceFactory_3);
						service = new FileTransferServiceRtc();
					}
				}
			}else{
				// If file transfer is not allowed and the fallback does not apply, service stays
				// null and null is what gets returned.
				if(enableFallback && isP2PEnabled){
					s_logger.log(Level.FINE, LogMessages.FileTransferServiceFactory_4);
					s_logger.log(Level.FINE, LogMessages.info_virus_scanning_disabled);
					service = new FileTransferServiceP2p();
				}
			}
			return cacheIfAbsent(location, service);
		}
	}
	
	public static void removeService(String location){
		synchronized(cache){
			cache.remove(location);
		}
	}
	
	public static void addServiceToCache(String location, IFileTransferService service){
		synchronized(cache){
			cache.put(location, service);
		}
	}
	
	private static IFileTransferService cacheIfAbsent(String location, IFileTransferService service){
		synchronized(cache){
			// The check and the put run under one lock, so the first service stored for a location
			// wins.
			IFileTransferService existing = cache.get(location);
			if (existing != null){
				return existing;
			}
			cache.put(location, service);
			return service;
		}
	}
}
