/*
 * Checks the phone-grid sound-file player outside OSGi, first supplying an Eclipse extension
 * registry when none exists so that the phone-grid client singleton can be built.
 */
package com.ibm.collaboration.realtime.telephony.voip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;

class PGAudioPlayerTest {

	/** Sound-file playback: a player needs the phone-grid client; only wav and mp3 files play. */
	@Test
	void localPlayerRules() throws Exception {
		// This runs before any registry is set up, so a null client must be refused on its own.
		assertThrows(InvalidParameterException.class, () -> new PGAudioPlayer(null, null));
		if (RegistryFactory.getRegistry() == null) {
			Object token = new Object();
			// A fresh registry with no storage and a new master token stands in for the running
			// platform's.
			RegistryFactory.setDefaultRegistryProvider(() -> RegistryFactory.createRegistry(null, token, null));
		}
		PGAudioPlayer player = new PGAudioPlayer(null, Client.getInstance());
		assertEquals(2, player.getSupportedAudioFileTypes().size());
		assertTrue(player.isCapabilitySupported("pause"));
		assertFalse(player.isPlaying());
		// An .ogg name is refused with UnsupportedCapabilityException, not
		// InvalidParameterException.
		assertThrows(UnsupportedCapabilityException.class, () -> player.play("ring.ogg"));
	}
}
