// Stand-in for the JSON library com.ibm.json.java, which no registry serves: parses JSON text into
// JSONObject/JSONArray/String/Long/Double/Boolean/null and writes those back as JSON text.
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JSON {

	public static JSONArtifact parse(String str) throws IOException {
		if (str == null)
			throw new IOException("no JSON text");
		Parser p = new Parser(str);
		Object o = p.value();
		p.skip();
		if (p.pos != str.length())
			throw new IOException("unexpected text at " + p.pos);
		if (!(o instanceof JSONArtifact))
			throw new IOException("JSON text is neither an object nor an array");
		return (JSONArtifact) o;
	}

	public static JSONArtifact parse(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		while ((n = reader.read(buf)) > 0)
			sb.append(buf, 0, n);
		return parse(sb.toString());
	}

	public static JSONArtifact parse(InputStream is) throws IOException {
		return parse(new InputStreamReader(is, "UTF-8"));
	}

	static void write(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Iterator it = ((Map) o).entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				if (!first)
					sb.append(',');
				first = false;
				quote(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			List l = (List) o;
			for (int i = 0; i < l.size(); i++) {
				if (i > 0)
					sb.append(',');
				write(l.get(i), sb);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			quote(o.toString(), sb);
		}
	}

	private static void quote(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '/': sb.append("\\/"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}

	private static class Parser {
		final String s;
		int pos;

		Parser(String s) {
			this.s = s;
		}

		void skip() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		IOException error(String what) {
			return new IOException(what + " at " + pos);
		}

		Object value() throws IOException {
			skip();
			if (pos >= s.length())
				throw error("unexpected end");
			char c = s.charAt(pos);
			if (c == '{') {
				JSONObject obj = new JSONObject();
				pos++;
				skip();
				if (peek('}'))
					return obj;
				do {
					skip();
					if (pos >= s.length() || s.charAt(pos) != '"')
						throw error("expected name");
					String key = string();
					skip();
					expect(':');
					obj.put(key, value());
					skip();
				} while (peek(','));
				expect('}');
				return obj;
			}
			if (c == '[') {
				JSONArray arr = new JSONArray();
				pos++;
				skip();
				if (peek(']'))
					return arr;
				do {
					arr.add(value());
					skip();
				} while (peek(','));
				expect(']');
				return arr;
			}
			if (c == '"')
				return string();
			if (s.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", pos)) {
				pos += 4;
				return null;
			}
			int start = pos;
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0)
				pos++;
			String num = s.substring(start, pos);
			if (num.length() == 0)
				throw error("unexpected character");
			try {
				if (num.indexOf('.') < 0 && num.indexOf('e') < 0 && num.indexOf('E') < 0)
					return Long.valueOf(num);
				return Double.valueOf(num);
			} catch (NumberFormatException e) {
				throw error("bad number");
			}
		}

		boolean peek(char c) {
			if (pos < s.length() && s.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		void expect(char c) throws IOException {
			if (!peek(c))
				throw error("expected '" + c + "'");
		}

		String string() throws IOException {
			pos++;
			StringBuilder sb = new StringBuilder();
			while (pos < s.length()) {
				char c = s.charAt(pos++);
				if (c == '"')
					return sb.toString();
				if (c == '\\') {
					if (pos >= s.length())
						break;
					char e = s.charAt(pos++);
					switch (e) {
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u':
						if (pos + 4 > s.length())
							throw error("bad escape");
						sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
			throw error("unterminated string");
		}
	}
}
