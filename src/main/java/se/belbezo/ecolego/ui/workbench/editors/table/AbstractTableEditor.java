/*
 * Provides a two-tab table editor, with properties and data panels that come from
 * createTablePropertiesPanel and the subclass's createTableDataPanel. readValues hands both panels
 * a working copy of the table. storeValues writes both panels into that copy, then adds it to the
 * project's tables model or puts it in place of the original.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.presentation.model.TablesModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;
import se.belbezo.facilialib.resources.Resources;

public abstract class AbstractTableEditor extends AbstractEditor<PresentationModel, Table> {

	protected TablesModel	model;

	protected TablePropertiesPanel	propertiesP;
	protected IEditorPanel<PresentationModel, Table> dataP;

	private JTabbedPane tabbedPane;

	public JPanel createContent() {
		JPanel mainP = EcolegoComponentFactory.createPanel(new BorderLayout());
		tabbedPane = EcolegoComponentFactory.createTabbedPane();
		propertiesP = createTablePropertiesPanel();
		dataP = createTableDataPanel();
		tabbedPane.addTab(EcolegoLabels.PROPERTIES, propertiesP.buildPanel());
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_P);
		tabbedPane.addTab(EcolegoLabels.DATA, dataP.buildPanel());
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_D);
		// Opens on the Data tab.
		tabbedPane.setSelectedIndex(1);
		mainP.add(tabbedPane);
		return mainP;
	}

	public TablePropertiesPanel createTablePropertiesPanel() {
		return new TablePropertiesPanel();
	}

	public abstract IEditorPanel<PresentationModel, Table> createTableDataPanel();

	public Dimension getInitialSize() {
		return new Dimension(800, 600);
	}

	public void readValues(PresentationModel presentationModel, Table d) {
		setModel(presentationModel);
		// In EDIT mode the panels change a copy, so the original stays untouched until storeValues
		// replaces it; in any other mode the given table itself is edited.
		if (getMode().equals(Mode.EDIT)) {
			setOriginal(d);
			setWorkingCopy(PresentationObjectFactory.copy(d));
		}
		else {
			setOriginal(d);
			setWorkingCopy(d);
		}
		this.model = presentationModel.getTablesModel();
		// The working copy gets the tables model as its parent before the panels read it.
		getWorkingCopy().setParent(model);
		propertiesP.readValues(presentationModel, getWorkingCopy());
        dataP.readValues(presentationModel, getWorkingCopy());
	}

	public boolean storeValues() {
        try {
            propertiesP.storeValues(model.getParent(), getWorkingCopy());
            dataP.storeValues(model.getParent(), getWorkingCopy());
            // A created table is appended, while an edited one replaces the original at its index
            // in the model.
            if (getMode().equals(Mode.CREATE)) {
                model.add(getWorkingCopy());
            } else {
                int index = model.indexOf(getOriginal());
                model.set(index, getWorkingCopy());
            }
            return true;
        } catch (Exception e) {
            Resources.log("Table change vetoed", e);
            e.printStackTrace();
            EcolegoDialogs.showNameInUseDialog(this);
            return false;
        }
	}

	public void disconnect() {
		super.disconnect();
		propertiesP.release();
		this.model = null;
	}

    /**
     * Forwards any child change as a validity property change with the same old and new values.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        firePropertyChange("validity", evt.getOldValue(), evt.getNewValue());
    }

}
