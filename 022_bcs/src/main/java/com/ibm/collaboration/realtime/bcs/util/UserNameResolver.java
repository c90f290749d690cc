package com.ibm.collaboration.realtime.bcs.util;

/**
 * The broadcast applications' name for the advanced server's user name resolver.
 */
public class UserNameResolver extends com.ibm.rtc.web.utils.UserNameResolver {
}
