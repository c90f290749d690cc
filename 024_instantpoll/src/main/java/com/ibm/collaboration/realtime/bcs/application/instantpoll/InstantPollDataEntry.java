/*
 * Holds one poll choice together with its vote count and two flags, and orders choices for ranking
 * by count.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

/**
 * Entries match and hash on the lowercase response, so choices differing only in case are equal.
 * Sorting puts higher values first. Equal values are ordered by the lowercase response.
 */
public class InstantPollDataEntry implements Comparable {
    String response;

    /**
     * Lowercase copy of response, computed once in each constructor and used by equals, hashCode
     * and compareTo.
     */
    String flatResponse;

    int value = 0;

    /**
     * Both flags start false, and no method in this class sets them.
     */
    boolean isInappropriateEntry = false;

    boolean isCorrectAnswer = false;

    public InstantPollDataEntry(String response) {
        this.response = response;
        this.flatResponse = response.toLowerCase();
    }

    public InstantPollDataEntry(String response, int value) {
        this.response = response;
        this.flatResponse = response.toLowerCase();
        this.value = value;
    }

    public String getReponse() {
        return this.response;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int i) {
        this.value = i;
    }

    public void addValue(int i) {
        this.value += i;
    }

    @Override
    public int hashCode() {
        return flatResponse.hashCode();
    }

    @Override
    public int compareTo(Object obj) {
        InstantPollDataEntry poll = ((InstantPollDataEntry) obj);
        if (poll.getValue() == this.getValue())
            return this.flatResponse.compareTo(poll.flatResponse);
        // Subtracting this value from the other's puts larger counts first: with this at 5 and the
        // other at 3 the result is -2, so this entry sorts ahead.
        return poll.getValue() - this.getValue();
    }

    @Override
    public boolean equals(Object obj) {
        InstantPollDataEntry poll = ((InstantPollDataEntry) obj);
        return flatResponse.equals(poll.flatResponse);
    }

}
