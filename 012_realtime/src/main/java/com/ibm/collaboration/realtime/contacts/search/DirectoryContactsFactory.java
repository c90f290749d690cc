package com.ibm.collaboration.realtime.contacts.search;

import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.BLUser;
import com.lotus.sametime.buddylist.PrivateGroup;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

import java.util.Iterator;
import java.util.Map;

/**
 * The contact info factory.
 * <p>
 */
public class DirectoryContactsFactory {
    /**
     * Creates a contact info from an STUser object.
     */
    public static ContactInfo createContactInfo(STUser user, Map dirInfoMap)
    {
        // The STUser's display name becomes the contact's display name, and user.getName() is
        // passed as the contact name.
        String name = user.getDisplayName();
        STId stId = user.getId();
        String communityId = stId.getCommunityName();
        String description = user.getDesc();
        // This is null when no map is given, so a contact may have no directory info.
        DirectoryInfo dirInfo = getDirectoryInfo(dirInfoMap);
        return new ContactInfoImpl(user.getName(),
                                   communityId,
                                   name,
                                   stId.getId(),
                                   description,
                                   dirInfo);
    }
    
    /**
     * Copies every entry into a new DirectoryInfoImpl. A null map yields null, and an empty map
     * yields an empty, non-null object. Every key must be a String, or the cast throws
     * ClassCastException.
     */
    private static DirectoryInfo getDirectoryInfo(Map dirInfoMap)
    {
        DirectoryInfoImpl dirInfo = null;
        if (dirInfoMap != null)
        {
            dirInfo = new DirectoryInfoImpl();
            Iterator it = dirInfoMap.keySet().iterator();
            while (it.hasNext())
            {
                String key = (String)it.next();
                dirInfo.put(key,dirInfoMap.get(key));
            }
        }
        return dirInfo;
    }

    /**
     * Creates a contact info from an BLUser object.
     */
    public static ContactInfo createContactInfo(BLUser user)
    {
        String name = user.getName();
        String dispName = user.getNickName();
        String id = user.getBLId();
        String communityId = user.getId().getCommunityName();
        // The buddy-list id becomes the contact id and the nickname becomes the display name. No
        // description or directory info is set.
        return new ContactInfoImpl(name, communityId, dispName, id, null);
    }

    /**
     * Creates a group info from an STGroup object.
     */
    public static GroupInfo createGroupInfo(STGroup group)
    {
        String name = group.getName();
        String id = group.getId().getId();
        String desc = group.getDesc();
        // Type is plain public group for any STGroups returned by the lookup service
        // id is id.id not id.idtype as type is always public.
        return new GroupInfoImpl(name, id, desc, "public", false);
    }
    
    /**
     * Creates a GroupInfo from an BLGroup object.
     */
    public static GroupInfo createGroupInfo(BLGroup group)
    {
        String name = group.getName();
        String id = group.getBLId();
        String desc = group.getDesc();
        // The buddy list's open status carries over as the expanded flag. STGroup results always
        // start collapsed.
        boolean isExpanded = group.getGroupOpenStatus();
        // Private groups are recognized by their class, all others are public.
        if (group instanceof PrivateGroup)
        {
          return new GroupInfoImpl(name, id, desc, "private", isExpanded);
        }
        return new GroupInfoImpl(name, id, desc, "public", isExpanded);
    }
}
