/*
 * Wraps a piece of text as a token whose toString gives back the text unchanged.
 */
package se.belbezo.ecolego.domain.parser;

public class IgnoreableContent {
	String content;

	public IgnoreableContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return content;
	}
}
