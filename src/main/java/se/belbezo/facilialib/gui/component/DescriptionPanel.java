package se.belbezo.facilialib.gui.component;

import javax.swing.JComponent;

/**
 * A panel to write a description or comment in: a wrapping text area that scrolls.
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
		return textTA.getText();
	}

	public void setText(String text) {
		getView();
		textTA.setComment(text);
	}
}
