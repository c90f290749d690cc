package com.ibm.esupport.usagedata.recorder.types;

/**
 * One usage event: what happened, of which kind, a description and the bundle it came from.
 */
public class UsageDataEvent {

	private final String what;
	private final String kind;
	private final String description;
	private final String bundleId;
	private final String bundleVersion;

	public UsageDataEvent(String what, String kind, String description, String bundleId, String bundleVersion) {
		this.what = what;
		this.kind = kind;
		this.description = description;
		this.bundleId = bundleId;
		this.bundleVersion = bundleVersion;
	}

	public String getWhat() {
		return what;
	}

	public String getKind() {
		return kind;
	}

	public String getDescription() {
		return description;
	}

	public String getBundleId() {
		return bundleId;
	}

	public String getBundleVersion() {
		return bundleVersion;
	}
}
