/*
 * An IOException subtype carrying only a message, with no added state or behavior.
 */
package com.ibm.esupport.remoteinstall.eclipse.update.internal;

import java.io.IOException;

public class FatalIOException extends IOException {
    private static final long serialVersionUID = 7690318087505479039L;

    public FatalIOException(String s) {
        super(s);
    }

}
