/*
 * Contract for request entities that accept a progress callback handler.
 */
package com.belterix.util.xutils.http.client.entity;

import com.belterix.util.xutils.http.callback.RequestCallBackHandler;

public interface UploadEntity {

    void setCallBackHandler(RequestCallBackHandler callBackHandler);
}
