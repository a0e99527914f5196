/*
 * Callback pair for a request: success with a resume flag and string results, or exception.
 */
package com.belterix.callback;

public interface ResponseCallback {

	public void success(boolean canResume, String... params);

	/*
	 * if exception happened
	 */
	public void exception();

}
