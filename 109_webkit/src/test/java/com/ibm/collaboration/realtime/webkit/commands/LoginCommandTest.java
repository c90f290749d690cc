package com.ibm.collaboration.realtime.webkit.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ibm.json.java.JSONObject;

class LoginCommandTest {

	/** The login sent to the gateway carries the user id, password and host its login handler reads. */
	@Test
	void loginSendsThePassword() throws Exception {
		JSONObject sent = JSONObject.parse(new LoginCommand("alice", "alice1", "localhost").getJSONObject().serialize());
		assertEquals("login", sent.get("name"));
		JSONObject params = (JSONObject) sent.get("params");
		assertEquals("alice", params.get("userid"));
		assertEquals("alice1", params.get("password"));
		assertEquals("localhost", params.get("host"));
	}
}
