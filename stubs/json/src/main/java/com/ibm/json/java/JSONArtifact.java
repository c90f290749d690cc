// Stand-in for the JSON library com.ibm.json.java, which no registry serves: the common type of
// JSON objects and arrays.
package com.ibm.json.java;

import java.io.IOException;

public interface JSONArtifact {

	String serialize() throws IOException;
}
