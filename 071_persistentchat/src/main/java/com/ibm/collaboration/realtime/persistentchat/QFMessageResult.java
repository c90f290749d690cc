package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

/**
 * A quick-find result that only shows a message, such as "no match".
 */
public class QFMessageResult extends QuickFindResult
{
	public QFMessageResult(String message)
	{
		super(message);
	}
}
