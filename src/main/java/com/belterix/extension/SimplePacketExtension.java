/*
 * Builds a Smack packet extension that serialises as a single empty element whose only attribute
 * is xmlns. The element name is fixed at construction; the namespace starts empty and can be
 * changed afterwards.
 */
package com.belterix.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 只有元素名和命名空间的空扩展，如 &lt;cb xmlns="uuid"/&gt;，值放在命名空间里
 */
public class SimplePacketExtension implements PacketExtension {

	private String elementName;
	private String namespace = "";

	public SimplePacketExtension(String elementName) {
		this.elementName = elementName;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	@Override
	public String toXML() {
		// A null namespace is written as xmlns="". The value is XML-escaped, so the namespace a&b
		// gives xmlns="a&amp;b".
		return "<" + elementName + " xmlns=\"" + StringUtils.escapeForXML(namespace == null ? "" : namespace) + "\"/>";
	}
}
