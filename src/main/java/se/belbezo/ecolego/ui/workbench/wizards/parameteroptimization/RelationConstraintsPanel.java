/*
 * Builds the relation-constraint table for the parameter optimization wizard. The objects offered
 * are the project's enabled simulation outputs that are blocks but not lookup tables. A new
 * constraint starts as "> 0". Constraints come from the project's parameter optimization model and
 * show in three columns: name, operator and target value. The operator cell is edited through a
 * combo box of four comparison operators. Each operator or value edit re-checks that every row has
 * both parts set and updates the panel's ok-to-continue flag.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.RelationConstraint;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.parser.ConditionalOperator;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.Operator;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class RelationConstraintsPanel extends AbstractConstraintsPanel<RelationConstraint>{

	@Override
	protected void createComponent() {
		super.createComponent();
		// The table picks this editor for the operator column because getColumnClass reports
		// Operator.class for that column.
		constraintsT.setDefaultEditor(Operator.class,new OperatorEditor());
	}
	private class OperatorEditor extends DefaultCellEditor{
		public OperatorEditor(){
			super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
			// The model was created inline in the super(...) call, so it can only be reached again
			// through the combo box.
			final DefaultComboBoxModel model = (DefaultComboBoxModel) ((JComboBox)getComponent()).getModel();
			model.addElement(new ConditionalOperator(">"));
			model.addElement(new ConditionalOperator(">="));
			model.addElement(new ConditionalOperator("<"));
			model.addElement(new ConditionalOperator("<="));
		}
	}
	public List<EntryDataObject<?>> getAvailableObjects(EcolegoProject project){
		final List<EntryDataObject<?>> objects = new ArrayList<EntryDataObject<?>>(); 
		for(final EntryDataObject<?> o:project.getDataModel().getSimulationSettings().getEnabledOutputs()){
			// Lookup tables are left out even when they also implement IBlock.
			if(o instanceof IBlock && !(o instanceof LookupTable))
				objects.add(o);
		}
		return objects;
	}
	public RelationConstraint createConstraint(InventoryReference ref) {
		// The default target is 0 and the operator is ">", so a fresh row already passes
		// checkIsOkToContinue.
		return new RelationConstraint(ref,new Double(0),new ConditionalOperator(">"));
	}
	public ConstraintsTableModel<RelationConstraint> createTableModel() {
		return new RelationConstraintsTableModel();
	}
	public List<RelationConstraint> getConstraints(EcolegoProject project) {
		return project.getSimulationModel().getParameterOptimizationModel().getRelationConstraints();
	}
	private class RelationConstraintsTableModel extends ConstraintsTableModel<RelationConstraint>{
		private static final int COLUMN_NAME = 0; 
		private static final int COLUMN_OPERATOR = 1;
		private static final int COLUMN_VALUE = 2;
		
		@Override
		public int getColumnCount() {
			// The three columns match COLUMN_NAME, COLUMN_OPERATOR and COLUMN_VALUE (0 to 2).
			return 3;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex){
			case COLUMN_NAME:
				return IDataObject.class;
			case COLUMN_OPERATOR:
				return Operator.class;
			case COLUMN_VALUE:
				return Double.class;
			default: return null;
			}		
		}
		@Override
		public String getColumnName(int column) {
			switch(column){
			case COLUMN_NAME:
				return EcolegoLabels.NAME;
			case COLUMN_OPERATOR:
				return EcolegoLabels.OPERATOR;
			case COLUMN_VALUE:
				return EcolegoMessages.getString("RelationConstraintsPanel.TargetValueColumn"); //$NON-NLS-1$
			default: return null;
			}
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			final RelationConstraint c = get(rowIndex);
			switch(columnIndex){
			case COLUMN_NAME:
				// The label is the inventory name followed by its formatted indices.
				return c.getInput().getInventory()+InventoryReference.toString(c.getInput().getIndices());
			case COLUMN_OPERATOR:
				return c.getOperator();
			case COLUMN_VALUE:
				return c.getValue();
			default: return null;
			}		
		}
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the operator and value columns are editable, so the name column stays
			// read-only.
			return columnIndex>=COLUMN_OPERATOR;
		}
		@Override
		protected void checkIsOkToContinue() {
			boolean ok = true;
	        // The loop stops at the first row with a null value or operator. An empty table leaves
	        // ok true.
	        for ( int i=0; i<getRowCount()&&ok; i++){
	    		ok &= ((get(i)).getValue()!=null && (get(i)).getOperator()!=null);
	        }
	        setOkToContinue(ok);
		}	
		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Writes to the name column are ignored and fire no update event.
			if(columnIndex<COLUMN_OPERATOR)
				return;
			else if(columnIndex == COLUMN_OPERATOR){
				final Operator o = (Operator) value;
				get(rowIndex).setOperator(o);
			}
			else {
				// The default JTable editor for the Double.class column supplies a Double, so this
				// cast holds for edits made through the table.
				final Double d = (Double) value;
				get(rowIndex).setValue(d);
			}
			fireTableCellUpdated(rowIndex,columnIndex);
			// The flag is recomputed after storing, because a value or operator may have just been
			// cleared or filled.
			checkIsOkToContinue();	
		}
	}

}
