/*
 * Sets the three search strings of findUser; FindUserCommandStub writes the unified number, then
 * the user id, then the search type.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface FindUserCommandInternal extends CommCommandInternal {

	String TYPE = "findUser";

	void setUnifiedNumber(String unifiedNumber);

	void setUserId(String userId);

	void setSearchType(String searchType);
}
