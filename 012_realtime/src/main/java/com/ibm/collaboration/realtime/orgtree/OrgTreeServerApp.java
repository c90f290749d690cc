package com.ibm.collaboration.realtime.orgtree;

/**
 * The server side of the org tree service: the messages it takes and answers on its channel.
 */
public class OrgTreeServerApp {

    /**
     * The name of a channel message type, for the log; a type not known is given as its number.
     */
    public static String getMessageTypeString(int messageType) {
        switch (messageType) {
        case -1:
            return "MSG_ERROR"; //$NON-NLS-1$
        case 1:
            return "MSG_GET_ROOT_NODE_REQUEST"; //$NON-NLS-1$
        case 2:
            return "MSG_GET_ROOT_NODE_RESPONSE"; //$NON-NLS-1$
        case 3:
            return "MSG_GET_CHILDREN_REQUEST"; //$NON-NLS-1$
        case 4:
            return "MSG_GET_CHILDREN_RESPONSE"; //$NON-NLS-1$
        case 5:
            return "MSG_GET_PATH_TO_CONTACT_REQUEST"; //$NON-NLS-1$
        case 6:
            return "MSG_GET_PATH_TO_CONTACT_RESPONSE"; //$NON-NLS-1$
        case 7:
            return "MSG_GET_ORGTREE_SVC_VERSION_REQUEST"; //$NON-NLS-1$
        case 8:
            return "MSG_GET_ORGTREE_SVC_VERSION_RESPONSE"; //$NON-NLS-1$
        default:
            return Integer.toString(messageType);
        }
    }
}
