package se.belbezo.facilialib.gui.component;

import javax.swing.JComponent;

import se.belbezo.facilialib.util.HTMLUtil;

/**
 * A panel to write a description or comment in: a wrapping text area that scrolls, which shows
 * the text of the HTML it is given and gives what is typed as HTML.
 */
public class DescriptionPanel extends AbstractPanel {
	private CommentTextArea textTA;

	@Override
	protected void createComponents() {
		textTA = ComponentFactory.createCommentTextArea();
	}

	@Override
	protected JComponent createView() {
		return ComponentFactory.createScrollPane(textTA);
	}

	public String getText() {
		getView();
		return HTMLUtil.quoteCharacters(textTA.getText());
	}

	public void setText(String text) {
		getView();
		textTA.setComment(new HtmlTextStringValue().getText(text));
	}
}
