/*
 * Provides a small search bar for the help pages: a text field and a button that share one action,
 * which passes the typed text to HelpSystem.search. A document listener keeps the action enabled
 * only while the field is non-empty, and pressing Enter in the field fires the same action.
 */
package se.belbezo.ecolego.ui.workbench.help;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.textfield.SearchTextField;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class SearchHelpPanel {
	private final JPanel view;
	private SearchTextField searchTF;
	private SearchAction searchAction;

	public class SearchActionHandler implements DocumentListener {

		/**
		 * Attribute changes do not alter the text, so nothing needs checking here.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		public void insertUpdate(DocumentEvent e) {
			checkAction();
		}

		public void removeUpdate(DocumentEvent e) {
			checkAction();
		}

	}

	private void checkAction() {
		searchAction.setEnabled(searchTF.getText().length() > 0);
	}

	public SearchHelpPanel() {
		// Components must exist before the layout, since createView places the field and the
		// action's button.
		createComponents();
		view = createView();
	}

	private JPanel createView() {
		// Columns are a growing spacer that pushes the bar to the right, a 100dlu field, a 3dlu
		// gap, and the button at its preferred width.
		PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("0dlu:grow,100dlu,3dlu,pref", "0dlu:grow"));
		CellConstraints cc = new CellConstraints();
		builder.add(searchTF, cc.xy(2, 1, "f,c"));
		builder.add(ComponentFactory.createButton(searchAction), cc.xy(4, 1, "f,c"));
		return builder.getPanel();
	}

	private void createComponents() {
		searchAction = new SearchAction();
		searchTF = new SearchTextField(20);
		searchTF.getDocument().addDocumentListener(new SearchActionHandler());
		searchTF.addActionListener(searchAction);
		searchTF.setSearchText(EcolegoLabels.HELP);
	}

	public JPanel getView() {
		return view;
	}

	private class SearchAction extends AbstractAction {

		public SearchAction() {
			ActionRepository.decorate(this, "SearchAction");
		}

		public void actionPerformed(ActionEvent e) {
			HelpSystem.getInstance().search(searchTF.getText());
		}
	}

}
