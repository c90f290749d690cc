package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Describes a meeting and reads/writes it from/to Ndr streams.
 */
public class MeetingInfo {

    MeetingTypes m_meetingType;
    
    String m_displayName = null;

    EncLevel m_encLevel;

    String m_placeName;

    String m_password;

    String m_serverName;

    String m_meetingURL = "";

    int m_sslPort;

    boolean m_is1on1;

    Integer m_confId;
    
    boolean m_hasChat;

    boolean m_isRecorded;

    String toolsInMeeting[] = null;

    private Logger logger = Logger.getLogger(MeetingInfo.class.getPackage().getName());
    
    public MeetingInfo(MeetingTypes meetingType, String displayName, EncLevel encLevel, String placeName, String password,
            String serverName) {
        
        this( meetingType, displayName, encLevel, placeName, password, serverName, 0, "");
    }

    public MeetingInfo(MeetingTypes meetingType, String displayName, EncLevel encLevel, String placeName, String password,
            String serverName, int sslPort, String URL, boolean isRecorded) {
        
        m_meetingType = meetingType;
        m_displayName = displayName;
        m_encLevel = encLevel;
        m_placeName = placeName;
        m_password = password;
        m_serverName = serverName;
        m_sslPort = sslPort;
        m_meetingURL = URL;
        m_isRecorded = isRecorded;
}
    
    public MeetingInfo(MeetingTypes meetingType, String displayName, EncLevel encLevel, String placeName, String password,
            String serverName, int sslPort, String URL) {
        m_meetingType = meetingType;
        m_displayName = displayName;
        m_encLevel = encLevel;
        m_placeName = placeName;
        m_password = password;
        m_serverName = serverName;
        m_sslPort = sslPort;
        m_meetingURL = URL;
    }

    /**
     * Construct a MeetingInfo object from an NdrInputStream
     * 
     * @param inStream
     * @throws IOException
     */
    public MeetingInfo(NdrInputStream inStream) throws IOException {
        load(inStream);
    }

    /**
     * Load this meeting object from a store
     * 
     * @param inStream
     * @throws IOException
     */
    public void load(NdrInputStream inStream) throws IOException {
        m_meetingType = new MeetingTypes(inStream);
        m_is1on1 = inStream.readBoolean();

        short level = inStream.readShort();
        m_encLevel = (level == 0) ? EncLevel.ENC_LEVEL_NONE : EncLevel.ENC_LEVEL_RC2_40;

        m_placeName = inStream.readUTF();
        m_password = inStream.readUTF();
        m_serverName = inStream.readUTF();

    }
    
    public void loadTools(NdrInputStream inStream) throws IOException {
        logger.fine("Reading tools from the input stream..");
            int numTools = 0;
            try {
                numTools = inStream.readInt();    
            } catch (Exception e) {
                // an unreadable tool count is treated as no tools
            }
            
            if (numTools < 0 || numTools > inStream.available()) {
                throw new IOException("Invalid tool count: " + numTools);
            }
            
            if (numTools != 0) {
                toolsInMeeting = new String[ numTools ];
                    for (int i=0; i < numTools; i++ ) {
                       String temp = inStream.readUTF(); 
                       toolsInMeeting[i] = temp;
                    }        
            }
    }

    /**
     * Save this meeting info object to a stream
     * 
     * @param outStream
     * @param is1on1
     *            true if a one on one meeting
     * @throws IOException
     */
    public void dump(NdrOutputStream outStream, boolean is1on1) throws IOException {
        m_meetingType.dump(outStream);
        outStream.writeBoolean(is1on1);
        m_encLevel.dump(outStream);
        outStream.writeUTF(m_placeName);
        outStream.writeUTF(m_password);
        outStream.writeUTF(m_serverName);
    }

    /*
     * send the data of tools in a conference
     */
    public void dumpTools(NdrOutputStream outStream) throws IOException {
        
        outStream.writeInt(toolsInMeeting.length);
        
        // fill with the tools data
        for (int i = 0; i < toolsInMeeting.length; i ++) {
            
            outStream.writeUTF(toolsInMeeting[i]);
            }
        
    }
    
    /**
     * Return the meeting type (one on one, multi...)
     * 
     * @return meeting type
     */
    public MeetingTypes getType() {
        return m_meetingType;
    }

    /**
     * Return the meeting display name (same as name of of chat).
     * 
     * @return the display name
     */
    public String getDisplayName() {
        return m_displayName;
    }
    
    /**
     * Set the display name.
     * 
     * @param displayName
     */
    public void setDisplayName(String displayName) {
        m_displayName = displayName;
    }
    
    /**
     * Return the meeting place name (used for communities).
     * 
     * @return the place name
     */
    public String getPlaceName() {
        return m_placeName;
    }

    /**
     * Get meeting server name
     * 
     * @return the meeting server
     */
    public String getServerName() {
        return m_serverName;
    }

    /**
     * Set meeting server name
     */
    public void setServerName(String serverName) {
        m_serverName = serverName;
    }

    /**
     * Gets the name of the meeting/conference. Returns place name if specified. and displayName if not.
     * 
     * @return name of the conference/getPlaceName()/getDisplayName()
     */
    public String getName() {
        String name=getPlaceName();
        if (name==null || name.equalsIgnoreCase("")){
        	return getDisplayName();
        }else{
        	return name;
        }        
    }


    /**
     * Return the meeting password
     * 
     * @return meeting password
     */
    public String getPassword() {
        return m_password;
    }

    /**
     * Return the encryption level for this meeting
     * 
     * @return encryption level
     */
    public EncLevel getEncLevel() {
        return m_encLevel;
    }

    /**
     * @return true if this meeting should be treated like one on one
     */
    public boolean is1on1() {
        if (m_is1on1 && !MeetingTypes.ST_CHAT_MEETING.equals(m_meetingType)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * @return the meeting ID
     */
    public Integer getConfId() {
        return m_confId;
    }

    /**
     * @return the meeting SSL port
     */
    public int getSSLPort() {
        return m_sslPort;
    }
    

    /**
     * Set the meeting SSL port.
     * 
     * @param SSLPort the meeting SSL port.
     */
    public void setSSLPort(int SSLPort) {
        m_sslPort = SSLPort;
    }
    
    /**
     * @return the meeting URL
     */
    public String getURL() {
        return m_meetingURL;
    }
    

    /**
     * Set the meeting URL.
     * 
     * @param URL the meeting URL.
     */
    public void setURL(String URL) {
        m_meetingURL = URL;
    }
    
    /**
     * Set if this specific meeting has a chat tool
     * 
     */
    void setHasChat(boolean hasChat) {
        m_hasChat = hasChat;
    }
    
    /**
     * Gets if this specific meeting has a chat tool
     *
     * @return hasChat
     */
    public boolean hasChat() {
        return m_hasChat;
    }
    
    /**
     * Set if this specific conference is recorded or not.
     */
    void setIsRecorded(boolean hasChat) {
        m_isRecorded = hasChat;
    }
    
    /**
     * Gets if this specific conference is recorded or not.
     * 
     * @return isRecorded or not
     */
    public boolean isRecorded() {
        return m_isRecorded;
    }
    
    /*
     * Set the toolsInMeeting array
     */
    public void setToolsArray (String[] toolsInMeeting) {
        this.toolsInMeeting = toolsInMeeting;
    }

    /*
     * Get the toolsInMeeting array
     */
    public String[] getToolsArray() {
        return this.toolsInMeeting;
    }

}
