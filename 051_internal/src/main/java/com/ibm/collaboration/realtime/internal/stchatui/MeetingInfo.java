/*
 * Holds one meeting's details (type, names, encryption level, place, password, server, SSL port,
 * URL, chat and recording flags, tool names) and moves part of them to and from NDR streams. load
 * reads type, one-on-one flag, encryption level, place, password and server in that order, and
 * dump writes the same fields in the same order, so the two must change together. Tool names
 * travel separately through loadTools and dumpTools as a count followed by that many strings. The
 * launcher in this package reads the server, port, URL, place name and recorded flag to build a
 * join URL.
 */
package com.ibm.collaboration.realtime.internal.stchatui;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

// A class that holds information about any type of meeting

public class MeetingInfo 
{
  MeetingTypes m_meetingType;
  String       m_displayName;
  EncLevel     m_encLevel;
  String       m_placeName;
  String       m_password;
  String       m_serverName;
  /**
   * Empty by default so that MeetingLauncher.prepareUrl builds the URL from server name and SSL
   * port instead.
   */
  String       m_meetingURL = "";
  int          m_sslPort;
  boolean      m_is1on1;
  Integer      m_confId;
  boolean      m_hasChat;
  boolean      m_isRecorded;
  /**
   * Stays null until loadTools reads a nonzero count or setToolsArray supplies an array.
   */
  String[]     toolsInMeeting = null;

  private Logger logger = Logger.getLogger(MeetingInfo.class.getPackage().getName());
  
  public MeetingInfo(MeetingTypes meetingType,
      String        displayName,
      EncLevel      encLevel,
      String        placeName,
      String        password,
      String        serverName)
    {
      // Delegates with SSL port 0 and an empty URL, so a later launch builds a plain http URL on
      // the server name; the recorded flag keeps its default of false.
      this(meetingType, displayName, encLevel, placeName, password, serverName, 0, "");

    }

  public MeetingInfo(MeetingTypes meetingType,
                     String        displayName,
                     EncLevel      encLevel,
                     String        placeName,
                     String        password,
                     String        serverName,
                     int           sslPort,
                     String        URL,
		     boolean        isRecorded)
  {
    m_meetingType   = meetingType;
    m_displayName   = displayName;
    m_encLevel      = encLevel;
    m_placeName     = placeName;
    m_password      = password;
    m_serverName    = serverName;
    m_sslPort       = sslPort;
    m_meetingURL    = URL;
    m_isRecorded = isRecorded;
  }

  /**
   * Same as the constructor above except that m_isRecorded keeps its default of false.
   */
  public MeetingInfo(MeetingTypes meetingType,
                     String        displayName,
                     EncLevel      encLevel,
                     String        placeName,
                     String        password,
                     String        serverName,
                     int           sslPort,
                     String        URL)
  {
    m_meetingType   = meetingType;
    m_displayName   = displayName;
    m_encLevel      = encLevel;
    m_placeName     = placeName;
    m_password      = password;
    m_serverName    = serverName;
    m_sslPort       = sslPort;
    m_meetingURL    = URL;

  }

  /**
   * Fields that are not in the stream, such as display name, SSL port, URL, chat and recorded
   * flags, keep their defaults.
   */
  public MeetingInfo(NdrInputStream inStream) throws IOException
  {
    load(inStream);
  }

  public void load(NdrInputStream inStream) throws IOException {
    m_meetingType = new MeetingTypes (inStream);
    m_is1on1 = inStream.readBoolean();
    short level = inStream.readShort();
    // Only 0 maps to no encryption; any other value, for example 1 or 5, becomes RC2_40.
    m_encLevel = (level == 0) ? EncLevel.ENC_LEVEL_NONE : EncLevel.ENC_LEVEL_RC2_40;

    m_placeName = inStream.readUTF();
    m_password = inStream.readUTF();
    m_serverName = inStream.readUTF();
  }

  // Tools are not part of the normal MeetingInfo dump; this loads them
  // from the NDR stream.
  public void loadTools(NdrInputStream inStream) throws IOException
  {

    logger.fine("Reading tools from the input stream..");
    int numTools=0;
    try
    { 
      // If this read throws, numTools stays 0, no error is raised and toolsInMeeting keeps its
      // previous value.
      numTools = inStream.readInt();
    }
    catch(Exception e) {
      // Do nothing. No tools in meeting
    }

    // A negative count is rejected before the read loop runs.
    if(numTools<0){
      throw new IOException("Invalid number of tools: " + numTools);
    }

    if(numTools!=0){
      ArrayList tools = new ArrayList();
      for(int i=0 ; i<numTools;  i++)
      {
	String temp = inStream.readUTF();
	tools.add(temp);
      }
      // Replaces any earlier array with one sized to the strings actually read.
      toolsInMeeting = (String[]) tools.toArray(new String[tools.size()]);
    }

  }

  public void dump(NdrOutputStream outStream, boolean is1on1) throws IOException
  {
    m_meetingType.dump(outStream);
    // Writes the argument rather than m_is1on1, so the caller decides the flag that load will
    // later read back.
    outStream.writeBoolean(is1on1);
    m_encLevel.dump(outStream);
    outStream.writeUTF(m_placeName);
    outStream.writeUTF(m_password);
    outStream.writeUTF(m_serverName);
  }

  // Writes the tools to the NDR output stream
  public void dumpTools(NdrOutputStream outStream) throws IOException
  {

    // The count goes first so that loadTools knows how many strings follow.
    outStream.writeInt(toolsInMeeting.length);
    for(int i=0 ; i< toolsInMeeting.length ; i++)
    {
      outStream.writeUTF(toolsInMeeting[i]);
    }

  }


  public MeetingTypes getType() 
  {
    return m_meetingType;
  }

  public String getDisplayName()
  {
    return m_displayName;
  }

  public void setDisplayName(String displayName)
  {
    m_displayName = displayName;
  }

  public String getPlaceName()
  {
    return m_placeName;
  }

  public String getServerName()
  {
    return m_serverName;
  }

  public void setServerName(String serverName)
  {
      m_serverName = serverName;
  }

  /**
   * Falls back to the display name when the place name is null or empty, for example place "" and
   * display "Team" gives "Team".
   */
  public String getName()
  {
    String name = getPlaceName();
    if(name == null || name.equalsIgnoreCase("")) {
      name = getDisplayName();
    }
    return name;
  }

  public String getPassword()
  {
    return m_password;
  }

  public EncLevel getEncLevel()
  {
    return m_encLevel;
  }

  public boolean is1on1() 
  {
    // True only when the loaded flag is set and the type is not the chat meeting type.
    if (m_is1on1 && m_meetingType != MeetingTypes.ST_CHAT_MEETING)
      return true;
    else
      return false;
  }
  
  public Integer getConfId()
  {
    return m_confId;
  }
  
  public int getSSLPort() 
    {
      return m_sslPort;
    }
  
  public void setSSLPort (int SSLPort)
    {
      m_sslPort = SSLPort;
    }

  public String getURL()
    {
      return m_meetingURL;
    }
  
  public void setURL(String URL)
    {
      m_meetingURL = URL;
    }

  void setHasChat(boolean hasChat)
  {
    m_hasChat = hasChat;
  }
  
  public boolean hasChat()
  {
    return m_hasChat;
  }

   void setIsRecorded(boolean hasChat)
    {
      m_isRecorded = hasChat;
    }

    public boolean isRecorded()
    {
      return m_isRecorded;
    }

  public void setToolsArray(String[] toolsInMeeting)
  {
    this.toolsInMeeting = toolsInMeeting;
  }

  public String[] getToolsArray()
  {
    return this.toolsInMeeting;
  }
   	
}
