/*
 * Checks the plain text of the rich text string that is built from HTML for a spreadsheet cell.
 */
package se.belbezo.facilialib.db;

import static org.junit.Assert.assertEquals;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelUtilTest {

	@Test
	public void richTextOfAnHtmlDocumentLeavesOutItsHead() throws Exception {
		String html = "<html><head><style>p {margin:0}</style></head><body><p>Uptake by barley roots;&nbsp;field mean &lt;n=12&gt;</p></body></html>";
		// The style in the head is dropped, &nbsp; becomes one space, and the &lt; and &gt;
		// entities become < and >.
		assertEquals("Uptake by barley roots; field mean <n=12>", ExcelUtil.getRichTextString(new XSSFWorkbook(), html).getString());
	}

	@Test
	public void richTextKeepsALoneLessThanAndCollapsesWhiteSpace() throws Exception {
		assertEquals("Density a<b & c's", ExcelUtil.getRichTextString(new XSSFWorkbook(), "Density a<b & c's").getString());
		String html = "<body>\n  <p>\n    12 plots in\n        2026\n  </p>\n  <p>\n            Second\n  </p>\n</body>";
		// Whitespace runs inside a paragraph collapse to one space and are trimmed, and the two
		// paragraphs are joined by a newline.
		assertEquals("12 plots in 2026\nSecond", ExcelUtil.getRichTextString(new XSSFWorkbook(), html).getString());
	}
}
