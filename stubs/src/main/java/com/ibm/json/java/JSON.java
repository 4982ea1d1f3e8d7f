/* Stand-in for the JSON library (com.ibm.json.java) that the workbench ships: not the real thing.
 * A plain recursive-descent parser and writer. */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JSON {
	private final String text;
	private int pos;

	private JSON(String text) {
		this.text = text;
	}

	public static JSONArtifact parse(InputStream in) throws IOException {
		return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	public static JSONArtifact parse(String text) throws IOException {
		JSON parser = new JSON(text);
		Object value = parser.value();
		parser.skipSpace();
		if (parser.pos != text.length() || !(value instanceof JSONArtifact))
			throw parser.error("end of JSON object or array");
		return (JSONArtifact) value;
	}

	private IOException error(String expected) {
		return new IOException("JSON: expected " + expected + " at " + pos);
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private boolean take(char c) {
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private Object value() throws IOException {
		skipSpace();
		if (pos >= text.length())
			throw error("a value");
		char c = text.charAt(pos);
		if (c == '{') {
			pos++;
			// Objects parsed here keep their names in text order, because this stub's JSONObject
			// is a LinkedHashMap; in the JSON4J library a JSONObject is a HashMap, and only its
			// OrderedJSONObject keeps the order.
			JSONObject object = new JSONObject();
			if (take('}'))
				return object;
			do {
				skipSpace();
				if (pos >= text.length() || text.charAt(pos) != '"')
					throw error("a name");
				String name = string();
				if (!take(':'))
					throw error("':'");
				object.put(name, value());
			} while (take(','));
			if (!take('}'))
				throw error("'}'");
			return object;
		}
		if (c == '[') {
			pos++;
			JSONArray array = new JSONArray();
			if (take(']'))
				return array;
			do {
				array.add(value());
			} while (take(','));
			if (!take(']'))
				throw error("']'");
			return array;
		}
		if (c == '"')
			return string();
		for (String word : new String[] { "true", "false", "null" }) {
			if (text.startsWith(word, pos)) {
				pos += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
			pos++;
		String number = text.substring(start, pos);
		try {
			if (number.matches("-?\\d+"))
				return Long.valueOf(number);
			return Double.valueOf(number);
		} catch (NumberFormatException e) {
			pos = start;
			throw error("a value");
		}
	}

	private String string() throws IOException {
		pos++;
		StringBuilder sb = new StringBuilder();
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == '"')
				return sb.toString();
			if (c == '\\' && pos < text.length()) {
				char e = text.charAt(pos++);
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					if (pos + 4 > text.length())
						throw error("four hex digits");
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
		throw error("'\"'");
	}

	static String write(Object value, boolean verbose) {
		StringBuilder sb = new StringBuilder();
		write(sb, value, verbose ? "\n" : null);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value, String indent) {
		String inner = indent == null ? null : indent + "   ";
		if (value instanceof Map) {
			sb.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> entry = it.next();
				if (inner != null)
					sb.append(inner);
				quote(sb, String.valueOf(entry.getKey()));
				sb.append(inner == null ? ":" : ": ");
				write(sb, entry.getValue(), inner);
				if (it.hasNext())
					sb.append(',');
			}
			if (indent != null && !((Map<?, ?>) value).isEmpty())
				sb.append(indent);
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			Iterator<?> it = ((List<?>) value).iterator();
			while (it.hasNext()) {
				if (inner != null)
					sb.append(inner);
				write(sb, it.next(), inner);
				if (it.hasNext())
					sb.append(',');
			}
			if (indent != null && !((List<?>) value).isEmpty())
				sb.append(indent);
			sb.append(']');
		} else if (value instanceof String) {
			quote(sb, (String) value);
		} else if (value == null || value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			quote(sb, value.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '/': sb.append("\\/"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}
}
