/*
 * Turns delimited strings into lists with spaces removed and repeats dropped, joins lists back
 * into comma-separated text, and maps a level code to a label.
 */
package com.jq.arenglish.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class StringDispose {
	
	/**
	 *  @name:字符串去空格
     *  @return 
     */
    public static String removeBlank(String text){
        // Removes only the plain space character; tabs and other whitespace stay.
        if (text.contains(" ")) {			
        	text = text.replaceAll(" ", "");
		}
        return text;
    }
	
	
	 public static String stringMatching(String level){
	    	String name = "";
	    	// Only "1" has a label; any other code yields an empty string, and a null code throws
	    	// because switching on a null String does.
	    	switch (level) {
			case "1":
				name = "预备级";
				break;
			}
	    	return name;	   	
	}
	
	/**
	 * @Description..:字符串分隔,去重，remve掉空白""
	 */
	public static List<String> stringSplit(String text,String separator) {
		List<String> result = new ArrayList<>();
		   // Without the separator the text is returned as a one-item list, spaces kept.
		   if (text.contains(separator)) {	  
				List<String> pieces =new ArrayList<>();	
				String before="";
				String piece;
				// split takes a regex, so the separator is quoted and "." or "|" split as written.
				String[] parts=text.split(java.util.regex.Pattern.quote(separator));
				for (int i = 0; i < parts.length; i++) {
					piece=removeBlank(parts[i]);				                  
                       // Adjacent repeats are skipped here, and removeDuplication below removes
                       // non-adjacent ones. Because before starts empty, a leading empty piece is
                       // skipped. Example: "a, b,,b" split on "," gives a, b, "", b, and the
                       // result is [a, b, ""].
                       if (!before.equals(piece)){
                    	   before=piece;
                           pieces.add(before);
                       }                  
				}
				result=removeDuplication(pieces);
			}else {
				result.add(text);
			}				
			return result;
		}
	

	
	  public static String listToString(List<String> list) {
	        StringBuffer sb = new StringBuffer();
	        String before="";
	        for(int i = 0; i < list.size(); i++) {	        		         
	        	String item=list.get(i);
	              if (!before.equals(item)){
	            	  before=item;
	                  sb.append(before).append(",");
	              }	          
	        }
	        String temp=sb.toString();
	        // Drops the trailing comma; ["a","a","b"] gives "a,b", but only adjacent repeats are
	        // skipped, so ["a","b","a"] gives "a,b,a".
	        if(temp.length()>1){
	        	temp = sb.toString().substring(0, sb.toString().length()-1);	
	        }else {
	        	temp="";
			}	
	        return temp;
	    }

	public static List<String> removeDuplication(List<String> list) {
		   // LinkedHashSet keeps the first occurrence of each string in its original order.
		   LinkedHashSet<String> set = new LinkedHashSet<String>(list);   
		   return new ArrayList<String>(set);
		} 
}
