/*
 * Pairs a text area holding Java source for a model UI with an ExternalModelUIPanel that shows the
 * compiled result, as two tabs placed at the bottom. Edits in the text area are forwarded to the
 * UI panel, which recompiles them. On read, the UI panel gets the model before the text area is
 * filled; on store, the code text is saved before the UI panel stores its own values.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.ChangeHandler;

public class ExternalModelUICodePanel extends AbstractPanel {
	
	private JTextArea codeTA;
	private ExternalModelUIPanel uiPanel;

	@Override
	public void createComponents() {
		uiPanel = new ExternalModelUIPanel();
		codeTA =ComponentFactory.createTextArea();

		codeTA.getDocument().addDocumentListener(
				new ChangeHandler() {

					@Override
					public void changeOccured() {
						String text = codeTA.getText();
						// Empty text is not forwarded, so clearing the area keeps the last
						// compiled UI on screen.
						if(!text.isEmpty()) {
							uiPanel.setText(text);
						}
					}
				});
	}

	@Override
	public JComponent createView() {
		JTabbedPane pane = new JTabbedPane();
		pane.setTabPlacement(SwingConstants.BOTTOM);
		pane.addTab("UI", uiPanel.getView());
		pane.addTab("Code", ComponentFactory.createScrollPane(codeTA));
		return pane;
	}

	public void storeValues(DataModel m, ExternalModel e) {
		// The code is written to the model before the compiled UI stores its values into the same
		// model.
		e.setUICode(codeTA.getText());
		uiPanel.storeValues(m, e);
	}

	public void readValues(DataModel m, ExternalModel e) {
		// The UI panel must get the model first, because its compilation looks up the project from
		// that model.
		uiPanel.readValues(m, e);
		codeTA.setText(e.getUICode());
	}

	@Override
	public void release() {
		super.release();
		uiPanel.release();
	}
	
}
