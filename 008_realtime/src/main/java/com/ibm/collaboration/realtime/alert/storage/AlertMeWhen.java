package com.ibm.collaboration.realtime.alert.storage;

import com.ibm.collaboration.realtime.people.alerts.Alert;

/**
 * Pairs one Alert with the person it targets. The target is kept as a contact id plus a community
 * alias, so the entry can be matched back to a person after storage.
 */
public class AlertMeWhen {
	
	/**
	 * AlertStorageMgr only applies entries whose target type equals this value, ignoring case.
	 */
	public static final String TARGET_TYPE_PERSON = "person"; //$NON-NLS-1$
	
	
	private Alert alert;

	private String targetId;
	private String targetCommunityAlias;
	private String targetType;
	private boolean isTargetExternal;

	/**
	 * Leaves every field unset, including alert. Call setAlert before using the custom message or
	 * sound path accessors, which would otherwise throw NullPointerException.
	 */
	public AlertMeWhen() {
		super();
		
	}
	
	/**
	 * 
	 * @param  alert The alert for this Alert Me When
	 * @param  targetId The target of this Alert Me When
	 * @param  isTargetExternal Indicates if the target is an external user
	 * @param  targetCommunity The community alias for this alert Me When
	 * @param  targetType The type of the target
	 */
	public AlertMeWhen(Alert alert, String targetId, boolean isTargetExternal, String targetCommunity, String targetType) {
		super();
		this.alert = alert;
		this.targetId = targetId;
		this.targetCommunityAlias = targetCommunity;
		this.targetType = targetType;
		this.isTargetExternal = isTargetExternal;
	}

	/**
	 * Set this field. Note field is saved in alert field.
	 * @param customMessage
	 */
	public void setCustomMessage (String customMessage) {
		this.alert.setNoteText(customMessage);
	}
	
	/**
	 * Get this field. Note field is saved in alert field.
	 * @return the custom message
	 */
	public String getCustomMessage () {
		return this.alert.getNoteText();
	}
	/**
	 * Set this field. Note field saved in alert field.
	 * @param soundPath
	 */
	public void setSoundPath (String soundPath) {
		this.alert.setNewSoundPath(soundPath);
	}
	
	/**
	 * Get this field. Note field is saved in alert field.
	 * @return the sound path
	 */
	public String getSoundPath() {
		return this.alert.getNewSoundPath();
	}

	/**
	 * @return the alert
	 */
	public Alert getAlert() {
		return alert;
	}

	/**
	 * @param alert the alert to set
	 */
	public void setAlert(Alert alert) {
		this.alert = alert;
	}

	/**
	 * This is an alias, not a community id. AlertStorageMgr resolves it back to an id through
	 * CommunityResolver.
	 */
	public void setTargetCommunityAlias(String targetCommunityAlias) {	
		this.targetCommunityAlias = targetCommunityAlias;
	}
	public String getTargetCommunityAlias() {	
		return this.targetCommunityAlias;
	}

	/**
	 * @param targetId the targetId to set
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	/**
	 * @return the targetId
	 */
	public String getTargetId() {
		return targetId;
	}
	

	/**
	 * @param targetType the targetType to set
	 */
	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	/**
	 * @return the targetType
	 */
	public String getTargetType() {
		return targetType;
	}

	/**
	 * @param isTargetExternal the isTargetExternal to set
	 */
	public void setIsTargetExternal(boolean isTargetExternal) {
		this.isTargetExternal = isTargetExternal;
	}

	/**
	 * @return the isTargetExternal
	 */
	public boolean isTargetExternal() {
		return isTargetExternal;
	}
	
}
