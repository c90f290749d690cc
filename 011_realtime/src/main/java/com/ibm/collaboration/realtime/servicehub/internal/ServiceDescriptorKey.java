/*
 * Immutable lookup key of a required type plus an optional subtype and protocol; two keys are
 * equal only when all three parts match, with a null part matching only null.
 */
package com.ibm.collaboration.realtime.servicehub.internal;

public class ServiceDescriptorKey {
	private final String _type;
	private final String _subType;
	private final String _protocol;
	
	public ServiceDescriptorKey(String type, String subType, String protocol) {
		_type = type;
		// A null type is rejected at construction, so equals, hashCode and toString can
		// dereference the type without a check.
		if (_type == null) throw new NullPointerException("Type cannot be null");
		_subType = subType;
		_protocol = protocol;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof ServiceDescriptorKey)) return false;
		ServiceDescriptorKey temp = (ServiceDescriptorKey)obj;

		assert(this.getType() != null);		
		if (!this.getType().equals(temp.getType())) return false;

		if (this.getSubType() == null && this.getSubType() != temp.getSubType()) return false;
		if (this.getSubType() != null && !this.getSubType().equals(temp.getSubType())) return false;
		
		if (this.getProtocol() == null && this.getProtocol() != temp.getProtocol()) return false;
		if (this.getProtocol() != null && !this.getProtocol().equals(temp.getProtocol())) return false;
	
		return true;
	}
	
	/**
	 * ORs the part hashes so equal keys always hash alike; a null subtype or protocol adds 0, so a
	 * key with only a type hashes to the type string's own hash.
	 */
	public int hashCode() {
		return 	this.getType().hashCode() | 
				(this.getSubType() == null?0:this.getSubType().hashCode()) | 
				(this.getProtocol() == null?0:this.getProtocol().hashCode());
	}
	
	public String toString() {
		return "yype=" + getType() + 
		(this.getSubType()==null ? "" : ", subtype=" + getSubType()) +
		(this.getProtocol()==null ? "" : ", protocol=" + getProtocol());
	}

	/**
	 * @return Returns the protocol.
	 */
	public String getProtocol() {
		return _protocol;
	}

	/**
	 * @return Returns the subType.
	 */
	public String getSubType() {
		return _subType;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return _type;
	}


}
