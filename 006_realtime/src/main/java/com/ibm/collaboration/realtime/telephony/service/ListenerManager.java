package com.ibm.collaboration.realtime.telephony.service;

import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;

/**
 * This class is used by the <code>CallServiceProvider</code> to keep track of all listeners.
 */

public class ListenerManager {

  /**
   * Eclipse ListenerList compares listeners by equality and ignores duplicate adds. getListeners
   * returns a snapshot array, so adding or removing a listener during dispatch does not change a
   * loop already running.
   */
  private final ListenerList _listeners = new ListenerList();

  /**
   * Adds a non-null listener to the call service.
   * @param listener The non-null listener to be added to the call service.
   * @throws TelephonyServiceException if the the operation failed.
   * @exception InvalidParameterException If the listener is null.
   * @see com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException.
   */
  public void addListener(CallListener listener)
      throws TelephonyServiceException {

    // Null is rejected before it reaches the list, so dispatch never calls a null entry.
    if (listener == null) {
      ExceptionThrower
          .throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
    }
    _listeners.add(listener);
  }

  /**
   * This delivers a non-null CallEvent to all the listeners.
   * @param callEvent The non-null <code>com.ibm.collaboration.realtime.telephony.event.CallEvent</code> to deliver.
   * @throws TelephonyServiceException if the the operation failed.
   * @exception InvalidParameterException If callEvent or its event type is null.
   * @see com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException.
   */
  public void dispatchEvent(CallEvent callEvent)
      throws TelephonyServiceException {

    if (callEvent == null) {
      ExceptionThrower
          .throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
    }
    // An event without a type is refused before any listener sees it.
    if (callEvent.getEventType() == null) {
      ExceptionThrower
          .throwRuntimeException(new InvalidParameterException(Errors.invalid_event_type));
    }
    // Skips taking the snapshot when nobody is registered.
    if (_listeners.isEmpty() == false) {
      Object[] ls = _listeners.getListeners();
      for (int i = 0; i < ls.length; i++) {
        try {
          // The cast cannot fail for entries added through addListener, which accepts only
          // CallListener.
          CallListener listener = (CallListener) ls[i];
          listener.processCallEvent(callEvent);
        } catch (Throwable t) {
          // a failing listener must not stop delivery to the others
        }
      }
    }
  }

  /**
   * Returns a new ArrayList in registration order. Changing it does not change the registered
   * listeners.
   */
  public List getListeners() {

    ArrayList listeners = new ArrayList();
    Object[] ls = _listeners.getListeners();
    for (int i = 0; i < ls.length; i++) {
      listeners.add(ls[i]);
    }
    return listeners;
  }

  /**
   * Removes a non-null listener that has been added. 
   * @param listener The non-null listener to be removed.
   * @exception InvalidParameterException if the the listener is null.
   * @see com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException.
   */
  public void removeListener(CallListener listener) {

    if (listener == null) {
      ExceptionThrower
          .throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
    }
    _listeners.remove(listener);
  }

  /**
   * Removes all the listeners that were added.
   */

  public void removeAllListeners() {
    _listeners.clear();
  }
}
