/*
 * Wraps an entity so that its content is read through a GZIPInputStream; decorate supplies that
 * wrapping stream.
 */
package com.belterix.util.xutils.http.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GZipDecompressingEntity extends DecompressingEntity {

    public GZipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }

    @Override
    InputStream decorate(final InputStream wrapped) throws IOException {
        return new GZIPInputStream(wrapped);
    }

    /**
     * Returns null because the content handed out is already decompressed.
     */
    @Override
    public Header getContentEncoding() {

        return null;
    }

}
