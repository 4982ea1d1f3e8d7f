/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.container;

import com.obvezo.framework.common.container.Container;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Named entries of bytes, each with a type id and a MIME type, in the order they were added. */
public class DefaultContainer implements Container {
	private final Map<Key, byte[]> contents = new LinkedHashMap<Key, byte[]>();
	private final Map<Key, String[]> types = new LinkedHashMap<Key, String[]>();

	public DefaultContainer() {
		this(false);
	}

	public DefaultContainer(boolean compound) {
	}

	private static class DefaultKey implements Key {
		private final List<String> values = new ArrayList<String>();

		@Override
		public void addKeyValue(String value) {
			values.add(value);
		}

		@Override
		public String getValue(int index) {
			return values.get(index);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof DefaultKey && ((DefaultKey) o).values.equals(values);
		}

		@Override
		public int hashCode() {
			return values.hashCode();
		}

		@Override
		public String toString() {
			return String.join("/", values);
		}
	}

	/** A key of the given path, one value per '/'-separated part. */
	public static Key key(String path) {
		Key key = new DefaultKey();
		for (String part : path.split("/"))
			key.addKeyValue(part);
		return key;
	}

	@Override
	public boolean isEmpty() {
		return contents.isEmpty();
	}

	@Override
	public Key newKey() {
		return new DefaultKey();
	}

	@Override
	public Iterator<Key> getKeyIterator() {
		return new ArrayList<Key>(contents.keySet()).iterator();
	}

	@Override
	public InputStream getContentFromInputStream() throws IOException {
		if (contents.isEmpty())
			throw new IOException("The container is empty");
		return new ByteArrayInputStream(contents.values().iterator().next());
	}

	@Override
	public InputStream getContentFromInputStream(Key key) throws IOException {
		byte[] content = contents.get(key);
		if (content == null)
			throw new IOException("No entry " + key);
		return new ByteArrayInputStream(content);
	}

	@Override
	public void addContentFromInputStream(Key key, InputStream content, String typeID, String mimeType) throws IOException {
		contents.put(key, content.readAllBytes());
		types.put(key, new String[] { typeID, mimeType });
	}

	@Override
	public void setContentFromInputStream(InputStream content, String typeID, String mimeType) throws IOException {
		contents.clear();
		types.clear();
		addContentFromInputStream(newKey(), content, typeID, mimeType);
	}

	@Override
	public String getTypeID(Key key) {
		return types.containsKey(key) ? types.get(key)[0] : null;
	}

	@Override
	public String getMIMEType(Key key) {
		return types.containsKey(key) ? types.get(key)[1] : null;
	}

	@Override
	public String toString() {
		return "container" + contents.keySet();
	}
}
