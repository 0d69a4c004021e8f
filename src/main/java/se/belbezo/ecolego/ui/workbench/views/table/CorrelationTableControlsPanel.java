/*
 * Adds correlation type and transformation selectors for correlation tables ahead of the inherited
 * format and highlighting controls. The correlation type box is a CorrelationTypeComboBox that
 * reads and writes the type through an anonymous ICorrelationObject bound to the table's row info,
 * and that can ask it for the first column's output context. The transformation box writes its
 * choice to the row info through TransformHandler. release passes on to the correlation box after
 * the superclass has released.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.presentation.CorrelationTable;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationTableControlsPanel extends AbstractTableControlsPanel<CorrelationTable>
{

	// GUI

	private CorrelationTypeComboBox correlationTypeCB;

	private JComboBox cbTrans;

	public CorrelationTableControlsPanel(CorrelationTable object, JXTable component)
	{
		super(object, component);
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
		// Indices 0 and 1 put the correlation type first and the transformation second, both ahead
		// of the superclass sub-panels.
		view.add(createSubPanel(EcolegoLabels.CORRELATION, correlationTypeCB), 0); // fix index to be able to configure
																		   // table but
		// keep options
		view.add(createSubPanel(EcolegoLabels.TRANSFORMATION, cbTrans), 1); // fix index to be able to configure table but
																	// keep
																	// options

		return view;
	}

	@Override
	public void release()
	{
		// The superclass is released first, then the correlation type box.
		super.release();
		correlationTypeCB.release();
	}

	@Override
	protected void createContent()
	{

		super.createContent();

		getObject().getRowInfo().getCorrelationType();

		PresentationModel presentationModel = getObject().getParent().getParent();
		ResultModel resultModel = presentationModel.getParent().getSimulationModel().getResultModel();

		// The adapter reads the row info on every call instead of caching it, so the combo box
		// sees the table's current type.
		correlationTypeCB = new CorrelationTypeComboBox(resultModel, new ICorrelationObject()
		{

			@Override
			public void setCorrelationType(ECorrelationCoefficientType correlationType)
			{
				getObject().getRowInfo().setCorrelationType(correlationType);
			}

			@Override
			public ECorrelationCoefficientType getCorrelationType()
			{
				return getObject().getRowInfo().getCorrelationType();
			}

			@Override
			public ContextReference getOutputContext()
			{
				// With no columns there is no output context, so null is returned; otherwise the
				// output reference of column 0 supplies it.
				if (getObject().getColumnCount() > 0)
				{
					return getObject().getColumnInfo(0).getOutputReference().getContextId();
				}
				else
					return null;
			}
		}, true);

		cbTrans = ComponentFactory.createComboBox(ECorrelationDataProcess.getTypes());

		ECorrelationDataProcess trans = getObject().getRowInfo().getProcess();
		// Selected before the handler is attached, so the initial value is not written back.
		cbTrans.setSelectedItem(trans);

		cbTrans.addItemListener(new TransformHandler());

	}

	private class CorrelationTypeHandler implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			ECorrelationCoefficientType type = (ECorrelationCoefficientType) correlationTypeCB.getSelectedItem();
			getObject().getRowInfo().setCorrelationType(type);

		}
	}
}
