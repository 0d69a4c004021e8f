/*
 * Edits a one-variable interval such as 10.0<x<=34.2 using two numeric fields and two operator
 * combo boxes. setCondition splits a BoundaryConditions into the fields, and getCondition rebuilds
 * the text from them and parses it into a new object. Any field or operator change fires a
 * ChangeSupport event so listeners can call getCondition. A bound field is enabled only while its
 * operator is not blank.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.event.ChangeSupport;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.math.common.BoundaryConditions;

public class BoundaryConditionEditor
{

	/**
	 * Text of the blank operator choice; getCondition skips any side whose operator equals it.
	 */
	public String EMPTY = " ";

	// state

	private final ChangeSupport support = new ChangeSupport(this);

	// GUI
	private BoundedDoubleTextField minTF;

	private BoundedDoubleTextField maxTF;

	private JComboBox leftOperandCB;

	private JComboBox rightOperandCB;

	private final JPanel view;

	/**
	 * Always true, so handleEnabledState depends only on the operator choices.
	 */
	private final boolean enabled = true;

	public BoundaryConditionEditor()
	{
		// The fields must exist before buildPanel adds them, so createContent runs first.
		createContent();
		view = buildPanel();
	}

	public JPanel getView()
	{
		return view;
	}

	/**
	 * A null condition clears both fields and selects the blank operators; a missing operand
	 * selects the blank operator but still loads that side's value.
	 */
	public void setCondition(BoundaryConditions condition)
	{
		Double min = null;
		Double max = null;
		String left = EMPTY;
		String right = EMPTY;
		if (condition != null)
		{

			min = condition.getLowerValue();
			if (condition.getLeftOperand() != null)
			{
				left = condition.getLeftOperand();
			}

			max = condition.getUpperValue();
			if (condition.getRightOperand() != null)
			{
				right = condition.getRightOperand();
			}
		}

		minTF.setValue(min);
		maxTF.setValue(max);
		// Setting the combos fires ConditionChangeHandler, so when a selection changes, any change
		// listener already registered is notified during this call.
		leftOperandCB.setSelectedItem(left);
		rightOperandCB.setSelectedItem(right);
		handleEnabledState();
	}

	public BoundaryConditions getCondition()
	{
		StringBuilder sb = new StringBuilder();

		// A side contributes only when it has both a value and a non-blank operator. For example,
		// 10.0, <, <= and 34.2 give 10.0<x<=34.2, and a lone lower bound of 5 gives 5.0<x because
		// the Double's text is appended.
		Double lower = minTF.getValue();
		String left = (String) leftOperandCB.getSelectedItem();
		if (lower != null && !EMPTY.equals(left))
			sb.append(lower).append(left);

		sb.append("x");

		Double upper = maxTF.getValue();
		String right = (String) rightOperandCB.getSelectedItem();
		if (upper != null && !EMPTY.equals(right))
			sb.append(right).append(upper);

		try
		{
			// only "x" means no condition at all
			if (sb.length() <= 1)
			{
				return null;
			}
			else
			{
				return new BoundaryConditions(sb.toString());
			}
		} catch (Exception e)
		{
			// Text that the BoundaryConditions constructor rejects is logged and reported as null,
			// the same result as an empty condition.
			Resources.log("Illegal boundary condition", e);
			e.printStackTrace();
			return null;
		}

	}

	private JPanel buildPanel()
	{
		// The left-to-right order min, operator, X, operator, max mirrors the text that
		// getCondition builds.
		JPanel panel = ComponentFactory.createPanel(new FlowLayout(FlowLayout.LEFT));

		panel.add(minTF);
		panel.add(leftOperandCB);
		panel.add(ComponentFactory.createLabel(" X "));
		panel.add(rightOperandCB);
		panel.add(maxTF);

		return panel;
	}

	private void createContent()
	{
		ConditionChangeHandler handler = new ConditionChangeHandler();

		minTF = ComponentFactory.createBoundedDoubleTextField(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		minTF.setColumns(5);
		minTF.addActionListener(handler);
		minTF.addFocusListener(handler);

		maxTF = ComponentFactory.createBoundedDoubleTextField(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		maxTF.setColumns(5);
		maxTF.addActionListener(handler);
		maxTF.addFocusListener(handler);

		// Both operator lists start with EMPTY, and handleEnabledState relies on that entry being
		// index 0.
		leftOperandCB = ComponentFactory.createComboBox(new String[] { EMPTY, "<", "<=" });
		leftOperandCB.addItemListener(handler);

		rightOperandCB = ComponentFactory.createComboBox(new String[] { EMPTY, "<", "<=" });
		rightOperandCB.addItemListener(handler);

	}

	private void handleEnabledState()
	{

		// A bound field becomes editable only once an operator is picked for its side; a value
		// left in a disabled field is kept, but getCondition ignores it.
		minTF.setEnabled(enabled && leftOperandCB.getSelectedIndex() > 0);
		maxTF.setEnabled(enabled && rightOperandCB.getSelectedIndex() > 0);

	}

	private class ConditionChangeHandler implements ItemListener, ActionListener, FocusListener
	{

		private void handleFormatChange()
		{

			support.fireStateChange();

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
		 */
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			// Only SELECTED notifies listeners, so one operator switch notifies them once, while
			// the enabled state is refreshed on both the deselect and the select event.
			if (e.getStateChange() == ItemEvent.SELECTED)
				handleFormatChange();
			handleEnabledState();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Enter in a bound field and focus loss both notify listeners, even when the value is
			// unchanged.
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

			handleFormatChange();

		}

	}

	public void addChangeListener(ChangeListener listener)
	{
		support.addChangeListener(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		support.removeChangeListener(listener);
	}

	public static void main(String[] args)
	{
		// Manual demo: loads a sample condition and shows the editor's panel through GUIUtil.
		BoundaryConditionEditor comp = new BoundaryConditionEditor();
		BoundaryConditions c = new BoundaryConditions("10.0<x<=34.2");
		comp.setCondition(c);
		GUIUtil.showPanel(comp.getView());

	}
}
