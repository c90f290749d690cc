package com.ibm.collaboration.realtime.contacts.search;

import java.util.ArrayList;

/**
 * Internal implementation of the group info API.
 * <p>
 */
public class GroupInfoImpl implements GroupInfo2
{
    private final String m_groupName;
    private String m_displayName;
    private final String m_id;
    private String m_desc;
    private boolean b_isExpanded;
    private final String m_groupType;
    /**
     * -1 means the size is unknown. getSize returns it until setSize is called or a member is
     * added.
     */
    private int size = -1;
    
    /**
     * Stays null until the first addMember. In that state getMembers returns null, not an empty
     * array.
     */
    private ArrayList members;
    
    public GroupInfoImpl(
      String groupName, String id, String desc, String type, boolean isExpanded)  
    {
        m_groupName = groupName;
        // The display name starts out equal to the group name. setDisplayName changes only the
        // display name.
        m_displayName = groupName;
        m_id = id;
        m_desc = desc;
        m_groupType = type;
        b_isExpanded = isExpanded;
    }

    /**
     * @param displayName
     */
    public void setDisplayName(String displayName)
    {
        m_displayName = displayName;
    }

    /**
     * Returns the display name of the group.
     * 
     * @return the display name
     */
    public String getDisplayName()
    {
        return m_displayName;
    }
    
    /**
     * Returns the ID of the group.
     * 
     * @return the ID
     */
    public String getId()
    {
        return m_id;
    }

    /**
     * Returns the description of the group.
     * 
     * @return the description
     */
    public String getDescription()
    {
        return m_desc;
    }
    
    /**
     * Sets whether the group is expanded (open) or not. 
    */
    public void setExpanded(boolean expanded)
    {
      this.b_isExpanded = expanded;
    }
    
    /**
     * Returns whether the group is expanded or not. 
    */
    public boolean isExpanded()
    {
      return this.b_isExpanded;
    }

    /**
     * @param desc
     */
    public void setDescription(String desc)
    {
        m_desc = desc;
    }
    
    public String toString() {
        
        StringBuilder sb = new StringBuilder();
        
        sb.append("Group Name: " + m_groupName + "\n");
        sb.append("Group DisplayName: " + m_displayName + "\n");
        sb.append("Group ID: " + m_id + "\n");
        sb.append("Group Description: " + m_desc + "\n");
        sb.append("Group Type: " + m_groupType + "\n");
        sb.append("Group isExpanded: " + b_isExpanded);
        
        return new String(sb);
    }
    
    public Node[] getMembers() {
        if (members != null) {
            // Returns a new array on each call, so changing it does not touch the member list.
            return (Node[])members.toArray(new Node[members.size()]);
        }
        return null;
    }
    
    public String getGroupType()
    {
        return m_groupType;
    }
    
    public void addMember(Node member) {
      if (members == null)
        members = new ArrayList();
      members.add(member);
    }
    
    /**
     * Once any member has been added, the member count wins over setSize. For example, setSize(50)
     * followed by two addMember calls gives 2.
     */
    public int getSize() {
      int h = size;
      if (members != null)
        h = members.size();
      return h; 
    }
    
    public void setSize(int size) {
      this.size = size;
    }
}
