/*
 * Replaces five-digit numeric character references in a string with text looked up in a mapping
 * resource, through one shared instance that is built when the class loads.
 */
package com.belterix.mail_2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeConverter{

	private static final UnicodeConverter unique = new UnicodeConverter();

	public static UnicodeConverter getInstance(){
		return unique;
	} 
	private final Map<String, String> chineseMap = new HashMap<String, String>();

	// matches numeric character references such as "&#20013;"
	private final Pattern unicodePattern = Pattern.compile("&#\\d{5};");

	private UnicodeConverter(){
		initCharMapping();
	}

	private void initCharMapping(){

		// Reads only the first line of /chinese.mapping as space-separated value:code pairs, keyed
		// as "&#code;" so the keys match the pattern's text; any exception stops loading and keeps
		// whatever was mapped so far.
		try (InputStream is = UnicodeConverter.class.getResourceAsStream("/chinese.mapping");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader reader = new BufferedReader(isr)) {
			String temp = reader.readLine(); 
			if(temp != null){
				String[] strs = temp.split(" ");
				for(String str : strs){
					String[] arr = str.split(":"); 
					String code = "&#" + arr[1] + ";";
					String value = arr[0];
					chineseMap.put(code, value);		
				}
			}
		} catch (Exception e) {
		}
	}

	private String getByUnicode(String unicode){
		return this.chineseMap.get(unicode);
	}

	public String unicodeToChinese(String str){
		Matcher matcher = unicodePattern.matcher(str);
		// The matcher scans the input as it was passed in; each reference it finds is replaced
		// everywhere in str at once, and references with no mapping or an empty value stay as they
		// are.
		while(matcher.find()){
			String findStr = matcher.group();
			String replaceStr = getByUnicode(findStr);
			if(replaceStr !=null && replaceStr.length()>0){
				str =str.replaceAll(findStr,replaceStr);
			}
		}
		return str;
	}

}
