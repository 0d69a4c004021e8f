/*
 * A numeric text field for one function parameter: text is parsed as Integer, Long or Double
 * according to the metadata's parameter type, and every insert or remove re-validates it. The
 * result is an error message that drives isValid, the tooltip and a small error icon painted in
 * the corner. When the metadata allows it, the word "auto" and a toolbar button stand for the
 * typed auto sentinel in IMetadataConstants. Each validation fires a "validity" property event
 * with the new state.
 */
package se.belbezo.facilialib.gui.component.textfield;

import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.belbezo.facilialib.domain.validation.NumberValidator;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IMetadataConstants;

public class SettingTextField extends BelbezoTextField {

	FunctionParameterMetadata< ? > metadata;

	NumberValidator validator;

	/**
	 * Current error message, null when the text is accepted; read by isValid, getToolTipText and
	 * paintComponent.
	 */
	String result;

	/**
	 * Fixed at construction from the first metadata; a later setParameterMetadata does not add or
	 * remove the auto button.
	 */
	final boolean autoAllowed;

	private AutoAction autoAction;

	public final static String TEXT_AUTO = "auto";

	public SettingTextField(FunctionParameterMetadata< ? > info) {
		autoAllowed = info.isAutoAllowed();
		if (autoAllowed) {
			this.autoAction = new AutoAction();
			setLayout(new BorderLayout());
			AbstractButton button=  ComponentFactory.createTinyToolBarButton(autoAction);
			
			add(button,BorderLayout.EAST);
		}
		// Only insert and remove re-validate; attribute changes leave the content as it is.
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent ev) {

			}

			@Override
			public void insertUpdate(DocumentEvent ev) {
				validateContent();
			}

			@Override
			public void removeUpdate(DocumentEvent ev) {
				validateContent();
			}
		});
		
		// Metadata is assigned after the listener is added, so a new field holds no error until
		// its text first changes.
		setParameterMetadata(info);
	}

	public String getErrorMessage() {
		return result;
	}

	// true while no error message is set and the layout is valid
	public boolean isValid() {
		return result == null && super.isValid();
	}

	public void setParameterMetadata(FunctionParameterMetadata< ? > info) {
		this.metadata = info;
	}

	public void setValue(Number value) {
		if (value != null) {
			// Auto sentinels are shown as the word "auto" only when auto is allowed; otherwise
			// they appear as their plain number text.
			if (autoAllowed && (IMetadataConstants.D_AUTO.equals(value) || IMetadataConstants.I_AUTO.equals(value))) {
				setText(TEXT_AUTO);
			} else {
				setText(value.toString());
			}
		} else {
			setText("");
		}
	}
	

	public Number getValue() {
		String text = getText();
		// The typed sentinel matches the parameter type, so a Long parameter reading "auto" yields
		// L_AUTO and any other type falls back to D_AUTO.
		if(autoAllowed&&text.equals(TEXT_AUTO)){
			if(metadata.getParameterType()==Integer.class){
				return IMetadataConstants.I_AUTO;
			}else if(metadata.getParameterType()==Long.class){
				return IMetadataConstants.L_AUTO;
			}else{
				return IMetadataConstants.D_AUTO;
			}
		}
		try {
			if (metadata.getParameterType() == Integer.class) {
				return Integer.parseInt(text);
			} else if (metadata.getParameterType() == Long.class) {
				return Long.parseLong(text);
			} else {
				return Double.parseDouble(text);
			}
		} catch (Exception e) {
			return null;
		}
	}

	public Integer getInteger() {
		Number result = getValue();
		if(result!=null){
			// A Double is truncated here, so text "2.7" on a Double parameter gives 2.
			return result.intValue();
		}
		return null;
	}

	public Double getDouble() {
		Number result = getValue();
		if(result!=null){
			return result.doubleValue();
		}
		return null;
	}

	private void validateContent() {

		Number value = getValue();
		String result =null;
		// Three outcomes: an allowed auto value is valid, unparsable text gets the empty-field
		// message, and a parsed number takes the exception message from metadata.test, if it
		// throws.
		if (autoAllowed&&IMetadataConstants.isAuto(value)) {
			result = null;
			
		} else if (value == null) {
			result = BelbezoLibMessages.getString("SettingTextField.FieldEmptyErrorMessage");
		} else {
			try {
				metadata.test(value);
			} catch (Exception e) {
				result = e.getMessage();
			}
		}
		if(result!=this.result){
			this.result =result;
			repaint();
		}
		// The old value is passed as null, so listeners are notified on every edit, even when
		// validity is unchanged.
		firePropertyChange("validity", null, (Object) (result == null));
	}

	public String getToolTipText(MouseEvent me) {
		// An error message takes precedence over the parameter description; the mouse event itself
		// is not consulted.
		if (result != null && !result.isEmpty()) {
			return result;
		} else if (metadata != null) {
			return metadata.getDescription();
		}
		return super.getToolTipText();
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Icon icon = null;
		if (result != null) {
			icon = ValidationResultViewFactory.getSmallErrorIcon();
		}
		if (icon != null) {

			// Anchors the icon so its bottom-right corner meets the field's bottom-right corner.
			icon.paintIcon(this, g, getWidth() - icon.getIconWidth(), getHeight() - icon.getIconHeight());

		}
	}

	public class AutoAction extends AbstractAction {
		public AutoAction() {
			super(BelbezoLibMessages.getString("SettingTextField.AutoButtonName"));
		}

		public void actionPerformed(ActionEvent ae) {
			// Setting the text fires the document listener, so validation runs as for typed input.
			setText(TEXT_AUTO);
		}
	}

	public static void main(String[] args) {
	}

}
