// Stand-in for Apache Cordova 2.x org.apache.cordova.api.CordovaPlugin (only used as a parameter type).
package org.apache.cordova.api;

public class CordovaPlugin {
}
