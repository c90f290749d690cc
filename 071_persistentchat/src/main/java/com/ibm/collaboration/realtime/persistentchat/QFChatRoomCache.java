package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Provides quick-find search over chat room titles from the plugin's chat list. Matches come back
 * as chat room results; when nothing matches, a single message result comes back instead.
 */
public class QFChatRoomCache implements QuickFindCache {

	public String getName() {
		return null;
	}

	public QuickFindResult[] search(String searchString) {
		PCItemChat[] cr = ExtPersistentChatPlugin.getDefault().getData().getListElements();
		// A search of a single dot returns null, as does a missing chat list.
		if (searchString.equals("."))	return null;
		
		// the search text is matched literally anywhere in the title
		Pattern re = Pattern.compile(".*"+Pattern.quote(searchString)+".*", Pattern.CASE_INSENSITIVE);
		// A title matches when it contains the text anywhere, ignoring case; for example, "team"
		// matches "Project TEAM Room".
		if (cr != null) {
			List qfCr = new ArrayList();
			for (PCItemChat c : cr) {
				if (re.matcher(c.getTitle()).matches()) {
					QFChatRoomResult qfc = new QFChatRoomResult(c);
					qfc.setSearchString(searchString);
					qfCr.add(qfc);
				}
			}
			if (qfCr.size()>0) {
				return (QuickFindResult[]) qfCr.toArray(new QFChatRoomResult[0]);
			} else {
				// The message says whether there are no chats at all or only no matching title.
				QFMessageResult msg;
				if (cr.length == 0) {
					msg = new QFMessageResult(Messages.QuickFindNoChats);
				} else {
					msg = new QFMessageResult(Messages.QuickFindNoMatch);
				}
				msg.setSearchString(searchString);
				qfCr.add(msg);				
				return (QuickFindResult[]) qfCr.toArray(new QFMessageResult[0]);
			}
		}
		return null;
	}
}
