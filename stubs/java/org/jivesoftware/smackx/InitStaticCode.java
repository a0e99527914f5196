// Stand-in for asmack's InitStaticCode (not in Smack 3.2.1): runs Smack's start-up classes once.
package org.jivesoftware.smackx;

import org.jivesoftware.smack.SmackConfiguration;

/**
 * On Android, asmack had to run Smack's static start-up code by hand. On a JVM, reading the
 * configuration runs the start-up classes listed in Smack's smack-config.xml.
 */
public class InitStaticCode {

	public static void initStaticCode(Object context) {
		SmackConfiguration.getVersion();
	}
}
