package com.ibm.esupport.remoteinstall.eclipse.update.internal;

import java.io.PrintWriter;

/**
 * Implementers write themselves to the writer, starting at the given indent.
 */
public interface IWritable {
    /**
	 * Character(s) used for indenting
	 */
    public static final int INDENT = 3;

    /**
	 * Writes this object to the supplied PrintWriter
	 */
    public void write(int indent, PrintWriter w);

}
