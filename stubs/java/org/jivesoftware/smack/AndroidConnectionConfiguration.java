// Stand-in for asmack's AndroidConnectionConfiguration (not in Smack 3.2.1): Smack's configuration, with the truststore taken from the JSSE settings.
package org.jivesoftware.smack;

/**
 * A ConnectionConfiguration whose truststore is the one named by the system properties
 * javax.net.ssl.trustStore, javax.net.ssl.trustStoreType and javax.net.ssl.trustStorePassword,
 * when they are set. The certificate checks stay as Smack sets them.
 */
public class AndroidConnectionConfiguration extends ConnectionConfiguration {

	public AndroidConnectionConfiguration(String host, int port, String serviceName) {
		super(host, port, serviceName);
		String path = System.getProperty("javax.net.ssl.trustStore");
		if (path != null) {
			setTruststorePath(path);
			setTruststoreType(System.getProperty("javax.net.ssl.trustStoreType", "JKS"));
			setTruststorePassword(System.getProperty("javax.net.ssl.trustStorePassword", "changeit"));
		}
	}
}
