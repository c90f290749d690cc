// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STExtendedAttribute;

/** An attribute of a place member changed or removed; the member is a UserInPlace or the Place. */
public class PlaceMemberEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final PlaceMember member;
	private final int attributeKey;
	private final STExtendedAttribute attribute;

	public PlaceMemberEvent(PlaceMember member, int id, int attributeKey, STExtendedAttribute attribute) {
		super(member, id);
		this.member = member;
		this.attributeKey = attributeKey;
		this.attribute = attribute;
	}

	public PlaceMember getPlaceMember() {
		return member;
	}

	public int getAttributeKey() {
		return attributeKey;
	}

	public STExtendedAttribute getAttribute() {
		return attribute;
	}
}
