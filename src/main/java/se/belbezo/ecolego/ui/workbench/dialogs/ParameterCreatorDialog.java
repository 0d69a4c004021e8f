/*
 * Dialog that lets the user resolve and create the parameters an equation needs, shown as rows in
 * a table backed by ParameterCreatorModel. It listens for property changes carrying an Equation
 * and loads that equation into the model. It opens only when the model then reports data. Model
 * property changes reach ValidateOkHandler, which shows either an error message with OK disabled
 * or the default message with OK enabled. Custom combo-box editors rebuild their choices from the
 * table model on every edit, and confirming commits the model before the superclass confirm runs.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.renderer.DefaultListRenderer;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.DataObjectProvider;
import se.belbezo.ecolego.ui.component.filter.InventoryTypeFilter;
import se.belbezo.ecolego.ui.component.filter.SearchItem;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class ParameterCreatorDialog extends AbstractDialog implements PropertyChangeListener {

	/**
	 * Text shown in the header label when the model reports no error; ValidateOkHandler restores
	 * it once an error clears.
	 */
	private static final String DEFAULT_MESSAGE = EcolegoMessages.getString("ParameterCreatorDialog.Message"); //$NON-NLS-1$
    
	ParameterCreatorModel model;
	JXTable table;
	OutputTypeCellEditor outputTypeEditor;
	JLabel label;
	
	public ParameterCreatorDialog() {
		getDialog().setTitle(EcolegoMessages.getString("ParameterCreatorDialog.Title")); //$NON-NLS-1$
	}
		
	@Override
	protected void createComponents() {	
		// The model is created first because the table, the validation handler and the cell
		// editors all read from it.
		model = new ParameterCreatorModel();
		model.addPropertyChangeListener(new ValidateOkHandler());
		table = ComponentFactory.createTable(model.getTableModel());
		table.setDefaultRenderer(SearchItem.class, new SearchItemCellRenderer());
		table.setDefaultEditor(SearchItem.class, new SearchItemCellEditor());
		table.setDefaultEditor(EcolegoIndexList.class, new IndexListCellEditor());
		// Kept in a field so propertyChange can point its combo box at the output type of each
		// newly loaded equation.
		outputTypeEditor = new OutputTypeCellEditor();
		table.setDefaultEditor(InventoryTypeFilter.Type.class, outputTypeEditor);
		label = ComponentFactory.createLabel(DEFAULT_MESSAGE);
		label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));			
	}

	@Override
    protected JPanel createView() {
    	
		JPanel view = ComponentFactory.createPanel(new BorderLayout(5, 5));
		view.add(label, BorderLayout.NORTH);
		view.add(ComponentFactory.createScrollPane(table), BorderLayout.CENTER);		
    	
	    return view;
    }

	public void propertyChange(PropertyChangeEvent e) {
		// Events whose new value is not an Equation are ignored.
		if (e.getNewValue() instanceof Equation) {
			Equation equation = (Equation)e.getNewValue();
			model.setEquation(equation);
			// If the loaded equation yields no data, the dialog stays hidden.
			if (model.containsData()) {
				// The editor's choices are set before the dialog becomes visible, so the output
				// type column offers options that fit the loaded equation from the first edit on.
				outputTypeEditor.setObjectType(model.getOutputType());
				getConfirmPanel().setDefaultFocus();
				this.getDialog().setVisible(true);
			}
		}
    }
	
	public void confirm() {
		// Committing first applies the user's table edits before the superclass confirm runs.
		model.commit();
		super.confirm();
	}
	
	
	@Override
    protected void release() {
		model.release();
    }
	
	private class ValidateOkHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// Runs on every model property change, so the label and OK button follow the model's
			// current error state; a null message means the input is valid.
			String errorMessage = model.getErrorMessage();
			if (errorMessage != null) {
				label.setText(errorMessage);
				label.setForeground(Color.RED);
				setOkEnabled(false);
			} else {
				label.setText(DEFAULT_MESSAGE);
				label.setForeground(Color.BLACK);
				setOkEnabled(true);
			}
		}
		
	}
	
	private class SearchItemCellEditor extends DefaultCellEditor {

		public SearchItemCellEditor() {	
			super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
			JComboBox box = (JComboBox)getComponent();
			box.setRenderer(new DefaultListRenderer(new SearchItemStringValue(), new SearchItemIconValue()));
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			
			JComboBox box = (JComboBox)getComponent();
			DefaultComboBoxModel model = (DefaultComboBoxModel)box.getModel();
			// The list is cleared and refilled on each edit because the available templates depend
			// on the row being edited.
			model.removeAllElements();
			
			ParameterCreatorModel.ResolveTableModel tableModel = (ParameterCreatorModel.ResolveTableModel)table.getModel();
				
			// A leading null entry lets the user choose no template; SearchItemStringValue renders
			// it as an empty string.
			model.addElement(null);
			for (SearchItem item : tableModel.getAvailableTemplates(row)) {
				model.addElement(item);
			}
			// Selecting the cell's current value after refilling keeps the existing choice shown
			// when the editor opens.
			model.setSelectedItem(value);
			
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}		
	}
	
	private class IndexListCellEditor extends DefaultCellEditor {

		public IndexListCellEditor() {	
			super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
			JComboBox box = (JComboBox)getComponent();
			box.setRenderer(new DefaultListRenderer(new DataObjectProvider()));
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			
			JComboBox box = (JComboBox)getComponent();
			DefaultComboBoxModel model = (DefaultComboBoxModel)box.getModel();
			model.removeAllElements();
			
			ParameterCreatorModel.ResolveTableModel tableModel = (ParameterCreatorModel.ResolveTableModel)table.getModel();
			
			// The null entry lets the user choose no index list.
			model.addElement(null);
			// The first-dependency index-list column gets the first-dependency candidates; any
			// other column using this editor gets the second-dependency list.
			List<EcolegoIndexList> lists = null;
			// column 9 holds the first dependency
			if (column == ParameterCreatorModel.ResolveTableModel.COLUMN_INDEX_LIST_1) {
				lists = tableModel.getAvailableFirstDependencies();
			} else {
				lists = tableModel.getAvailableSecondDependencies();
			}
			GUIUtil.copyInto(model, lists);
			
			model.setSelectedItem(value);
			
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}		
	}
	
}
