package com.ibm.collaboration.realtime.instant.team.api;

import java.util.Arrays;
import java.util.List;

/**
 * Test double of the team plug-in's API class: the tester reaches its private methods by reflection.
 */
class API {

	private static String getITSPluginVersion() {
		return "8.5-test";
	}

	private static List<String> getCommunityList() {
		return Arrays.asList("alpha", "beta");
	}
}
