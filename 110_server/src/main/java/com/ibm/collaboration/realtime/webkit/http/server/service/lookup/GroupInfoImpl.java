/*
 * Holds a group's display name, id, description and type string together with a list of member
 * persons. The lookup code builds one, adds members one at a time, and then hands it out through
 * the GroupInfo interface.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

import com.ibm.collaboration.realtime.webkit.people.Person;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GroupInfoImpl implements GroupInfo
{
  private static final Logger logger
    = Logger.getLogger(GroupInfoImpl.class.getName());

  private String          name;
  private String          id;
  private String          description;
  private String          groupType;
  /**
   * Starts empty in the constructor and only grows. addMember drops null entries, so the list
   * never holds null.
   */
  private List<Person>    members;

  public GroupInfoImpl(String name, String id, String description, String type)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(GroupInfoImpl.class.getName(),
        "GroupInfoImpl(name, id, description, groupType)",
        new Object[] { name, id, description, type });
    }

    this.name = name;
    this.id = id;
    this.description = description;
    this.groupType = type;
    members = new ArrayList<Person>();

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(GroupInfoImpl.class.getName(),
        "GroupInfoImpl(name, id, description, groupType)",
        new Object[] { name, id, description, type });
    }
  }

  public String getId()
  {
    return id;
  }

  public String getDescription()
  {
    return description;
  }

  public String getGroupType()
  {
    return groupType;
  }

  /**
   * Copies the members into a fresh array sized to the list, so callers cannot change the list
   * through the result.
   */
  public Person[] getMembers()
  {
    return members.toArray(new Person[members.size()]);
  }

  public String getDisplayName()
  {
    return name;
  }
  
  /**
   * Only the display name can change after construction; id, description and type stay as given.
   */
  public void setDisplayName(String displayName)
  {
    name = displayName;
  }

  public void addMember(Person member)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(GroupInfoImpl.class.getName(), "addMember()");
    }

    if (member != null)
    {
      this.members.add(member);
    }
  }
}
