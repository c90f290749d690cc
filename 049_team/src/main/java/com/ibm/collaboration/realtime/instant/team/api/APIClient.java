/*
 * Wraps static methods of the team API class in static calls that log to standard output and do
 * not throw. Each method is reached by name through reflection. Each public wrapper passes a
 * method name, its parameter types and its arguments to executePrivateMethod, then casts the
 * returned object. The String-returning wrappers turn any failure into the text of the exception,
 * so callers can show it as a status line like any other result.
 */
package com.ibm.collaboration.realtime.instant.team.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class APIClient {
	

	public static String getITSPluginVersion(){
		String result = null;
		try{
			result = (String) executePrivateMethod("getITSPluginVersion", null, null);
			System.out.println("APIClient Version: " + result);
		}catch(Exception e){
			e.printStackTrace();
			result = e.toString() + " : " + e.getMessage();
		}
		return result;
	}
	
	public static List<String> getCommunityList(){
		// Starts as an empty list, so a failed lookup or invocation still returns a list the
		// caller can iterate.
		List<String> result = new ArrayList<String>();
		try{
			result = (List<String>) executePrivateMethod("getCommunityList", null, null);
			System.out.println("APIClient Community List Count: " + result.size());
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isITSCommunityDefined(String communityName){
		try{
			boolean result = false;
			// The result is compared as text, ignoring case, so a Boolean true and the string
			// "true" both count. Any other value, or any exception (including one thrown by
			// toString on a null result), gives false.
			String r = executePrivateMethod("isITSCommunityDefined", new Class[]{String.class}, communityName).toString();
			if(r != null){
				if(r.equalsIgnoreCase("true"))
					result = true;
			}
			System.out.println("APIClient isITSCommunityDefined: " + communityName + ", Status: " + result);
			return result; 
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	public static String refreshITSCommunity(String communityName){
		String result = null;
		try{
			result = (String) executePrivateMethod("refreshITSCommunity", new Class[]{String.class}, communityName);
			System.out.println("APIClient refreshITSCommunity: " + communityName + ", Status: " + result);
		}catch(Exception e){
			e.printStackTrace();
			result = e.toString() + " : " + e.getMessage();
		}
		return result;
	}

	public static String setITSURL(String communityName, String URL){
		String result = null;
		try{
			result = (String) executePrivateMethod("setITSURL", new Class[]{String.class, String.class}, communityName, URL);
			System.out.println("APIClient setITSURL: " + communityName + ", Status: " + result);
		}catch(Exception e){
			e.printStackTrace();
			result = e.toString() + " : " + e.getMessage();
		}
		return result;
	}

	public static String newITSCommunityDefinition(String communityName){
		String result = null;
		try{
			result = (String) executePrivateMethod("newITSCommunityDefinition", new Class[]{String.class}, communityName);
			System.out.println("APIClient newITSCommunityDefinition: " + communityName + ", Status: " + result);
		}catch(Exception e){
			e.printStackTrace();
			result = e.toString() + " : " + e.getMessage();
		}
		return result;
	}

	

	/**
	 * Finds the named method declared on the API class itself, so inherited methods are not found,
	 * and makes it callable even if it is private. It is invoked with a null target, so the method
	 * must be static. A null argumentTypes means a method with no parameters, and methodArgs must
	 * match argumentTypes in count and order. Every lookup and invocation failure is thrown to the
	 * caller.
	 */
	public static Object executePrivateMethod(String methodName, Class[]  argumentTypes, Object ... methodArgs) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException, SecurityException, NoSuchMethodException, ClassNotFoundException{  
		Class classtoRun = Class.forName("com.ibm.collaboration.realtime.instant.team.api.API");
		Method pvtMethod = classtoRun.getDeclaredMethod(methodName, argumentTypes);  
		pvtMethod.setAccessible(true);
		return pvtMethod.invoke(null, methodArgs);
	}
	

	
}
