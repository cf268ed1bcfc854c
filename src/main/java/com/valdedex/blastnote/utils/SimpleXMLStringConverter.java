/*
 * Simple XML converter for String fields.
 */
package com.valdedex.blastnote.utils;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class SimpleXMLStringConverter implements Converter<String> {

	@Override
	public String read(InputNode node) throws Exception {
		String value = node.getValue();
		// A value with no content reads as an empty string instead of null.
		return value == null ? "" : value;
	}

	@Override
	public void write(OutputNode node, String value) throws Exception {
		node.setValue(value);
	}
}
