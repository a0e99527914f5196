// Stand-in for asmack's ConfigureProviderManager (not in Smack 3.2.1): loads the packet providers.
package org.jivesoftware.smackx;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * On Android, asmack registered every extension provider in code. On a JVM, the provider manager
 * reads them from the META-INF/smack.providers files of smack and smackx when it is first used.
 */
public class ConfigureProviderManager {

	public static void configureProviderManager() {
		ProviderManager.getInstance();
	}
}
