package com.ibm.collaboration.realtime.rtcadapter.chathistory;

/**
 * Simple interface to define the calls for parsing a chat history message.
 *
 */
public interface ChatHistoryMessageParser {

    /**
     * Parse the content of a chat history message.
     * 
     * @param message String of message contents.
     * @return the parsed result.
     */
    public String parseChatHistoryMessage(String message);

}
