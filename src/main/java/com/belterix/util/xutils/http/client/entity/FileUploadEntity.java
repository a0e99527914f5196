/*
 * Streams a file as an HTTP request body in 4096-byte chunks and reports progress to an optional
 * callback handler, which must be set through setCallBackHandler before writeTo runs. After each
 * chunk the handler gets the total size and the bytes sent so far. A false return aborts the write
 * with InterruptedIOException. After the flush, one last call passes true.
 */
package com.belterix.util.xutils.http.client.entity;

import com.belterix.util.xutils.http.callback.RequestCallBackHandler;
import com.belterix.util.xutils.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class FileUploadEntity extends FileEntity implements UploadEntity {

    public FileUploadEntity(File file, String contentType) {
        super(file, contentType);
        // The total is taken once, here; if the file changes size before writeTo, the reported
        // total no longer matches the bytes sent.
        this.fileSize = file.length();
    }

    private long fileSize = 0;
    private long uploadedSize = 0;
    private RequestCallBackHandler callBackHandler = null;

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // Reset so that a repeated writeTo, such as a retry, reports progress from zero again.
            uploadedSize = 0;
            byte[] tmp = new byte[4096];
            int len;
            while ((len = inputStream.read(tmp)) != -1) {
                outstream.write(tmp, 0, len);
                uploadedSize += len;
                // the callback returns false to cancel the upload
                if (callBackHandler != null && !callBackHandler.updateProgress(fileSize, uploadedSize, false)) {
                    throw new InterruptedIOException("stop");
                }
            }
            outstream.flush();
            if (callBackHandler != null) {
                // The return value is ignored here, so this final call cannot cancel the upload.
                callBackHandler.updateProgress(fileSize, uploadedSize, true);
            }
        } finally {
            // Runs on normal end, on cancellation and on I/O failure; the output stream stays open
            // for the caller.
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public void setCallBackHandler(RequestCallBackHandler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }
}
