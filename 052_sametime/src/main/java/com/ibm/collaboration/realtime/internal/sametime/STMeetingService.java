/*
 * Turns incoming Sametime instant messages, file transfers and meeting invitations into STMeeting
 * objects and passes each new one to the registered invitation handlers. The constructor pulls the
 * IM, places and file transfer components from the STSession, points an InvitationManager at this
 * object and subscribes a Server for attribute lookups. IM events only reach imReceived after the
 * first invitation handler registers, because that is when the service adds itself as an IM
 * listener. Meetings added through addMeeting are kept in _meetings, which the lookup methods scan
 * over a clone to find a partner's open or closed IM meeting. release() undoes these registrations
 * and drops the component references.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcLoaderManager;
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

public class STMeetingService extends MeetingServiceImpl implements ImServiceListener, STInvitationListener, FileTransferServiceListener, LoginListener  {

	final static private Logger _logger = Logger.getLogger( STMeetingService.class.getPackage().getName() );

	final public static String TIMEOUT_CLOSES_IM 					= "timeoutClosesIm";
	final public static String TIMEOUT_CLOSES_IM_FOR_EXTERNAL 		= "timeoutClosesImForExternal";
	/**
	 * Property names read through RtcLoaderManager as booleans that default to false; the two
	 * IM_RECEIVED keys are combined in imReceivedClosesExisting to decide whether a new IM ends an
	 * open IM meeting with the same partner.
	 */
	final public static String IM_RECEIVED_CLOSES_EXISTING 			= "imReceivedClosesExisting";
	final public static String IM_RECEIVED_CLOSES_EXISTING_FOR_EXTERNAL = "imReceivedClosesExistingForExternal";

	private final String lineSeparator = System.getProperty("line.separator");

	protected STSession                     _session;

	private InstantMessagingService			_imService;
	protected FileTransferService           _fileTransferService;

	private PlacesService            		_placesService;

	private InvitationManager        _invitationManager;
	/**
	 * Holds STMeeting objects; adds and removes run under the service lock, while the lookup and
	 * debug methods iterate over a clone instead of the live vector.
	 */
	private Vector                   _meetings;
	private Server _server;
	/**
	 * Incremented each time this service adds itself as an IM listener and only read in log
	 * output.
	 */
	private int imServiceListenerCount;


         public STMeetingService(STSession session, RtcSession rtcSession) {

                super( rtcSession );
                // The Throwable is never thrown; it is passed only so the log record carries the
                // current call stack.
                if (_logger.isLoggable(Level.FINE) ) _logger.log( Level.FINE, "Creating new [" + this + "]. Call stack follows", new Throwable() );

                _session = session;

                _imService = (InstantMessagingService)_session.getCompApi("com.lotus.sametime.im.ImComp");
                // Type 1 is also the only type the switch in imReceived handles; IMs of any other
                // type fall to its default branch and are ignored.
                _imService.registerImType(1);

                _placesService = (PlacesService)_session.getCompApi("com.lotus.sametime.places.PlacesComp");

                _invitationManager = new InvitationManager(session);
           // Invitations from the manager come back to this object through invitedToMeeting.
           _invitationManager.setListener(this);

           _meetings = new Vector();

           _fileTransferService = (FileTransferService) _session
      				.getCompApi("com.lotus.sametime.filetransfer.FileTransferComp");
           // Incoming file transfers arrive through FileTransferInitiated; release() removes this
           // listener.
           _fileTransferService.addFileTransferServiceListener(this);

           _server = new Server(_rtcSession);
           // The subscription is what getServerAttribute reads from, and release() unsubscribes
           // it.
           _server.subscribe();
         }

	/**
	 * The contains check keeps one entry per equal meeting, so adding the same meeting twice
	 * leaves the list unchanged.
	 */
	protected synchronized void addMeeting(STMeeting meeting) {
			if (!_meetings.contains(meeting)) {
					_meetings.add(meeting);
			}

			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Added new meeting " + meeting);
			debugMeetings();
		}
	}

	protected synchronized void removeMeeting(STMeeting meeting) {
			// removeElement drops only the first equal entry and does nothing if the meeting is
			// absent; the null assignment below clears only the local parameter.
			_meetings.removeElement(meeting);
        	if(_logger.isLoggable(Level.FINE)) {
			_logger.fine("Removed meeting " + meeting);
			debugMeetings();
    	}
			meeting = null;
	}

	/**
	 * Builds one multi-line status block covering the session objects, the invitation handlers
	 * and, for each cached meeting, its name, state flags and participants; it returns at once
	 * unless FINE logging is on.
	 */
	private void debugMeetings() {
		if (!_logger.isLoggable(Level.FINE)) return;

		Vector meetingsClone =  (Vector)_meetings.clone();
		if (meetingsClone.size() > 0) {
			STMeeting meeting;
			StringBuffer sb = new StringBuffer();

			int numMeetings = meetingsClone.size();
			sb.append(lineSeparator);
			sb.append("///////////////////////////////////////////////");
			sb.append(lineSeparator);
			sb.append("// STMeetingService status");
			sb.append(lineSeparator);
			sb.append("//");
			sb.append(lineSeparator);
			sb.append("// STMeetingService [" + this + "]");
			sb.append(lineSeparator);
			sb.append("// RTCSession [" + _rtcSession + "]");
			sb.append(lineSeparator);
			sb.append("// STSession [" + _session + "@" + _session.hashCode() + "]");
			sb.append(lineSeparator);
			sb.append("// InstantMessagingService [" + _imService + ", @" + _imService.hashCode() + "]");
			sb.append(lineSeparator);
			sb.append("// InvitationHandlers [" + _invitationHandlers + "]");
			sb.append(lineSeparator);
			sb.append("// Cached meetings count: ");
			sb.append(numMeetings);
			if (numMeetings > 0) {
				for (int i=0; i<meetingsClone.size(); i++) {
					meeting = (STMeeting) meetingsClone.get(i);
					sb.append(lineSeparator);
					sb.append("//");
					sb.append(lineSeparator);
					sb.append("// Meeting: ");
					sb.append(meeting);
					sb.append(lineSeparator);
					sb.append("// name: ");
					sb.append(meeting.getMeetingName());
					sb.append(lineSeparator);
					sb.append("// is closed: ");
					sb.append(meeting.isClosedIM());
					sb.append(lineSeparator);
					sb.append("// is session based: ");
					sb.append(meeting._isSessionBased);
					sb.append(lineSeparator);
					sb.append("// is joined: ");
					sb.append(meeting.isJoined());
					sb.append(lineSeparator);
					StringBuffer meetingParticipants = new StringBuffer();
					meetingParticipants.append("// Meeting participants [");
					// Participants are written as id::contactId separated by commas, so two
					// participants a/x and b/y give "// Meeting participants [ a::x, b::y ]".
					MeetingParticipant[] participants = meeting.getParticipants();
					MeetingParticipant participant;
					for (int j=0; j<participants.length; j++) {
						participant = participants[j];
						StringBuffer tempbuf = new StringBuffer();
						tempbuf.append(participant.getKey().getId());
						tempbuf.append("::");
						tempbuf.append(participant.getContactId());
						meetingParticipants.append(" ");
						if (j+1 == participants.length)
							meetingParticipants.append(tempbuf);
						else {
							meetingParticipants.append(tempbuf);
							meetingParticipants.append(",");
						}
					}
					meetingParticipants.append(" ]");
					sb.append(meetingParticipants.toString());
				}
			}
			sb.append(lineSeparator);
			sb.append("///////////////////////////////////////////////");
			_logger.fine(sb.toString());
		}
		else
			_logger.fine("STMeetingService contains no meetings " + this);

		meetingsClone = null;
		return;
	}

	/**
	 * Resets every cached meeting and then empties the cache; unlike the lookups it walks the live
	 * vector, which the method lock keeps consistent with addMeeting and removeMeeting.
	 */
	protected synchronized void loggedOut() {
			for (int i=0; i<_meetings.size(); i++) {
					STMeeting m = (STMeeting)_meetings.get(i);
					m.resetState();
					m = null;
			}

		_meetings.clear();
	}

	/**
	 * Search for a closed IM meeting with the given pres entity key
	 */
	protected STMeeting getClosedImMeeting(PresentityKey key) {
		// Returns the first cached meeting that is not session based, has a non-null partner whose
		// key equals the given key, and reports isClosedIM; otherwise returns null.
		STMeeting meeting = null;
		Vector meetingsClone =  (Vector)_meetings.clone();
		if (meetingsClone.size() > 0) {
			for (int i=0; i< meetingsClone.size(); i++) {
					meeting = (STMeeting) meetingsClone.get(i);
					if (_logger.isLoggable(Level.FINE)) {
							_logger.fine("Looking for closed meeting with " + key.getId() + "]. Checking [" + meeting + "] STMeetingService [" + this + "]");
					}
					if (isMeetingPartnerNotNull(meeting)) {
						if (meeting._isSessionBased == false && meeting._partner.getKey().equals(key) && meeting.isClosedIM()) {
								_logger.fine("Found closed IM mtg [" + meeting + "] STMeetingService [" + this + "]");
								return meeting;
						} else {
								_logger.fine("Skipping closed IM mtg [" + meeting + "] STMeetingService [" + this + "]");
						}
				}
			}
		} else {
				if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("No closed IM meetings found. STMeetingService [" + this + "]");
				}
		}

		meetingsClone = null;
		return null;
	}
	
	/**
	 * Meetings with no partner are skipped by all three lookups instead of failing on
	 * _partner.getKey().
	 */
	private boolean isMeetingPartnerNotNull(STMeeting meeting) {
	    if (meeting._partner == null) {
	        if (_logger.isLoggable(Level.FINE)) {
	            _logger.fine("Meeting partner is null!");
	        }
	        return false;
	    } else {
	        return true;
	    }
	}

	/**
	 * Search for an open IM meeting with the given pres entity key
	 */
	protected STMeeting getOpenImMeeting(PresentityKey key) {
		// Same scan as getClosedImMeeting, but stops at the first matching meeting whose IM is
		// open.
		STMeeting meeting = null;
		STMeeting mtg = null;

		Vector meetingsClone =  (Vector)_meetings.clone();
		if (meetingsClone.size() > 0) {
			for (int i=0; i< meetingsClone.size(); i++) {
					mtg = (STMeeting) meetingsClone.get(i);
					if (_logger.isLoggable(Level.FINE)) {
							_logger.fine("Looking for open meeting with [" + key.getId() + "]. Checking [" + mtg + "] STMeetingService [" + this + "]");
					}

					if (isMeetingPartnerNotNull(mtg)) {
						if (mtg._isSessionBased == false && mtg._partner.getKey().equals(key) && mtg.isImOpen()) {
								_logger.fine("Found open IM mtg [" + mtg + "] STMeetingService [" + this + "]");
								meeting = mtg;
								break;
						}
					}
			}
		} else {
				if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("No closed (or open) IM meetings found. STMeetingService [" + this + "]");
				}
		}

		mtg = null;
		return meeting;
	}

	/**
	 * Search for an IM meeting with the given participant as partner
	 */
	private STMeeting getImMeeting(MeetingParticipant partner) {
		// Matches on the whole participant via equals rather than on its key, and ignores whether
		// the IM is open or closed.
		STMeeting mtg = null;
		STMeeting meeting = null;
		Vector meetingsClone =  (Vector)_meetings.clone();

		for (int i=0; i< meetingsClone.size(); i++) {
			mtg = (STMeeting)meetingsClone.get(i);
			if (isMeetingPartnerNotNull(mtg)) {
		if (mtg._isSessionBased == false && mtg._partner.equals(partner)) {
			meeting = mtg;
			break;
		}
		}
		}

		mtg = null;
		return meeting;
	}

	/**
	 * Handles only type-1 IMs: a closed IM meeting with the same partner is resumed first; only
	 * when none exists is an open one optionally left and a fresh chat meeting created and offered
	 * to the invitation handlers.
	 */
	public void imReceived(ImEvent event) {

			STMeeting meeting;

			// retrieve the id of the conversation partner
			String contactID = event.getIm().getPartner().getId().getId();
			Im im = event.getIm();
			if (_logger.isLoggable(Level.FINE)) {
			StringBuffer sb = new StringBuffer();
			sb.append(lineSeparator);
			sb.append("///////////////////////////////////////////////////////////////////");
				sb.append(lineSeparator);
				sb.append("// IM received from [" + contactID + "] by STMeetingService [" + this + "]");
			sb.append(lineSeparator);
			sb.append("// IMEvent [" + event + " hash=" + event.hashCode() + "] Im [" + im + "]");
			sb.append(lineSeparator);
			sb.append("// STRtcSession [" + _rtcSession + "]");
			sb.append(lineSeparator);
			sb.append("// imServiceListenerCount [" + imServiceListenerCount + "]");
			sb.append(lineSeparator);
			sb.append("///////////////////////////////////////////////////////////////////");
				_logger.fine(sb.toString());
			sb = null;
			//Dump the cached meetings
			debugMeetings();
			}

			switch (im.getType()) {

					case 1:
							MeetingParticipant participant = STMeeting.createMeetingParticipant(im.getPartnerDetails());

							// now special case if we get messages from a partner to which we have a closed IM meeting
							STMeeting existingClosedImMeeting = getClosedImMeeting(participant.getKey());
							if (existingClosedImMeeting != null) {
								if (_logger.isLoggable(Level.FINE))
									_logger.fine("Resuming closed IM meeting [" + existingClosedImMeeting + "] with [" + contactID + "] STMeetingService [" + this + "]");
								// The resumed meeting takes the new Im and partner and tells its
								// participant listeners about the rejoin; invitation handlers are
								// not notified on this path.
								existingClosedImMeeting.setIm(im);
								existingClosedImMeeting.setPartner(participant);
								existingClosedImMeeting.addParticipant(participant);
								existingClosedImMeeting.notifyParticipantsJoined(new MeetingParticipant[]{participant});
							} else {
							    // perhaps close the existing open IM meeting for this participant
	                            if (imReceivedClosesExisting(participant)) {
	                                STMeeting openImMeeting = getOpenImMeeting(participant.getKey());
	                                if (null != openImMeeting) {
	                                    if (_logger.isLoggable(Level.INFO))
	                                        _logger.info("Automatically closing existing open IM meeting [" + openImMeeting + "] with [" + contactID + "] in response to new IM from [" + contactID + "] STMeetingService [" + this + "]");
	                                    // The old meeting is left before the replacement is
	                                    // created, so it is no longer open when the new meeting is
	                                    // offered.
	                                    openImMeeting.leave(2);
	                                }
	                            }
								// create a new meeting with a chat tool and notify the invitation handlers
								meeting = (STMeeting)createMeeting(im.getPartner().getName());

								if (_logger.isLoggable(Level.FINE))
									_logger.fine("Creating a new IM meeting [" + meeting + "] with [" + contactID + "] STMeetingService [" + this + "]");

								// A new IM meeting starts with a single Chat tool before the
								// partner and Im are attached.
								Tool chatTool = ToolFactory.createTool(new MediaInfo("Chat"),meeting, "Sametime");
								meeting.addToolsLocal(new Tool[]{chatTool});
								meeting.setPartner(participant);
								meeting.addParticipant(participant);
								meeting.setIm(im);

								// Same argument pattern as FileTransferInitiated: empty invite
								// message, one invitee and a true final flag.
								notifyInvitationHandlers(meeting,
										participant,
										"",
										1,
										true);
								meeting = null;
							}
							participant = null;
							break;
					default:
							break;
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

	/**
	 * Whether the meeting type is one of the MRC meeting types
	 */
	protected boolean isMRCMeetingType(MeetingTypes meetingType) {

		// Exactly five meeting types count as MRC; every other type makes invitedToMeeting build
		// its tools from the tool string array instead.
		if (meetingType.equals(MeetingTypes.ST_AUDIO_MEETING) ||
				    meetingType.equals(MeetingTypes.ST_VIDEO_MEETING) ||
					meetingType.equals(MeetingTypes.ST_SHARE_MEETING) ||
					meetingType.equals(MeetingTypes.ST_COLLABORATION_MEETING) ||
				meetingType.equals(MeetingTypes.ST_AUDIOBRIDGE_MEETING))
				return true;
		else
				return false;

	}


	/**
			* Create the MRC tools for the activities of the given meeting type
	 */
	protected Tool[] getMRCTools(STMeeting meeting, MeetingTypes mt, boolean hasChat) {
			// Maps each activity code to an MRC tool id and skips unknown codes, so the result can
			// be shorter than the activity list; for example, activities 37123, 37126 and 99 give
			// two tools, "Sametime MRC Audio Tool" and "Chat".
			Vector activities = ChatConstants.getActivities(mt,hasChat);
			Enumeration enum1 = activities.elements();
			Vector tmp = new Vector(activities.size());
			_logger.logp(Level.FINEST, STMeetingService.class.getName(), "getMRCTools", "Activities = " + meeting.getActivitiesAsString(activities));
				while (enum1.hasMoreElements()) {
					int j;
					String toolId = null;
					j = ((Integer)enum1.nextElement()).intValue();
				switch (j) {
						case 37121:
								toolId = "Sametime MRC Whiteboard Tool";
								break;
					case 37122:
							toolId = "Sametime MRC Screen Share Tool";
								break;
						case 37123:
							toolId = "Sametime MRC Audio Tool";
								break;
					case 37124:
							toolId = "Sametime MRC Video Tool";
							break;
					case 37126:
							toolId = "Chat";
							break;
						case 38101:
							toolId = "Sametime MRC AudioBridge Tool";
							break;
						default:
								break;
				}
				if (toolId != null)
						tmp.add(ToolFactory.createTool(new MediaInfo(toolId),meeting,"Sametime"));
				toolId = null;
			}
			// The array is sized from tmp, not from activities, so skipped codes leave no null
			// slots.
			Tool ret[] = new Tool[tmp.size()];
			tmp.toArray(ret);
			return ret;
	}

	/**
	 * An upgrade is passed to the partner's existing non-session IM meeting and is dropped if
	 * there is none; otherwise a new session-based meeting is built from the invitation and
	 * offered to the handlers with the invite message and invitee count.
	 */
	public void invitedToMeeting(Invitation invitation, boolean upgradeToMeeting) {
			STMeeting meeting;
			_logger.info("Invited to meeting..");
			MeetingInfo mtgInfo = invitation.getMeetingInfo();
			MeetingParticipant partner = STMeeting.createMeetingParticipant(invitation.getInviter());

			if (upgradeToMeeting) {
				// we are upgrading an existing IM meeting
				STMeeting existingMeeting = getImMeeting(partner);
				if (existingMeeting != null) {
					existingMeeting.handleUpgradeByPartner(mtgInfo);
				}
			} else {

				//Get the meeting object associated with the invitation

				meeting = (STMeeting)createMeeting(invitation.getMeetingInfo().getDisplayName());


				meeting._invitation = invitation;
				// This flag decides whether the tools come from the MRC activity list or from the
				// encoded tool strings.
				meeting._isMrcMeeting = isMRCMeetingType(mtgInfo.getType());

				//Create the tools
				Tool[] tools;
				if (meeting._isMrcMeeting) {
						tools = getMRCTools(meeting,mtgInfo.getType(), mtgInfo.hasChat());

				} else {
						tools = constructTools(mtgInfo.getToolsArray(),meeting);
				}
				meeting.addToolsLocal(tools);

				// Marking it session based keeps this meeting out of the three IM meeting lookups.
				meeting.setSessionBased(true);
				meeting.setMeetingInfo(mtgInfo);

				//Notify the invitation handlers of the incoming invitation.
				notifyInvitationHandlers(meeting,
									   partner,
									   invitation.getInviteMessage(),
									   invitation.getNumberOfInvitees(),
									   false);
			}
	}

	/**
	 * A null list yields a single Chat tool; otherwise the result has one slot per entry, and null
	 * or empty entries leave their slot null.
	 */
	public Tool[] constructTools(String[] listOftools,Meeting meeting) {
			if (listOftools == null) {
					Tool[] chat = new Tool[1];
					chat[0] = ToolFactory.createTool(new MediaInfo("Chat"),meeting,"Sametime");
					return chat;
			}

			Tool[] listOfTools = new Tool[listOftools.length];

			for(int i =0;i<listOftools.length;i++) {

					if(listOftools[i] != null && !listOftools[i].equals("")) {
							//Split into info and urn ID
							String[] toolInfo = listOftools[i].split("!~");
							String urnID = toolInfo[0];
							String info = null;
							if (toolInfo.length > 1)
							info = toolInfo[1];

							//Construct with the urnID
							MediaInfo mediaInfo = new MediaInfo(urnID);

							//Create the tool
							listOfTools[i] = ToolFactory.createTool(mediaInfo,meeting,"Sametime");

							//Decode the info into the media info
							if (info != null && !info.equals(" ")) {
									// Info that is null or a single space is not decoded, so the
									// MediaInfo keeps only its urn.
									mediaInfo.decode(info);
							}
					}
			}

			return listOfTools;
	}

	/**
	 * Each incoming transfer becomes its own new meeting with an empty display name, a File
	 * Transfer tool and the sender as partner, and is then offered to the invitation handlers.
	 */
	public void FileTransferInitiated(FileTransferEvent event) {
			if(_logger.isLoggable(Level.FINE)) {
				_logger.fine("File transfer initiated. STMeetingService [" + this + "]");
			}
			FileTransfer ft = event.getFileTransfer();

			// need to create a new meeting with a file transfer tool
			STMeeting meeting = (STMeeting)createMeeting("");
			Tool fileTransferTool = ToolFactory.createTool(new MediaInfo("File Transfer"),meeting,"Sametime");

			meeting.addToolsLocal(new Tool[]{fileTransferTool});
			meeting.setFileTransfer(ft);
			MeetingParticipant partner = STMeeting.createMeetingParticipant(ft.getPartner());
			meeting.setPartner(partner);
			meeting.addParticipant(partner);

			// let the invitation handlers know
			notifyInvitationHandlers(meeting,partner,"",1,true);

	}

	/**
	 * @param name of attribute to retrieve
	 * @return a ServerAttribute
	 */
	public ServerAttribute getServerAttribute(String name) {
			// Only usable between construction and release(), which unsubscribes and nulls
			// _server.
			return _server.getAttribute(name);
	}


	/**
			* Create new meeting
	 */
	public Meeting createMeeting(String displayName) {
			// The new meeting is not added to _meetings here; the null assignment below only
			// clears the local parameter.
			STMeeting meeting = new STMeeting(displayName, _rtcSession);

			if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Created new meeting [" + meeting + "] STMeetingService [" + this + "]");
			}

			displayName = null;
		return meeting;
	}

    @Override
    public synchronized void registerInvitationHandler(InvitationHandler invitationHandler) {
	  if (_logger.isLoggable(Level.FINE)) {
	      _logger.fine("Registering invitationHandler [" + invitationHandler + "] with [" + this + "]");
      }
	super.registerInvitationHandler(invitationHandler);

	// The listener is added only when the handler count becomes exactly one, so later
	// registrations do not add it again.
	if (_invitationHandlers.size() == 1) {
	    _imService.addImServiceListener(this);
	    imServiceListenerCount++;
	    if (_logger.isLoggable(Level.FINE)) {
	        _logger.fine("Added STMeetingService as ImServiceListener, count " + imServiceListenerCount + " [" + this + "]");
	    }
	}
    }

    @Override
    public synchronized void unregisterInvitationHandler(InvitationHandler invitationHandler) {
	if (_logger.isLoggable(Level.FINE)) {
	    _logger.fine("Unregistering invitationHandler [" + invitationHandler + "] from [" + this + "]");
	}

	super.unregisterInvitationHandler(invitationHandler);

	// Removing the last handler stops IM delivery, so imReceived is not called again until a
	// handler is registered.
	if (_invitationHandlers.size() == 0) {
	    _imService.removeImServiceListener(this);
	    if (_logger.isLoggable(Level.FINE)) {
	        _logger.fine("Removed STMeetingService as ImServiceListener [" + this + "]");
	    }
	}
    }


	/**
	 * Both login callbacks do nothing; the state reset lives in the protected loggedOut() method.
	 */
	public void loggedIn(LoginEvent event) {}

	public void loggedOut(LoginEvent event) {

	}

	/**
	 * The invitation manager listener is cleared before the manager is released, and each handler
	 * is unregistered through the overridden method so that the IM listener is removed when the
	 * handler count reaches zero.
	 */
	public void release() {
		if (_invitationManager != null) {
				_invitationManager.clearListener();
				_invitationManager.release();
				_invitationManager = null;
		}

		if (_invitationHandlers != null) {

				for (Enumeration e=_invitationHandlers.elements() ;e.hasMoreElements(); ) {
										InvitationHandler handler = (InvitationHandler) e.nextElement();
			unregisterInvitationHandler(handler);
				}
		}

	// After these nulls the service cannot be reused; any later call that touches these
	// components, such as getServerAttribute, would dereference null.
	_server.unsubscribe();
	_server = null;
		_fileTransferService.removeFileTransferServiceListener(this);
		_fileTransferService = null;
		_imService = null;
		_placesService = null;
		_session = null;
	}

	/**
	 * @param participant
	 * @return true if an incoming IM from this participant should cause any existing open IM for the same
	 * participant to be closed
	 */
	private boolean imReceivedClosesExisting(MeetingParticipant participant) {
	    // The global property decides first; only when it is false does the external-only property
	    // apply. For example, with the global property false and the external one true, an
	    // external participant gives true and an internal one gives false, while a null
	    // participant yields the global value.
	    boolean ret = RtcLoaderManager.getPropertyAsBoolean(IM_RECEIVED_CLOSES_EXISTING, false);
	    if (!ret && null != participant) {
	        if (RtcLoaderManager.getPropertyAsBoolean(IM_RECEIVED_CLOSES_EXISTING_FOR_EXTERNAL, false)) {
	            ret = participant.getKey().isExternalUser();
	        }
	    }
        return ret;
    }

}
