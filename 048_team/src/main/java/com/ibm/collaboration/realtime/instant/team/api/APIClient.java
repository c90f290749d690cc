/*
 * Calls the methods of API by name through reflection and wraps each in a typed method that prints
 * its result. executePrivateMethod loads API by its fully qualified name, finds the declared
 * method matching the given parameter types, makes it accessible and invokes it with no receiver,
 * since every target is static. Each wrapper catches any exception, prints its stack trace and
 * returns a default: null, false, or an empty list.
 */
package com.ibm.collaboration.realtime.instant.team.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class APIClient {
	
	public static String getITSPluginVersion() {
		
		String version = null;
		try {
		  // Null parameter types select the no-argument method, and null arguments are treated by
		  // invoke as an empty array.
		  version = (String) executePrivateMethod("getITSPluginVersion",null,null);
		  System.out.println("APIClient Version: " + version);
		} catch(Exception e) {
		  e.printStackTrace();
		}
		
		return version;
	}
	
	public static List<String> getCommunityList() {

		List<String> clist = new ArrayList<String>();
		try {
		   // Unchecked cast of the reflected result; if the call throws, the empty list made above
		   // is returned.
		   clist = (List) executePrivateMethod("getCommunityList", null, null);
		   System.out.println("APIClient Community List Count: " + clist.size());
		} catch(Exception e) {
		  e.printStackTrace();
		}
	
		return clist;
	}
	
	public static boolean isITSCommunityDefined(String communityName) {
		
		boolean enb = false;
		
		try {
		   // The boolean result arrives boxed, so it is turned to text and compared with "true".
		   String status = executePrivateMethod("isITSCommunityDefined", new Class<?>[]{String.class}, communityName).toString();
		   if ((status != null) && (status.equalsIgnoreCase("true")))
			   enb = true;
		   System.out.println("APIClient isITSCommunityDefined: " + communityName + ", Status: " + enb);
		} catch(Exception e) {
		   e.printStackTrace();
		}
		
		return enb;
	} 
	
	public static String refreshITSCommunity(String communityName) {
		   
		String status = null;
		   
		try {
		   status = (String) executePrivateMethod("refreshITSCommunity", new Class<?>[]{String.class}, communityName);
		   System.out.println("APIClient refreshITSCommunity: " + communityName + ", Status: " + status);
		} catch(Exception e) {
		   e.printStackTrace();
		}
	
		return status;
	}
	
	public static String setITSURL(String communityName, String url) {
		
		String status = null;
		
		try {
	   	  status = (String) executePrivateMethod("setITSURL", new Class<?>[]{String.class,String.class},communityName,url);
	   	  System.out.println("APIClient setITSURL: " + communityName + ", Status: " + status);
		} catch(Exception e) {
		   	e.printStackTrace();
		}
		
		return status;
	}
	 
	public static String newITSCommunityDefinition(String communityName) {
	  	
		String status = null;
	  	
		try {
	   	  status = (String) executePrivateMethod("newITSCommunityDefinition", new Class<?>[]{String.class},communityName);
	   	  System.out.println("APIClient newITSCommunityDefinition: " + communityName + ", Status: " + status);
		} catch(Exception e) {
		   	e.printStackTrace();
		}
	  	
		return status;
	}
	
	public static Object executePrivateMethod(String methodName, Class<?>[] parameterTypes, Object... args) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException, SecurityException, NoSuchMethodException, ClassNotFoundException {

		// Resolved at run time by name, so renaming API or a target method only fails here, as
		// ClassNotFoundException or NoSuchMethodException.
		Class<?> c = Class.forName ("com.ibm.collaboration.realtime.instant.team.api.API");
		Method method = c.getDeclaredMethod(methodName,parameterTypes);
		// Needed for non-public targets such as getCommunityID; exceptions thrown inside the
		// target reach the caller wrapped in InvocationTargetException.
		method.setAccessible(true);
		Object ret = method.invoke(null, args);
		
		return ret;
	}
}
