/*
 * Chooses between the strict and browser-compatible multipart formatting modes.
 */
package com.belterix.util.xutils.http.client.multipart;

public enum HttpMultipartMode {

    STRICT,

    BROWSER_COMPATIBLE
}
