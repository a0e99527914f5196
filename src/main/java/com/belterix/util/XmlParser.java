/*
 * Walks a login response XML string with a pull parser and copies the text of known tags into a
 * Result.
 */
package com.belterix.util;

import android.util.Xml;

import com.belterix.model.Result;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser {

	public static Result getResult(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
		parser.setInput(is, "utf-8");
		Result result = null;
		int eventType = parser.getEventType();
		// Each START_TAG named result creates a new Result, and a later result tag replaces the
		// earlier one. A known field tag seen before any result tag hits a null result and throws
		// NullPointerException. If there is no result tag, null is returned.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("result".equals(parser.getName())) {
					result = new Result();
				} else if ("login".equals(parser.getName())) {
					// nextText reads the element's text and leaves the parser on its END_TAG, so
					// the next() at the end of the loop moves past the element.
					result.setLogin(parser.nextText());
				} else if ("roleId".equals(parser.getName())) {
					result.setRoleId(parser.nextText());
				} else if ("userId".equals(parser.getName())) {
					result.setUserId(parser.nextText());
				} else if ("userName".equals(parser.getName())) {
					result.setName(parser.nextText());
				} else if ("accountId".equals(parser.getName())) {
					result.setAccountId(parser.nextText());
				} else if ("userSign".equals(parser.getName())) {
					result.setUserSign(parser.nextText());
				} else if ("ownId".equals(parser.getName())) {
					result.setOwnId(parser.nextText());
				} else if ("schoolLexueUrl".equals(parser.getName())) {
					result.setSchoolLexueUrl(parser.nextText());
				}
				break;
			}
			eventType = parser.next();
		}
		return result;
	}

}
