package com.ibm.collaboration.realtime.exchange.storage;

/**
 * A storage whose mail profile holds several message stores, one of which is in use.
 */
public interface MultipleMessageStoreSupport {

    /**
     * @return the names of the message stores of the mail profile
     */
    String[] getMessageStores();

    /**
     * Selects the message store to use.
     */
    void setMessageStore(String serverName);
}
