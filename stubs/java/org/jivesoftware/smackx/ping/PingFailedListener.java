// Stand-in for asmack's XEP-0199 PingFailedListener (not in Smack 3.2.1).
package org.jivesoftware.smackx.ping;

/**
 * Told when a periodic ping of the server gets no answer.
 */
public interface PingFailedListener {

	void pingFailed();
}
