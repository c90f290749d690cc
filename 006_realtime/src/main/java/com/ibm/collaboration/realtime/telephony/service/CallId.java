package com.ibm.collaboration.realtime.telephony.service;

import org.eclipse.swt.widgets.Canvas;

/**
 * This class is used by <code>CallServiceProvider</code> to keep track of call/conference calls.
 */
public class CallId {

  private static final long serialVersionUID = 1L;

  /**
   * Fields are package-private, so classes in this package can set them without the setters.
   * Canvas and connectionId are set only after construction and stay null until then.
   */
  Canvas _canvas = null;
  String _connectionId = null;
  String _id = null;
  Object _providerData = null;

  /**
   * Constructs a new instance of <code>com.ibm.collaboration.realtime.telephony.service.CallId</code>
   * and inserts the provided callId information into that instance.
   * @param callId The non-null callId to be inserted into the Call Id instance.
   */
  public CallId(String callId) {
    // The non-null rule is the caller's to keep; the value is stored as given.
    _id = callId;
  }

  /**
   * Constructs a new instance of <code>com.ibm.collaboration.realtime.telephony.service.CallId</code>
   * and inserts the provided callId information into that instance.
   * @param callId The non-null callId to be inserted into the Call Id instance.
   * @param data The provider data to be inserted into the Call Id instance.
   */
  public CallId(String callId,
                Object data) {
    // equals and hashCode are not overridden, so two CallIds built from the same id string are
    // different keys. Compare with getId() when matching calls.
    _id = callId;
    _providerData = data;
  }

  /**
   * Gets the canvas associated with this object.
   * @return The canvas associated with this object, or null if it does not exist.
   */
  public Canvas getCanvas() {
    return _canvas;
  }

  /**
   * Gets the connectionId associated with this object.
   * @return The connectionId associated with this object, or null if it does not exist.
   */
  public String getConnectionId() {
    return _connectionId;
  }

  /**
   * Gets the callId for this object.
   * @return The callId for this object.
   */
  public String getId() {
    return _id;
  }

  /**
   * Gets the provider data for this object.
   * @return The provider data for this object, or null if none was set.
   */
  public Object getProviderData() {
    return _providerData;
  }

  /**
   * Inserts a canvas into this object.
   * @param canvas The canvas to be inserted into this callId object. 
   */
  public void setCanvas(Canvas canvas) {
    _canvas = canvas;
  }

  /**
   * Inserts a connectionId into this object.
   * @param connectionId The connectionId to be inserted into this callId object. 
   */
  public void setConnectionId(String connectionId) {
    _connectionId = connectionId;
  }

  /**
   * Inserts provider data into this Call Id.
   * @param data The object data to be inserted into the Call Id instance.
   */

  public void setProviderData(Object data) {
    _providerData = data;
  }

  /**
   * Default constructor.
   */
  @SuppressWarnings("unused")
  private CallId() {
  }

}
