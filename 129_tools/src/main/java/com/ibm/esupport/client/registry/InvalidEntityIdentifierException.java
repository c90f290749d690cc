package com.ibm.esupport.client.registry;

/**
 * Thrown when a string is not a valid software entity identifier.
 */
public class InvalidEntityIdentifierException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	private final String entityIdentifier;

	public InvalidEntityIdentifierException(String entityIdentifier) {
		super(entityIdentifier);
		this.entityIdentifier = entityIdentifier;
	}

	/**
	 * @return the identifier that could not be parsed
	 */
	public String getEntityIdentifier() {
		return entityIdentifier;
	}
}
