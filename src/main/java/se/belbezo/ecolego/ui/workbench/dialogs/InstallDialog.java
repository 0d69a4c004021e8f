/*
 * Modal license dialog that chooses between a serial license and an evaluation license and
 * collects the serial number. The constructor builds the components and the layout and then runs
 * checkValid. A shared handler reacts to every text edit and radio change: it enables the serial
 * field and label only for a serial license and rechecks validity. When expired is true, the title
 * changes and the evaluation option is disabled. After the dialog hides, the caller reads
 * isCancelled, getLicenseType and getSerial.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class InstallDialog extends JDialog implements IConfirmable {

	private JTextField serialTF;
	private JRadioButton serialLicenseRB;
	private JRadioButton evaluationLicenseRB;

	/**
	 * Set only by cancel and never reset in this class.
	 */
	private boolean cancelled;
	/**
	 * Chooses the title and disables the evaluation option.
	 */
	private final boolean expired;
	private AbstractAction okAction;
	private JLabel serialL;

	/**
	 * Constructor for InstallDialog.
	 */
	public InstallDialog(boolean expired) {
		// A null owner with modal set to true, so setVisible(true) blocks the caller until OK or
		// Cancel hides the dialog.
		super((Frame) null, true);
		if (expired) {
		    setTitle(EcolegoMessages.getString("InstallDialog.ExpiredTitle")); //$NON-NLS-1$
		} else {
		    setTitle(EcolegoMessages.getString("InstallDialog.Title")); //$NON-NLS-1$
		}
		this.expired = expired;

		createComponents();
		setContentPane(buildPanel());
		pack();
		setLocationRelativeTo(null);
		// Must follow buildPanel, which creates okAction. With serial selected and an empty field,
		// OK starts out disabled.
		checkValid();
	}

	private Container buildPanel() {
		FormLayout layout = new FormLayout(
				"max(40dlu;pref), 3dlu, pref, 3dlu, pref:grow", //$NON-NLS-1$
				"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref:grow"); //$NON-NLS-1$

		JPanel logoP = buildLogoPanel();

		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.setDefaultDialogBorder();

		int row = 1;

		// The logo and separator span all five columns.
		builder.add(logoP, cc.xyw(1, row, 5));
		row += 2;

		
		builder.addSeparator(null, cc.xyw(1, row, 5));
		row += 2;
		
		
		// Licensed software
		builder.addLabel(EcolegoMessages.getString("InstallDialog.LicenseTypeLabel"), cc.xy(1, row)); //$NON-NLS-1$
		builder.add(serialLicenseRB, cc.xy(3, row));
		row += 2;

		builder.add(evaluationLicenseRB, cc.xy(3, row));
		row += 2;
		
		// Kept in a field so the handler can enable and disable it together with the serial field.
		serialL = builder.addLabel(EcolegoMessages.getString("InstallDialog.SerialLabel"), cc.xy(1, row)); //$NON-NLS-1$
		builder.add(serialTF, cc.xy(3, row));
		row += 2;

		JPanel buttonP = ComponentFactory.createPanel();
		
		// Kept in a field so checkValid can switch OK on and off.
		okAction = new AbstractAction(EcolegoLabels.OK) {
			public void actionPerformed(ActionEvent e) {
				InstallDialog.this.confirm();
			}
		};
		
		buttonP.add(ComponentFactory.createButton(okAction));

		buttonP.add(ComponentFactory.createButton(new AbstractAction(
				EcolegoLabels.CANCEL) {
			public void actionPerformed(ActionEvent e) {
				InstallDialog.this.cancel();
			}
		}));

		builder.add(buttonP, cc.xyw(1, row, 5));
		row += 2;

		return builder.getPanel();
	}

	private JPanel buildLogoPanel() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		panel.add(ComponentFactory.createLabel(EcolegoLabels.ECOLEGO));
		return panel;
	}

	private void createComponents() {
		serialTF = ComponentFactory.createTextField(30);

		// The serial option starts selected; the button group keeps exactly one of the two options
		// selected.
		serialLicenseRB = new JRadioButton(ELicenseType.SERIAL.toString(), true);
		evaluationLicenseRB = new JRadioButton(ELicenseType.EVALUATION.toString());

		EventHandler handler = new EventHandler();
		serialTF.getDocument().addDocumentListener(handler);
		serialLicenseRB.addActionListener(handler);
		evaluationLicenseRB.addActionListener(handler);

		ButtonGroup group = new ButtonGroup();
		group.add(serialLicenseRB);
		group.add(evaluationLicenseRB);
		
		// An expired install leaves only the serial option to choose.
		if (expired) {
			evaluationLicenseRB.setEnabled(false);
		}
	}

	public String getSerial() {
		// The serial is returned without leading or trailing whitespace.
		return serialTF.getText().trim();
	}

	/**
	 * Returns the license type.
	 * 
	 * @return ELicenseType
	 */
	public ELicenseType getLicenseType() {
		// Any state other than serial selected is reported as an evaluation license.
		return serialLicenseRB.isSelected() ? ELicenseType.SERIAL	: ELicenseType.EVALUATION;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * @see se.belbezo.facilialib.gui.component.IConfirmable#cancel()
	 */
	public void cancel() {
		cancelled = true;
		setVisible(false);
	}

	/**
	 * @see se.belbezo.facilialib.gui.component.IConfirmable#confirm()
	 */
	public void confirm() {
		setVisible(false);
	}

	/**
	 * One instance listens to the serial field's document and to both radio buttons.
	 */
	private class EventHandler implements DocumentListener, ActionListener {
		/**
		 * @see javax.swing.event.DocumentListener#changedUpdate(DocumentEvent)
		 */
		public void changedUpdate(DocumentEvent e) {
			checkValid();
		}

		/**
		 * @see javax.swing.event.DocumentListener#insertUpdate(DocumentEvent)
		 */
		public void insertUpdate(DocumentEvent e) {
			checkValid();
		}

		/**
		 * @see javax.swing.event.DocumentListener#removeUpdate(DocumentEvent)
		 */
		public void removeUpdate(DocumentEvent e) {
			checkValid();
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// The field and its label are usable only while the serial option is selected.
			serialTF.setEnabled(serialLicenseRB.isSelected());
			serialL.setEnabled(serialLicenseRB.isSelected());
			checkValid();
		}
	};

	private void checkValid() {
		// Serial selected with "" gives false; evaluation selected gives true whatever the field
		// holds.
		boolean valid = serialLicenseRB.isSelected() ? serialTF.getText().length() > 0	: true;
		okAction.setEnabled(valid);
	}

	public static void main(String[] args) {
		// Previews the dialog in its expired form.
		InstallDialog dialog = new InstallDialog(true);
		dialog.setVisible(true);
	}
}
