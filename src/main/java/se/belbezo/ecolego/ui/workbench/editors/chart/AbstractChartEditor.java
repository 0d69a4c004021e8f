/*
 * Builds a chart editor whose content is a tabbed pane with a properties tab and a data tab, both
 * panels supplied by subclasses. createContent must run before readValues, because readValues
 * pushes the chart into propertiesP and dataP. In EDIT mode the panels work on a copy, so the
 * original chart is untouched until storeValues. storeValues writes both panels into the working
 * copy, then appends it to the chart model (CREATE) or puts it where the original sat. disconnect
 * releases the properties panel and drops the model reference.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.ChartModel;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;
import se.belbezo.facilialib.resources.Resources;

public abstract class AbstractChartEditor extends AbstractEditor<PresentationModel, Chart> {
    protected ChartModel model;
    protected ChartPropertiesPanel propertiesP;
    protected IEditorPanel<PresentationModel, Chart> dataP; 
    private JTabbedPane tabbedPane;


    @Override
    public JPanel createContent() {
        JPanel mainP = EcolegoComponentFactory.createPanel(new BorderLayout());

        tabbedPane = EcolegoComponentFactory.createTabbedPane();
        propertiesP = createChartPropertiesPanel();
        dataP = createChartDataPanel();
        tabbedPane.addTab(EcolegoLabels.PROPERTIES, propertiesP.buildPanel());
        // Mnemonic indices 0 and 1 follow the order of the addTab calls, so reordering the tabs
        // means updating these indices too.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_P);
        tabbedPane.addTab(EcolegoLabels.DATA, dataP.buildPanel());
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_D);
        mainP.add(tabbedPane);

        return mainP;
    }

	@Override
	public Dimension getInitialSize() {
		return new Dimension(600,600);
	}

    public abstract IEditorPanel<PresentationModel, Chart> createChartDataPanel();
    public abstract ChartPropertiesPanel createChartPropertiesPanel();

    @Override
    public void readValues(PresentationModel presentationModel, Chart d) {
        setModel(presentationModel);
        // Only EDIT mode copies; in any other mode the original and the working copy are the same
        // object, so panel edits land directly on the passed chart.
        if(getMode().equals(Mode.EDIT)) {
            setOriginal(d);
            setWorkingCopy(PresentationObjectFactory.copy(d));
        } else {
            setOriginal(d);
            setWorkingCopy(d);
        }
        // storeValues dereferences model, so readValues has to run before it.
        model = presentationModel.getChartModel();
        propertiesP.readValues(presentationModel, getWorkingCopy());
        dataP.readValues(presentationModel, getWorkingCopy());
    }

    @Override
    public boolean storeValues() {
        try {
            propertiesP.storeValues(model.getParent(), getWorkingCopy());
            dataP.storeValues(model.getParent(), getWorkingCopy());
            if(getMode().equals(Mode.CREATE)) {
                model.add(getWorkingCopy());
            } else {
                // The original is found by indexOf and replaced in place, so the edited chart
                // keeps the original's position in the model.
                int index = model.indexOf(getOriginal());
                model.set(index, getWorkingCopy());
            }
            return true;
        } catch (Exception e) {
			Resources.log("Chart change vetoed",e);
            e.printStackTrace();
            EcolegoDialogs.showNameInUseDialog(this);
            return false;
        }
    }
    
    @Override
    public void disconnect() {
    	super.disconnect();
    	propertiesP.release();
    	model = null;
    }
    /**
     * Re-fires whatever change arrives as a "validity" change, with the old and new values carried
     * over unchanged.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        firePropertyChange("validity",evt.getOldValue(),evt.getNewValue());
    }
}
