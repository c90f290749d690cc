package com.ibm.collaboration.realtime.instant.team.translation;

import java.util.Map;

/** A machine-translation service: its languages, and the translation of one text. */
public interface ServiceInvoker
{
	ServiceInfo getServiceInformation(Map providerPref) throws Exception;

	String getTranslation(String from, String to, String input, String domain);

	void setEndpoint(String ep);
}
