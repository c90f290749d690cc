package com.ibm.collaboration.realtime.chat.logging;

/**
 * A service manager for chat transcript service. 
 * 
 */
public interface ChatLoggingServiceMgr
{
	/**
	 * The service type for this manager. 
	 */
	public static final String SERVICE_TYPE = ChatLoggingServiceMgr.class.getName();

	/**
	 * Sets the Chat Logging service. If <code>null</code>, should
	 * default back to file-based logging service.
	 * 
	 * @param chatLoggingService
	 */
	public void setService(IChatLoggingService chatLoggingService);

	/**
	 * @return the chat logging service currently being used, which has been either set by 
	 * the user, or read from the plugin preferences. If none is set, file-based 
	 * is used as the default.
	 */
	public IChatLoggingService getService();	
	
	/**
	 * Retrieves the user's configured chat logging service. If it is not available, returns 
	 * the file-based chat transcript service instead.
	 * 
	 * @param preferredService the configured service
	 * @return the chat logging service to use
	 */
	public IChatLoggingService getPreferredChatLoggingService(String preferredService);
	
}
