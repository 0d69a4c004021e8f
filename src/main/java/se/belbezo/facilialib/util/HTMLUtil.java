package se.belbezo.facilialib.util;

/**
 * Helpers for putting plain text into HTML.
 */
public class HTMLUtil
{
	private HTMLUtil()
	{
	}

	/**
	 * Replaces the characters that HTML reserves (&amp;, &lt;, &gt;, &quot;, ') by entities; null
	 * gives "".
	 */
	public static String quoteCharacters(String s)
	{
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&':
				b.append("&amp;");
				break;
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '"':
				b.append("&quot;");
				break;
			case '\'':
				b.append("&#39;");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Wraps the text in html tags, so Swing renders it as HTML; null gives an empty document.
	 */
	public static String surround(String s)
	{
		return "<html>" + (s == null ? "" : s) + "</html>";
	}

	/**
	 * The content of the body of an HTML document (the text between the body tags, or between
	 * the html tags when there is no body), trimmed.
	 */
	public static String trim(String html)
	{
		if (html == null)
			return null;
		String lower = html.toLowerCase();
		for (String tag : new String[] { "body", "html" })
		{
			int start = lower.indexOf("<" + tag);
			if (start >= 0)
			{
				int open = lower.indexOf('>', start);
				int end = lower.lastIndexOf("</" + tag);
				if (open >= 0 && end > open)
					return html.substring(open + 1, end).trim();
			}
		}
		return html.trim();
	}

	/**
	 * True for null and for text with no visible content once tags and &amp;nbsp; are removed.
	 */
	public static boolean isEmpty(String html)
	{
		if (html == null)
			return true;
		String text = html.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
		return text.trim().length() == 0;
	}
}
