package com.ibm.collaboration.realtime.persistentchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import meetingserver.MeetingServer;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;

/**
 * The room's rejoin back-off with the plug-in's shipped defaults (preferences.ini): after the
 * advanced server stops answering, the first rejoin waits its interval instead of rejoining at once
 * and again in a tight loop, as it did with the intervals unset (0).
 */
class RoomRejoinBackoffTest {

	@Test
	void anUpdateErrorSchedulesTheRejoinAfterTheShippedInterval() throws Exception {
		Properties ini = new Properties();
		ini.load(new FileInputStream("src/main/resources/preferences.ini"));
		Preferences prefs = new Preferences();
		for (String key : ini.stringPropertyNames())
			prefs.setDefault(key, ini.getProperty(key));
		Field field = Plugin.class.getDeclaredField("preferences");
		field.setAccessible(true);
		field.set(new ExtPersistentChatPlugin(), prefs);

		MeetingServer server = new MeetingServer(MeetingServer.load(getClass().getResourceAsStream("/communityserver/users.properties")),
				MeetingServer.load(getClass().getResourceAsStream("/meetingserver/server.properties")),
				MeetingServer.load(getClass().getResourceAsStream("/meetingserver/rooms.properties")));
		int port = server.start(0);
		RtcRoomAdapter room = new RtcRoomAdapter("lobby");
		try {
			Map<String, Object> props = new HashMap<String, Object>();
			props.put(HTTPConnectivityConstants.SERVER_NAME, "127.0.0.1");
			props.put(HTTPConnectivityConstants.SERVER_PORT, Integer.toString(port));
			props.put(HTTPConnectivityConstants.USER_NAME, "alice");
			props.put(HTTPConnectivityConstants.PASSWORD, "alice1");
			HTTPUtils.setConnectionProperties(props);
			final CountDownLatch joined = new CountDownLatch(1);
			PersistentChatUtil.getNotificationCenter().addNotificationListener("Joined", new NotificationAdapter() {
				public void notification(Notification n) {
					joined.countDown();
				}
			});
			room.join();
			assertTrue(joined.await(10, TimeUnit.SECONDS));

			server.stop();
			PersistentChatUtil.getNotificationCenter().notify(new Notification(this, "UpdateError", null));
			Thread.sleep(1000);
			Job rejoin = null;
			for (Job job : Job.getJobManager().find(null))
				if ("reconnectRtc".equals(job.getName()))
					rejoin = job;
			assertNotNull(rejoin, "no rejoin scheduled");
			assertEquals(Job.SLEEPING, rejoin.getState(), "the rejoin runs without waiting its interval");
			rejoin.cancel();
		} finally {
			HTTPUtils.stopRtcDispatchers();
			server.stop();
		}
	}
}
