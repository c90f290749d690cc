/*
 * Holds one policy attribute: an id, a value, an optional default value and a byte type code from
 * the ATTR_TYPE constants. Every field can be changed through a setter after construction.
 * PolicyCache stores these keyed by getAttrId and builds them from preference store values when no
 * community policy exists. equals compares all four fields, while hashCode uses only id and value,
 * which stays consistent because equal objects always share those two.
 */
package com.ibm.collaboration.realtime.policy;

/**
 * Policy class
 */
public class Policy  {

	/**
	 *  Policy attribute types.
	 */
	public static final byte ATTR_TYPE_STRING  = 1;
	public static final byte ATTR_TYPE_BOOLEAN = 2;
	public static final byte ATTR_TYPE_INT     = 3;
	public static final byte ATTR_TYPE_LONG    = 4;
	public static final byte ATTR_TYPE_BINARY  = 5;
	
	/**
	 * Compare against this with equals, since new Integer always creates a separate object from
	 * autoboxed Integer values.
	 */
	public static final Integer UNLIMITED_INTEGER = new Integer(Integer.MAX_VALUE);

	/**
	 * Constructor.
	 * 
	 * @param attrId
	 * @param attrValue
	 * @param attrType
	 */
	public Policy(String attrId, Object attrValue, byte attrType) {			
		// This constructor leaves the default value null.
		m_attrValue = attrValue;
		m_attrType  = attrType;
		m_attrId    = attrId;
	}
	
	/**
	 * Constructor with default attribute value.
	 * 
	 * @param attrId
	 * @param attrValue
	 * @param defaultAttrValue
	 * @param attrType
	 */
	public Policy(String attrId, Object attrValue, Object defaultAttrValue, byte attrType) {			
		m_attrValue 		= attrValue;
		m_defaultAttrValue	= defaultAttrValue;
		m_attrType  		= attrType;
		m_attrId    		= attrId;
	}

	public String getAttrId() {
		return m_attrId;
	}
	
	public byte getAttrType() {
		return m_attrType;
	}

	public Object getAttrValue() {
		return m_attrValue;
	}

	public Object getDefaultAttrValue() {
		return m_defaultAttrValue;
	}
	
	public void setAttrId(String id) {
		m_attrId = id;
	}

	public void setAttrType(byte type) {
		m_attrType = type;
	}

	public void setAttrValue(Object value) {
		m_attrValue = value;
	}

	public void setDefaultAttrValue(Object value) {
		m_defaultAttrValue = value;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder policy = new StringBuilder();
		// For example, Policy("AllowSaveChat", Boolean.TRUE, ATTR_TYPE_BOOLEAN) gives "id
		// [AllowSaveChat] val [true] default-val [null] type [2]", with the byte type printed as a
		// number.
		policy.append("id [").append(m_attrId).
			   append("] val [").append(m_attrValue).	
			   append("] default-val [").append(m_defaultAttrValue).
			   append("] type [").append(m_attrType).
			   append("]");
		return policy.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Type and default value are left out of the hash, which is allowed because equals still
		// checks them.
		result = prime * result
				+ ((m_attrId == null) ? 0 : m_attrId.hashCode());
		result = prime * result
				+ ((m_attrValue == null) ? 0 : m_attrValue.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class check means a subclass instance is never equal to a plain Policy.
		if (getClass() != obj.getClass())
			return false;
		final Policy other = (Policy) obj;
		if (m_attrId == null) {
			if (other.m_attrId != null)
				return false;
		} else if (!m_attrId.equals(other.m_attrId))
			return false;
		if (m_attrType != other.m_attrType)
			return false;
		if (m_attrValue == null) {
			if (other.m_attrValue != null)
				return false;
		} else if (!m_attrValue.equals(other.m_attrValue))
			return false;
		if (m_defaultAttrValue == null) {
			if (other.m_defaultAttrValue != null)
				return false;
		} else if (!m_defaultAttrValue.equals(other.m_defaultAttrValue))
			return false;
		return true;
	}

	private byte   m_attrType;	
	private Object m_attrValue;
	private Object m_defaultAttrValue;
	private String m_attrId;
}
