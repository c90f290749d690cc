/*
 * Registers default values in the meetings plugin's preference store, used wherever no explicit
 * value has been saved. It first reads the current server name and port, registers defaults tied
 * to them, then sets fixed defaults for credentials, meeting alerts, recent rooms, URLs, HTTP and
 * SSL ports, and scheduling notifications.
 */
package com.ibm.rtc.meetings.preferences;

import com.ibm.rtc.meetings.shelf.MeetingsPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class UMEPreferenceInitializer extends AbstractPreferenceInitializer {
    /**
     * Also serves as the prefix of the per-server port key built in initializeDefaultPreferences.
     */
    public static final String DEFAULT_SERVER_URL = "meetings.example";
    public static final String DEFAULT_SERVER_PORT = "80";
    public static final String DEFAULT_ROOM_NAME = "HomeSpace";
    public static final String DEFAULT_EXTERNAL_URL = "/stmeetings/room/";
    public static final String DEFAULT_SPACE = "Sametime Spaces";

    public UMEPreferenceInitializer() {
        super();
    }

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore pStore = MeetingsPlugin.getDefault().getPreferenceStore();
        
        // getString yields "" when neither a value nor a default exists, so an empty result means
        // no server has been configured.
        String serverName = pStore.getString("meetings.serverName");
        String serverPort = pStore.getString("meetings.serverPort");

        pStore.setDefault(serverName, serverName);
        // Per-server key formed as server URL, ";" and the setting name, giving
        // "meetings.example;meetings.serverPort" with default "80".
        pStore.setDefault(DEFAULT_SERVER_URL + ";" + "meetings.serverPort", DEFAULT_SERVER_PORT);
        
        if (serverName.equals(""))
            pStore.setDefault("meetings.serverName", DEFAULT_SERVER_URL);
        
        if (serverPort != null) {
            if (serverPort.equals(""))
                pStore.setDefault("meetings.serverPort", DEFAULT_SERVER_PORT);
        }

        // Default the client to have no user and password
        pStore.setDefault("meetings.username", "");
        pStore.setDefault("meetings.password", "");

        pStore.setDefault("meetings.showMeetingAlert", "true");
        // Minutes before a meeting when the alert appears, stored as an int.
        pStore.setDefault("meetings.showMeetingAlertMins", 10);

        pStore.setDefault("meetings.recentRoomCount", 25);

        pStore.setDefault("meetings.launchURLRichClient", "false");
        pStore.setDefault("meetings.externalurl", DEFAULT_EXTERNAL_URL);
        
		pStore.setDefault("meetings.http", true);
		// Set without a condition, so after this method the serverPort default is "80" whichever
		// branch ran above.
		pStore.setDefault("meetings.serverPort", DEFAULT_SERVER_PORT);
		pStore.setDefault("meetings.useSSLforLogin", false);
		// The SSL port is stored as a string, unlike the integer defaults above.
		pStore.setDefault("meetings.sslport", "443");
	
		pStore.setDefault("schedCalBringFront", true );
		pStore.setDefault("schedCalFlashWindow", true);
		pStore.setDefault("schedCalPlaySoundFile", true);
		pStore.setDefault("schedCalSoundFile", "audio/alert.wav");

		pStore.setDefault("instantMeetingShowDialog", false);
    }
}
