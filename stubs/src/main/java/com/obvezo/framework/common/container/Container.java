/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.container;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public interface Container {
	/** The name of an entry: one or more values, written joined with '/'. */
	interface Key {
		void addKeyValue(String value);

		String getValue(int index);
	}

	boolean isEmpty();

	Key newKey();

	Iterator<Key> getKeyIterator();

	InputStream getContentFromInputStream() throws IOException;

	InputStream getContentFromInputStream(Key key) throws IOException;

	void addContentFromInputStream(Key key, InputStream content, String typeID, String mimeType) throws IOException;

	/** Sets the container's single content. */
	void setContentFromInputStream(InputStream content, String typeID, String mimeType) throws IOException;

	String getTypeID(Key key);

	String getMIMEType(Key key);
}
