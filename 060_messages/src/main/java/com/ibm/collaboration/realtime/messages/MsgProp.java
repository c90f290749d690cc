/*
 * Collects property key strings shared by several message types; each message's nested Prop class
 * extends this one, so a key such as CONNECTION_UID is reachable as
 * PartnerWatchMessage.Prop.CONNECTION_UID. The values are the literal keys stored on message
 * events, so two constants holding the same string address the same property.
 */
package com.ibm.collaboration.realtime.messages;

public class MsgProp
{
  /**
   * String forms of booleans; PartnerWatchMessage.setResolveRequest(true) stores
   * Boolean.toString(true), which equals VALUE_TRUE.
   */
  public static final String VALUE_TRUE = "true";
  public static final String VALUE_FALSE = "false";

  // Message properties common to more than one message type.
  // check common here before adding to a specific message class.
  public static final String ACTIVE = "active";
  public static final String CONNECTION_UID = "connectionUID";
  public static final String CONNECTION_ALIAS = "connectionAlias";
  public static final String COUNTRY_CODE = "countryCode";
  public static final String DEFAULT_ALIAS = "defaultAlias";
  public static final String EVENT = "event";
  public static final String GUI_SHOW = "guiShow";
  /**
   * The key is "ictCapabilities", not the constant's name; the string is what writers and readers
   * of the property must agree on.
   */
  public static final String CAPABILITIES = "ictCapabilities";

  public static final String IMAGE = "image";
  public static final String INCOMING_MESSAGE = "incomingMessage";
  public static final String INVITE_LIST = "inviteList";
  public static final String INVITE_TEXT = "inviteText";
  public static final String INVITE_TOPIC = "inviteTopic";
  public static final String LIST_UID = "listUID";
  public static final String LOCAL_ALIAS = "localAlias";
  public static final String LOCAL_ID = "localID";
  /**
   * PartnerLocationFromServerMessage.Prop redeclares LOCATION with the same string, so both names
   * reach one property.
   */
  public static final String LOCATION = "location";
  public static final String LOCATION_UNKNOWN = "locationUnknown";
  public static final String OPEN_STATE = "openState";
  public static final String PARTNER_MAPS = "partnerMaps";
  /**
   * PartnerWatchMessage.Prop.PARTNERs declares the same "partners" string, so both constants reach
   * one property.
   */
  public static final String PARTNERS = "partners";
  public static final String PLUGIN_ALIAS = "pluginAlias";
  public static final String PLUGIN_DESCRIPTION = "pluginDescription";
  public static final String PLUGIN_GUI_EVENTS = "pluginGUIEvents";
  public static final String PLUGIN_ICON = "pluginIcon";
  public static final String POSTAL_CODE = "postalCode";
  public static final String POSTAL_LOCATION = "postalLocation";
  public static final String QUERY_TEXT = "queryText";
  public static final String RESOLVED_ID = "resolvedID";
  public static final String RESOLVE_REQUEST = "resolveRequest";
  public static final String SCOPE_TEXT = "scopetext";
  public static final String SEARCH_VALUE = "searchValue";
  public static final String STATUS_CODE = "statusCode";
  public static final String STATUS_MODIFIER = "statusModifier";
  public static final String STATUS_TEXT = "statusText";
  public static final String TEXT = "text";
  public static final String USING_ICT = "usingICT";
  public static final String WINDOW_TYPE = "windowType";
  /**
   * Distinct from CONNECTION_UID: "connectionID" and "connectionUID" are separate properties.
   */
  public static final String CONNECTION_ID = "connectionID";
}
