package se.belbezo.facilialib.gui.component;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;

import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.facilialib.gui.util.DocumentAdapter;

/**
 * A text field that checks its content on every change ({@link #validateContent()}, after the
 * state is reset to valid with no validation result). Invalid content is marked; a change of the
 * validity fires the property "validity". The messages of a validation result are shown as tool
 * tip.
 */
public class VerifiedTextField extends JTextField {
	private static final long serialVersionUID = 1L;
	private static final Color INVALID = new Color(255, 200, 200);

	private boolean contentValid = true;
	private ValidationResult validationResult;
	private DocumentAdapter contentListener;

	public VerifiedTextField() {
		this(null, 0);
	}

	public VerifiedTextField(int columns) {
		this(null, columns);
	}

	public VerifiedTextField(String text) {
		this(text, 0);
	}

	public VerifiedTextField(String text, int columns) {
		super(text, columns);
	}

	/** Every document the field gets is listened to. */
	@Override
	public void setDocument(javax.swing.text.Document doc) {
		javax.swing.text.Document oldDoc = getDocument();
		if (oldDoc != null && contentListener != null) {
			oldDoc.removeDocumentListener(contentListener);
		}
		super.setDocument(doc);
		if (doc != null) {
			contentListener = new DocumentAdapter() {
				@Override
				public void handleChange(DocumentEvent e) {
					setContentValid(true);
					setValidationResult(null);
					validateContent();
				}
			};
			doc.addDocumentListener(contentListener);
		}
	}

	/** Checks the content and calls {@link #setContentValid(boolean)}; by default all is valid. */
	protected void validateContent() {
		setContentValid(true);
	}

	public boolean isContentValid() {
		return contentValid;
	}

	protected void setContentValid(boolean valid) {
		boolean old = contentValid;
		contentValid = valid;
		setBackground(valid ? UIManager.getColor("TextField.background") : INVALID);
		firePropertyChange("validity", old, valid);
	}

	public ValidationResult getValidationResult() {
		return validationResult;
	}

	/** Keeps the result and shows its messages as tool tip. */
	protected void setValidationResult(ValidationResult result) {
		ValidationResult old = validationResult;
		validationResult = result;
		firePropertyChange("validation-result", old, result);
		if (result == null || result.isEmpty()) {
			setToolTipText(null);
			return;
		}
		StringBuilder sb = new StringBuilder("<html>");
		for (Object m : result.getMessages()) {
			sb.append(((ValidationMessage) m).formattedText()).append("<br>");
		}
		setToolTipText(sb.append("</html>").toString());
	}
}
