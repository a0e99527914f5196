/*
 * Converts emoticon tokens such as "(smile)" in message text into HTML img tags or image file
 * names, and rewrites screenshot download links. Three static lists form one parallel table,
 * filled by the first construction: index i holds a token, its img tag and its file name. baiQing
 * and getDrawbleString scan text for parenthesized words and swap known tokens by index.
 * srting2html expands emoticons, then turns one screenshot link per recursive call into an img
 * tag. jietu2string swaps each link for the "(jietutupian)" token and then expands every token.
 */
package com.belterix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BiaoQing {
	/**
	 * Log tag used by the debug output in jietu2string.
	 */
	private final static String TAG="BiaoQing";
	/**
	 * Tokens in the form "(word)". A token's index here is the key into bqlist and drawbleslist,
	 * so all three lists must be appended in step. The lists are static, so every instance shares
	 * them.
	 */
	public static List<String> stringslist = new ArrayList<String>();
	/**
	 * File name for the token at the same index in stringslist; read by getDrawbleString.
	 */
	public static List<String> drawbleslist = new ArrayList<String>();
	/**
	 * HTML img tag for the token at the same index in stringslist; read by baiQing and
	 * jietu2string.
	 */
	public static List<String> bqlist = new ArrayList<String>();
	public BiaoQing() {
		// Fills the table only while a list is empty, so later constructions do not append
		// duplicates. Each group of three adds appends a token, its tag and its file name
		// together, which keeps the indexes aligned.
		if (stringslist.size() == 0 || bqlist.size() == 0) {
			// A token must be word characters inside parentheses. The lookup methods only find
			// candidates matching \((\w+)\), so a token containing a space or hyphen would never
			// be replaced.
			stringslist.add("(smile)");
			bqlist.add("<img src='smile_default.png' border='0' alt='img' />");
			drawbleslist.add("smile_default.png");
			stringslist.add("(tongue)");
			bqlist.add("<img src='tongue_default.png' border='0' alt='img' />");
			drawbleslist.add("tongue_default.png");
			stringslist.add("(titter)");
			bqlist.add("<img src='titter_default.png' border='0' alt='img' />");
			drawbleslist.add("titter_default.png");
			stringslist.add("(laugh)");
			bqlist.add("<img src='laugh_default.png' border='0' alt='img' />");
			drawbleslist.add("laugh_default.png");
			stringslist.add("(sad)");
			bqlist.add("<img src='sad_default.png' border='0' alt='img' />");
			drawbleslist.add("sad_default.png");
			stringslist.add("(wronged)");
			bqlist.add("<img src='wronged_default.png' border='0' alt='img' />");
			drawbleslist.add("wronged_default.png");
			stringslist.add("(fastcry)");
			bqlist.add("<img src='fastcry_default.png' border='0' alt='img' />");
			drawbleslist.add("fastcry_default.png");
			stringslist.add("(cry)");
			bqlist.add("<img src='cry_default.png' border='0' alt='img' />");
			drawbleslist.add("cry_default.png");
			stringslist.add("(wail)");
			bqlist.add("<img src='wail_default.png' border='0' alt='img' />");
			drawbleslist.add("wail_default.png");

			stringslist.add("(mad)");
			bqlist.add("<img src='mad_default.png' border='0' alt='img' />");
			drawbleslist.add("mad_default.png");
			stringslist.add("(knock)");
			bqlist.add("<img src='knock_default.png' border='0' alt='img' />");
			drawbleslist.add("knock_default.png");
			stringslist.add("(curse)");
			bqlist.add("<img src='curse_default.png' border='0' alt='img' />");
			drawbleslist.add("curse_default.png");
			stringslist.add("(crazy)");
			bqlist.add("<img src='crazy_default.png' border='0' alt='img' />");
			drawbleslist.add("crazy_default.png");

			stringslist.add("(angry)");
			bqlist.add("<img src='angry_default.png' border='0' alt='img' />");
			drawbleslist.add("angry_default.png");
			stringslist.add("(ohmy)");
			bqlist.add("<img src='ohmy_default.png' border='0' alt='img' />");
			drawbleslist.add("ohmy_default.png");
			stringslist.add("(awkward)");
			bqlist.add("<img src='awkward_default.png' border='0' alt='img' />");
			drawbleslist.add("awkward_default.png");
			stringslist.add("(panic)");
			bqlist.add("<img src='panic_default.png' border='0' alt='img' />");
			drawbleslist.add("panic_default.png");

			stringslist.add("(shy)");
			bqlist.add("<img src='shy_default.png' border='0' alt='img' />");
			drawbleslist.add("shy_default.png");
			stringslist.add("(cute)");
			bqlist.add("<img src='cute_default.png' border='0' alt='img' />");
			drawbleslist.add("cute_default.png");
			stringslist.add("(envy)");
			bqlist.add("<img src='envy_default.png' border='0' alt='img' />");
			drawbleslist.add("envy_default.png");

			stringslist.add("(proud)");
			bqlist.add("<img src='proud_default.png' border='0' alt='img' />");
			drawbleslist.add("proud_default.png");
			stringslist.add("(struggle)");
			bqlist.add("<img src='struggle_default.png' border='0' alt='img' />");
			drawbleslist.add("struggle_default.png");
			stringslist.add("(quiet)");
			bqlist.add("<img src='quiet_default.png' border='0' alt='img' />");
			drawbleslist.add("quiet_default.png");
			stringslist.add("(shutup)");
			bqlist.add("<img src='shutup_default.png' border='0' alt='img' />");
			drawbleslist.add("shutup_default.png");

			stringslist.add("(doubt)");
			bqlist.add("<img src='doubt_default.png' border='0' alt='img' />");
			drawbleslist.add("doubt_default.png");
			stringslist.add("(despise)");
			bqlist.add("<img src='despise_default.png' border='0' alt='img' />");
			drawbleslist.add("despise_default.png");
			stringslist.add("(sleep)");
			bqlist.add("<img src='sleep_default.png' border='0' alt='img' />");
			drawbleslist.add("sleep_default.png");
			stringslist.add("(bye)");
			bqlist.add("<img src='bye_default.png' border='0' alt='img' />");
			drawbleslist.add("bye_default.png");

			stringslist.add("(smileipb)");
			bqlist.add("<img src='smile_ipb.png' border='0' alt='img' />");
			drawbleslist.add("smile_ipb.png");

			stringslist.add("(joyfulipb)");
			bqlist.add("<img src='joyful_ipb.png' border='0' alt='img' />");
			drawbleslist.add("joyful_ipb.png");

			stringslist.add("(laughipb)");
			bqlist.add("<img src='laugh_ipb.png' border='0' alt='img' />");
			drawbleslist.add("laugh_ipb.png");

			stringslist.add("(biglaughipb)");
			bqlist.add("<img src='biglaugh_ipb.png' border='0' alt='img' />");
			drawbleslist.add("biglaugh_ipb.png");

			stringslist.add("(w00tipb)");
			bqlist.add("<img src='w00t_ipb.png' border='0' alt='img' />");
			drawbleslist.add("w00t_ipb.png");

			stringslist.add("(wubipb)");
			bqlist.add("<img src='wub_ipb.png' border='0' alt='img' />");
			drawbleslist.add("wub_ipb.png");

			stringslist.add("(depresipb)");
			bqlist.add("<img src='depres_ipb.png' border='0' alt='img' />");
			drawbleslist.add("depres_ipb.png");

			stringslist.add("(sadipb)");
			bqlist.add("<img src='sad_ipb.png' border='0' alt='img' />");
			drawbleslist.add("sad_ipb.png");

			stringslist.add("(cryipb)");
			bqlist.add("<img src='cry_ipb.png' border='0' alt='img' />");
			drawbleslist.add("cry_ipb.png");

			stringslist.add("(angryipb)");
			bqlist.add("<img src='angry_ipb.png' border='0' alt='img' />");
			drawbleslist.add("angry_ipb.png");

			stringslist.add("(devilipb)");
			bqlist.add("<img src='devil_ipb.png' border='0' alt='img' />");
			drawbleslist.add("devil_ipb.png");

			stringslist.add("(blushipb)");
			bqlist.add("<img src='blush_ipb.png' border='0' alt='img' />");
			drawbleslist.add("blush_ipb.png");

			stringslist.add("(kissipb)");
			bqlist.add("<img src='kiss_ipb.png' border='0' alt='img' />");
			drawbleslist.add("kiss_ipb.png");

			stringslist.add("(surprisedipb)");
			bqlist.add("<img src='surprised_ipb.png' border='0' alt='img' />");
			drawbleslist.add("surprised_ipb.png");

			stringslist.add("(wonderingipb)");
			bqlist.add("<img src='wondering_ipb.png' border='0' alt='img' />");
			drawbleslist.add("wondering_ipb.png");

			stringslist.add("(unsureipb)");
			bqlist.add("<img src='unsure_ipb.png' border='0' alt='img' />");
			drawbleslist.add("unsure_ipb.png");

			stringslist.add("(tongueipb)");
			bqlist.add("<img src='tongue_ipb.png' border='0' alt='img' />");
			drawbleslist.add("tongue_ipb.png");

			stringslist.add("(coolipb)");
			bqlist.add("<img src='cool_ipb.png' border='0' alt='img' />");
			drawbleslist.add("cool_ipb.png");

			stringslist.add("(blinkipb)");
			bqlist.add("<img src='blink_ipb.png' border='0' alt='img' />");
			drawbleslist.add("blink_ipb.png");

			stringslist.add("(whistlingipb)");
			bqlist.add("<img src='whistling_ipb.png' border='0' alt='img' />");
			drawbleslist.add("whistling_ipb.png");

			stringslist.add("(glareipb)");
			bqlist.add("<img src='glare_ipb.png' border='0' alt='img' />");
			drawbleslist.add("glare_ipb.png");

			stringslist.add("(pinchipb)");
			bqlist.add("<img src='pinch_ipb.png' border='0' alt='img' />");
			drawbleslist.add("pinch_ipb.png");

			stringslist.add("(sidewaysipb)");
			bqlist.add("<img src='sideways_ipb.png' border='0' alt='img' />");
			drawbleslist.add("sideways_ipb.png");

			stringslist.add("(sleepipb)");
			bqlist.add("<img src='sleep_ipb.png' border='0' alt='img' />");
			drawbleslist.add("sleep_ipb.png");

			stringslist.add("(sickipb)");
			bqlist.add("<img src='sick_ipb.png' border='0' alt='img' />");
			drawbleslist.add("sick_ipb.png");

			stringslist.add("(ninjaipb)");
			bqlist.add("<img src='ninja_ipb.png' border='0' alt='img' />");
			drawbleslist.add("ninja_ipb.png");

			stringslist.add("(banditipb)");
			bqlist.add("<img src='bandit_ipb.png' border='0' alt='img' />");
			drawbleslist.add("bandit_ipb.png");

			stringslist.add("(policeipb)");
			bqlist.add("<img src='police_ipb.png' border='0' alt='img' />");
			drawbleslist.add("police_ipb.png");

			stringslist.add("(angelipb)");
			bqlist.add("<img src='angel_ipb.png' border='0' alt='img' />");
			drawbleslist.add("angel_ipb.png");

			stringslist.add("(magicianipb)");
			bqlist.add("<img src='magician_ipb.png' border='0' alt='img' />");
			drawbleslist.add("magician_ipb.png");

			stringslist.add("(alienipb)");
			bqlist.add("<img src='alien_ipb.png' border='0' alt='img' />");
			drawbleslist.add("alien_ipb.png");

			stringslist.add("(heartipb)");
			bqlist.add("<img src='heart_ipb.png' border='0' alt='img' />");
			drawbleslist.add("heart_ipb.png");

			/** pidgin表情的 */

			stringslist.add("(smilepidgin)");
			bqlist.add("<img src='smile_pid.png' border='0' alt='img' />");
			drawbleslist.add("smile_pid.png");

			stringslist.add("(cutepidgin)");
			bqlist.add("<img src='cute_pid.png' border='0' alt='img' />");
			drawbleslist.add("cute_pid.png");

			stringslist.add("(winkpidgin)");
			bqlist.add("<img src='wink_pid.png' border='0' alt='img' />");
			drawbleslist.add("wink_pid.png");

			stringslist.add("(laughpidgin)");
			bqlist.add("<img src='laugh_pid.png' border='0' alt='img' />");
			drawbleslist.add("laugh_pid.png");

			stringslist.add("(victorypidgin)");
			bqlist.add("<img src='victory_pid.png' border='0' alt='img' />");
			drawbleslist.add("victory_pid.png");

			stringslist.add("(sadpidgin)");
			bqlist.add("<img src='sad_pid.png' border='0' alt='img' />");
			drawbleslist.add("sad_pid.png");

			stringslist.add("(crypidgin)");
			bqlist.add("<img src='cry_pid.png' border='0' alt='img' />");
			drawbleslist.add("cry_pid.png");

			stringslist.add("(angrypidgin)");
			bqlist.add("<img src='angry_pid.png' border='0' alt='img' />");
			drawbleslist.add("angry_pid.png");

			stringslist.add("(shoutpidgin)");
			bqlist.add("<img src='shout_pid.png' border='0' alt='img' />");
			drawbleslist.add("shout_pid.png");

			stringslist.add("(cursepidgin)");
			bqlist.add("<img src='curse_pid.png' border='0' alt='img' />");
			drawbleslist.add("curse_pid.png");

			stringslist.add("(devilpidgin)");
			bqlist.add("<img src='devil_pid.png' border='0' alt='img' />");
			drawbleslist.add("devil_pid.png");

			stringslist.add("(blushpidgin)");
			bqlist.add("<img src='blush_pid.png' border='0' alt='img' />");
			drawbleslist.add("blush_pid.png");

			stringslist.add("(tonguepidgin)");
			bqlist.add("<img src='tongue_pid.png' border='0' alt='img' />");
			drawbleslist.add("tongue_pid.png");

			stringslist.add("(envypidgin)");
			bqlist.add("<img src='envy_pid.png' border='0' alt='img' />");
			drawbleslist.add("envy_pid.png");

			stringslist.add("(coolpidgin)");
			bqlist.add("<img src='cool_pid.png' border='0' alt='img' />");
			drawbleslist.add("cool_pid.png");

			stringslist.add("(kisspidgin)");
			bqlist.add("<img src='kiss_pid.png' border='0' alt='img' />");
			drawbleslist.add("kiss_pid.png");

			stringslist.add("(shockedpidgin)");
			bqlist.add("<img src='shocked_pid.png' border='0' alt='img' />");
			drawbleslist.add("shocked_pid.png");

			stringslist.add("(sweatpidgin)");
			bqlist.add("<img src='sweat_pid.png' border='0' alt='img' />");
			drawbleslist.add("sweat_pid.png");

			stringslist.add("(sickpidgin)");
			bqlist.add("<img src='sick_pid.png' border='0' alt='img' />");
			drawbleslist.add("sick_pid.png");

			stringslist.add("(byepidgin)");
			bqlist.add("<img src='bye_pid.png' border='0' alt='img' />");
			drawbleslist.add("bye_pid.png");

			stringslist.add("(tiredpidgin)");
			bqlist.add("<img src='tired_pid.png' border='0' alt='img' />");
			drawbleslist.add("tired_pid.png");

			stringslist.add("(sleepypidgin)");
			bqlist.add("<img src='sleepy_pid.png' border='0' alt='img' />");
			drawbleslist.add("sleepy_pid.png");

			stringslist.add("(questionpidgin)");
			bqlist.add("<img src='question_pid.png' border='0' alt='img' />");
			drawbleslist.add("question_pid.png");

			stringslist.add("(rosepidgin)");
			bqlist.add("<img src='rose_pid.png' border='0' alt='img' />");
			drawbleslist.add("rose_pid.png");

			stringslist.add("(giftpidgin)");
			bqlist.add("<img src='gift_pid.png' border='0' alt='img' />");
			drawbleslist.add("gift_pid.png");

			stringslist.add("(coffeepidgin)");
			bqlist.add("<img src='coffee_pid.png' border='0' alt='img' />");
			drawbleslist.add("coffee_pid.png");

			stringslist.add("(musicpidgin)");
			bqlist.add("<img src='music_pid.png' border='0' alt='img' />");
			drawbleslist.add("music_pid.png");

			stringslist.add("(soccerpidgin)");
			bqlist.add("<img src='soccer_pid.png' border='0' alt='img' />");
			drawbleslist.add("soccer_pid.png");

			stringslist.add("(goodpidgin)");
			bqlist.add("<img src='good_pid.png' border='0' alt='img' />");
			drawbleslist.add("good_pid.png");

			stringslist.add("(badpidgin)");
			bqlist.add("<img src='bad_pid.png' border='0' alt='img' />");
			drawbleslist.add("bad_pid.png");

			stringslist.add("(lovepidgin)");
			bqlist.add("<img src='love_pid.png' border='0' alt='img' />");
			drawbleslist.add("love_pid.png");

			stringslist.add("(brokenheartpidgin)");
			bqlist.add("<img src='brokenheart_pid.png' border='0' alt='img' />");
			drawbleslist.add("brokenheart_pid.png");
			
			// jietu2string substitutes this token for a screenshot link, so the tag at this index
			// decides how a converted screenshot is shown.
			stringslist.add("(jietutupian)");
			bqlist.add("<img src='tupian.png' border='0' alt='img' />");
			drawbleslist.add("tupian.png");
		}
		}

	// String中的表情替换成图片
	public String baiQing(String comments) {
		// m.group(0) includes the parentheses, which is the form stored in stringslist. "(smile)"
		// matches, but "( smile )" does not.
		String regex = "\\((\\w+)\\)";
		// A null input skips the scan and is returned as null.
		String result = comments;
		Pattern pattern = Pattern.compile(regex);
		if (comments != null) {
			// The matcher walks the original comments, not result, so rewriting result does not
			// disturb the scan positions.
			Matcher m = pattern.matcher(comments);
			while (m.find()) {
				String matchStr = m.group(0);
				// Parenthesized words that are not in the table, such as "(hello)", stay as plain
				// text.
				if (stringslist.contains(matchStr)) {
					int index = stringslist.indexOf(matchStr);
					// String.replace swaps every occurrence at once, so a repeated token is fully
					// handled on its first match, and later matches of it change nothing. For
					// example, "hi (smile)" becomes "hi <img src='smile_default.png' border='0'
					// alt='img' />".
					result = result.replace(stringslist.get(index),
							bqlist.get(index));
				}
			}
		}
		return result;
	}

	// String中的表情替换成图片文件名
	public String getDrawbleString(String comments) {
		String regex = "\\((\\w+)\\)";
		String result = comments;
		Pattern pattern = Pattern.compile(regex);
		if (comments != null) {
			Matcher m = pattern.matcher(comments);
			while (m.find()) {
				String matchStr = m.group(0);
				if (stringslist.contains(matchStr)) {
					int index = stringslist.indexOf(matchStr);
					// Same scan as baiQing, but each token becomes its bare file name. For
					// example, "(cryipb) ok" becomes "cry_ipb.png ok".
					result = result.replace(stringslist.get(index),
							drawbleslist.get(index));
				}
			}
		}
		return result;
	}

	// 截图链接转换成<img>标签，递归处理所有截图
	public String srting2html(String str, boolean huanhang) {
		// Emoticons are expanded before any link handling, so the returned text can hold both
		// emoticon and screenshot img tags.
		String result = baiQing(str);
		String html = null;
		// When no screenshot marker is left, the recursion ends here and the text is returned as
		// is.
		if (-1 != result.indexOf("/getfile.do?path=/screenShot/")) {
			// Uses the last "http:" before the screenshot marker and the first ".png" after the
			// marker. toUpperCase makes the extension check case-insensitive.
			int mark = result.indexOf("/getfile.do?path=/screenShot/");
			// Everything from this "http:" onward is dropped from the output, so the host part of
			// the link never reaches the img tag.
			int start = result.lastIndexOf("http:", mark);
			int end = result.toUpperCase().indexOf(".PNG", mark);
			if (-1 != start && -1 != end && end > start) {

				int path = result.indexOf("/getfile.do?path=", start);
				if (path != -1) {
					// With huanhang set, a "<br>" follows the image, so the text after it starts
					// on a new line.
					if (huanhang)
						html = result.substring(0, start)
								+ "<img src='"
								+ result.substring(path + 17, end + 4)
								+ "' border='0' alt='img' />"
								+ "<br>"
								+ result.substring(end + 4, result.length());
					else
						html = result.substring(0, start)
								+ "<img src='"
								+ result.substring(path + 17, end + 4)
								+ "' border='0' alt='img' />"
								+ result.substring(end + 4, result.length());
				}
			}
			// Each call removes one marker, because the new src no longer contains
			// "/getfile.do?path=". The recursion therefore runs once per link. If the first link
			// has no "http:" before it or no ".png" after it, html stays null and any later links
			// are left untouched.
			if (html != null)
				result = srting2html(html, huanhang);
		}

		return result;
	}

	// 截图链接替换成截图表情，递归处理所有截图
	public String jietu2string(String str) {
		String result = str;
		String html = null;
		// Unlike srting2html, emoticons are not expanded first. Text with no screenshot link comes
		// back unchanged, with its tokens still as text.
		if (-1 != str.indexOf("/getfile.do?path=/screenShot/")) {

			int mark = str.indexOf("/getfile.do?path=/screenShot/");
			int start = str.lastIndexOf("http:", mark);
			// Searches for "PNG" without the dot and cuts at end + 3, so the removed span ends
			// just after "png".
			int end = str.toUpperCase().indexOf("PNG", mark);
			if (-1 != start && -1 != end && end > start) {

				LogManager.d(TAG, "str >> :" + str);
				html = str.substring(0, start) + "(jietutupian)"
						+ str.substring(end + 3, str.length());
				LogManager.d(TAG, "html >> :" + html);
			}
			// If the link cannot be delimited, the input is returned without any token expansion.
			if (html == null)
				return result;
			// Expands every known token in the whole text, including the new "(jietutupian)",
			// which becomes the tupian.png tag. Indexing bqlist by stringslist positions relies on
			// the two lists having the same length.
			for (int i = 0; i < stringslist.size(); i++) {
				if (bqlist != null && stringslist.get(i) != null
						&& bqlist.get(i) != null)
					html = html.replace(stringslist.get(i), bqlist.get(i));
			}
			// Recurses on the rewritten text so the next screenshot link, if any, is handled the
			// same way.
			result = jietu2string(html);
		}
		return result;
	}
}
