/*
 * Plain holder for a respondent's name and user name. Both start null, and the setters store
 * values as given, with no other state or checks.
 */
package com.belterix.friend.bin;

public class Friend_IgnoreAdd_MsgRecord {

	private String respondentName;
	private String respondentUserName;
	public String getRespondentName() {
		return respondentName;
	}
	public void setRespondentName(String respondentName) {
		this.respondentName = respondentName;
	}
	public String getRespondentUserName() {
		return respondentUserName;
	}
	public void setRespondentUserName(String respondentUserName) {
		this.respondentUserName = respondentUserName;
	}
	
	
}
