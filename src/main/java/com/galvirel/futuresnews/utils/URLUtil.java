/*
 * Pulls the numeric article id out of an article URL on the news site, returning null for any
 * other URL; originalUrl must be non-null.
 */
package com.galvirel.futuresnews.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLUtil {
	public static String extraceArticleID(String originalUrl) 
	{
		
			String articleId = null;
			// Accepts both the single-slash and double-slash forms of the article path.
			if (originalUrl.contains("http://www.news-site.example/article/") || originalUrl.contains("http://www.news-site.example//article/")) {
				 // 创建 Pattern 对象
		        Pattern pattern = Pattern.compile("article/\\d+-\\d+");
		        
		        // 现在创建 matcher 对象
		        Matcher matcher = pattern.matcher(originalUrl);
		        if (matcher.find()) {
		        	String res1 = matcher.group();
		        	
		        	int firstBar = res1.indexOf("-");
		        	// Index 8 skips "article/"; e.g. match "article/123-45" has firstBar 11,
		        	// giving id "123".
		        	articleId = res1.substring(8, firstBar);
		        	String channelId = res1.substring(firstBar+1);
		        	
		        	return articleId;
		        }  else {
		        	return null;
		        }
			} else {
				return null;
			}
			

	}
}
