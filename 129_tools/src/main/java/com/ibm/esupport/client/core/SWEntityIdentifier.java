package com.ibm.esupport.client.core;

import com.ibm.esupport.client.registry.IRegistryIdentifier;
import com.ibm.esupport.client.registry.InvalidEntityIdentifierException;

/**
 * Identifies a software entity (a product) by its taxonomy id and, optionally, its version and
 * release. The string form is <code>primary[:version[:release]]</code>; an empty token stands
 * for a version or release that is not given.
 */
public class SWEntityIdentifier implements IRegistryIdentifier {

	private static final String SEPARATOR = ":"; //$NON-NLS-1$

	private final String primaryId;
	private final String versionId;
	private final String releaseId;

	/**
	 * Parses the string form of an identifier.
	 * @throws InvalidEntityIdentifierException if the string is null, has no primary token or
	 *         more than three tokens
	 */
	public SWEntityIdentifier(String idString) {
		if (idString == null) {
			throw new InvalidEntityIdentifierException(idString);
		}
		String[] tokens = idString.trim().split(SEPARATOR, -1);
		if (tokens.length > 3 || tokens[0].length() == 0) {
			throw new InvalidEntityIdentifierException(idString);
		}
		primaryId = tokens[0];
		versionId = tokens.length > 1 ? emptyToNull(tokens[1]) : null;
		releaseId = tokens.length > 2 ? emptyToNull(tokens[2]) : null;
	}

	public SWEntityIdentifier(String primaryId, String versionId, String releaseId) {
		this.primaryId = primaryId;
		this.versionId = versionId;
		this.releaseId = releaseId;
	}

	private static String emptyToNull(String token) {
		return token.length() == 0 ? null : token;
	}

	public String getPrimaryIdentifierToken() {
		return primaryId;
	}

	public String getVersionIdentifierToken() {
		return versionId;
	}

	public String getReleaseIdentifierToken() {
		return releaseId;
	}

	public boolean isPrimaryIdSpecific() {
		return primaryId != null;
	}

	public boolean isVersionIdSpecific() {
		return versionId != null;
	}

	public boolean isReleaseIdSpecific() {
		return releaseId != null;
	}

	/**
	 * True when both name the same entity: the primary ids are equal, and the version and the
	 * release each are equal or left open (null) on either side. For example P:6.1:6.1.0.2 is
	 * associated with P, with P:6.1 and with P:6.1:6.1.0.2, but not with P:7.0.
	 */
	public boolean isAssociatedWith(SWEntityIdentifier other) {
		if (other == null || primaryId == null || !primaryId.equals(other.primaryId)) {
			return false;
		}
		return (versionId == null || other.versionId == null || versionId.equals(other.versionId))
				&& (releaseId == null || other.releaseId == null || releaseId.equals(other.releaseId));
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public String getIdString() {
		StringBuffer id = new StringBuffer(String.valueOf(primaryId));
		if (versionId != null || releaseId != null) {
			id.append(SEPARATOR).append(versionId == null ? "" : versionId); //$NON-NLS-1$
		}
		if (releaseId != null) {
			id.append(SEPARATOR).append(releaseId);
		}
		return id.toString();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SWEntityIdentifier)) {
			return false;
		}
		SWEntityIdentifier other = (SWEntityIdentifier) obj;
		return same(primaryId, other.primaryId) && same(versionId, other.versionId)
				&& same(releaseId, other.releaseId);
	}

	public int hashCode() {
		return getIdString().hashCode();
	}

	public String toString() {
		return getIdString();
	}
}
