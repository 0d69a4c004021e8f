/*
 * Declares the right-docked tabbed view for a project's documents. getModel takes the document
 * model from the project's presentation model. createPanel gives each document an empty
 * border-layout panel wrapped in a TabbedPaneViewContainer.
 */
package se.belbezo.ecolego.ui.workbench.views.document;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.presentation.model.DocumentModel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractTabbedView;
import se.belbezo.ecolego.ui.workbench.views.TabbedPaneViewContainer;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.resources.Resources;

public class DocumentView extends AbstractTabbedView<DefaultDocument> {

	public static final String ID = "Documents";
	public static final String TITLE = Labels.DOCUMENTS;


	public DocumentView() {
		super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/DocumentView16.png"));
	}

	@Override
	public int getInitSide() {
		return SwingConstants.RIGHT;
	}

	@Override
	public DocumentModel getModel(EcolegoProject project) {
		// With no project there is no model, and the view gets null.
		return project != null ? project.getPresentationModel().getDocumentModel() : null;
	}

	@Override
	protected JPanel createPanel(DefaultDocument element) {
		// The element is not used, so each tab starts as an empty panel.
		return new TabbedPaneViewContainer(ComponentFactory.createPanel(new BorderLayout()), null);
	}


	@Override
	public void create() {
		// The selected project is fetched and its result discarded.
		EcolegoWorkbench.getSelectionManager().getSelectedProject();

	}

	@Override
	public JComponent getViewComponent() {
		return null;
	}
}
