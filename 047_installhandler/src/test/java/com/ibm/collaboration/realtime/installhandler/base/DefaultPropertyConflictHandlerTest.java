/*
 * Checks how the default property conflict handler adds or removes one package in a
 * comma-separated boot delegation list.
 */
package com.ibm.collaboration.realtime.installhandler.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class DefaultPropertyConflictHandlerTest {

	private static final String BOOT_DELEGATION = "-Dorg.osgi.framework.bootdelegation";

	/**
	 * Builds a handler with empty properties and the add flag, then resolves the existing value
	 * against a property set that holds only this package.
	 */
	private static String resolve(boolean add, String existing, String mine) {
		Properties myProps = new Properties();
		myProps.setProperty(BOOT_DELEGATION, mine);
		return new DefaultPropertyConflictHandler(new Properties(), add)
				.resolvePropertyConflict(BOOT_DELEGATION, existing, myProps, false);
	}

	@Test
	void addsPackageWhoseNameIsPrefixOfAListedOne() {
		// com.ibm.rtc is a prefix of com.ibm.rtc.im, yet it is still appended at the end, because
		// entries are compared whole.
		assertEquals("com.ibm.rtc.im,sun.*,com.ibm.rtc",
				resolve(true, "com.ibm.rtc.im,sun.*", "com.ibm.rtc"));
	}

	@Test
	void removesOnlyTheWholeEntryAndKeepsOthersIntact() {
		assertEquals("com.ibm.rtc.im,sun.*",
				resolve(false, "com.ibm.rtc.im,com.ibm.rtc,sun.*", "com.ibm.rtc"));
	}
}
