/*
 * Adds nothing to LoginListener; it is the listener type that ILoginService accepts.
 */
package com.ibm.collaboration.realtime.login;

public interface ILoginListener extends LoginListener {}
