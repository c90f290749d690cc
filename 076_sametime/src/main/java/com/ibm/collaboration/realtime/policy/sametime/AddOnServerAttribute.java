package com.ibm.collaboration.realtime.policy.sametime;

/*
 * The AddOnServerAttribute class is a Java Bean holding information about an
 * Add-on server attribute contributed via the server attributes
 * extension point.
 * 
 */
class AddOnServerAttribute {
	private int attrId;
	private byte attrValueType;
	private String description;

	public AddOnServerAttribute(int id, byte type, String descr) {
		this.attrId = id;
		this.attrValueType = type;
		this.description = descr;
	}

	public int getAttrId() {
		return attrId;
	}

	public void setAttrId(int id) {
		this.attrId = id;
	}

	public byte getAttrValueType() {
		return attrValueType;
	}

	public void setAttrValueType(byte type) {
		this.attrValueType = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String descr) {
		this.description = descr;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[attrId: ");
		sb.append(attrId);
		sb.append(" type: ");
		sb.append(attrValueType);
		sb.append(" desc: ");
		sb.append(description);
		sb.append("]");
		return sb.toString();
	}
}
