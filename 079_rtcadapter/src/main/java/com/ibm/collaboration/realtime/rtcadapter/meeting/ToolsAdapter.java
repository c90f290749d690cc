/*
 * Listens for tool changes on one meeting. Each added tool that is a ChatTool is registered as a
 * chat listener on the shared MeetingContext. The removed and failed callbacks only log at FINE
 * and change no state.
 */
package com.ibm.collaboration.realtime.rtcadapter.meeting;

import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolsEvent;
import com.ibm.collaboration.realtime.meeting.ToolsListener;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ToolsAdapter implements ToolsListener
{
    private final static Logger logger = Logger.getLogger(ToolsAdapter.class.getPackage().getName());
    private final MeetingContext meetingCtx;

    ToolsAdapter(MeetingContext meetingCtx)
    {
        this.meetingCtx = meetingCtx;
    }

    public void toolsAdded(ToolsEvent event)
    {
        // Register chat tools as chat listeners of the meeting
    	Tool[] tools = event.getTools();
    	if (logger.isLoggable(Level.FINE))
    	{
    		// Concatenation logs the array's default toString, not the tool names.
    		logger.fine(LogMessages.ToolsAdapter_0 + tools);
    	}
    	// A null tools array is tolerated, and nothing is registered.
    	if (tools != null)
    	{
			for (Tool tool : tools)
			{
				// Tools that are not chat tools are ignored.
				if (tool instanceof ChatTool)
				{
					ChatTool chatTool = (ChatTool)tool; 
					meetingCtx.addChatListener(chatTool);
				}
			}
    	}
    }

    public void toolsRemoved(ToolsEvent event)
    {
    	if (logger.isLoggable(Level.FINE))
    	{
    		logger.fine(LogMessages.ToolsAdapter_1);
    	}
    }

    public void toolsAddFailed(ToolsEvent event)
    {
    	if (logger.isLoggable(Level.FINE))
    	{
    		logger.fine(LogMessages.ToolsAdapter_2);
    	}
    }

    public void toolsRemoveFailed(ToolsEvent event)
    {
    	if (logger.isLoggable(Level.FINE))
    	{
    		logger.fine(LogMessages.ToolsAdapter_3);
    	}
    }
}
