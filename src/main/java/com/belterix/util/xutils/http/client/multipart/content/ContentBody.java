/*
 * One part of a multipart body: it writes its bytes to a stream, may report a filename, and
 * accepts the owning MultipartEntity's CallBackInfo.
 */
package com.belterix.util.xutils.http.client.multipart.content;

import com.belterix.util.xutils.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {

    public abstract void writeTo(OutputStream out) throws IOException;

    public abstract String getFilename();

    public void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo);

}
