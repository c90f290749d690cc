/*
 * Integration tests that start an in-process CommunityServer on a port the system picks. They make
 * an extension registry built from the core and internal plug-in manifests the default before
 * ServiceHub looks up the session provider, and sign real sessions in over loopback. Each test
 * drives presence, notifications, invitations, chat or meeting invitations between two users and
 * waits on blocking queues with ten-second timeouts. setUp gives each test a new server and
 * tearDown stops it.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;
import com.ibm.collaboration.realtime.internal.stchatui.Invitation;
import com.ibm.collaboration.realtime.internal.stchatui.InvitationManager;
import com.ibm.collaboration.realtime.internal.stchatui.Inviter;
import com.ibm.collaboration.realtime.internal.stchatui.InviterListener;
import com.ibm.collaboration.realtime.internal.stchatui.MeetingInfo;
import com.ibm.collaboration.realtime.meeting.CollaborationTool;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;
import com.ibm.collaboration.realtime.notification.Notification;
import com.ibm.collaboration.realtime.tools.chat.ChatEvent;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;
import com.ibm.collaboration.realtime.notification.NotificationEvent;
import com.ibm.collaboration.realtime.notification.NotificationService;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider2;

import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STUser;

import communityserver.CommunityServer;

/** Signs in to a community server on a free loopback port through the session provider this part registers. */
class STRtcSessionTest {

	private CommunityServer server;
	private int port;

	@BeforeEach
	void setUp() throws Exception {
		// The same token goes to createRegistry and to each addContribution; the registry only
		// accepts contributions that carry its master token.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Paths are relative to the module folder, so the core manifest is read from the sibling
		// module.
		registry.addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.internal"), false, "internal", null, token);
		try {
			// The default provider can be set once per JVM, so after the first test the earlier
			// registry stays the default.
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		} catch (Exception e) {
			// another test set it first
		}
		// The keys follow a user-then-field pattern, and the assertion on "Alice Example" relies
		// on the name entry.
		Properties users = new Properties();
		users.setProperty("alice.password", "pw");
		users.setProperty("alice.name", "Alice Example");
		users.setProperty("bob.password", "pw2");
		users.setProperty("bob.name", "Bob Builder");
		server = new CommunityServer(users, null, "localhost");
		// start(0) lets the system choose a free port and returns it, so the tests never clash on
		// a fixed port.
		port = server.start(0);
	}

	@AfterEach
	void tearDown() throws Exception {
		server.stop();
	}

	private RtcSession session(String user, String password, LinkedBlockingQueue<String> events) throws Exception {
		IRtcSessionProvider2 provider = (IRtcSessionProvider2) ServiceHub.getService(IRtcSessionProvider.SVC_TYPE);
		SigninInfo info = provider.getSigninInfo("community");
		info.setHostName("127.0.0.1");
		info.setSigninName(user);
		info.setPassword(password.toCharArray());
		info.setInitialStatus("active");
		info.setInitialStatusDescription("at my desk");
		// The port reaches the provider through ConnectionInfo rather than the host name.
		info.setConnectionInfo(new ConnectionInfo((short) port));
		RtcSession session = provider.getRtcSession(info);
		session.addSigninListener(new SigninListener() {
			public void signedIn(SigninEvent event) {
				events.add("in");
			}

			public void signedOut(SigninEvent event) {
				events.add("out");
			}
		});
		session.signIn();
		assertEquals("in", events.poll(10, TimeUnit.SECONDS));
		return session;
	}

	/**
	 * Polls every 20 ms for up to ten seconds, then asserts the condition once more, so a
	 * condition still false at the deadline fails the test.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void signsInAndSeesMyStatus() throws Exception {
		LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
		RtcSession session = session("alice", "pw", events);
		assertTrue(session.isSignedIn());
		assertEquals("Alice Example", session.getSelf().getDisplayName());
		assertEquals("active", session.getSelf().getStatus());

		// a contact's presence: Bob signs in and Alice's document for him goes online
		STPresenceService presence = (STPresenceService) session.getPresenceService();
		PresentityKey bobKey = new PresentityKey("bob");
		// The document is fetched before subscribing and before Bob signs in, so the test watches
		// that same object go online.
		PersonDocument bob = presence.getPersonDocument(bobKey);
		presence.subscribe(bobKey);
		// Bob's session is only needed to make him appear online, so it is not kept.
		session("bob", "pw2", new LinkedBlockingQueue<String>());
		waitFor(bob::isOnline);
		assertTrue(bob instanceof STPersonDocument);

		session.getSelf().changeStatus("away", "out to lunch");
		// The new status is checked by polling, not right after changeStatus returns.
		waitFor(() -> "away".equals(session.getSelf().getStatus()));

		session.signOut();
		assertEquals("out", events.poll(10, TimeUnit.SECONDS));
		assertFalse(session.isSignedIn());
	}

	@Test
	void notificationReachesTheRecipient() throws Exception {
		RtcSession alice = session("alice", "pw", new LinkedBlockingQueue<String>());
		RtcSession bob = session("bob", "pw2", new LinkedBlockingQueue<String>());
		LinkedBlockingQueue<NotificationEvent> received = new LinkedBlockingQueue<NotificationEvent>();
		((NotificationService) bob.getNotificationService()).addNotificationListener(received::add);

		((NotificationService) alice.getNotificationService()).sendNotification(
				new PresentityKey[] { new PresentityKey("bob") }, new Notification("fire drill at noon"), true);
		NotificationEvent event = received.poll(10, TimeUnit.SECONDS);
		assertEquals("fire drill at noon", event.getNotification().getMessage());
		assertEquals("alice", event.getSender().getKey().getId());
		// The true passed to sendNotification is what the recipient sees through
		// isResponseAllowed.
		assertTrue(event.isResponseAllowed());
	}

	@Test
	void invitationReachesTheInviteeAndTheAnswerComesBack() throws Exception {
		RtcSession alice = session("alice", "pw", new LinkedBlockingQueue<String>());
		RtcSession bob = session("bob", "pw2", new LinkedBlockingQueue<String>());
		LinkedBlockingQueue<Invitation> invitations = new LinkedBlockingQueue<Invitation>();
		// Bob's InvitationManager works on the protocol session behind the RtcSession, and records
		// each invitation whatever autoJoin says.
		new InvitationManager((STSession) bob.getProtocolSession()).setListener((invitation, autoJoin) -> invitations.add(invitation));
		LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		Inviter inviter = new InvitationManager((STSession) alice.getProtocolSession()).createInviter();
		inviter.setListener(new InviterListener() {
			public void invitationAccepted(Inviter source, STUser invitee, int reason) {
				answers.add("accepted by " + invitee.getId().getId());
			}

			public void invitationDeclined(Inviter source, STUser invitee, int reason) {
				answers.add("declined by " + invitee.getId().getId());
			}

			public void invitationFailed(Inviter source, STUser invitee, int reason) {
				answers.add("failed for " + invitee.getId().getId());
			}
		});

		inviter.invite(new MeetingInfo(MeetingTypes.ST_CHAT_MEETING, "Planning", EncLevel.ENC_LEVEL_NONE, "place-1", "", "localhost"),
				"join us", new STUser[] { STRtcSession.createSTUser(new PresentityKey("bob")) }, false, false);
		Invitation invitation = invitations.poll(10, TimeUnit.SECONDS);
		// The place name set in the inviter's MeetingInfo comes through unchanged on the invitee's
		// side.
		assertEquals("place-1", invitation.getMeetingInfo().getPlaceName());
		assertEquals("alice", invitation.getInviter().getId().getId());

		// Accepting on Bob's side sends the answer back, and Alice's inviter reports it through
		// invitationAccepted.
		invitation.accept();
		assertEquals("accepted by bob", answers.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void chatMessageGoesToThePartner() throws Exception {
		RtcSession alice = session("alice", "pw", new LinkedBlockingQueue<String>());
		RtcSession bob = session("bob", "pw2", new LinkedBlockingQueue<String>());
		LinkedBlockingQueue<Meeting> invited = new LinkedBlockingQueue<Meeting>();
		((STMeetingService) bob.getMeetingService()).registerInvitationHandler(event -> invited.add(event.getMeeting()));
		Meeting chat = ((STMeetingService) alice.getMeetingService()).createMeeting("");
		chat.join();
		// The chat tool is added after joining and looked up below by its media name, "Chat".
		chat.addTools(new Tool[] { ToolFactory.createTool(new MediaInfo("Chat"), chat, "Sametime") });
		LinkedBlockingQueue<ChatEvent> received = new LinkedBlockingQueue<ChatEvent>();
		((ChatTool) chat.getTool("Chat")).addChatMessageListener(received::add);
		// the chat window listens to the participants: a chat nobody listens to closes its IM
		LinkedBlockingQueue<String> joined = new LinkedBlockingQueue<String>();
		chat.addParticipantsListener(new ParticipantsListener() {
			public void participantsJoined(ParticipantsEvent event) {
				joined.add(event.getParticipants()[0].getKey().getId());
			}

			public void participantsLeft(ParticipantsEvent event) {
			}
		});
		chat.inviteParticipants(new MeetingParticipant[] { new MeetingParticipant(new PresentityKey("bob"), null, "Bob Builder") }, "");

		Meeting bobsChat = invited.poll(10, TimeUnit.SECONDS);
		// Alice's listener reports Bob before the test joins Bob's side, so this event comes from
		// the invitation, not from bobsChat.join().
		assertEquals("bob", joined.poll(10, TimeUnit.SECONDS));
		bobsChat.join();
		((ChatTool) bobsChat.getTool("Chat")).sendMessage("hello Alice");
		ChatEvent event = received.poll(10, TimeUnit.SECONDS);
		assertEquals("hello Alice", event.getText());
		assertEquals("text", event.getMessageType()); // the type the real-time adapter shows text messages by
		assertEquals("bob", event.getSender().getKey().getId());
	}

	@Test
	void invitationToAMeetingWithoutChatCarriesItsMessage() throws Exception {
		RtcSession alice = session("alice", "pw", new LinkedBlockingQueue<String>());
		RtcSession bob = session("bob", "pw2", new LinkedBlockingQueue<String>());
		LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		((STMeetingService) bob.getMeetingService()).registerInvitationHandler(event -> messages.add(event.getMessage()));
		Meeting meeting = ((STMeetingService) alice.getMeetingService()).createMeeting("Planning");
		meeting.join();
		// An anonymous CollaborationTool, set up in an instance initializer, gives the meeting a
		// Whiteboard tool and no chat.
		meeting.addTools(new Tool[] { new CollaborationTool() {
			{
				init(new MediaInfo("Whiteboard"), meeting);
			}
		} });
		meeting.inviteParticipants(new MeetingParticipant[] { new MeetingParticipant(new PresentityKey("bob"), null, "Bob Builder") }, "join us");
		// Bob's handler still receives the invitation's message, "join us".
		assertEquals("join us", messages.poll(10, TimeUnit.SECONDS));
	}
}
