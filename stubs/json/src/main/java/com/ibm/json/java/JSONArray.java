// Stand-in for the JSON library com.ibm.json.java, which no registry serves: a JSON array is a
// list of values (String, Number, Boolean, null, JSONObject or JSONArray).
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

public class JSONArray extends ArrayList implements JSONArtifact {

	private static final long serialVersionUID = 1L;

	public JSONArray() {
		super();
	}

	public JSONArray(int initialCapacity) {
		super(initialCapacity);
	}

	public static JSONArray parse(String str) throws IOException {
		return cast(JSON.parse(str));
	}

	public static JSONArray parse(Reader reader) throws IOException {
		return cast(JSON.parse(reader));
	}

	public static JSONArray parse(InputStream is) throws IOException {
		return cast(JSON.parse(is));
	}

	private static JSONArray cast(Object o) throws IOException {
		if (!(o instanceof JSONArray))
			throw new IOException("JSON text is not an array");
		return (JSONArray) o;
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
