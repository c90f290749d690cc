package com.ibm.collaboration.realtime.matrixlist;

import org.eclipse.swt.dnd.TransferData;

/**
 * internal class used as a transfer data field (maps to integer array)
 *
 */
public class MatrixItemTransferData extends TransferData {
    String id;

    public void setId(String i) {
        id = i;
    }

    public String getId() {
        return id;
    }

    /**
     * Retrieve the data embedded in our id field and format it into the desired integer array format
     *
     * @return An integer array
     */
    public int[] getIdList() {
        // Every entry must end with a comma: "3,7," gives {3, 7}, while "3,7" gives {3} because
        // text after the last comma is ignored. No comma at all, including an empty id, returns
        // null. A null id throws NullPointerException, and a non-numeric entry makes parseInt
        // throw NumberFormatException.
        int retVal[] = null;
        int listLength = 0;
        int commaPos = 0;

        // find out how many entries we have
        while ((commaPos = id.indexOf(',', commaPos)) != -1) {
            listLength++;
            commaPos++;
        }

        if (listLength > 0) {
            retVal = new int[listLength];

            int listPos = 0;
            int valueStart = 0;
            commaPos = 0;

            // find the individual integers splitting on commas and storing in array
            while ((commaPos = id.indexOf(',', valueStart)) != -1) {
                String nextId = id.substring(valueStart, commaPos);
                valueStart = commaPos + 1;

                retVal[listPos++] = Integer.parseInt(nextId);
            }
        }

        return retVal;
    }

    /**
     * Place the given item indices into the id string, each followed by a comma
     */
    public void setIdList(int[] i) {
        // Pairs with getIdList: {3, 7} becomes "3,7,", and an empty array gives "", which
        // getIdList reads back as null.
        id = "";
        for (int pos = 0; pos < i.length; pos++) {
            id += Integer.toString(i[pos]);
            id += ",";
        }
    } 
}
