package se.belbezo.ecolego.ui.workbench.editors.table;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoComboBox;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;

/**
 * A combo box with helper functionality
 *  
 *
 */
public class TimePointComboBox extends EcolegoComboBox {

	private ContextReference[] contexts;

	public TimePointComboBox() {
		super();
		init();
	}

	public TimePointComboBox(ComboBoxModel model) {
		super(model);
		init();
	}

	public TimePointComboBox(Object[] items) {
		super(items);
		init();
	}

	public TimePointComboBox(Vector<?> items) {
		super(items);
		init();
	}

	public void init() {
		// The editor is installed before editing is enabled, so typed text goes through the
		// bounded double field.
		setEditor(new TimePointComboBoxEditor());

		setEditable(true);
	}

	/**
	 * Stores the varargs array as given; initialize uses its own contexts parameter, not this
	 * field.
	 */
	public void setContexts(ContextReference... refs) {
		contexts = refs;
	}

	/**
	 * Sets the minimum allowed value for this {@link EcolegoComboBox}
	 */
	public void setMinValue(double min) {
		((BoundedDoubleTextField) getEditor().getEditorComponent()).setMinValue(min);
	}

	/**
	 * Sets the maximum allowed value for this {@link EcolegoComboBox}
	 */
	public void setMaxValue(double max) {
		((BoundedDoubleTextField) getEditor().getEditorComponent()).setMaxValue(max);
	}

	private class TimePointComboBoxEditor extends BasicComboBoxEditor {

		@Override
		protected JTextField createEditorComponent() {
			// These 0–100 bounds are temporary; initialize replaces them with the first and last
			// time points.
			JTextField editor = ComponentFactory.createBoundedDoubleTextField(0.0, 100.0);
			editor.setBorder(null);
			return editor;
		}

		@Override
		public Object getItem() {
			// return the parsed value of the text field rather than its text
			BoundedDoubleTextField editor = (BoundedDoubleTextField) getEditorComponent();
			// Returns the parsed number, so an edited entry comes back as a value rather than as
			// raw text.
			return editor.getValue();
		}

	}

	/**
	 * Initializes this ComboBox
	 * @param resultModel the result model the time points are read from
	 * @param contexts the contexts the time points should be read from. If no contexts supplied all context are looked in.
	 */
	public void initialize(ResultModel resultModel, ContextReference... contexts) {
		
		// save time to restore later
		Double currentTime = getValue();

		DefaultComboBoxModel timePointModel = new DefaultComboBoxModel();
		double[] time = null;
		try {
			// An empty varargs call reads the time points of every context in the result model.
			if (contexts.length > 0) {
				time = resultModel.getTime(contexts);
			}
			else {
				time = resultModel.getTime(resultModel.getContexts());
			}
		}
		catch (RepositoryException e) {
			// logged; falls back to a single time point below
			Resources.log("Could not read time points from the result model", e);
		}

		// Falls back to one point at 0.0, so time[0] and time[time.length - 1] below always exist.
		if (time == null || time.length == 0) {
			time = new double[1];
		}

		GUIUtil.copyInto(timePointModel, time);

		setMinValue(time[0]);
		setMaxValue(time[time.length - 1]);

		
		// DefaultComboBoxModel keeps this selection even when the previous time is not among the
		// new points.
		timePointModel.setSelectedItem(currentTime);
		setModel(timePointModel);
	}

	public void setTime(Double time) {
		setSelectedItem(time);
	}

	/**
	 * @return the currently selected time point
	 */
	public Double getValue() {
		return (Double) getSelectedItem();
	}

}
