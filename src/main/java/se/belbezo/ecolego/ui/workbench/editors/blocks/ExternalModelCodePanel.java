/*
 * Edits the source code of an external model in a text area, with a Generate button that can fill
 * the area from one of two generators picked by radio buttons. readValues loads the code and keeps
 * the model that the generators read, storeValues writes the text back, and release drops the
 * model, so generating needs a model set by readValues and not yet released. Existing non-blank
 * text is replaced only after the user confirms.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.scripts.ExternalProcessScriptWriter;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class ExternalModelCodePanel extends AbstractPanel {

	private JTextArea codeTA;

	private JButton btnGenerate;

	private ExternalModel model;
	private JRadioButton rbGenFromConfig;
	private JRadioButton rbGenDefault;

	public void createComponents() {
		codeTA = ComponentFactory.createTextArea();
		rbGenFromConfig = EcolegoComponentFactory.createRadioButton(EcolegoMessages.getString(
				"ExternalModelCodePanel.GenerateCodeFromExternalProcessSettingsButton")); //NoI18N
		rbGenDefault = EcolegoComponentFactory.createRadioButton(EcolegoMessages.getString("ExternalModelCodePanel.GenerateDefaultCodeButton")); //NoI18N
		// Grouping the two radio buttons makes the choice of generator exclusive.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbGenDefault);
		bg.add(rbGenFromConfig);
		btnGenerate = new JButton(EcolegoMessages.getString("ExternalModelCodePanel.GenerateCodeButton")); //NoI18N
		btnGenerate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean replaceCode = false;
				// Text made only of whitespace counts as empty and is replaced without asking;
				// otherwise anything but OK, such as Cancel or closing the dialog, keeps the
				// current code.
				if (!codeTA.getText().trim().isEmpty()) {
					int res = JOptionPane.showConfirmDialog(null, EcolegoMessages.getString(
							"ExternalModelCodePanel.ConfirmCodeReplacedDialogMessage"),
							EcolegoMessages.getString("ExternalModelCodePanel.ReplaceCodeDialogTitle"),
							JOptionPane.OK_CANCEL_OPTION); //NoI18N
					if (res == JOptionPane.OK_OPTION) {
						replaceCode = true;
					}
				} else {
					replaceCode = true;
				}
				if (replaceCode) {
					// If neither radio button is selected, nothing is generated even after the
					// user confirmed.
					if (rbGenDefault.isSelected()) {
						codeTA.setText(model.generateDefaultModelCode());
					} else if (rbGenFromConfig.isSelected()) {
						codeTA.setText(ExternalProcessScriptWriter.getCode(model));
					}
				}
			}
		});
	}

	public JPanel createView() {
		DefaultFormBuilder b = new DefaultFormBuilder(new FormLayout("pref,3dlu,pref,3dlu,pref", "pref"));
		b.append(rbGenDefault, rbGenFromConfig, btnGenerate);
		b.setDefaultDialogBorder();
		JPanel buttonP = b.getPanel();
		// One growing column; the button row keeps its preferred height and the scrolled code area
		// takes the remaining height.
		FormLayout layout = new FormLayout("0dlu:grow", "pref,3dlu,0dlu:grow");
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout);
		builder.add(buttonP, cc.xy(1, 1));
		builder.add(ComponentFactory.createScrollPane(codeTA), cc.xy(1, 3, "f,f"));
		return builder.getPanel();
	}

	public void storeValues(DataModel parent, ExternalModel workingCopy) {
		workingCopy.setCode(codeTA.getText());
	}

	public void readValues(DataModel dataModel, ExternalModel workingCopy) {
		codeTA.setText(workingCopy.getCode());
		// Kept for the Generate button, which passes it to whichever generator is selected.
		this.model = workingCopy;
	}

	@Override
	public void release() {
		super.release();
		model = null;
	}
}
