/*
 * Joins a Sametime place as a telephony conference, turns commands into binary payloads sent over
 * the place's conference activity, and turns place, activity and member events into
 * ConferenceControllerEvents for registered listeners. joinConference creates the place and adds
 * activity type 38101. The inner handler classes send callbacks to the protected process methods.
 * processActivityAdded stores the activity and fires CONNECTED, so command methods other than
 * sendSnapshot need that to have happened first. Two maps tie user names to member ids, and a
 * vector marks external members; entering users fill them, departing users empty them, and most
 * commands read them.
 */
package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerEvent;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerListener;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.places.Activity;
import com.lotus.sametime.places.ActivityAdapter;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceAdapter;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.SectionAdapter;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.UserInPlace;
import com.lotus.sametime.places.UserInPlaceAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PlacesConferenceController implements ConferenceController {
  
  /**
   * The logger is named after the package, not this class, so it shares that package's level and
   * handlers.
   */
  private final static Logger logger = Logger.getLogger(PlacesConferenceController.class.getPackage().getName());

  /**
   * The list is guarded by this object's monitor in the add and remove methods and in fireEvent's
   * copy.
   */
  private final List listeners = new ArrayList();

  private final STSession session;

  private Place place = null;
  /**
   * Set only by processActivityAdded, or by the setPlace(Activity) overload, and stays null until
   * then.
   */
  private Activity activity = null;

  /**
   * One instance of each handler is kept, so the same object that was registered can later be
   * removed.
   */
  private final SectionHandler sectionHandler = new SectionHandler();
  private final ActivityHandler activityHandler = new ActivityHandler();
  private final UserHandler userHandler = new UserHandler();
  private final PlaceHandler placeHandler = new PlaceHandler();
  private final MessageHandler messageHandler = new MessageHandler();
  private String conferenceName = null;
  /**
   * These start as "" and their setters ignore null, so bindConferenceInfo never writes null for
   * them.
   */
  private String owner = "";
  private String clientId = "";
  private String clientPassword = "";

  private String conferenceDocument = "";
  
  /**
   * The two maps are filled together by setUserName and emptied together by removeUser.
   */
  private final Map userNamesByMemberId = new HashMap();
  private final Map memberIdsByUserName = new HashMap();

  private final Vector externalMemberIds = new Vector();
  
  public PlacesConferenceController(STSession session) {
    this.session = session;
  }

  /**
   * Registers the place listener before entering, so the entered or enterFailed callback reaches
   * placeHandler.
   */
  public void joinConference(String id) {
    setConferenceName(id);

    // The places service is looked up by its component name on the session given to the
    // constructor.
    PlacesService places = (PlacesService) this.session
        .getCompApi("com.lotus.sametime.places.PlacesComp");

    // The conference id serves as both arguments to createPlace.
    Place place = places.createPlace(
        id, 
        id,
        EncLevel.ENC_LEVEL_DONT_CARE, 
        0, 
        (short) 2);

    setPlace(place);
    place.addPlaceListener(placeHandler);

    // create the shared activity
    place.addActivity(38101, null);

    // If the member is not yet in the place, the entered callback registers the message listener
    // and the locale. If it is already in, no such callback comes, so this branch does the same
    // two steps at once.
    if (!place.isInPlace()) {
      place.enter();
    } else {
      // I am already in the place.  
      // Make sure I register my listeners
      getPlace().getMyselfInPlace().addMyMsgListener(messageHandler);
      setUserLocaleAttribute();
    }
  }

  /**
   * All four values are stored before binding. A null argument leaves the earlier value, which
   * starts as "". getPlace must be set, so joinConference has to run first.
   */
  public void startConference(String owner, String clientId, String password, String conferenceDocument) {
    setOwner(owner);
    setClientId(clientId);
    setClientPassword(password);
    setConferenceDocument(conferenceDocument);
    bindConferenceInfo();
  }

  /**
   * Detaches the place handler, plus the message and user handlers from this member when the place
   * still returns one.
   */
  public void leaveConference() {
    getPlace().removePlaceListener(placeHandler);
    MyselfInPlace me = getPlace().getMyselfInPlace();
    if (me != null) {
      me.removeMyMsgListener(this.messageHandler);
      me.removeUserInPlaceListener(this.userHandler);
    }
  }

  public void setUserProperty(String userName, String key, String value, String operation) {
    List ids = new ArrayList();
    ids.add(userName);
    setUserProperty(ids, key, value, operation);
  }

  /**
   * Names with no member id are left out of both the count and the id list, so the count matches
   * the ids written. For example, ["a","b"] with only "b" mapped writes count 1 and then b's
   * member id.
   */
  public void setUserProperty(List userNames, String key, String value, String operation) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
    
      // The layout is the mapped user count, key, value, operation, two booleans, then one member id per
      // mapped user in list order. writeUTF prefixes a two-byte length, so "abc" takes 5 bytes. A string
      // over 65535 encoded bytes throws UTFDataFormatException, which is logged, and nothing is
      // sent.
      dos.writeInt(countMappedUserNames(userNames));
      dos.writeUTF(key);
      dos.writeUTF(value);
      dos.writeUTF(operation);
      dos.writeBoolean(false); // no confirmation necessary to setting
      dos.writeBoolean(false);
      
      for (int i = 0; i < userNames.size(); ++i) {
        String memberId = getMemberIdForUserName((String) userNames.get(i));        
        if (memberId != null) {
          dos.writeUTF(memberId);  // the member ids of the users
        }
      }
      
      // Sent as activity message type 514.
      getActivity().sendData(514, bos.toByteArray());
    } catch (IOException e) {
      if (logger.isLoggable(Level.WARNING)) {
        logger.log(Level.WARNING, e.getMessage(), e);
      }
    }
  }

  /**
   * Writes the same key, value, operation and two booleans that transformAttributeToProperty
   * reads, and sends them as message type 513.
   */
  public void setConferenceProperty(String key, String value, String operation) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);

      dos.writeUTF(key);
      dos.writeUTF(value);
      dos.writeUTF(operation);
      dos.writeBoolean(false); // no confirmation necessary to setting
      dos.writeBoolean(false);

      getActivity().sendData(513, bos.toByteArray());
    } catch (IOException e) {
      if (logger.isLoggable(Level.WARNING)) {
        logger.log(Level.WARNING, e.getMessage(), e);
      }
    }
  }

  /**
   * Returns true only for a name mapped to a member id in externalMemberIds. A null or unmapped
   * name gives false.
   */
  public boolean isUserExternal(String userName) {
    if (userName != null) {
      String memberId = getMemberIdForUserName(userName);
   
      if (memberId != null && this.externalMemberIds.contains(memberId)) {
        return true;
      } 
    }
    return false;
  }

  public synchronized void addConferenceControllerListener(
      ConferenceControllerListener listener) {
    // once: a call adds its listener when built and again when it joins its place, and removes it
    // once when it leaves (a second copy kept a left room's call hearing the room's next call)
    if (!getListeners().contains(listener))
      getListeners().add(listener);
  }

  public synchronized void removeConferenceControllerListener(
      ConferenceControllerListener listener) {
    getListeners().remove(listener);
  }

  protected List getListeners() {
    return this.listeners;
  }

  /**
   * Packs five UTF strings, the fourth always empty, into place attribute 23127.
   * processActivityAttributeChanged treats activity attribute 23132 as the result. If encoding
   * fails, listeners get SERVICE_ERROR.
   */
  protected void bindConferenceInfo() {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      
      dos.writeUTF(getOwner());
      dos.writeUTF(getClientId());
      dos.writeUTF(getClientPassword());
      dos.writeUTF("");
      dos.writeUTF(getConferenceDocument());
      
      getPlace().changeAttribute(new STExtendedAttribute(23127, bos.toByteArray()));
    } catch (IOException e) {
      exceptionOutput("bindConferenceInfo", e);
      fireEvent(new ConferenceControllerEvent(ConferenceControllerEvent.SERVICE_ERROR, this));
    }
  }

  protected void processPlaceLeft(PlaceEvent e) {
    traceOutput("Left place");
  }

  /**
   * The message listener has to be added after entering, because getMyselfInPlace is read from the
   * entered place.
   */
  protected void processPlaceEntered(PlaceEvent e) {
    traceOutput("Entered place");
    getPlace().getMyselfInPlace().addMyMsgListener(messageHandler);
    setUserLocaleAttribute();    
  }

  /**
   * Publishes the default locale string, for example "en_US", as attribute 1623 on this member.
   * That key is below 65280, so processUserAttributeChanged fires nothing for it.
   */
  protected void setUserLocaleAttribute() {
    STExtendedAttribute color = null;
    
    String locale = Locale.getDefault().toString();
    color = new STExtendedAttribute(1623, locale);
    
    getPlace().getMyselfInPlace().changeAttribute(color);   
  }

  /**
   * The place's failure reason is copied onto the SERVICE_ERROR event.
   */
  protected void processPlaceEnterFailed(PlaceEvent e) {
    traceOutput("Place entered failed " + e.getReason());
    ConferenceControllerEvent event = new ConferenceControllerEvent(ConferenceControllerEvent.SERVICE_ERROR, this);
    event.setReason(e.getReason());
    fireEvent(event);
  }

  /**
   * Every section gets the one sectionHandler, so users entering or leaving any section reach
   * processUsersEntered and processUserLeft.
   */
  protected void processSectionAdded(PlaceEvent e) {
    traceOutput("Section added " + e.getSection());
    e.getSection().addSectionListener(this.sectionHandler);
  }

  protected void processActivityAdded(PlaceEvent e) {
    traceOutput("Activity added " + e.getActivityType());
    // Activities of any other type are traced and ignored. CONNECTED fires after the listener is
    // attached, so listeners can send commands at once.
    if (e.getActivity().getActivityType() == 38101) {
      traceOutput("Audio Conference activity found");
      this.activity = e.getActivity();
      this.activity.addActivityListener(this.activityHandler);
      fireEvent(new ConferenceControllerEvent(ConferenceControllerEvent.CONNECTED, this));
    }
  }

  protected void processUsersEntered(SectionEvent e) {
    UserInPlace[] users = e.getUsers();
    for (int i = 0; i < users.length; ++i)
      processUserEntered(users[i]);
  }

  /**
   * Maps each entering user's name to a member id, once per name and kind, and tells listeners of
   * each new mapping.
   */
  protected void processUserEntered(UserInPlace user) {
    traceOutput("User Entered " + user);
    traceOutput("User Member Id: " + user.getMemberId().toString());

    boolean isExternal = false;
    String userId = user.getId().getId(); 
    String memberId = user.getMemberId().toString(); 
  
    // startsWith guarantees the prefix is at the front, and "@E " has no regex metacharacters, so
    // replaceFirst strips just that prefix. For example, "@E alice" becomes "alice".
    if (userId.startsWith("@E ")) {
      isExternal = true;
      userId = userId.replaceFirst("@E ","");
      
      if (!this.externalMemberIds.contains(memberId)) {
        this.externalMemberIds.add(memberId);
      }      
    }
      
    // The lookup yields a member id, despite the variable's name.
    String retrievedUserId = getMemberIdForUserName(userId);
    
    // Skips a user only when the name is already mapped and the mapped member's external status
    // equals this user's. For example, if "alice" maps to internal m1 and "@E alice" enters as m2,
    // then false differs from true, so "alice" is remapped to m2 and USER_ENTERED fires.
    if (retrievedUserId != null && (isExternal == this.externalMemberIds.contains(retrievedUserId))) {
      traceOutput("There is already a member Id mapped to " + user);
    } else {  
      ConferenceControllerEvent event = new ConferenceControllerEvent(ConferenceControllerEvent.USER_ENTERED, this);
      event.setUserId(memberId);
      setUserName(userId,memberId);
      event.setUserName(userId);
      event.setDisplayName(user.getName());
      fireEvent(event);
      // Only users that got a mapping get the user handler, so property changes arrive only for
      // them.
      user.addUserInPlaceListener(this.userHandler);      
    }
  }

  /**
   * Departures matter only for member ids that have a name mapping.
   */
  protected void processUserLeft(SectionEvent e) {
    traceOutput("User Left: " + e.getUser());
    traceOutput("User Member Id: " + e.getUser().getMemberId().toString());
  
    UserInPlace userInPlace = e.getUser();
    String leftMemberId = e.getUser().getMemberId().toString();
    
    if (getUserNameForMemberId(leftMemberId) != null) {
      userInPlace.removeUserInPlaceListener(this.userHandler);
      ConferenceControllerEvent event = new ConferenceControllerEvent(ConferenceControllerEvent.USER_LEFT, this);
      event.setUserId(userInPlace.getMemberId().toString());
      event.setUserName(getUserNameForMemberId(userInPlace.getMemberId().toString()));
      // The event reads the name from the map, so removeUser has to come after fireEvent.
      // Otherwise the event would carry a null name.
      fireEvent(event);      
      removeUser(leftMemberId);
    } else {
      traceOutput("This external user was previously ignored " + userInPlace);
    }
  }

  /**
   * Sends the user name and the member id as two UTF strings, message type 501.
   */
  public void associate(String fromUserName, String toMemberId) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);

      dos.writeUTF(fromUserName);
      dos.writeUTF(toMemberId);

      getActivity().sendData(501, bos.toByteArray());
    } catch (IOException e) {
      exceptionOutput("associate", e);
    }
  }

  /**
   * Sends the old and new display names as two UTF strings, message type 502.
   */
  public void rename(String fromDisplayName, String toDisplayName) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      
      dos.writeUTF(fromDisplayName);
      dos.writeUTF(toDisplayName);

      getActivity().sendData(502, bos.toByteArray());
    } catch (IOException e) {
      exceptionOutput("rename", e);
    }
  }
  
  protected String getUserNameForMemberId(String memberId) {
    return (String) this.userNamesByMemberId.get(memberId);
  }
  
  // Store the user name and the member id.
  protected void setUserName(String userName, String memberId) {
    this.userNamesByMemberId.put(memberId,userName);
    this.memberIdsByUserName.put(userName, memberId);
  }

  /**
   * Clears the member from the external list and from both maps. The name key is taken from the
   * removed entry.
   */
  protected void removeUser(String memberId) {
    this.externalMemberIds.remove(memberId);
    String userName = (String) this.userNamesByMemberId.remove(memberId);
    if (userName != null) {
      this.memberIdsByUserName.remove(userName);
    }
  }
  
  protected String getMemberIdForUserName(String userName) {
    return (String) this.memberIdsByUserName.get(userName);
  }
  
  /**
   * Fires USER_PROPERTY_CHANGE only for keys of 65280 or more. Lower keys, such as locale
   * attribute 1623, build the event but never fire it.
   */
  protected void processUserAttributeChanged(PlaceMemberEvent e) {
    ConferenceControllerEvent event = new ConferenceControllerEvent(ConferenceControllerEvent.USER_PROPERTY_CHANGE, this);
    String memberId = e.getPlaceMember().getMemberId().toString();
    event.setUserId(memberId);
    event.setUserName(getUserNameForMemberId(memberId));
    if (e.getAttributeKey() >= 65280) {
      transformAttributeToProperty(e.getAttributeKey(), e.getAttribute().getValue(), event);
      fireEvent(event);
    }
  }

  /**
   * Key and value are set only after all five fields are read. If the bytes end early, the
   * EOFException is logged, and the caller still fires the event without the key and value set
   * here.
   */
  protected void transformAttributeToProperty(int keyCode, byte[] value, ConferenceControllerEvent event) {
    try {
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(value));
      String key = dis.readUTF();
      String propertyValue = dis.readUTF();
      String operation = dis.readUTF();  // not used
      boolean shouldConfirm = dis.readBoolean(); // not used by client
      boolean memberIdsOnly = dis.readBoolean(); // not used by client
      event.setPropertyKey(key);
      event.setPropertyValue(propertyValue);
    } catch (IOException e) {
      exceptionOutput("transformAttributeToProperty", e);
    }
  }

  /**
   * Parses key=value lines with Properties.load. If reading fails, the error is logged and
   * whatever was parsed so far is returned, possibly an empty set.
   */
  protected Properties decodeConfig(byte[] value) {
    Properties config = new Properties();
    try {
      config.load(new ByteArrayInputStream(value));
    } catch (IOException e) {
      exceptionOutput("decodeConfig", e);
    }
    return config;
  }
  
  /**
   * Place attribute changes, including attribute 23127 written by bindConferenceInfo, produce no
   * event.
   */
  protected void processPlaceAttributeChanged(PlaceMemberEvent e) {
    // do nothing
  }

  /**
   * Keys of 65280 or more become CONFERENCE_PROPERTY_CHANGE events. Key 23123 carries the config,
   * and key 23132 carries a four-byte result code. Any other key is ignored.
   */
  protected void processActivityAttributeChanged(PlaceMemberEvent e) {
    try {
    
      if (e.getAttributeKey() >= 65280) {
        ConferenceControllerEvent event = new ConferenceControllerEvent(ConferenceControllerEvent.CONFERENCE_PROPERTY_CHANGE, this);
        transformAttributeToProperty(e.getAttributeKey(), e.getAttribute().getValue(), event);
        fireEvent(event);
      } else switch (e.getAttributeKey()) {
        case 23123:
          // This change in the activity carries the conference configuration
          ConferenceControllerEvent event = new ConferenceControllerEvent(ConferenceControllerEvent.CONFIG, this);
          event.setConfig(decodeConfig(e.getAttribute().getValue()));
          fireEvent(event);
          break;
        case 23132:
          // This change in the activity is to notify a bind success or failure
          DataInputStream dis = new DataInputStream(new ByteArrayInputStream(e.getAttribute().getValue()));
          // A value shorter than four bytes throws EOFException, which is logged, and neither
          // event fires.
          int errorCode = dis.readInt();
          // Zero fires CONFERENCE_READY. Any other code, for example 1, fires DISCONNECTED.
          if (errorCode == 0) // bind success
            fireEvent(new ConferenceControllerEvent(ConferenceControllerEvent.CONFERENCE_READY, this));
          else
            fireEvent(new ConferenceControllerEvent(ConferenceControllerEvent.DISCONNECTED, this));
          break;      
      }
    } catch (IOException ioe) {
      exceptionOutput("processActivityAttributeChanged", ioe);
    }
  }

  /**
   * Delivers on the calling thread, outside the lock.
   */
  protected void fireEvent(ConferenceControllerEvent event) {
    // Fire the listeners.
    List list = null;
    synchronized (this) {
      // making a copy means we won't be stepping on our toes
      list = new ArrayList(getListeners());
    }
    // Because the iteration runs over the copy, listeners that add or remove listeners while
    // handling an event do not disturb it. Listeners added during delivery first hear the next
    // event.
    Iterator it = list.iterator();
    
    while (it.hasNext()) {
      try {
        ConferenceControllerListener listener = (ConferenceControllerListener) it.next();
        // An exception from one listener is logged, and the rest still get the event.
        event.deliver(listener);
      } catch (Exception e) {
        // Shouldn't happen, but we'll log it.
        exceptionOutput("fireEvent", e);
      }
    }
  }

  /**
   * Sends message type 504 even when no name is mapped, with a count of 0.
   */
  public void hangupUsers(List names) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      DataOutputStream dos = new DataOutputStream(bos);
      writeUserIds(dos, names);
      getActivity().sendData(504, bos.toByteArray());
    } catch (IOException e) {
      exceptionOutput("hangupUsers", e);
    }
  }

  /**
   * Nothing is sent for an unmapped name. The payload matches writeUserIds for a one-name list.
   */
  public void hangupUser(String userName) {
    traceOutput("Hangup User: " + userName);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      DataOutputStream dos = new DataOutputStream(bos);
      String memberId = getMemberIdForUserName(userName);
      if (memberId == null) {
        traceOutput("No member id for " + userName);
        return;
      }
      dos.writeInt(1);
      dos.writeUTF(memberId);
      getActivity().sendData(504, bos.toByteArray());
    } catch (IOException e) {
      exceptionOutput("hangupUser", e);
    }
  }

  /**
   * The count and the ids come from two separate lookups of the same map, so they agree only while
   * the map is unchanged in between.
   */
  protected void writeUserIds(DataOutputStream dos, List names)
      throws IOException {
    dos.writeInt(countMappedUserNames(names));
    for (int i = 0; i < names.size(); ++i) {
      String name = (String) names.get(i);
      String memberId = getMemberIdForUserName(name);
      if (memberId != null) {
        dos.writeUTF(memberId);
      }
    }
  }

  /**
   * Counts the names that currently have a member id. An empty list gives 0.
   */
  private int countMappedUserNames(List names) {
    int count = 0;
    for (int i = 0; i < names.size(); ++i) {
      if (getMemberIdForUserName((String) names.get(i)) != null) {
        ++count;
      }
    }
    return count;
  }

  /**
   * Writes a count of 1, then five UTF strings, as message type 512. A null argument makes
   * writeUTF throw NullPointerException, which the IOException handler does not catch.
   */
  public void dial(String userName, String displayName, String cid, String role, String dialMode) {
    traceOutput("Dial User: " + userName + ", " + 
                                cid + ", " +
                                role + " " + 
                                dialMode);
    
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
  
      // one user
      dos.writeInt(1);
  
      dos.writeUTF(userName);
      dos.writeUTF(displayName);
      dos.writeUTF(cid);
      dos.writeUTF(role);
      dos.writeUTF(dialMode);
      getActivity().sendData(512, bos.toByteArray());
    } catch (IOException e) {
      exceptionOutput("dial", e);
    }
  }

  /**
   * Dials a user as {@link #dial(String, String, String, String, String)} does, asking for the
   * media of the media flag (audio 1, video 2, both 3).
   */
  public void dial(String userName, String displayName, String cid, String role, String dialMode, int mediaFlag) {
    traceOutput("Dial User: " + userName + ", " + cid + ", " + role + " " + dialMode + " media " + mediaFlag);
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      dos.writeInt(1);
      dos.writeUTF(userName);
      dos.writeUTF(displayName);
      dos.writeUTF(cid);
      dos.writeUTF(role);
      dos.writeUTF(dialMode);
      dos.writeInt(mediaFlag);
      getActivity().sendData(512, bos.toByteArray());
    } catch (IOException e) {
      exceptionOutput("dial", e);
    }
  }

  /** Starts or stops (action 2 or 1) the audio, video or both (type 1, 2, 3) of a media socket. */
  public void mediaControl(String socketId, int action, int type) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      dos.writeUTF(socketId);
      dos.writeInt(action);
      dos.writeInt(type);
      getActivity().sendData(515, bos.toByteArray());
    } catch (IOException e) {
      exceptionOutput("mediaControl", e);
    }
  }

  /**
   * Asks the conferencing server to transfer this user's part of the conference: it dials the user
   * (at the number, when one is given) and hangs this user up once the call is answered.
   */
  public void transfer(String userName, String displayName, String cid) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      dos.writeUTF(userName);
      dos.writeUTF(displayName);
      dos.writeUTF(cid);
      getActivity().sendData(518, bos.toByteArray());
    } catch (IOException e) {
      exceptionOutput("transfer", e);
    }
  }

  /** Asks the conferencing server to move the parties of the conference in another place, but this user, into this one. */
  public void merge(String placeId) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      dos.writeUTF(placeId);
      getActivity().sendData(517, bos.toByteArray());
    } catch (IOException e) {
      exceptionOutput("merge", e);
    }
  }

  /** Asks the conferencing server to send the current properties of the conference and its users again. */
  public void sendSnapshot() {
    if (getActivity() != null) {
      getActivity().sendData(516, new byte[0]);
    }
  }

  /** Tells the listeners again of every user known to be in the conference. */
  public void dispatchAddedUserEvents() {
    Map users;
    // The copy is taken while holding the map's own monitor, and events fire from the copy.
    synchronized (this.userNamesByMemberId) {
      users = new HashMap(this.userNamesByMemberId);
    }
    Iterator it = users.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      ConferenceControllerEvent event = new ConferenceControllerEvent(ConferenceControllerEvent.USER_ENTERED, this);
      event.setUserId((String) entry.getKey());
      event.setUserName((String) entry.getValue());
      event.setDisplayName((String) entry.getValue()); // the call's participants take it in (null threw)
      fireEvent(event);
    }
  }

  /** The name of a community error or reason code, for the log. */
  public static String getServiceErrorMnemonic(int code) {
    String name = STError.getMessageString(code);
    return name != null ? name : "UNKNOWN";
  }

  /**
   * Logs the throwable at SEVERE under a fixed message from LogMessages.
   */
  protected void exceptionOutput(String methodName, Throwable t) {
    if (logger.isLoggable(Level.SEVERE)) {
      logger.log(Level.SEVERE, LogMessages.PlacesConferenceController_32, t);
    }
  }

  protected void traceOutput(String msg) {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(msg);
    }
  }

  protected Activity getActivity() {
    return this.activity;
  }

  /**
   * This overload of setPlace stores the activity, not the place.
   */
  protected void setPlace(Activity a) {
    this.activity = a;
  }

  public Place getPlace() {
    return this.place;
  }
    
  protected void setPlace(Place p) {
    this.place = p;
  }

  protected String getConferenceName() {
    return this.conferenceName;
  }
    
  protected void setConferenceName(String n) {
    this.conferenceName = n;
  }
  
  protected String getOwner() {
    return this.owner;
  }

  /**
   * These setters ignore null, so the fields keep their last value or "".
   */
  protected void setOwner(String owner) {
    if (owner != null) 
      this.owner = owner;
  }

  protected String getConferenceDocument() {
    return this.conferenceDocument;
  }

  protected void setConferenceDocument(String conferenceDocument) {
    if (conferenceDocument != null) 
      this.conferenceDocument = conferenceDocument;
  }

  protected void setClientId(String clientId) {
    if (clientId != null) 
      this.clientId = clientId;
  }
  
  protected String getClientId() {
    return this.clientId;
  }

  protected void setClientPassword(String password) {
    if (password != null) 
      this.clientPassword = password;
  }

  protected String getClientPassword() {
    return this.clientPassword;
  }

  /**
   * Only data of type 737373 is handled. Text messages are ignored.
   */
  class MessageHandler implements MyMsgListener {

    public void dataReceived(MyselfEvent e) {
      if (e.getDataType() == 737373) {
        handleMessage(e.getData());
      }
    }

    public void textReceived(MyselfEvent e) {}
  }

  /**
   * Each callback forwards to a protected process method, so subclasses change the behaviour by
   * overriding those methods.
   */
  class PlaceHandler extends PlaceAdapter {
    public void attributeChanged(PlaceMemberEvent e) {
      processPlaceAttributeChanged(e);
    }

    public void entered(PlaceEvent e) {
      processPlaceEntered(e);
    }

    public void enterFailed(PlaceEvent e) {
      processPlaceEnterFailed(e);
    }

    public void left(PlaceEvent e) {
      processPlaceLeft(e);
    }

    public void sectionAdded(PlaceEvent e) {
      processSectionAdded(e);
    }

    public void activityAdded(PlaceEvent e) {
      processActivityAdded(e);
    }
  }

  /**
   * Attached to every section by processSectionAdded.
   */
  class SectionHandler extends SectionAdapter {
    public void usersEntered(SectionEvent e) {
      processUsersEntered(e);
    }

    public void userLeft(SectionEvent e) {
      processUserLeft(e);
    }
  }

  /**
   * Attached only to the activity of type 38101.
   */
  class ActivityHandler extends ActivityAdapter {
    public void attributeChanged(PlaceMemberEvent e) {
      processActivityAttributeChanged(e);
    }
  }

  /**
   * Attached only to users that got a name mapping in processUserEntered.
   */
  class UserHandler extends UserInPlaceAdapter {
    public void attributeChanged(PlaceMemberEvent e) {
      processUserAttributeChanged(e);
    }
  }
  
  /**
   * The error id and text go to listeners as an ERROR_MESSAGE event.
   */
  protected void sendErrorMessage(String errorId, String error) {
    ConferenceControllerEvent event = new ConferenceControllerEvent(ConferenceControllerEvent.ERROR_MESSAGE, this);
    event.setErrorCode(errorId);
    event.setErrorMessage(error);
    fireEvent(event);
  }
  
  /**
   * Reads an error id and a message as two UTF strings. If the data ends early, the exception is
   * logged at WARNING and no event fires.
   */
  protected void handleMessage(byte[] bytes) {
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
    try {
      String errorId = dis.readUTF();
      String error = dis.readUTF();
      sendErrorMessage(errorId, error);    
    } catch (IOException e) {
      if (logger.isLoggable(Level.WARNING)) {
        logger.log(Level.WARNING, e.getMessage(), e);
      }
    }
  }
}
