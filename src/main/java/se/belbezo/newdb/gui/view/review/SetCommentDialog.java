/*
 * Gives a comment-editing dialog: showDialog pre-fills the text, with null shown as empty. confirm
 * stores the edited text and cancel sets it to null, and each then hides the dialog. getComment
 * therefore returns null after a cancel or before any confirm.
 */
package se.belbezo.newdb.gui.view.review;

import javax.swing.JComponent;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.DescriptionPanel;
import se.belbezo.facilialib.resources.BelbezoLibMessages;

public class SetCommentDialog extends AbstractDialog {

	DescriptionPanel commentP;
	
	String comment;
	
	public SetCommentDialog(){
		getDialog().setSize(400,400);
		getDialog().setTitle(BelbezoLibMessages.getString("SetCommentDialog.Title"));
		
	}
	@Override
	public void cancel() {
		comment = null;
		getDialog().setVisible(false);
	}

	@Override
	public void confirm() {
		 // The text is captured only on confirm; closing through cancel discards any edits.
		 comment = commentP.getText();
		 getDialog().setVisible(false);
	}

	@Override
	protected void createComponents() {
		commentP = new DescriptionPanel(); 
	}

	@Override
	protected JComponent createView() {
		return commentP.getView();
	}

	public void showDialog(String text){
		commentP.setText(text!=null? text : "");
		getDialog().setVisible(true);
	}
	public String getComment()
	{
		return comment;
	}
}
