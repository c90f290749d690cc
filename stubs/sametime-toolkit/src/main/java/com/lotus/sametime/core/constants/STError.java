// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.constants;

/** Result and reason codes of the community's requests. */
public class STError {

	public static final int ST_OK = 0;
	public static final int ST_FAIL = 0x80000000;
	public static final int ST_CONNECT_HOST_UNREACHABLE = 0x80000207;
	public static final int ST_CONNECT_RESET = 0x80000224;
	public static final int ST_BAD_LOGIN = 0x80000211;
	public static final int ST_USER_NOT_ONLINE = 0x80000303;
	public static final int ST_NOT_FOUND = 0x80000305;
	public static final int ST_NOT_SUPPORTED = 0x80000306;

	/** The name of a code, or null for a code this toolkit does not know. */
	public static String getMessageString(int code) {
		switch (code) {
		case ST_OK:
			return "ST_OK";
		case ST_FAIL:
			return "ST_FAIL";
		case ST_CONNECT_HOST_UNREACHABLE:
			return "ST_CONNECT_HOST_UNREACHABLE";
		case ST_CONNECT_RESET:
			return "ST_CONNECT_RESET";
		case ST_BAD_LOGIN:
			return "ST_BAD_LOGIN";
		case ST_USER_NOT_ONLINE:
			return "ST_USER_NOT_ONLINE";
		case ST_NOT_FOUND:
			return "ST_NOT_FOUND";
		case ST_NOT_SUPPORTED:
			return "ST_NOT_SUPPORTED";
		default:
			return null;
		}
	}
}
