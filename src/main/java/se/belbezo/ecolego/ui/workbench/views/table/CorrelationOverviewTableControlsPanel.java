/*
 * Adds a transformation selector for correlation overview tables to the inherited format and
 * highlighting controls, and also creates a confidence interval selector. Both combo boxes are
 * primed from the table's row info in createContent and write each new selection back to it
 * through their item handlers.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.presentation.CorrelationOverviewTable;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.EConfidenceInterval;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class CorrelationOverviewTableControlsPanel extends AbstractTableControlsPanel<CorrelationOverviewTable>
{

	// GUI

	private JComboBox cbTrans;

	private JComboBox cbCI;

	public CorrelationOverviewTableControlsPanel(CorrelationOverviewTable object, JXTable component)
	{
		super(object, component);
	}

	/**
	 * Runs for both the deselect and the select event of one change; each run stores the currently
	 * selected interval, so the row info ends up holding the new one.
	 */
	public class CIHandler implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			EConfidenceInterval ci = (EConfidenceInterval) cbCI.getSelectedItem();
			getObject().getRowInfo().setConfidenceInterval(ci);
		}

	}

	public class TransformHandler implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			ECorrelationDataProcess trans = (ECorrelationDataProcess) cbTrans.getSelectedItem();
			getObject().getRowInfo().setProcess(trans);
		}

	}

	@Override
	public JPanel buildPanel()
	{

		JPanel view = super.buildPanel();
		// Index 0 places the transformation choice ahead of the sub-panels added by the
		// superclass.
		view.add(createSubPanel(EcolegoLabels.TRANSFORMATION, cbTrans), 0); // fix index to be able to configure table but
		// keep options

		cbCI.setSelectedIndex(0);

		return view;
	}

	@Override
	protected void createContent()
	{

		super.createContent();

		// The table's grandparent is the presentation model, whose parent leads to the
		// simulation's result model.
		PresentationModel presentationModel = getObject().getParent().getParent();
		ResultModel resultModel = presentationModel.getParent().getSimulationModel().getResultModel();

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		GUIUtil.copyInto(model, resultModel.getAvailableCorrelationTypes(new ContextReference(null, null)));

		cbTrans = ComponentFactory.createComboBox(ECorrelationDataProcess.getTypes());

		ECorrelationDataProcess trans = getObject().getRowInfo().getProcess();
		// The saved transformation is selected before TransformHandler is attached, so priming
		// does not write back to the row info.
		cbTrans.setSelectedItem(trans);

		cbTrans.addItemListener(new TransformHandler());

		cbCI = ComponentFactory.createComboBox(EConfidenceInterval.getTypes());
		EConfidenceInterval ci = getObject().getRowInfo().getConfidenceInterval();
		cbCI.setSelectedItem(ci);

		cbCI.addItemListener(new CIHandler());

	}
}
