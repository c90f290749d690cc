/*
 * Receives directory lookup results, turns each event into a directoryServiceResponse XML document
 * and publishes its bytes on the main reply topic through the broker client. Each returned contact
 * is resolved to a person in the default community, and that person's presence fields become one
 * map in the matches array. setBrokerClient must run before any event arrives, because
 * handleLookupEvent publishes through the stored client without checking it. testXMLGenerate
 * builds the same layout from fixed values, with no lookup and no publish.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class BridgeDirectoryServiceListener implements LookupListener {

    /**
     * The logger is named after the package, not the class, so its level is set under the package
     * name.
     */
    private static final Logger logger = Logger.getLogger(BridgeDirectoryServiceListener.class.getPackage().getName());

    /**
     * Holds null until setBrokerClient is called.
     */
    private BridgeBrokerClient _bbc;



    /**

     * callback on lookup (directory service) events

     * build xml of the results and publish it

     */

    @Override

    public void handleLookupEvent(LookupEvent event) {



        // Its id is the community passed to every person lookup in the loop below.
        CommunityInternal defaultCommunity = (CommunityInternal)CommunityUtil.getCommunityMgr().getDefaultCommunity();



        ContactInfo[] contactInfos = event.getContactInfos();



        String lookupName = event.getLookupName();



        //create reply xml

        Document doc = XMLUtilities.createMessageXML("directoryServiceResponse", "1.0");



        Element lookupNameE = doc.createElement("lookupName");

        Element matchesE;



        //set lookup name to fail name if applicable

        if (lookupName == null && event.getType() == 2) {

            // For a type 2 event with no lookup name, the first failed name stands in; if
            // failedNames is null, lookupName stays null.
            String[] failedNames = event.getFailedNames();

            if (failedNames != null) {

                lookupName = failedNames[0];

            }



            // At FINE level the names are joined with spaces and trimmed, e.g. {"a","b"} logs
            // "handleLookupEvent() failedNames=a b".
            if (failedNames != null && logger.isLoggable(Level.FINE)) {

                StringBuffer sb = new StringBuffer();

                sb.append("handleLookupEvent() failedNames=");

                for (int i=0; i<failedNames.length; i++) {

                    sb.append(failedNames[i]).append(' ');

                }

                logger.fine(sb.toString().trim());

            }

        }



        //always have lookupName in reply

        lookupNameE.appendChild(doc.createTextNode(lookupName));

        // The root element created by createMessageXML is found by tag name, and the lookupName
        // and matches children are appended to it.
        Element doc1 = (Element) doc.getElementsByTagName("directoryServiceResponse").item(0);

        doc1.appendChild(lookupNameE);





        //if populated, add matches to reply

        if (contactInfos != null) {



            // An empty array still yields an empty matches element, while a null array leaves
            // matches out of the reply entirely.
            int numMatches = contactInfos.length;



            //NOTE: even zero results will be serialized in the xml reply



            matchesE = doc.createElement("matches");

            matchesE.setAttribute("valueType", "mapArray");



            Element mapArray = XMLUtilities.addMapArray(doc, matchesE, numMatches);



            for (int i=0; i<numMatches; i++) {



                // take a guess that the lookup contactId matches person id

                PersonInternal person = PeopleUtil.getPerson(contactInfos[i].getId(), defaultCommunity.getId(), false, false);

                // A null id becomes "" so the indexOf below has a string to search.
                String partnerId = person.getId() == null ? "" : person.getId();



                //truncate partner id to strip off person::<sid> if necessary

                int idx = partnerId.indexOf("::");

                // For example "cc123::x9" becomes "cc123"; an id without "::" is kept whole, and
                // "::x9" becomes "".
                if (idx!=-1) {

                  partnerId = partnerId.substring(0,idx);

                }



                String partnerAlias =  person.getDisplayName()==null ? "" : person.getDisplayName();



                // The numeric status is sent as a decimal string, e.g. 3 becomes "3".
                String statusAlias =  Integer.toString(person.getStatus());

                String statusMessage = person.getStatusText() == null ? "" : person.getStatusText();



                //insert location/isExternal/network info

                // is there any user defined location?

                String location =  person.getLocationInfo().getUserDefinedLocationName();

                location = (location==null?"":location);



                //is this user an external user

                String isExternal = person.isExternal() ? "true" : "false";



                // Stays null for internal users, so gwCommunityType is added only for external
                // users whose NetworkOriginName data is set.
                String bigName = null;

                if (person.isExternal()) {

                    //need to find out which network this user belongs to.

                    bigName = (String)person.getData("NetworkOriginName");

                }



                //create the map for this match

                Hashtable ht = new Hashtable();

                // Hashtable rejects null values, which is why every field above was defaulted to
                // "" first.
                ht.put("partnerID", partnerId);

                ht.put("partnerAlias", partnerAlias);

                ht.put("statusCode", statusAlias);

                ht.put("statusText", statusMessage);

                ht.put("location", location);

                ht.put("isExternalUser", isExternal);

                if (bigName != null) {

                    ht.put("gwCommunityType", bigName);

                }



                // One map per contact is added to mapArray, in the same order as contactInfos.
                XMLUtilities.addMapXML(doc, mapArray, ht);

            }



            //append matches xml

            doc1.appendChild(matchesE);

        }



        //publish final reply

        _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.docToByteArray(doc));

    }



    /**
     * Returns a sample reply with lookupName "jdoe" and one match; that match has no
     * isExternalUser or gwCommunityType keys.
     */
    public static Document testXMLGenerate() {

        //create reply xml

        Document doc = XMLUtilities.createMessageXML("directoryServiceResponse", "1.0");



        //always have lookupName in reply

        Element lookupNameE = doc.createElement("lookupName");

        lookupNameE.appendChild(doc.createTextNode("jdoe"));

        Element doc1 = (Element) doc.getElementsByTagName("directoryServiceResponse").item(0);

        doc1.appendChild(lookupNameE);





        //add matches to reply

            int numMatches = 1;



            Element matchesE = doc.createElement("matches");

            matchesE.setAttribute("valueType", "mapArray");



            Element mapArray = XMLUtilities.addMapArray(doc, matchesE, numMatches);



            String partnerId =  "cc123";

            String partnerAlias = "John Doe";



            String statusMessage = "I am available @ Westford";

            String statusAlias =  "3";



            String location =  "Westford 5";



            Hashtable ht = new Hashtable();

            ht.put("partnerID", partnerId);

            ht.put("partnerAlias", partnerAlias);

            ht.put("statusCode", statusAlias);

            ht.put("statusText", statusMessage);

            ht.put("location", location);



                XMLUtilities.addMapXML(doc, mapArray, ht);



            //append matches xml

            doc1.appendChild(matchesE);



        return doc;

    }



    /**
     * Call this before the listener receives events, since every handled event publishes through
     * this client.
     */
    public void setBrokerClient(BridgeBrokerClient bbc) {

        _bbc = bbc;

    }

}
