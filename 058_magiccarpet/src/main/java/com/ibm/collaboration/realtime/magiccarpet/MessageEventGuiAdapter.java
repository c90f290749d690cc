package com.ibm.collaboration.realtime.magiccarpet;

import com.ibm.collaboration.realtime.magiccarpet.strings.LogMessages;
import com.ibm.collaboration.realtime.util.PerformanceMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

/**
 * Adapter whose handling always runs on the SWT display thread, while the calling thread waits for
 * a bounded time.
 */
public abstract class MessageEventGuiAdapter  extends MessageEventAdapter {
	private static final Logger logger = Logger.getLogger(MessageEventGuiAdapter.class.getPackage().getName());
	/**
	 * Created on first use with an initial capacity of 250. Entries are added from run() on the
	 * display thread.
	 */
	private static ArrayList<MessageEventPerfContext> msgEvtPerfCtxs;

	// Runs guiHandleMessageEvent() for one MessageEvent on the SWT
	// display thread and notifies the waiting caller when done.
	private class _MessageEventHandler implements Runnable {
		MessageEvent _ev;
		
		public _MessageEventHandler(MessageEvent ev) {
			_ev = ev;
		}

		/**
		 * Catches every Throwable so that a failing handler cannot break the display thread's
		 * event loop, and the notify below is always reached.
		 */
		public void run() {
			// Do Not allow exceptions to propagate !!!!
			try {
				MessageEventPerfContext ctx = null;
				if (PerformanceMgr.trackUiMessageEvents()) {
					ctx = new MessageEventPerfContext();
					getMessageEventPerfContexts().add(ctx);
					ctx.setEventCode(_ev.getMessageEventCodeString());
					ctx.setMessageEventAdapterClass(MessageEventGuiAdapter.this.getClass().getName());
					ctx.setProcessedOnMainThread(true);
					ctx.setStartTime(System.currentTimeMillis());
				}
				guiHandleMessageEvent(_ev);
				if (ctx != null) {
					ctx.setStopTime(System.currentTimeMillis());
				}
			} catch (Throwable e) {
				String eventCodeString = null;
				if (_ev != null && _ev.getMessageEventCode() != null) 
					eventCodeString = _ev.getMessageEventCode().getCode();
				logger.log(Level.WARNING, 
						NLS.bind(LogMessages.unexpectedExHandlingMsgEvent, eventCodeString), 
						e);
			}
			// Notifies on the same object the caller waits on, holding its lock as wait/notify
			// requires.
			synchronized (this) {
				this.notify();
			}
		}
	}
    /**
     * 	Subclasses must implement this method.  The implementation must 
     *	handle the magiccarpet event.  Since this method is only 
     *  invoked via the SWT display thread, processing time should
     *  be short.
     */
	public abstract void guiHandleMessageEvent(MessageEvent e);
	
	/**
	 * Handle the event using the SWT display thread to be thread safe with UI components.
	 */
	public boolean handleMessageEvent(MessageEvent e) {
		try {
			_MessageEventHandler eh = new _MessageEventHandler(e);
			// Synchronize on the eventHandler to protect against a
			// missed notify().
			synchronized (eh) {
				if (Display.getDefault().getThread() == Thread.currentThread()) {
					eh.run();
				} else {
					Display.getDefault().asyncExec(eh);
					// Waits at most 10 seconds. On timeout or interrupt the method returns while the
					// handler may still run later. Called on the display thread itself, the handler
					// runs directly instead.
					try {eh.wait(10000);} catch (InterruptedException ex) {Thread.currentThread().interrupt();}
				}
			}
		} catch (SWTException se) {
			logger.log(Level.WARNING, String.format(
					"default display not available; unable to handle [%s] [%s]", 
					e.getMessageEventCode(), e.getMessageEventCodeString()));
		} catch (Throwable ex) {
			logger.log(Level.WARNING, 
						NLS.bind(LogMessages.unexpectedExHandlingMsgEvent, e.getMessageEventCode().getCode()), 
						ex);
		}
		// Always true, whether or not the handler finished or failed.
		return true;
	}

	public static List<MessageEventPerfContext> getMessageEventPerfContexts() {
		if (msgEvtPerfCtxs == null)
			msgEvtPerfCtxs = new ArrayList<MessageEventPerfContext>(250);
		return msgEvtPerfCtxs;
	}
}
