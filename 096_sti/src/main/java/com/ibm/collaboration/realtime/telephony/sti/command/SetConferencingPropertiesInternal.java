/*
 * Sets a service id and a whole Properties set, both sent with the setConferencingProperties
 * command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


import java.util.Properties;

public interface SetConferencingPropertiesInternal extends CommCommandInternal {

	String TYPE = "setConferencingProperties";

	void setServiceId(String serviceId);

	void setProperties(Properties properties);
}
