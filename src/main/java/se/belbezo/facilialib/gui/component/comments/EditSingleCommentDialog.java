package se.belbezo.facilialib.gui.component.comments;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.component.Labels;

/**
 * Modal dialog editing the text, type and priority of one comment. The edited comment is a new
 * comment reported by the current user; the one read is left as it is.
 */
public class EditSingleCommentDialog implements IConfirmable {

	private final CommentModel model = new CommentModel();
	private JDialog dialog;
	private CommentEditPanel editPanel;
	private boolean confirmed;

	/**
	 * Shows the text, type and priority of the comment.
	 */
	public void readValues(IComment comment) {
		// The view is built first, so its buttons follow the type and priority read.
		getDialog();
		model.removeAllElements();
		model.addElement(comment);
		model.setEditedRow(0);
		// The edited row shows the panel's Cancel again, which this dialog has no use for.
		editPanel.hideButtons();
	}

	/**
	 * @return the edited comment.
	 */
	public IComment storeValues() {
		model.submit();
		IComment comment = model.getElementAt(0);
		model.setEditedRow(0);
		return comment;
	}

	/**
	 * Shows the dialog and returns when it is closed.
	 */
	public void showDialog() {
		confirmed = false;
		getDialog().setVisible(true);
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	@Override
	public void confirm() {
		confirmed = true;
		getDialog().setVisible(false);
	}

	@Override
	public void cancel() {
		confirmed = false;
		getDialog().setVisible(false);
	}

	public JDialog getDialog() {
		if (dialog == null) {
			dialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
			dialog.setModal(true);
			dialog.setTitle(Labels.COMMENT);
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					cancel();
				}
			});
			editPanel = new CommentEditPanel(model);
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(editPanel.getView(), BorderLayout.CENTER);
			// Set again once the view exists, so the type and priority buttons follow the model.
			editPanel.setModel(model);
			editPanel.hideButtons();
			panel.add(new ConfirmPanel(this), BorderLayout.SOUTH);
			dialog.setContentPane(panel);
			dialog.setMinimumSize(new Dimension(400, 150));
			dialog.pack();
			dialog.setLocationRelativeTo(dialog.getOwner());
		}
		return dialog;
	}
}
