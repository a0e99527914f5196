/*
 * Base for HTTP entities whose body is decoded while it is read: getContent passes the wrapped
 * entity's raw stream through the subclass's decorate.
 */
package com.belterix.util.xutils.http.client.entity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 解压实体：取内容时用子类的 decorate 包一层
 */
public abstract class DecompressingEntity extends HttpEntityWrapper {

	public DecompressingEntity(final HttpEntity wrapped) {
		super(wrapped);
	}

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract InputStream decorate(final InputStream wrapped) throws IOException;

	@Override
	public InputStream getContent() throws IOException {
		return decorate(wrappedEntity.getContent());
	}
}
