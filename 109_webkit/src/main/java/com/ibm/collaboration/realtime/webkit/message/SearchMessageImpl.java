/*
 * Holds the result of a people search, made up of the query text and the matching persons, and
 * renders it as JSON with "query" and a "matches" array built from each person's own JSON. A null
 * match array becomes an empty JSON array, so readers of the JSON always find a "matches" array.
 * The getters return the stored array itself, so callers share it with this object.
 */
package com.ibm.collaboration.realtime.webkit.message;

import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchMessageImpl implements SearchMessage {
    private static final Logger logger = Logger.getLogger(SearchMessageImpl.class.getName());

    private String query;
    /**
     * Keeps the caller's array without copying it; may be null.
     */
    private Person[] matches;
    
    public SearchMessageImpl(String query, Person[] matches) {
        if(logger.isLoggable(Level.FINER)){
            // Arrays.asList wraps the array so the trace shows its elements rather than the
            // array's identity.
            logger.entering(SearchMessageImpl.class.getName(),"SearchMessageImpl(query, matches)", new Object[]{query, matches == null ? null : Arrays.asList(matches)});
        }
        this.query = query;
        this.matches = matches;
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(SearchMessageImpl.class.getName(),"SearchMessageImpl(query, matches)", new Object[]{query, matches == null ? null : Arrays.asList(matches)});
    }

    }

    
    /**
     * @see com.ibm.collaboration.realtime.webkit.message.SearchMessage#getMatches()
     */
    public Person[] getMatches() {
        return matches;
    }

    /**
     * @see com.ibm.collaboration.realtime.webkit.message.SearchMessage#getQuery()
     */
    public String getQuery() {
        return query;
    }

    public JSONObject getJSONObject(){
        if(logger.isLoggable(Level.FINER)){
            logger.entering(SearchMessageImpl.class.getName(),"getJSONObject()");
        }
        JSONObject obj = new JSONObject();
        obj.put("query", query);
        Person[] matchesLocal;
        if(matches != null){
            // Sized to the match count up front and filled in the same order; for example, two
            // persons give a two-entry array. A null element in matches throws
            // NullPointerException at match.getJSONObject().
            JSONArray matchArray = new JSONArray(matches.length);
            matchesLocal = matches;
            for (Person match : matchesLocal) {
                matchArray.add(match.getJSONObject());
            }
            obj.put("matches", matchArray);
        }else{
            // Null matches and zero matches both come out as an empty array.
            obj.put("matches", new JSONArray());
        }
        if(logger.isLoggable(Level.FINEST)){
            try {
                logger.finest("JSONObject = " + obj.serialize());
            } catch (IOException e) {
                if(logger.isLoggable(Level.SEVERE)){
                    logger.log(Level.SEVERE, "Error serializing object", e);
                }
            }
        }
        return obj;
    }
}
