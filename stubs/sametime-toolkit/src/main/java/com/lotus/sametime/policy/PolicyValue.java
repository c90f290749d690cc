// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.policy;

/** One policy of the signed-in user: its attribute id, its type (2 yes/no, 3 number, else text) and its value as text. */
public class PolicyValue {

	private final String attrId;
	private final byte attrType;
	private final String attrValue;

	public PolicyValue(String attrId, int attrType, String attrValue) {
		this.attrId = attrId;
		this.attrType = (byte) attrType;
		this.attrValue = attrValue;
	}

	public String getAttrID() {
		return attrId;
	}

	public byte getAttrType() {
		return attrType;
	}

	public String getAttrValue() {
		return attrValue;
	}

	public boolean equals(Object o) {
		if (!(o instanceof PolicyValue))
			return false;
		PolicyValue v = (PolicyValue) o;
		return attrId.equals(v.attrId) && attrType == v.attrType
				&& (attrValue == null ? v.attrValue == null : attrValue.equals(v.attrValue));
	}

	public int hashCode() {
		return attrId.hashCode();
	}
}
