/*
 * Command carrying a service id and a set of properties for it, written in that order after the
 * inherited fields. Either one may be left unset.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetConferencingPropertiesInternal;

import java.util.Properties;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetConferencingPropertiesStub extends CommCommandStub implements SetConferencingPropertiesInternal {

	private String _serviceId;
	private Properties _properties;

	public void setServiceId(String serviceId) {
		_serviceId = serviceId;
	}

	public void setProperties(Properties properties) {
		_properties = properties;
	}

	public SetConferencingPropertiesStub() {
		super(SetConferencingPropertiesInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _serviceId);
		// Written as an entry count, then a key string and a value string per entry; a null set
		// writes only count 0.
		writeProperties(out, _properties);
	}
}
