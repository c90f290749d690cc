package com.ibm.collaboration.realtime.webkit.http.session;

import com.ibm.collaboration.realtime.webkit.http.messages.outgoing.PollMessageQueueListener;
import com.ibm.collaboration.realtime.webkit.http.session.internal.AbstractCommandHandler;

/** Base of the poll command: it is told when a message arrives on the session's queue. */
public abstract class PollHandler extends AbstractCommandHandler implements PollMessageQueueListener {
}
