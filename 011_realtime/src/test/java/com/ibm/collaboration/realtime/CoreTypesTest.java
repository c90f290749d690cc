package com.ibm.collaboration.realtime;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules the real-time layer relies on: keys that find the same user in maps, capability
 * lists that refuse null values, and sign-in info that hides an empty password.
 */
public class CoreTypesTest
{
	@Test
	void keysOfTheSameUserAreEqual()
	{
		Map<PresentityKey, String> groups = new HashMap<PresentityKey, String>();
		groups.put(new PresentityKey("group1"), "listener");
		assertEquals("listener", groups.get(new PresentityKey("group1", "", false, true)));
		assertNotEquals(new PresentityKey("jdoe"), new PresentityKey("jdoe", true));
		assertNotEquals(new PresentityKey("jdoe"), new PresentityKey("jdoe", "other", false));
	}

	@Test
	void capabilitiesRefuseNullAndHandOutCopies() throws Exception
	{
		CapabilitiesList caps = new CapabilitiesList();
		caps.put("richText", "true");
		assertThrows(NullValueException.class, () -> caps.put("voip", null));
		caps.getKeys().clear();
		assertTrue(caps.exists("richText"));
		caps.remove("richText");
		assertNull(caps.getCapabilityByKey("richText"));
	}

	@Test
	void signinInfoKnowsWhetherItHasAPassword()
	{
		SigninInfo info = new SigninInfo();
		info.setPassword(new char[0]);
		assertFalse(info.containsPassword());
		char[] pw = "secret".toCharArray();
		info.setPassword(pw);
		java.util.Arrays.fill(pw, '\0');
		assertEquals("secret", info.getPassword());
		assertEquals("", info.getInitialStatus());
	}
}
