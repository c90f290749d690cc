package com.ibm.collaboration.realtime.telephony.tcspi.provisioning;

import java.util.Properties;

/**
 * A video-conference room provisioned for the user: its id (the conference id a call joins),
 * the name shown to the user and the room's settings. Two rooms are the same room when their
 * ids are equal.
 */
public class VMRoom {

	private String id;
	private String name;
	private final Properties properties = new Properties();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Properties getProperties() {
		return properties;
	}

	public boolean equals(Object o) {
		if (!(o instanceof VMRoom))
			return false;
		String otherId = ((VMRoom) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
