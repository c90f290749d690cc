/*
 * Turns the session's incoming IMs, file transfers and meeting invitations into STMeeting objects
 * and hands them to the registered invitation handlers. The constructor looks up the IM, places
 * and file-transfer components. It makes this object the InvitationManager's listener and a
 * file-transfer listener, and subscribes a Server wrapper. The IM listener is attached only while
 * at least one invitation handler is registered. An incoming chat IM either resumes a cached
 * closed IM meeting with the same partner or becomes a new one-tool chat meeting. Invitations
 * become session-based meetings whose tools come from an activity list or from encoded tool
 * strings. The _meetings Vector is filled through addMeeting and emptied by removeMeeting and
 * loggedOut; lookups iterate a clone of it.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.meeting.MeetingServiceImpl;
import com.ibm.collaboration.realtime.internal.stchatui.ChatConstants;
import com.ibm.collaboration.realtime.internal.stchatui.Invitation;
import com.ibm.collaboration.realtime.internal.stchatui.InvitationManager;
import com.ibm.collaboration.realtime.internal.stchatui.MeetingInfo;
import com.ibm.collaboration.realtime.internal.stchatui.STInvitationListener;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;
import com.ibm.collaboration.realtime.presence.server.Server;
import com.ibm.collaboration.realtime.presence.server.ServerAttribute;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.filetransfer.FileTransfer;
import com.lotus.sametime.filetransfer.FileTransferEvent;
import com.lotus.sametime.filetransfer.FileTransferService;
import com.lotus.sametime.filetransfer.FileTransferServiceListener;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImServiceListener;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.places.PlacesService;

import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements a meeting service using the Sametime meetings API
 * for the Sametime driver.
 */
public class STMeetingService extends MeetingServiceImpl implements
                ImServiceListener, STInvitationListener, 
                FileTransferServiceListener, LoginListener {
    /**
     * The logger is named after the package, not the class, so records from this class are filed
     * under the package name.
     */
    private static final Logger _logger = Logger.getLogger(
        STMeetingService.class.getPackage().getName());

    /**
     * Separates the lines of the multi-line FINE dumps built in debugMeetings and imReceived.
     */
    final private String lineSeparator = java.lang.System.getProperty("line.separator");
        
    protected STSession 		_session;
    private InstantMessagingService 	_imService;
    protected FileTransferService 		_fileTransferService;
    private PlacesService		_placesService;
    private InvitationManager		_invitationManager;
    /**
     * Raw Vector holding STMeeting objects. Writers are synchronized on this service. Readers
     * iterate a clone, so a concurrent add or remove cannot disturb a scan in progress.
     */
    private Vector			_meetings;
    /**
     * Created and subscribed once in the constructor; getServerAttribute reads attributes from it.
     */
    private Server			_server;
    
    /**
     * Incremented each time this service is added as an IM service listener; it appears only in
     * imReceived's debug dump.
     */
    private int      imServiceListenerCount;

    public STMeetingService(STSession session, RtcSession rtcSession) {
        super(rtcSession);
        // The Throwable is only logged, never thrown, so the FINE record carries the stack that
        // constructed this service.
        if (_logger.isLoggable(Level.FINE))
            _logger.log(Level.FINE, new StringBuilder(
                "Creating new [").append(this).append(
                "]. Call stack follows").toString(), new Throwable());
        _session = session;

        _imService = 
            (InstantMessagingService)_session.
                            getCompApi("com.lotus.sametime.im.ImComp");
        _placesService = (PlacesService) _session.getCompApi("com.lotus.sametime.places.PlacesComp");

        // setListener(this) routes invitations to invitedToMeeting. The file-transfer listener
        // below is attached right away, but the IM listener waits for the first invitation
        // handler.
        _invitationManager = new InvitationManager(session);
        _invitationManager.setListener(this);

        _meetings = new Vector();
        _fileTransferService = 
            (FileTransferService)_session.getCompApi("com.lotus.sametime.filetransfer.FileTransferComp");
        _fileTransferService.addFileTransferServiceListener(this);
        _server = new Server(_rtcSession);
        _server.subscribe();
    }

    /**
     * The contains check, which uses equals, keeps a meeting from being cached twice.
     * Synchronizing on this serializes the call with removeMeeting and loggedOut.
     */
    protected synchronized void addMeeting(STMeeting mtg) {
        if (!_meetings.contains(mtg)) {
            _meetings.add(mtg);
        }
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine(new StringBuilder(
                "Added new meeting ").append(mtg).toString());

            debugMeetings();
        }
    }

    protected  synchronized void removeMeeting(STMeeting mtg) {
        // Removes the first equal element; a meeting that is not cached leaves the Vector
        // unchanged.
        _meetings.removeElement(mtg);
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine(new StringBuilder(
                "Removed meeting ").append(mtg).toString());

            debugMeetings();
        }
        mtg = null;
    }

    /**
     * Works on a clone, so this unsynchronized method can walk the list while other threads add or
     * remove meetings. Each participant prints as "id::contactId". With participants a/x and b/y
     * the line reads "// Meeting participants [ a::x, b::y ]", because every entry gets a leading
     * space and all but the last get a trailing comma.
     */
    private void debugMeetings() {
        if (!_logger.isLoggable(Level.FINE))
            return;

        Vector<STMeeting> meetings = (Vector<STMeeting>)_meetings.clone();
        if (meetings.size() > 0) {     
            StringBuffer sb = new StringBuffer();
            int numMeetings = meetings.size(); 
            
            sb.append(lineSeparator);
            sb.append("///////////////////////////////////////////////"); 
            sb.append(lineSeparator);
            sb.append("// STMeetingService status");
            sb.append(lineSeparator);
            sb.append("//");
            sb.append(lineSeparator);
            sb.append(new StringBuilder(
                    "// STMeetingService [").append(
                    this).append("]").toString());
            sb.append(lineSeparator);
            sb.append(new StringBuilder(
                    "// RTCSession [").append(
                    _rtcSession).append("]").toString());
            sb.append(lineSeparator);
            sb.append(new StringBuilder(
                    "// STSession [").append(
                    _session).append("@").
                    append(_session.hashCode()).append("]").toString());
            sb.append(lineSeparator);
            sb.append(new StringBuilder(
                    "// InstantMessagingService [").append(
                    _imService).append(", @").
                    append(_imService.hashCode()).append("]").toString());
            sb.append(lineSeparator);
            sb.append(new StringBuilder(
                    "// InvitationHandlers [").append(
                    _invitationHandlers).append("]").toString());
            sb.append(lineSeparator);
            sb.append("// Cached meetings count: ");
            sb.append(numMeetings);

            for (int i=0; i < meetings.size(); i++) {

                STMeeting mtg = (STMeeting)meetings.get(i);
                sb.append(lineSeparator);
                sb.append("//");
                sb.append(lineSeparator);
                sb.append("// Meeting: ");
                sb.append(mtg);
                sb.append(lineSeparator);
                sb.append("// name: ");
                sb.append(mtg.getMeetingName());
                sb.append(lineSeparator);
                sb.append("// is closed: ");
                sb.append(mtg.isClosedIM());
                sb.append(lineSeparator);
                sb.append("// is session based: ");
                sb.append(mtg._isSessionBased);
                sb.append(lineSeparator);
                sb.append("// is joined: ");
                sb.append(mtg.isJoined());
                sb.append(lineSeparator);
                StringBuffer subBuff = new StringBuffer();
                subBuff.append("// Meeting participants [");
                MeetingParticipant[] ptcpants = mtg.getParticipants();
                   
                for (int j=0; j < ptcpants.length; j++) {
                    MeetingParticipant ptcpant = ptcpants[j]; 
                    StringBuffer alias = new StringBuffer();

                    alias.append(ptcpant.getKey().getId());
                    alias.append("::");
                    alias.append(ptcpant.getContactId());
                    subBuff.append(" ");
                    if ((j+1) == ptcpants.length)
                        subBuff.append(alias); // last one
                    else {
                        subBuff.append(alias);
                        subBuff.append(",");
                    }
                }
                subBuff.append(" ]");
                sb.append(subBuff.toString());
            }
            sb.append(lineSeparator);
            sb.append("///////////////////////////////////////////////");
            _logger.fine(sb.toString());
        }
        else {
            _logger.fine(new StringBuilder(
                "STMeetingService contains no meetings ").append(
                this).toString());
        }
    }
    
    /**
     * This no-argument overload is separate from the empty LoginListener callback
     * loggedOut(LoginEvent). Each cached meeting is reset before the cache is cleared, all under
     * the same lock as add and remove.
     */
    protected synchronized void loggedOut() {
        for (int i=0; i < _meetings.size(); i++) {
            STMeeting mtgToLogout = (STMeeting)_meetings.get(i);
            mtgToLogout.resetState();
            mtgToLogout = null;
        }
        _meetings.clear();
    }

    /**
     * Returns the first meeting in a snapshot that is not session-based, whose partner key equals
     * partnerKey, and that reports isClosedIM; otherwise returns null. Because the conditions are
     * tested in this order, _partner is read only for meetings that are not session-based.
     */
    protected STMeeting getClosedImMeeting(PresentityKey partnerKey) {
        Vector<STMeeting> meetings = (Vector<STMeeting>)_meetings.clone();
        if (meetings.size() > 0) {     
            for (int i=0; i < meetings.size(); i++) {
                STMeeting mtg = (STMeeting)meetings.get(i);
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine(new StringBuilder(
                        "Looking for closed meeting. Checking [").append(
                        mtg).append("] STMeetingService [").append(
                        this).append("]").toString());
                if (!mtg._isSessionBased && 
                    (mtg._partner.getKey().equals(partnerKey)) &&
                    mtg.isClosedIM()) {
                    _logger.fine(new StringBuilder("Found closed IM mtg [").append(
                        mtg).append("] STMeetingService [").append(
                        this).append("]").toString());
                    return mtg;	
                }
                else
                    _logger.fine(new StringBuilder("Skipping closed IM mtg [").append(
                        mtg).append("] STMeetingService [").append(
                        this).append("]").toString());
            }
        } else {
                // An empty cache and a scan with no match both yield null; only the log text
                // differs.
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine(new StringBuilder(
                        "No closed (or open) IM meetings found. STMeetingService [").append(
                        this).append("]").toString());
            	return null;
        }
        return null;
    }

    /**
     * Unlike getClosedImMeeting, this matches on the whole participant with equals rather than its
     * key, and it ignores whether the meeting is closed. Session-based meetings are skipped. The
     * first match wins.
     */
    private STMeeting getImMeeting (MeetingParticipant partner) {
        Vector<STMeeting> meetings = (Vector<STMeeting>)_meetings.clone();
        for (int i=0; i < meetings.size(); i++) {
            STMeeting mtg = (STMeeting)meetings.get(i);
            if (!mtg._isSessionBased &&
                mtg._partner.equals(partner)) {
                return mtg;	
            }
        }
        return null;
    }

    /**
     * Callback to handle receipt of an IM
     * @param imEvent notification
     *
     */
    public void imReceived(ImEvent imEvent) {

        // Used only in log text; the meeting logic reads the partner from getPartnerDetails
        // instead.
        String partnerId = 
            imEvent.getIm().getPartner().getId().getId();
        Im im =imEvent.getIm();
        if (_logger.isLoggable(Level.FINE)) {
            StringBuffer sb = new StringBuffer();

            sb.append(lineSeparator);
            sb.append("///////////////////////////////////////////////////////////////////");
            sb.append(lineSeparator);
            sb.append(new StringBuilder("// IM received from [").append(
                partnerId).append("] by STMeetingService [").append(
                this).append("]").toString());
            sb.append(lineSeparator);
            sb.append(new StringBuilder("// IMEvent [").append(
                imEvent).append(" hash=").append(imEvent.hashCode()).append(
                "] Im [").append(im).append("]").toString());
            sb.append(lineSeparator);
            sb.append(new StringBuilder("// STRtcSession [").append(
                _rtcSession).append("]").toString());
            sb.append(lineSeparator);
            sb.append(new StringBuilder("// imServiceListenerCount [").append(
                imServiceListenerCount).append("]").toString());
            sb.append(lineSeparator);
            sb.append("///////////////////////////////////////////////////////////////////");
            _logger.fine(sb.toString());
            debugMeetings();
        }

        // Only IMs of type 1 produce or resume a meeting. Any other type returns here, after the
        // debug dump.
        if (im.getType() != 1) {
            return;
        }
        STUserInstance stPartner = im.getPartnerDetails();
        MeetingParticipant partner = 
            STMeeting.createMeetingParticipant(stPartner);
        // Matching by key lets a new IM from a partner whose earlier chat was closed reuse that
        // meeting instead of creating a second one.
        STMeeting oldMtg = getClosedImMeeting(partner.getKey());
        if (oldMtg != null) {  
            if (_logger.isLoggable(Level.FINE))
                _logger.fine(new StringBuilder("Resuming closed IM meeting [").append(
                    oldMtg).append("] with [").append(partnerId).append("] STMeetingService [").append(
                    this).append("]").toString());
            // The resumed meeting gets the new Im and a fresh participant before the joined
            // notification. Invitation handlers are not called on this path.
            oldMtg.setIm(im);
            oldMtg.setPartner(partner);
            oldMtg.addParticipant(partner);
            oldMtg.notifyParticipantsJoined(new MeetingParticipant[] {partner});
        } else {
            // createMeeting does not cache the meeting. The new meeting gets one Chat tool, then
            // the partner and the Im, and is offered to the handlers with an empty message, one
            // invitee and a true flag, the same arguments FileTransferInitiated uses.
            STMeeting mtg = (STMeeting)createMeeting(im.getPartner().getName());
            if (_logger.isLoggable(Level.FINE))
                _logger.fine(new StringBuilder("Creating a new IM meeting [").append(
                    mtg).append("] with [").append(partnerId).append("] STMeetingService [").append(
                    this).append("]").toString());

            MediaInfo info = new MediaInfo("Chat");
            Tool chatTool = ToolFactory.createTool(info, mtg, "Sametime");
            mtg.addToolsLocal(new Tool[] {chatTool});

            mtg.setPartner(partner);
            mtg.addParticipant(partner);
            mtg.setIm(im);

            notifyInvitationHandlers(mtg, partner, "", 1, true);
        }
    }

    protected InstantMessagingService getImService() {
        return _imService;
    }

    protected FileTransferService getFileTransferService() {
        return _fileTransferService;
    }
  
    protected PlacesService getPlacesService() {
        return _placesService;
    }
  
    protected InvitationManager getInvitationManager() {
        return _invitationManager;
    }

    //*********************************************
    // MRC 
    //*********************************************
        
    /**
     * Checks if the meeting type is an MRC meeting type
     * @param meetingType Meeting Type
     * @return boolean, true implies meeting is of MRC type
     */	 
    protected boolean isMRCMeetingType(MeetingTypes meetingType) {
        // True only for the five listed types; any other value gives false. meetingType must not
        // be null, since equals is called on it.
        if (meetingType.equals(MeetingTypes.ST_AUDIO_MEETING)
            || meetingType.equals(MeetingTypes.ST_VIDEO_MEETING)
            || meetingType.equals(MeetingTypes.ST_SHARE_MEETING)
            || meetingType.equals(MeetingTypes.ST_COLLABORATION_MEETING)
            || meetingType.equals(MeetingTypes.ST_AUDIOBRIDGE_MEETING)) {
            return true;
        }
        return false;
    }	
		
    /** Utility method to create the MRC tools for a meeting
     *  @param meeting STMeeting
     *  @param meetingType Meeting Type
     *  @param includeChatTool Boolean, to identify if a Chat Tool needs to be created 
     *  @return Tools to be used for the Meeting
     *
     */
    protected Tool[] getMRCTools(STMeeting meeting, MeetingTypes meetingType, boolean includeChatTool) {
        // Each activity element is cast to Integer, and its code is mapped to a tool name by the
        // switch. Codes without a case get no tool, so the array can be shorter than the activity
        // list. Activities [37126, 37123] yield Chat and then "Sametime MRC Audio Tool", in
        // activity order.
        Vector activities = ChatConstants.getActivities(meetingType, includeChatTool);			
        Enumeration enumerator = activities.elements();
        Vector tools = new Vector(activities.size());

        _logger.logp(Level.FINEST, STMeetingService.class.getName(), "getMRCTools",
                new StringBuilder("Activities = ").append(meeting.getActivitiesAsString(activities)).toString());

        Tool tool = null;
        while(enumerator.hasMoreElements()) {
            String toolName = null;
            int type = ((Integer)enumerator.nextElement()).intValue();
            switch (type) {
            case 37126:
                toolName = "Chat";
                break;
            case 38101:
                toolName = "Sametime MRC AudioBridge Tool";
                break;
            case 37123:
                toolName = "Sametime MRC Audio Tool";
                break;
            case 37121:
                toolName = "Sametime MRC Whiteboard Tool";
                break;
            case 37124:
                toolName = "Sametime MRC Video Tool";
                break;
            case 37122:
                toolName = "Sametime MRC Screen Share Tool";
                break;
            }
            if (toolName != null) {	
                tool = ToolFactory.createTool(new MediaInfo(toolName), meeting, "Sametime");
                tools.add(tool);
            }
        }			
        Tool[] toolsArray = new Tool[tools.size()];
        tools.toArray(toolsArray);
		
        return toolsArray;
    }
    //*********************************************
    // End of MRC methods
    //*********************************************

    /**
     * Callback to handle a new meeting invitation
     * @param invitation information
     * @param autoJoin automatically accept the invitation
     */
    public void invitedToMeeting(Invitation invitation, boolean autoJoin) {
        // With autoJoin no new meeting is made: an existing non-session IM meeting with the
        // inviter is upgraded with the invitation's info. If there is none, the invitation is
        // dropped.
        _logger.info("Invited to meeting..");
        MeetingInfo info = invitation.getMeetingInfo();
        MeetingParticipant inviter = STMeeting.createMeetingParticipant(invitation.getInviter());
        if (autoJoin) {
            STMeeting mtgToUpgrade = getImMeeting(inviter);
            if (mtgToUpgrade != null) {
                mtgToUpgrade.handleUpgradeByPartner(info);
            }
            return;
        }
        STMeeting mtg = 
            (STMeeting)createMeeting(invitation.getMeetingInfo().getDisplayName());
        mtg._invitation = invitation;
        
        MeetingTypes meetingType = info.getType();
        mtg._isMrcMeeting = isMRCMeetingType(meetingType);
        Tool[] toolsArray;
        
        // MRC meeting types get their tools from the activity list, including Chat only when
        // info.hasChat(). Other types decode the invitation's tool strings.
        if(mtg._isMrcMeeting) {	
            toolsArray = 
                getMRCTools(mtg, info.getType(), info.hasChat());
        }else {
            toolsArray= constructTools(info.getToolsArray(), mtg);
        }
            
        mtg.addToolsLocal(toolsArray);
        // Being session-based keeps this meeting out of the getClosedImMeeting and getImMeeting
        // lookups.
        mtg.setSessionBased(true);

        mtg.setMeetingInfo(info);

        // Unlike IM and file-transfer meetings, handlers get the inviter's message, the real
        // invitee count and a false flag.
        notifyInvitationHandlers(mtg, inviter, invitation.getInviteMessage(), 
                invitation.getNumberOfInvitees(), false);
    }

    /**
     * A null array yields a single Chat tool. Otherwise the result has the same length as the
     * input, and null or empty entries leave a null slot. With {"Chat", null, "X!~p"} slot 1 is
     * null and slot 2 is tool X, whose MediaInfo then decodes "p".
     */
    public Tool[] constructTools(String[] toolsIncluded, Meeting mtg ) {
        Tool[] meetingTools;
        if (toolsIncluded == null) {
            Tool chatTool = ToolFactory.createTool(new MediaInfo("Chat"), mtg, "Sametime");
            meetingTools = new Tool[]{chatTool};
            return meetingTools;
        } 
        meetingTools = new Tool[toolsIncluded.length];

        for (int i = 0; i < toolsIncluded.length; i++) {
            if (toolsIncluded[i] != null && !toolsIncluded[i].equals("")) {
                // Each entry is "name" or "name!~properties". split drops trailing empty strings,
                // so "Chat!~" gives one element and no properties.
                String tool[] = toolsIncluded[i].split("!~");
                String mediaName = tool[0];
                String mediaProperties =  null;
                if (tool.length > 1) {
                    mediaProperties = tool[1];
                }
                MediaInfo newTool = new MediaInfo(mediaName);
                meetingTools[i] = ToolFactory.createTool(newTool, mtg, "Sametime");
                
                // Properties that are exactly one space are skipped. Decoding goes into the same
                // MediaInfo object the tool was created with, after creation.
                if (mediaProperties != null && !mediaProperties.equals(" ")) {
                    newTool.decode(mediaProperties);
                }
            }
        }		
        return meetingTools;
    }

    public void FileTransferInitiated (
        FileTransferEvent event) {
        // Each transfer becomes its own unnamed, uncached meeting with a single File Transfer
        // tool. Its partner comes from the transfer and it is offered to handlers like a new IM
        // meeting.
        if (_logger.isLoggable(Level.FINE))
            _logger.fine(new StringBuilder("File transfer initiated. STMeetingService [").append(
                this).append("]").toString());
        FileTransfer fileTransfer = event.getFileTransfer();
        
        STMeeting mtg = (STMeeting)createMeeting("");
        MediaInfo info = new MediaInfo("File Transfer");
        Tool fileTransferTool = ToolFactory.createTool(info, mtg, "Sametime");
        mtg.addToolsLocal(new Tool[] {fileTransferTool});
           
        mtg.setFileTransfer(fileTransfer);
        
        STUser stPartner = fileTransfer.getPartner();
        MeetingParticipant partner = 
            STMeeting.createMeetingParticipant(stPartner);

        mtg.setPartner(partner);
        mtg.addParticipant(partner);
    	
        notifyInvitationHandlers(mtg, partner, "", 1, true);
    }

    public ServerAttribute getServerAttribute(String attributeName) {
        return _server.getAttribute(attributeName);
    }

    /**
     * Builds a bare STMeeting bound to this session; it is not added to _meetings here.
     */
    public Meeting createMeeting(String meetingName) {
        STMeeting meeting = new STMeeting(meetingName, _rtcSession );   
        if (_logger.isLoggable(Level.FINE))
            _logger.fine(new StringBuilder("Created new meeting [").append(
                meeting).append("] STMeetingService [").append(
                this).append("]").toString());
        
        return meeting;
    }

    /**
     * Registers an invitation handler for meeting notifications
     * @param handler callback
     */
    @Override
    public synchronized void registerInvitationHandler(
        InvitationHandler handler) {
        // After super adds the handler, a size of 1 means this is the first one, so the IM
        // listener is attached only then. IMs therefore reach imReceived only while handlers
        // exist.
        if (_logger.isLoggable(Level.FINE))
            _logger.fine(new StringBuilder(
                "Registering invitationHandler [").append(
                handler).append("] with [").append(
                this).append("]").toString());

        super.registerInvitationHandler(handler);
        // if this is the first handler to register we register 
        // ourselves as IM service listener as well
        if (_invitationHandlers.size() == 1){
            _imService.addImServiceListener(this);
            imServiceListenerCount++;
            if (_logger.isLoggable(Level.FINE))
                _logger.fine(new StringBuilder(
                    "Added STMeetingService as ImServiceListener, count ").append(
                    imServiceListenerCount).append(" [").append(
                    this).append("]").toString());
        }
    }

    /**
     * Once super removes the handler and none remain, the IM listener is detached, so no new IM
     * meetings are created until a handler registers again.
     */
    @Override
    public synchronized void unregisterInvitationHandler(
        InvitationHandler handler) {

        if (_logger.isLoggable(Level.FINE))
            _logger.fine(new StringBuilder(
                "Unregistering invitationHandler [").append(
                handler).append("] from [").append(
                this).append("]").toString());

        super.unregisterInvitationHandler(handler);
        // if this is the last handler left, we can unregister ourselves
        if (_invitationHandlers.size() == 0){
            _imService.removeImServiceListener(this);
            if (_logger.isLoggable(Level.FINE))
                _logger.fine(new StringBuilder(
                    "Removed STMeetingService as ImServiceListener [").append(
                    this).append("]").toString());
        }
    }

	/**
	 * Callback to handle STCommunity loggedIn event.
	 * @param loginEvent information
	 */
	public void loggedIn(LoginEvent loginEvent) {
	}
	
	/**
	 * Callback to handle STCommunity loggedOut event.
	 * @param loginEvent information
	 */
	public void loggedOut(LoginEvent loginEvent) {
	}
}
