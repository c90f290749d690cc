package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles processing of Instant Voice Chat
 */
public class VoiceChatMessageHandler implements BridgeMessageHandler {
    /**
     * Process a message for making an audio phone connection  
     */
    public void processMessage(Document xmlDoc) {
        // A null callType marks a plain voice call; c2c and video differ only in this value.
        sendTelephonyEvent(xmlDoc, null);
    }
    
    /* Process a message to connect a phone call (c2c) */
    public void processPhoneConnect(Document xmlDoc) {
        sendTelephonyEvent(xmlDoc, "c2c");
    }
    
    /* Process a message to open a video chat */
    public void processVideoChat(Document xmlDoc) {
        sendTelephonyEvent(xmlDoc, "video");
    }
    
    /** Send a properly formatted MessageEvent based the message
     * 
     * @param xmlDoc
     * @param callType - Type of connection we're trying to make 
     */
    private void sendTelephonyEvent(Document xmlDoc, String callType){
        String[] idArray = null;
        // partnerID is required. With valueType "stringArray", the ids come from the first
        // stringArray in the document; otherwise its text is a single id.
        Element docElem = (Element) xmlDoc.getElementsByTagName("partnerID").item(0);
        String valueType = docElem.getAttribute("valueType");
        if("stringArray".equals(valueType)){
            NodeList nodeList = xmlDoc.getElementsByTagName("stringArray");
            docElem = (Element) nodeList.item(0);
            idArray = XMLUtilities.parseStringArray(docElem);
        }else{
            idArray = new String[1];
            idArray[0] = docElem.getFirstChild().getNodeValue();
        }
        String idState = null;
        // partnerIDState, phoneNumber and displayName are optional; only the first occurrence of
        // each is read.
        docElem = (Element) xmlDoc.getElementsByTagName("partnerIDState").item(0);
        if(docElem != null) {
            idState = docElem.getFirstChild().getNodeValue();
        }
        String number = null;
        docElem = (Element) xmlDoc.getElementsByTagName("phoneNumber").item(0);
        if(docElem != null){
            number = docElem.getFirstChild().getNodeValue();
        }
        String dname = null;    
        docElem = (Element) xmlDoc.getElementsByTagName("displayName").item(0);
        if(docElem != null){
            dname = docElem.getFirstChild().getNodeValue();
        }
        Person[] knownPersons = null;
        Person[] persons = BridgeMessageProcessor.stringsToPersons(idArray);
        // If no persons result, no event is posted.
        if (persons != null) {
            MessageEvent evt = new MessageEvent(MessageEventConstants.ImVoiceConnectionOpen);
            evt.setProperty("callType", callType);
            evt.setProperty("showInviteDialog", true); //Always show the invite dialog when contacted
            // An absent idState or "Sametime" sends "Sametime" with persons. "NotSametime" sends
            // no persons. Any other value sends "Unknown" with persons.
            if (idState != null && (!idState.equals("Sametime"))) {
                if (idState.equals("NotSametime")) {
                    evt.setProperty("idState", "NotSametime");
                } else {
                    evt.setProperty("idState", "Unknown");
                    evt.setProperty("persons", persons);
                }
            } else {
                evt.setProperty("idState", "Sametime");
                evt.setProperty("persons", persons);
            }
            if (number != null) {
                evt.setProperty("number", number);
            }
            if (dname != null) {
                evt.setProperty("displayName", dname);
            }
            MessageProcessor.getInstance().postMessageEvent(evt);
        }        
    }
    
    /**
     * Open the Dial Pad in the dialog window
     * @param xmlDoc
     */
    public void processOpenDialPad(Document xmlDoc){
        openVoiceDialog("dialpad");
    }
    
    /**
     * Open the preferred number dialog
     * @param xmlDoc
     */
    public void processOpenPreferredNumbers(Document xmlDoc){
        openVoiceDialog("preferencesPreferredNumbers");
    }
    
    /**
     * Open the phone book dialog
     * @param xmlDoc
     */
    public void processOpenPhoneBook(Document xmlDoc){
        openVoiceDialog("phonebook");
    }
    
    /**
     * Open the call history dialog
     * @param xmlDoc
     */
    public void processOpenCallHistory(Document xmlDoc){
        openVoiceDialog("callhistory");
    }
    
    /**
     * Open the call invitation dialog
     * @param xmlDoc
     */
    public void processOpenCallInvitation(Document xmlDoc){
        openVoiceDialog("callInvitation");
    }
    
    /**
     * Set the preferred number for the user
     * @param xmlDoc
     */
    public void processSetPreferredPhoneNumber(Document xmlDoc){
        Element docElem = (Element) xmlDoc.getElementsByTagName("endpointKey").item(0);
        String endpointKey = null;
        String altEndpointKey = null;
        // Without an endpointKey, nothing is posted.
        if(docElem != null){
            endpointKey = docElem.getFirstChild().getNodeValue();

            MessageEvent evt = new MessageEvent(BridgeConstants.ImVoiceExternalPreferredNumberChange);
            evt.setProperty("preferredEndpointKey", endpointKey);
            
            docElem = (Element) xmlDoc.getElementsByTagName("altEndpointKey").item(0);
            if(docElem != null){
                altEndpointKey = docElem.getFirstChild().getNodeValue();
                evt.setProperty("altEndpointKey", altEndpointKey);
            }
            
            MessageProcessor.getInstance().postMessageEvent(evt);
        }
        
    }
    
    /**
     * Request a list of the user's preferred phone numbers
     * @param xmlDoc
     */
    public void processGetPreferredPhoneNumbers(Document xmlDoc){
        MessageEvent evt = new MessageEvent(BridgeConstants.ImVoicePreferredNumberListRequest);
        MessageProcessor.getInstance().postMessageEvent(evt);
    }
    
    /** Opens the given dialog view
     * 
     * @param dialog
     */
    private void openVoiceDialog(String dialog){
        // make sure we have a dialog (view id) to open
        if (dialog == null || dialog.length() <= 0)
            return;
        
        // Every dialog opens through this one event; the view id goes in the "dialog" property.
        MessageEvent evt = new MessageEvent(new MessageEventCode("/transport/voice/dialog/show"));
        evt.setProperty("dialog", dialog);
        MessageProcessor.getInstance().postMessageEvent(evt);    
    }
}
