/*
 * Makes credentials Serializable by extending Credentials, passing every constructor argument
 * unchanged to the Credentials constructor.
 */
package com.ibm.esupport.sec;

import java.io.Serializable;
import java.util.Properties;

/**
 * Credentials that can be handed to another process.
 */
public class TransportableCredentials extends Credentials implements Serializable {
	private static final long serialVersionUID = 1L;

	public TransportableCredentials(String serviceName, String hostName, String instance, Properties properties,
			String userName, char[] password, boolean persistent) {
		super(serviceName, hostName, instance, properties, userName, password, persistent);
	}
}
