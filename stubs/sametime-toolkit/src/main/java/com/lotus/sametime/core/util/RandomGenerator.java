// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util;

import java.security.SecureRandom;

/** The one random generator of the toolkit; the first call seeds it, which may take a while. */
public class RandomGenerator {

	private static RandomGenerator instance;
	private final SecureRandom random = new SecureRandom();

	private RandomGenerator() {
		random.nextInt();
	}

	public static synchronized RandomGenerator getRandomGenerator() {
		if (instance == null)
			instance = new RandomGenerator();
		return instance;
	}
}
