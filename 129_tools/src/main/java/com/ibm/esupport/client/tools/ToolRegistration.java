package com.ibm.esupport.client.tools;

import com.ibm.esupport.client.core.SWPlatformType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serializable description of a registered tool. Subclasses fill the protected fields.
 */
public abstract class ToolRegistration implements Serializable {
	
	private static final long serialVersionUID = 1L;
	protected String toolName;
	protected String description;
	protected String toolId;
	protected String contextPath;
	protected String toolVersion;
	protected boolean resourceWarning;
	protected String toolLaunchCheatsheet;
	
	//Stores the assnPlatformOptions mapping for a tool
	//a mapping is represented by an instance of the SWEntityAssn class
	protected ArrayList swEntityAssns = new ArrayList();
	
	//An array that stores the problem assignment options from the config file
	protected String[] problemAssns = new String[0];
	
	public ToolRegistration() {
		toolVersion = "";
		toolLaunchCheatsheet = null;
	}
	
	/** Returns the contextPath*/
	public String getContextPath(){
		return contextPath;
	}
	
	/** Returns the  description*/
	public String getDescription(){
		return description;
	}
	
	/** Returns the  toolName*/
	public String getToolName(){
		return toolName;
	}
	
	/** Returns the tool version*/
	public String getToolVersion() {
		return toolVersion;
	}
	
	/** Returns the tool id*/
	public String getToolId(){
		return toolId;
	}
	
	public String getToolLaunchCheatsheet() {
		return toolLaunchCheatsheet;
	}
	/** Returns an array of problem assns*/
	public String[] getProblemAssns(){
		return problemAssns;
	}
	
	/*
	 * Returns true if this tool has SWEntityAssns, otherwise false
	 */
	public boolean hasSWEntityAssns(){
		if(this.swEntityAssns.size()>0){
			return true;
		}
		return false;
	}
	
	/** Returns various software entity assnPlatformOptions that this tool can run*/
	public List getSwEntityAssns(){
		return swEntityAssns;
	}
	
	
	/**
	 * Inner class, so each instance keeps a reference to its enclosing registration.
	 */
	public class SWEntityAssn implements Serializable {
		private String entityId;
		private SWEntityRelease[] releases;
		private String[] osPlatformAssns;
		
		public SWEntityAssn(String entityId, SWEntityRelease[] releases){
			this.entityId = entityId;
			this.releases = releases;
		}
		
		/**
		 * Only this constructor sets the platform list. With the two-argument one,
		 * getOsPlatformAssn returns null.
		 */
		public SWEntityAssn(String entityId, SWEntityRelease[] releases, String[] osPlatformAssn){
			this(entityId, releases);
			this.osPlatformAssns = osPlatformAssn;
		}
		
		/** Returns the entity Id*/
		public String getEntityId(){
			return entityId;
		}
		
		/** Returns the osPlatformAssns*/
		public String[] getOsPlatformAssn(){
			return osPlatformAssns;
		}
		
		public boolean hasReleases(){
			if(this.releases.length>0)
				return true;
			else
				return false;
		}
		
		/** Returns the releases*/
		public List getReleases(){
			// A fixed-size list backed by the releases array.
			return Arrays.asList(releases);
		}
		
	    /**
	     * Converts the given association's platform ids, keeping their order.
	     */
	    public SWPlatformType[] getPlatforms(SWEntityAssn assn) {
	    	
	    	String[] assnPlatformOptions = assn.getOsPlatformAssn();
	    	if(assnPlatformOptions == null) {
	    		return new SWPlatformType[0];
	    	}
	    	SWPlatformType[] platformTypes = new SWPlatformType[assnPlatformOptions.length];
	    	
	    	for(int i = 0; i < platformTypes.length; i++) {
	    		platformTypes[i] = SWPlatformType.getType(assnPlatformOptions[i]);
	    	}
	    	
	    	return platformTypes;
	    	
	    }
	}
	
	public class SWEntityRelease implements Serializable {
		private String versionId;
		private String releaseId;
		
		public SWEntityRelease(String versionId, String releaseId){
			this.versionId = versionId;
			this.releaseId = releaseId;
		}
		
		/** Returns the releaseId*/
		public String getReleaseId(){
			return releaseId; 
		}
		
		/** Returns the versionId*/
		public String getVersionId(){
			return versionId;
		}
	}
	
	/**
	 * Registrations are equal when both tool name and tool id match. Both must be non-null on this
	 * object, since they are dereferenced. hashCode uses the same two fields.
	 */
	public boolean equals(Object obj) {
		
		if(!(obj instanceof ToolRegistration)) {
			return false;
		}
		
		String argToolName = ((ToolRegistration)obj).getToolName();
		String argToolId = ((ToolRegistration)obj).getToolId();
		if(!(getToolName().equals(argToolName) && getToolId().equals(argToolId))){
			return false;
		}
		return true;
	}
	
	public int hashCode() {
		return getToolName().hashCode() + getToolId().hashCode();
	}

	/**
	 * 
	 * @return whether a warning should be shown before resources are downloaded for this tool
	 */
	public boolean isResourceWarning() {
		return resourceWarning;
	}
	
}
