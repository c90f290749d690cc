package com.ibm.collaboration.realtime.magiccarpet;

/**
 * The timing of one message event handled by a {@link MessageEventGuiAdapter} on the display
 * thread, kept while UI message event tracking is on.
 */
public class MessageEventPerfContext
{
	private String eventCode;
	private String messageEventAdapterClass;
	private boolean processedOnMainThread;
	private long startTime;
	private long stopTime;

	public void setEventCode(String eventCode)
	{
		this.eventCode = eventCode;
	}

	public void setMessageEventAdapterClass(String messageEventAdapterClass)
	{
		this.messageEventAdapterClass = messageEventAdapterClass;
	}

	public void setProcessedOnMainThread(boolean processedOnMainThread)
	{
		this.processedOnMainThread = processedOnMainThread;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public void setStopTime(long stopTime)
	{
		this.stopTime = stopTime;
	}

	public String toString()
	{
		return eventCode + " [" + messageEventAdapterClass + "] " + (stopTime - startTime) + " ms" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (processedOnMainThread ? " (main thread)" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
