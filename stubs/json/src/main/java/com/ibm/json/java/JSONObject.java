// Stand-in for the JSON library com.ibm.json.java, which no registry serves: a JSON object is a
// map of names to values (String, Number, Boolean, null, JSONObject or JSONArray).
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;

public class JSONObject extends HashMap implements JSONArtifact {

	private static final long serialVersionUID = 1L;

	public static JSONObject parse(String str) throws IOException {
		return (JSONObject) cast(JSON.parse(str));
	}

	public static JSONObject parse(Reader reader) throws IOException {
		return (JSONObject) cast(JSON.parse(reader));
	}

	public static JSONObject parse(InputStream is) throws IOException {
		return (JSONObject) cast(JSON.parse(is));
	}

	private static Object cast(Object o) throws IOException {
		if (!(o instanceof JSONObject))
			throw new IOException("JSON text is not an object");
		return o;
	}

	public String serialize() throws IOException {
		StringBuilder sb = new StringBuilder();
		JSON.write(this, sb);
		return sb.toString();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		JSON.write(this, sb);
		return sb.toString();
	}
}
