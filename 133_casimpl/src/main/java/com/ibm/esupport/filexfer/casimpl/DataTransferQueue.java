/*
 * Buffers outgoing messages in three tiers and hands them out one at a time: cancel requests
 * first, then ordinary messages in arrival order, then file data packets. Packets are grouped into
 * one list per message ID and served round-robin across IDs, so no single ID's packets hold back
 * the others. Cancelling removes the matching pending message and answers it with an interrupted
 * RemoteException. cancelAll answers every pending request and nulls all lists, after which queue
 * stores nothing and only answers new requests with an interruption.
 */
package com.ibm.esupport.filexfer.casimpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DataTransferQueue {
    private ArrayList<DataTransfer> defaultQueue = new ArrayList<DataTransfer>();
    private ArrayList<RequestCancel> cancelQueue = new ArrayList<RequestCancel>();
    /**
     * idQueueList holds the per-ID lists in service order, and idMap finds the list for an ID.
     * Both refer to the same lists, and an ID's entry is removed from both once its list empties.
     */
    private ArrayList<ArrayList<DataTransfer>> idQueueList = new ArrayList<ArrayList<DataTransfer>>();
    private HashMap<String, ArrayList<DataTransfer>> idMap = new HashMap<String, ArrayList<DataTransfer>>();

    public synchronized void queue(DataTransfer dataTransfer) {
        // add dataTransfer to queue, but notify subsystem if canceled
        if (defaultQueue != null) {
            // add file data packets to associative queues
            if ((dataTransfer instanceof ResponseGetPacket) || (dataTransfer instanceof RequestPutPacket)) {
                queueByID(dataTransfer);
            } // process cancel requests at head of queue
            else if (dataTransfer instanceof RequestCancel) {
                cancelDataTransfer((RequestCancel) dataTransfer, true);
            } // default to standard queue
            else {
                queueDefault(dataTransfer);
            }

        } else if (dataTransfer instanceof Request) {
            // After cancelAll the lists are null, so a new request is answered at once with
            // OPERATION_INTERRUPTED instead of being queued; cancel requests and non-request
            // messages are dropped.
            if (!(dataTransfer instanceof RequestCancel))
                ((Request) dataTransfer).setResponse(new Response(dataTransfer.getID(), new RemoteException(RemoteException.OPERATION_INTERRUPTED)));
        }
    }

    private void queueDefault(DataTransfer dataTransfer) {
        defaultQueue.add(dataTransfer);
    }

    /**
     * Searches the default list and then each per-ID list for the first message whose ID equals
     * the target, so at most one message is removed per cancel. When queue is true, the cancel
     * request is stored even if nothing matched, so getNext still hands it out ahead of all other
     * messages.
     */
    public void cancelDataTransfer(RequestCancel requestCancel, boolean queue) {
        boolean processed = false;
        ArrayList<DataTransfer>[] queues = queueList();

        // remove operation from queue if it exists
        for (int i = 0; (i < queues.length) && (!processed); i++) {
            Iterator<DataTransfer> iter = queues[i].iterator();
            // The loop stops right after the removal, so the iterator is never advanced over the
            // modified list, which would throw ConcurrentModificationException.
            while (iter.hasNext() && (!processed)) {
                DataTransfer dataTransfer = iter.next();
                if (dataTransfer.getID().equals(requestCancel.getIdToCancel())) {
                    processed = true;
                    queues[i].remove(dataTransfer);
                    // Index 0 is the default list, which is kept even when empty; only an emptied
                    // per-ID list is dropped.
                    if ((i > 0) && queues[i].isEmpty()) {
                        idQueueList.remove(queues[i]);
                        idMap.remove(dataTransfer.getID());
                    }
                    if (dataTransfer instanceof Request) {
                        Request request = (Request) dataTransfer;
                        request.setResponse(new Response(request.getID(), new RemoteException(RemoteException.OPERATION_INTERRUPTED)));
                    }
                }
            }
        }

        // queue the cancel request itself
        if (queue)
            cancelQueue.add(requestCancel);
    }

    public synchronized int numPendingTransfers() {
        int numQueued = 0;
        ArrayList[] queues = queueList();
        for (int i = 0; i < queues.length; i++)
            numQueued += queues[i].size();
        return numQueued;
    }

    private DataTransfer[] transferList() {
        ArrayList<DataTransfer> transferList = new ArrayList<DataTransfer>();
        ArrayList[] queues = queueList();
        for (int i = 0; i < queues.length; i++)
            transferList.addAll(queues[i]);
        return transferList.toArray(new DataTransfer[0]);
    }

    /**
     * Builds a snapshot array with the default list first and the per-ID lists after it; callers
     * rely on index 0 being the default list.
     */
    private ArrayList[] queueList() {
        ArrayList<ArrayList> list = new ArrayList<ArrayList>();
        list.add(defaultQueue);
        list.addAll(idQueueList);
        return list.toArray(new ArrayList[0]);
    }

    private void queueByID(DataTransfer dataTransfer) {
        ArrayList<DataTransfer> idQueue = idMap.get(dataTransfer.getID());
        if (idQueue == null) {
            idQueue = new ArrayList<DataTransfer>();
            idMap.put(dataTransfer.getID(), idQueue);
            idQueueList.add(idQueue);
        }

        idQueue.add(dataTransfer);
    }

    /**
     * Returns null when all lists are empty; the caller is never blocked.
     */
    public synchronized DataTransfer getNext() {
        DataTransfer dataTransfer = null;

        if (cancelQueue.size() > 0) {
            dataTransfer = cancelQueue.remove(0);
        } else if (defaultQueue.size() > 0) {
            dataTransfer = defaultQueue.remove(0);
        } else {
            dataTransfer = getNextFromIDQueue();
        }

        return dataTransfer;
    }

    /**
     * Works round-robin: the head ID list gives up one message and moves to the back if it still
     * has more. With lists A[a1,a2] and B[b1], successive calls return a1, b1, a2.
     */
    private DataTransfer getNextFromIDQueue() {
        DataTransfer dataTransfer = null;

        if (idQueueList.size() > 0) {
            ArrayList<DataTransfer> idQueue = idQueueList.remove(0);
            dataTransfer = idQueue.remove(0);
            if (idQueue.size() == 0)
                idMap.remove(dataTransfer.getID());
            else
                idQueueList.add(idQueue);
        }

        return dataTransfer;
    }

    /**
     * Responses are set before the lists are nulled, so any thread blocked on a pending request
     * wakes with rexp.
     */
    public synchronized void cancelAll(RemoteException rexp) {
        DataTransfer[] dataTransfers = transferList();

        for (int i = 0; i < dataTransfers.length; i++) {
            if ((dataTransfers[i] instanceof Request) && (!(dataTransfers[i] instanceof RequestCancel)))
                ((Request) dataTransfers[i]).setResponse(new Response(dataTransfers[i].getID(), rexp));
        }

        defaultQueue = null;
        cancelQueue = null;
        idQueueList = null;
        idMap = null;
    }
}
