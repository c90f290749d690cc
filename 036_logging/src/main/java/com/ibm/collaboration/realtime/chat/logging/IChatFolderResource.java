/*
 * Describes a chat folder entry, a file or link, by date, location and name.
 */
package com.ibm.collaboration.realtime.chat.logging;

import java.util.Date;

public interface IChatFolderResource {

	/*
	 * Chat Resource Type
	 */
	enum Type {
		FILE,
		LINK
	};
	
	Date getDate();
	String getLocation();
	Type getType();
	String getName();
	
}
