package com.ibm.jse.util.enviroment;

import java.io.File;

public class Environment {
	public static final String SERVER = "SERVER";
	public static final String CLIENT = "CLIENT";
	public static final String WAS = "WAS_SERVER";
	public static final String RCP = "RCP_CLIENT";
	public static final String WPS = "WPS_WAS_SERVER";
	public static final String WCT = "WCT_RCP_CLIENT";
	public static final String WPS_TEST_ENV = "WPS_TEST_ENV_WPS_WAS_SERVER";
	
	
	public String environment = null;
	
	/**
	 * Computed once at class load. Checks run in the order below, so a directory matching both UTE
	 * and AppServer counts as the test environment.
	 */
	public static Environment INSTANCE =  getEnvironment(); 
	
	public static Environment getEnvironment() {
		Environment env = new Environment();
		if(isTestEnv()) {
			env.environment =  WPS_TEST_ENV;
		} else if(isWPS()) {
			env.environment =  WPS;
		} else if (System.getProperty("com.ibm.wkplc.isRunningOnRCP") != null) {
			env.environment = WCT;
		} else {
			env.environment = CLIENT;
		}
		return env;
	}
	/**
	 * Will return true if we are in WebSphere Portal Server
	 * @return true if the working directory lies below "AppServer"
	 */
	private static boolean isWPS() {
		// "." resolves against the JVM's working directory. The match is case-sensitive.
		File file = new File(".");
		if(file.getAbsolutePath().indexOf("AppServer") != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Will Return true if we are running in the WPS Simulator
	 * @return true if the working directory path contains "UTE" or
	 *         contains rationalsdp.exe
	 */
	private static boolean isTestEnv() {
		File file = new File(".");
		
		File file2 = new File("./rationalsdp.exe");
		
		if (file.getAbsolutePath().indexOf("UTE") != -1 || file2.exists()) {
			return true;
		} else {
			return false;
		}
	}
}
