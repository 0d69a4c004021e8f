/*
 * Adds number-format and value-highlighting controls to the generic controls panel for table
 * views. createContent builds a format combo box, a bounded digits field, three highlight check
 * boxes and a BoundaryConditionEditor, and primes each from the table object before attaching its
 * listener. buildPanel then groups these into two sub-panels, so it needs createContent to have
 * run first. The handlers write user choices back to the table object or its
 * ResultTableModelAdapter, then ask TableView to reapply highlighting or the format to the
 * JXTable.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.AbstractControlsPanel;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.math.common.BoundaryConditions;

/**
 * T fixes the kind of table object being edited; the view component is always a JXTable.
 */
public abstract class AbstractTableControlsPanel<T extends Table> extends AbstractControlsPanel<T, JXTable>
{

	// components

	private JCheckBox highestCB;

	private JCheckBox lowestCB;

	private JComboBox formatCB;

	private BoundedIntegerTextField noDigitsTF;

	private BoundaryConditionEditor boundaryConditionEditor;

	private JCheckBox conditionCB;

	public AbstractTableControlsPanel(T object, JXTable component)
	{
		super(object, component);

	}

	@Override
	protected JPanel buildPanel()
	{

		JPanel panel = super.buildPanel();

		// Digits share a sub-panel with the format choice because FormatHandler reads both
		// together whenever either one changes.
		panel.add(createSubPanel(EcolegoLabels.FORMAT, formatCB, EcolegoLabels.DIGITS, noDigitsTF));

		// The condition editor's view is always added; HighlightConditionsHandler toggles its
		// visibility rather than adding or removing it.
		panel.add(createSubPanel(EcolegoMessages.getString("AbstractTableControlsPanel.HighlightLabel"),
		    highestCB, lowestCB, conditionCB, boundaryConditionEditor.getView()));

		return panel;

	}

	@Override
	protected void createContent()
	{

		// table config
		super.createContent();

		// .................................................. //
		// highlighting
		highestCB = ComponentFactory.createCheckBox(EcolegoMessages.getString("AbstractTableControlsPanel.HighestLabel"));
		// Initial selections are set before the listeners are attached, so priming the controls
		// triggers no handler and does not rewrite the table.
		highestCB.setSelected(getObject().isHighlightHighest());
		highestCB.addItemListener(new HighlightHighestHandler());

		lowestCB = ComponentFactory.createCheckBox(EcolegoMessages.getString("AbstractTableControlsPanel.LowestLabel"));
		lowestCB.setSelected(getObject().isHighlightLowest());
		lowestCB.addItemListener(new HighlightLowestHandler());

		conditionCB = ComponentFactory.createCheckBox(EcolegoMessages.getString("AbstractTableControlsPanel.ConditionLabel"));
		conditionCB.setSelected(getObject().isHighlightConditions());
		conditionCB.addItemListener(new HighlightConditionsHandler());

		boundaryConditionEditor = new BoundaryConditionEditor();
		// Loading the stored conditions before addChangeListener keeps the editor's own item
		// events from reaching BoundaryConditionHandler; a null condition leaves every field
		// blank.
		boundaryConditionEditor.setCondition(getObject().getConditions());

		boundaryConditionEditor.addChangeListener(new BoundaryConditionHandler());
		// The editor starts hidden unless condition highlighting is already on.
		boundaryConditionEditor.getView().setVisible(getObject().isHighlightConditions());

		// .................................................. //
		// Format

		DecimalFormat format = getObject().getFormat();
		FormatHandler formatHandler = new FormatHandler();

		// combo box
		formatCB = ComponentFactory.createComboBox(new String[] { EcolegoLabels.SCIENTIFIC, EcolegoLabels.DECIMAL });
		// SCIENTIFIC must stay at index 0, because FormatHandler maps the selected index, not the
		// label, to a pattern.
		if (getObject().isScientificFormat())
		{
			formatCB.setSelectedItem(EcolegoLabels.SCIENTIFIC);
		}
		else
		{
			formatCB.setSelectedItem(EcolegoLabels.DECIMAL);
		}
		formatCB.addItemListener(formatHandler);
		formatCB.addFocusListener(formatHandler);

		// # digits
		noDigitsTF = EcolegoComponentFactory.createBoundedIntegerTextField(0, 250);
		noDigitsTF.setColumns(3);
		noDigitsTF.setValue(format.getMaximumFractionDigits());
		// Enter and focus loss both apply the digit count, so a typed value takes effect when the
		// user tabs away.
		noDigitsTF.addActionListener(formatHandler);
		noDigitsTF.addFocusListener(formatHandler);

	}

	protected ResultTableModelAdapter getModel()
	{
		// Returns null when no component is attached; otherwise the table model must be a
		// ResultTableModelAdapter or the cast throws. The handlers below use the result without a
		// null check, so they require a component.
		return (ResultTableModelAdapter) (getComponent() != null ? getComponent().getModel() : null);
	}

	// .................................................................. //

	/**
	 * 
	 * Handler to handle highlighting of highest value
	 * 
	 */
	private class HighlightHighestHandler implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			// The highest-value flag is stored on the model adapter rather than the table object;
			// configureHighlighters then rebuilds highlighting from the object and component.
			boolean highlight = e.getStateChange() == ItemEvent.SELECTED;
			getModel().setHighlightHighest(highlight);
			TableView.configureHighlighters(getObject(), getComponent());
		}
	}

	/**
	 * 
	 * Handler to handle highlighting of lowest value
	 * 
	 */

	private class HighlightLowestHandler implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			boolean highlight = e.getStateChange() == ItemEvent.SELECTED;
			getModel().setHighlightLowest(highlight);
			TableView.configureHighlighters(getObject(), getComponent());
		}
	}

	/**
	 * 
	 * Handler to handle highlighting with conditions
	 * 
	 */
	private class HighlightConditionsHandler implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			boolean highlight = e.getStateChange() == ItemEvent.SELECTED;
			// Unlike highest and lowest, this flag is stored on the table object, and the bounds
			// editor is shown only while it is on.
			getObject().setHighlightConditions(highlight);
			TableView.configureHighlighters(getObject(), getComponent());
			boundaryConditionEditor.getView().setVisible(highlight);
		}
	}

	/**
	 * 
	 * Handler to handle change in boundary conditions
	 * 
	 */
	private class BoundaryConditionHandler implements ChangeListener
	{

		@Override
		public void stateChanged(ChangeEvent e)
		{

			// getCondition returns null when both bounds are blank or the text is rejected, so
			// null is stored as the conditions in those cases.
			BoundaryConditions conditions = boundaryConditionEditor.getCondition();
			getComponent().revalidate();
			getComponent().repaint();
			getObject().setConditions(conditions);

		}
	}

	/**
	 * A handler for changes in the format combobox (1) and the digits edit field (2)
	 * 
	 */
	private class FormatHandler implements ItemListener, ActionListener, FocusListener
	{

		/**
		 * Shared by every format trigger: rebuilds the pattern from the combo index and digit
		 * count, saves both as preferences, then applies them to the table object and view.
		 */
		private void handleFormatChange()
		{
			if (getObject() == null)
				return;

			Integer digits = noDigitsTF.getValue();
			// A null digit value ends the update, leaving the previous format in place.
			if (digits == null)
				return;

			// For example, choosing Decimal with 3 digits gives pattern "0.0" and 3 digits, saved
			// under table.pattern and table.no-digits before setFormat receives them.
			String pattern = formatCB.getSelectedIndex() == 0 ? "0.E0" : "0.0";

			Resources.putStringPreference("table.pattern", pattern);
			Resources.putIntPreference("table.no-digits", digits);

			getObject().setFormat(pattern, digits);
			TableView.configureFormat(getObject(), getComponent());

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
		 */
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			// One combo change fires DESELECTED for the old item and SELECTED for the new one;
			// reacting only to SELECTED applies the format once.
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				handleFormatChange();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			handleFormatChange();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		@Override
		public void focusGained(FocusEvent e)
		{
			// nothing
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		@Override
		public void focusLost(FocusEvent e)
		{

			// Focus loss reapplies the current pattern and digits whether or not either one
			// changed.
			handleFormatChange();

		}

	}

}
