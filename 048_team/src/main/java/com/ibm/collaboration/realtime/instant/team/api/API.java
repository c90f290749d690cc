/*
 * Exposes static operations on the plugin's per-community server settings and its open place
 * dialogs, all reached through the shared Activator. A community is found by host name through
 * getCommunityID, which scans every community known to the community service; its id then keys the
 * ServerURLs map held by the settings object. Operations that change an entry store it back under
 * the same id and call saveSettings to persist it. Most methods catch every exception, log it, and
 * report failure as null, false or an "ERROR: ..." status string instead of throwing.
 */
package com.ibm.collaboration.realtime.instant.team.api;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.instant.team.Activator;
import com.ibm.collaboration.realtime.instant.team.places.ITDlgPlaceContainer;
import com.ibm.collaboration.realtime.instant.team.settings.ITSUrlData;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;

public class API {
	
	/**
	 * Single logger shared by all methods here; entry points log at INFO and caught exceptions at
	 * SEVERE.
	 */
	private static Logger logger = Logger.getLogger("TeamSessions.log");
	
	public static String getITSPluginVersion() {
		
		 logger.log (Level.INFO,"getITSPluginVersion");
		 String ver = null;
		 
		 try {
			 // Reads the Bundle-Version manifest header of the plugin bundle; any failure along
			 // the chain, such as a missing header making toString fail on null, lands in the
			 // catch and yields null.
			 ver = Activator.getDefault().getBundle().getHeaders("").get("Bundle-Version").toString();
		 }catch (Exception e) {
			 logger.log (Level.SEVERE,"getITSPluginVersion",e);
			 ver = null;
		 }
		
		return ver;
	}


	public static List<String> getCommunityList() {
		
		logger.log(Level.INFO, "getCommunityList");
		
		// Returned list is never null: it stays empty if the service lookup fails, or holds the
		// hosts gathered so far if a later community fails.
		List<String> clist = new ArrayList<String>();
		
		try {
			final CommunityServiceInternal communityServiceInternal = (CommunityServiceInternal) ServiceHub
					.getService(CommunityService.SERVICE_TYPE);
			
			for (int i = 0; i < communityServiceInternal.getAllCommunities().size(); i++) {
				Community c = (Community) communityServiceInternal.getAllCommunities().get(i);
				logger.log (Level.INFO,"Add Community: " + c.getHost() + " : " + c.getId() + " : " + c.getServerCommunityId() + " : " + c.getUsername());
				// Only host names are returned; these are the names the other methods accept,
				// matched case-insensitively by getCommunityID.
				clist.add(c.getHost());
			}
		}catch (Exception e) {
			logger.log (Level.SEVERE,"getCommunityList",e);
		}	
		
		return clist;
	}

	public static boolean isITSCommunityDefined(String communityName) {
		
		logger.log(Level.INFO, "isITSCommunityDefined, communityName: " + communityName);
		
		boolean isITSEnabled = false;
		
		try {
			
			// An unknown name makes getCommunityID return null, so the next line throws
			// NullPointerException and the method returns false via the catch.
			Community c = getCommunityID(communityName);
			String communityID = c.getId();
			
			ITSUrlData itsd = (ITSUrlData) Activator.getDefault().getITCSettings().ServerURLs().get(communityID);
			// Any stored entry counts as defined, even one still holding the "NA" placeholders.
			if (itsd != null)
			   isITSEnabled = true;
			
		} catch(Exception e) {
			logger.log (Level.SEVERE,"isITSCommunityDefined",e);
			isITSEnabled = false;
		}
    
		return isITSEnabled;
	}
	
	public static String refreshITSCommunity(String communityName) {
		
		logger.log(Level.INFO, "refreshITSCommunity, communityName: " + communityName);
		
		String status =  null;  
	
		try {
			Community c = getCommunityID(communityName);
			String communityID = c.getId();
		
			ITSUrlData itsd = (ITSUrlData) Activator.getDefault().getITCSettings().ServerURLs().get(communityID);
			// The user-name and password checks run one after the other, so a password problem
			// overwrites a user-name message; for example user "NA" with password "x" gives
			// "ERROR: User name is not set", while both null gives "ERROR: User password is not
			// set". "na" in any case matches the placeholder written by newITSCommunityDefinition.
			if (itsd != null) {
				if (itsd.getUserName() == null)
					status =  "ERROR: User name is not set";
				else if (itsd.getUserName().equalsIgnoreCase("na"))
					status =  "ERROR: User name is not set";
				if (itsd.getPassword() == null)
					status =  "ERROR: User password is not set";
				else if (itsd.getPassword().equalsIgnoreCase("na"))
					status =  "ERROR: User password is not set";
				// Places are fetched only when both credentials passed; SUCCESS means
				// fetchServerPlaces returned without throwing.
				if (status == null) {
					Activator.getDefault().getITCSettings().fetchServerPlaces(itsd.getServerURL(),itsd.getUserName(),itsd.getPassword(),false,communityID);
					status =  "SUCCESS";
				}
			} else 
				status =  "ERROR: ITS Community is not defined";
		
		} catch(Exception e) {
			logger.log (Level.SEVERE,"refreshITSCommunity",e);
			// The exception text goes into the status, e.g. a NullPointerException for a community
			// name that matches no host.
			status =  "ERROR: " + e.toString();
		}
			
		return status;
	}

public static String setITSURL(String communityName, String url) {
		
		logger.log(Level.INFO, "setITSURL, communityName: " + communityName + " URL: " + url);
	  
		 String status =  null; 
		 
         try {
        	 
        	 Community c = getCommunityID(communityName);
        	 String communityID = c.getId();
		
        	 ITSUrlData itsd = (ITSUrlData) Activator.getDefault().getITCSettings().ServerURLs().get(communityID);
        	 // The stored object's URL is replaced in place and the entry re-put under the same
        	 // id; SUCCESS is reported only after saveSettings returns. The new URL is not
        	 // checked, so null or any text is accepted.
        	 if (itsd != null) {
        		 logger.log (Level.INFO,"setITSURL: " + communityName + " Current URL: " + itsd.getServerURL());
        		 itsd.setServerURL(url);
        		 Activator.getDefault().getITCSettings().ServerURLs().put (communityID,itsd);
        		 Activator.getDefault().getITCSettings().saveSettings();
        		 status = "SUCCESS";
        	 } else 
				status =  "ERROR: ITS Community is not defined";
         } catch(Exception e) {
        	 logger.log (Level.SEVERE,"setITSURL",e);
        	 status =  "ERROR: " + e.toString();
         }
         
         return status;
	}

public static String newITSCommunityDefinition(String communityName) {
	
	logger.log(Level.INFO,"newITSCommunityDefinition, communityName: " + communityName);
	
	// Unlike the other setters, success leaves status null; only failures return an "ERROR: ..."
	// string.
	String status = null;
	
	try {
		Community c = getCommunityID(communityName);
		ITSUrlData itsd = (ITSUrlData) Activator.getDefault().getITCSettings().ServerURLs().get(c.getId());
		// An existing definition is left unchanged and reported as an error.
		if (itsd == null) {
			// New entries take the community's user name but placeholder password and URL, so
			// refreshITSCommunity reports "ERROR: User password is not set" until the password is
			// replaced.
			itsd = new ITSUrlData();
			itsd.setCommunityID(c.getId().toString());
			itsd.setPassword("NA");
			itsd.setServerURL("NA");
			itsd.setUserName(c.getUsername());
			Activator.getDefault().getITCSettings().ServerURLs().put(c.getId(),itsd);
			Activator.getDefault().getITCSettings().saveSettings();
		} else 
			status = "ERROR: ITS Community is defined";
	} catch(Exception e) {
		logger.log (Level.SEVERE,"newITSCommunityDefinition",e);
		status =  "ERROR: " + e.toString();
	}
	
	return status;
}
	
public static boolean isITSChatWindowOpen()
    {
   	 try{
   	 logger.log (Level.INFO," isITSChatWindowOpen");
	 // The dialog container map is keyed by community id string; the method returns true at the
	 // first container whose open-places list is non-empty.
	 Enumeration<String> en =Activator.getDefault().getITManageApplication().getITDlgPlaceContainer().keys();
	 ITDlgPlaceContainer tmpITDlgPlaceContainer = null;
	  while(en.hasMoreElements())
    	{
		  // A failure on one entry is logged and the scan moves on to the next key; a failure
		  // outside the loop returns false without logging.
		  try
		  {
			 	  Object obj=en.nextElement();
			      logger.log (Level.INFO,"isITSChatWindowOpen*-----------*-*-*-*--*"+obj);
			     tmpITDlgPlaceContainer=(Activator.getDefault().getITManageApplication().getITDlgPlaceContainer()).get(obj);
   		          if(tmpITDlgPlaceContainer!=null)
	   		          {
	   		          if(tmpITDlgPlaceContainer.getOpenPlacesList()!=null && tmpITDlgPlaceContainer.getOpenPlacesList().size()>0)
	   		              {
	   		            	 return true;
	   		              }
	   		          }else
	   		          {
	   		        	  logger.log (Level.INFO," Place Container is null");
	   		          }
   		      }catch(Exception e)
   		      {
   		    	  logger.log (Level.SEVERE,"Exception: "+e.getMessage());
   		      }
    	}
     return false;
   	 }catch(Exception e)
    	 {
    		 return false;
    	 }
    	
    }
    
    
    public static String closeITSChatWindow()
    {
   	 // Returns "SUCCESS" after closing the first matching dialog, or null when no logged-in
   	 // community has a container or everything failed.
   	 String status=null;
   	 try
   	 {
   	 logger.log (Level.INFO," CloseITSChatWindow");
   	final CommunityServiceInternal communityServiceInternal = Activator.getDefault().getITManageApplication().getCommunityServiceInternal();
   	for (int i = 0; i < communityServiceInternal.getAllCommunities().size(); i++) 
   	{
   		Community c = (Community) communityServiceInternal.getAllCommunities().get(i);
		// A community must be logged in both by its own flag and by the manage application's
		// record before its dialog is touched.
		if(c.isLoggedIn())
		{
			logger.log (Level.INFO,"CloseITSChatWindow  : " + c.getHost() + " : " + c.getId() + " : " + c.getServerCommunityId() + " : " + c.getUsername());
			if (Activator.getDefault().getITManageApplication().isCommunityLoggedIn(c.getId().toString()))
			{
		    if((Activator.getDefault().getITManageApplication().getITDlgPlaceContainer()).size()>0)
		    {
		    	// Looked up by the same id string that the removal below uses.
		    	final ITDlgPlaceContainer tmpITDlgPlaceContainer=(Activator.getDefault().getITManageApplication().getITDlgPlaceContainer()).get(c.getId().toString());
		    	if(tmpITDlgPlaceContainer!=null)
		    	{
		           try 
		           {
		    	// Disposal is queued on the SWT UI thread and may run after the map removal and
		    	// return; the final local keeps the container reachable for the Runnable.
		    	Display.getDefault().asyncExec(new Runnable() 
		    	{
					public void run() 
					{
						logger.log (Level.INFO,"Close*-----------*-*-*-*--*"+tmpITDlgPlaceContainer.getOpenPlacesList());
												
						tmpITDlgPlaceContainer.getShell().dispose();
					}
				});
		           }catch(Exception e)
		           {
		           	 logger.log (Level.SEVERE,"Exception: "+e.getMessage());
		    		e.printStackTrace();
		           }
					
		           try
		           {
		        	   Activator.getDefault().getITManageApplication().getITDlgPlaceContainer().remove(c.getId().toString());
		           		status="SUCCESS";
		        	   // Returning here stops at the first closed dialog, so dialogs of other
		        	   // logged-in communities stay open; if removal throws, the loop tries the
		        	   // next community.
		        	   return status;
		           }catch(Exception e)
		           {
		         	 logger.log (Level.SEVERE,"Exception: "+e.getMessage());
		    		e.printStackTrace();
		           }
		   }
		}
		}
    }
  }
   	 }catch(Exception e)
   	 {
   	 logger.log (Level.SEVERE,"Exception: "+e.getMessage());
   	e.printStackTrace();
   	 }
 		 
     return null;
    }
	
	/**
	 * Returns the first community whose host equals the name ignoring case, or null when none
	 * match or the lookup throws; callers dereference the result inside their own try blocks.
	 */
	private static Community getCommunityID(String communityName) {
		
		logger.log(Level.INFO, "getCommunityID, communityName: " + communityName);
	
		try {
			
			CommunityServiceInternal communityServiceInternal = (CommunityServiceInternal) ServiceHub
				.getService(CommunityService.SERVICE_TYPE);
		
			for (int i = 0; i < communityServiceInternal.getAllCommunities().size(); i++) {
				Community c = (Community) communityServiceInternal.getAllCommunities().get(i);
				logger.log (Level.INFO,"getCommunityID Host : " + c.getHost() + " : " + c.getId() + " : " + c.getServerCommunityId() + " : " + communityName);
				if (c.getHost().equalsIgnoreCase(communityName))
					return c;
			}
			
		} catch(Exception e) {
			logger.log (Level.SEVERE,"getCommunityID",e);
		
		}
	
		return null;
    }

}
