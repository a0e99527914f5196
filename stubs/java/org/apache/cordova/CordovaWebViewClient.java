// Stand-in for Apache Cordova 2.x org.apache.cordova.CordovaWebViewClient (the code only declares a field of this type).
package org.apache.cordova;

import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
}
