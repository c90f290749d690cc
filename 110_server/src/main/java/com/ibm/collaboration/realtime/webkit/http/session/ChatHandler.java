package com.ibm.collaboration.realtime.webkit.http.session;

import com.ibm.collaboration.realtime.webkit.http.session.internal.AbstractCommandHandler;

/** Base of the session's handler of this command; the server side gives its behaviour. */
public abstract class ChatHandler extends AbstractCommandHandler {
}
