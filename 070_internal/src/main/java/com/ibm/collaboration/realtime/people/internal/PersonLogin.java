/*
 * Pairs one login id of a person with a lazily created list of capability names and values.
 * Lookups made before the list exists return false or null and do not create it.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.NullValueException;
import com.ibm.collaboration.realtime.people.IPersonLogin;
import com.ibm.collaboration.realtime.people.Person;

public class PersonLogin implements IPersonLogin {

	private final Person person;
	private final String loginId;
	private CapabilitiesList capabilitiesList;

	PersonLogin(Person person, String loginId) {
		this.person = person;
		this.loginId = loginId;
	}

	public String getLoginId() {
		return loginId;
	}

	public Person getPerson() {
		return person;
	}

	/**
	 * Only the value "true", in any case, counts as present, so "TRUE" passes while "yes" or a
	 * missing key fails.
	 */
	public boolean hasCapability(String capability) {
		boolean retValue = false;
		if (capabilitiesList!=null)	{
			String value = capabilitiesList.getCapabilityByKey(capability);
			retValue = "true".equalsIgnoreCase(value);
		}
		return retValue;
	}

	public String getCapablityValue(String capability) {
		String value = null;
		if (capabilitiesList!=null)	{
			value = capabilitiesList.getCapabilityByKey(capability);
		}
		return value;
	}

	/**
	 * Synchronized so two callers cannot each create a separate list.
	 */
	public synchronized CapabilitiesList getCapabilities() {
		if (capabilitiesList==null) {
			capabilitiesList = new CapabilitiesList();
		}
		return capabilitiesList;
	}

	protected void removeCapability(String capability) {
		if (capabilitiesList!=null) {
			capabilitiesList.remove(capability);
		}
	}

	/**
	 * Creates the list on first use, and a NullValueException from put is swallowed.
	 */
	public void addCapability(String name, String capvalue) {
		try {
			getCapabilities().put(name, capvalue);
		} catch (NullValueException e) {
			// ignored
		}
	}
}
