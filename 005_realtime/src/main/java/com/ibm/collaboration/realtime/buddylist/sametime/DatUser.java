/*
 * Converts a person to and from one user line of the buddy list file. The String constructor
 * parses a line into a Person obtained from PeopleUtil and sets its display name. The Person
 * constructor wraps an existing contact so getFileEntry or getClassicAOLFileEntry can write it
 * back. Semicolons become spaces on read and spaces become semicolons on write, so each field
 * stays one space-free token.
 */
package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.community.sametime.SametimePlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

/**
 * Internal representation of the users in the Sametime.dat file.
 * 
 */
class DatUser extends DatItem {
	private PersonInternal person;

	protected DatUser(Person person) {
		this.person = (PersonInternal) person;
	}

	protected DatUser(String userLine, String communityId) {
		parseUserLine(userLine, communityId);
	}

	protected Person getPerson() {
		return this.person;
	}

	/**
	 * The line must contain at least two spaces, or substring receives -1 and throws. Example: "U
	 * jdoe1::Gate;Comm John;Doe,Johnny" gives userId "jdoe1::Gate;Comm" and displayName
	 * "John;Doe,Johnny". These resolve to id "jdoe", gateway "Gate Comm" and display name
	 * "Johnny".
	 */
	private void parseUserLine(String userLine, String communityId) {
		// the name of the user is found on the same line as their ID.
		String auxInfo = userLine.substring(userLine.indexOf(' ') + 1);

		int spaceIndex = auxInfo.indexOf(' ');
		String userId = auxInfo.substring(0, spaceIndex);
		String displayName = auxInfo.substring(spaceIndex + 1);
		String gwComm = null;

		/**
		 * AOL users have 2::AOL;Instant;Messenger appended to their ScreenName
		 * The logic for this is below
		 */
        if (userId.indexOf("::AOL;Instant;Messenger") != -1) {
            // AOL contacts are always external and take their domain and gateway from the plugin
            // settings. For example, "buddy2::AOL;Instant;Messenger" becomes "buddy", plus "@" and
            // the domain when one is configured.
            boolean isExternal = true;
            String aolDomainName = SametimePlugin.getDefault().getAolDomainName();
            String gatewayId =  SametimePlugin.getDefault().getAolGatewayComm();
            userId = userId.substring(0, userId.indexOf("2::AOL;Instant;Messenger"));
            if (aolDomainName.length() != 0) {
                userId += "@" + aolDomainName;
            }
            // The display name stays empty unless a comma is present. With a comma, the alias
            // after it is used, with semicolons turned into spaces. An empty alias falls back to
            // the user id, domain included.
            int commaIdx = displayName.indexOf(',');
            String username = "";
            if (commaIdx != -1) {
                username = userId;
                String alias = displayName.substring(commaIdx + 1);
                if (alias != null && alias.length() > 0) {
                    username = alias.replace(';', ' ');
                }
            }
            
            if ((gatewayId != null) && gatewayId.length() > 0) {
                person = PeopleUtil.getPerson(userId, communityId, gatewayId, isExternal);
	        } else {
	            person = PeopleUtil.getPerson(userId, communityId, isExternal);
	        }
            person.setDisplayName(username);
            return;
        }
        /**
		 * Users may have 1:: and a gateway community after their IDs.
		 * Remove the extra info
		 */
        boolean isExternal = false;
		// For "jdoe1::Gate;Comm", split gives ["jdoe1", "Gate;Comm"]. The id becomes "jdoe" and
		// the gateway "Gate Comm". A bare "jdoe1::" splits to one token, so no gateway is kept.
		if (userId.indexOf("1::") > -1) {
            String[] tokens = userId.split("::");
            
            // remove the trailing 1
            userId = tokens[0];
            userId = userId.substring(0, userId.length() - 1);
            
            // Keep the gateway community if present
            if (tokens.length > 1) {
            	gwComm = tokens[1].replace(';',' ');
            }
        } else if (userId.charAt(userId.length()-1) == '1') {
            userId = userId.substring(0, userId.length() - 1);
        }

		// Semicolons are restored to spaces before the external prefix check. That is why a
		// written "@E;jdoe" is tested here as "@E jdoe".
		userId = userId.replace(';',' ');
        
        
		// if the ID starts with '@E' then it is an external user
		if (userId.startsWith("@E")) {
			isExternal = true;
			userId = userId.substring(3);// strip the @E from the name
		}

        // The name after the second comma wins if there is one: "a,b,c" gives "c". If nothing
        // follows the chosen comma, the text before it is used: "John;Doe," gives "John Doe". With
        // no comma at all the display name is empty.
        int commaIdx = displayName.indexOf(',');
        String username = "";
        if (commaIdx != -1) {
            int endTagIdx = displayName.indexOf(',', commaIdx+1);
            if (endTagIdx >= 0) {
                commaIdx = endTagIdx;
            }
            username = displayName.substring(commaIdx + 1);
            if (username == null || username.length() <= 0) {
                username = displayName.substring(0, commaIdx);
                username = username.replace(';', ' ');
            }
        }
        
        username = username.replace(';', ' ');
		
        // A non-empty gateway community selects the PeopleUtil overload that takes it. Otherwise
        // the person is looked up by id and community alone.
        if ((gwComm != null) && gwComm.length() > 0) {
            person = PeopleUtil.getPerson(userId, communityId, gwComm, isExternal);
        } else {
            person = PeopleUtil.getPerson(userId, communityId, isExternal);
        }
        person.setDisplayName(username);
	}

	/*
	 * (non-Javadoc)
	 *  
	 * @see com.ibm.collaboration.realtime.buddylist.sametime.DatItem#getFileEntry()
	 */
	@Override
	protected String getFileEntry() {
		// Example: internal "jdoe", no gateway, display "John Doe" produces "U jdoe1:: John;Doe,".
		// parseUserLine reads this back as id "jdoe", no gateway and name "John Doe".
		StringBuffer buf = new StringBuffer();
		buf.append("U ");
		buf.append(getId());
		/** 
		 * Append 1 after the id
		 */
        buf.append(1);
		/** 
		 * Append :: and then the gateway community name
		 */
        buf.append("::"); 
        buf.append(getGatewayCommunityName());
        buf.append(" ");
		
        String bidiUsername = SwtUtils.getBIDIName(getDisplayName());
        buf.append(bidiUsername);
        // The trailing comma is added only when missing. The parser then treats the text before it
        // as the display name.
        if(! bidiUsername.endsWith(",")){
        	buf.append(',');
        }
		return buf.toString();
	}
	
	/**
	 * Produces the entry of this user in the classic AOL format:
	 * U screenName2::AOL;Instant;Messenger screenName,displayName
	 */
    protected String getClassicAOLFileEntry() {
        StringBuffer buf = new StringBuffer();
        buf.append("U ");
        String contactId = person.getContactId();
        // The contact id must contain "@", otherwise indexOf returns -1 and substring throws.
        // "buddy@domain" yields "U buddy2::AOL;Instant;Messenger buddy,Display".
        String shortenedUserName = tokenize(contactId.substring(0, contactId.indexOf("@")));
        
        buf.append(shortenedUserName);
        buf.append("2::AOL;Instant;Messenger ");
        buf.append(shortenedUserName);
        buf.append(',');
        buf.append(getDisplayName());
        return buf.toString();
    }
    
	private String getId() {
		String userId = null;
		// External contacts get the "@E;" prefix that parseUserLine strips again as three
		// characters.
		if (person.isExternal()) {
			userId = "@E;" + person.getContactId();
		} else {
			userId = person.getContactId();
		}
		return tokenize(userId);
	}

	private String getDisplayName() {
		String displayName = person.getDisplayName();
		// Without a stored display name, a form derived from the contact id by
		// PeopleUtil.beautifyContactId is written.
		if (displayName == null) {
			displayName = PeopleUtil.beautifyContactId(person.getContactId());
		}
		return tokenize(displayName);
	}
	
	private String getGatewayCommunityName() {
		String gwComm = person.getGatewayCommunity();
        
		// A null gateway writes nothing, so the id token ends in "1::".
		if (gwComm == null) {
			gwComm = "";
		} else {
        	// replace empty spaces by ;
            gwComm = tokenize(gwComm);
        }
		return gwComm;
	}
}
