package com.ibm.collaboration.realtime.exchange.storage;

import java.io.File;

/**
 * A file attached to a stored message. Its id (the file's name) names it in the message, as in
 * an image's "cid:" reference.
 */
public class Attachment extends File {

    private static final long serialVersionUID = 1L;

    public Attachment(File file) {
        super(file.getPath());
    }

    public String getId() {
        return getName();
    }
}
