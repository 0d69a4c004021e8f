/*
 * Lets the user edit a TimeSeries through a table of time points and values, a mode and an
 * interpolation combo box, an index panel and an editing tool. createComponents wires each control
 * to the series and to a TimeSeriesTableModel, and createView lays them out. readValues fills the
 * controls with the silent flag raised, so the combo listeners skip their confirmation and
 * write-back while values are loaded. Index changes flow into the table model and the editing
 * tool. release unregisters the mode listener and empties the table model and index panel.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.TimeSeries;
import se.belbezo.ecolego.domain.TimeSeriesEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.workbench.editors.AbstractValuePanel;
import se.belbezo.ecolego.ui.workbench.editors.DimensionPanel;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanelTableModel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.time.ETimePointMode;
import se.belbezo.facilialib.domain.time.TimePointValue;
import se.belbezo.facilialib.domain.time.TimeUtil;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.combobox.VetoableComboBoxModel;
import se.belbezo.facilialib.gui.component.table.BelbezoTable;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;

/**
 * A value panel that contains detailed information about the time series.
 * 
 */
public class TimeSeriesValuePanel extends AbstractValuePanel {

	// Map between TimePoint mode and description
	private Map<ETimePointMode, String> descriptions;

	// A handler that fires when a time mode changes
	PropertyChangeListener modeHandler = evt -> {
		// Ends any running cell edit before refreshing, so the editor is not left on a row that
		// the refresh rebuilds.
		GUIUtil.stopEditing( getTable() );
		refresh();
	};

	/** The combo box containing the interpolation options for a time series */
	protected JComboBox interpolationCB;
	/** Combo box containing different time point modes */
	protected JComboBox modeCB;
	/** The index panel that makes it possible to change view of the time series */
	protected LookupTableValuePanel.IndexPanel indexP;
	/** The table that shows the values of the time series */
	private BelbezoTable valueT;
	/** The model defining the values in the time series */
	private TimeSeriesTableModel tableModel;

	/**
	 * Raised only inside readValues. While it is set, the mode listeners neither ask for
	 * confirmation nor write the mode back to the series.
	 */
	private boolean silent;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createActions() {
		// Do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initTableState() {
		// Do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void storeTableState() {
		// Do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void readValues( DataModel model, IDataObject d ) {
		try {
			// Set before super.readValues so that every combo selection made below counts as
			// loading, not as a user change.
			silent = true;
			super.readValues( model, d );
			// Add the handler to see when the mode is changed
			d.addPropertyChangeListener( "timePointMode", modeHandler );
			ETimePointMode mode = ((TimeSeries) d).getTimePointMode();
			modeCB.setSelectedItem( mode );
			interpolationCB.setSelectedItem( ((TimeSeries) editedObject).getInterpolation() );
			// Resets the index panel to the dimensions of the series. Its change listener then
			// points the table model at the selected entry.
			indexP.readValues( (TimeSeries) d );
		} finally {
			silent = false;
		}
	}

	@Override
	protected void readEditingToolData( DataModel model ) {
		// With no edited object the tool gets null. Otherwise it gets a reference to the series at
		// the indices currently chosen in the index panel.
		editingToolContainer.setCurrentEditingTool( "Time series" );
		if (editedObject == null) {
			editingToolContainer.readValues( dataModel, null );
		} else {
			editingToolContainer.readValues( dataModel, new InventoryReference( (IEntryDataObject) editedObject,
					indexP.getIndices() ) );
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public JXTable getTable() {
		return valueT;
	}

	/**
	 * {@inheritDoc}
	 */
	public IValuePanelTableModel<?> getTableModel() {
		return tableModel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void readTableData() {
		// setContainer allocates a blank index array of the series' dimension, so the table first
		// shows the entry found for that blank index.
		tableModel.setContainer( (EntryDataObject) editedObject );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void storeValues( DataModel model, IDataObject d ) {
		// Passes editedObject rather than d, then copies the combo selections into the series.
		super.storeValues( model, editedObject );
		((TimeSeries) editedObject).setTimePointMode( (ETimePointMode) modeCB.getSelectedItem() );
		((TimeSeries) editedObject).setInterpolation( (TimeSeries.Interpolation) interpolationCB.getSelectedItem() );
	}

	@Override
	protected void createComponents() {
		super.createComponents();

		tableModel = new TimeSeriesTableModel();
		valueT = ComponentFactory.<BelbezoTable> createTable( tableModel );
		valueT.setHorizontalScrollEnabled( false );
		// With sorting off, view rows match model rows. The model keeps its time list in ascending
		// order.
		valueT.setSortable( false );

		// Typed text reaches the model through this converter, which parses column 0 as a time
		// point and column 1 as a number.
		valueT.setStringConverter( new DateStringConverter() );

		VetoableComboBoxModel<ETimePointMode> modeModel = new VetoableComboBoxModel<ETimePointMode>(
				ETimePointMode.values() );
		modeCB = ComponentFactory.createComboBox( modeModel );
		// Runs before a mode selection is accepted. If any entry holds at least one lookup value,
		// the user must confirm. Declining throws PropertyVetoException, which vetoes the
		// selection. With no data, or while silent, the change is always allowed.
		modeModel.addVetoableChangeListener( evt -> {
			if (!silent && editedObject != null) {
				boolean hasData = false;
				for (ValueContainerEntry e : editedObject.getValues()) {
					Map<Long, Double> data = ((TimeSeriesEntry) e).getLookupValues();
					if (data != null && data.size() > 0) {
						hasData = true;
					}
				}
				if (hasData) {
					boolean confirm = Dialogs
							.confirm( getView(), "Changing the time mode will remove all data. Do you want to continue?" );
					if (!confirm) {
						throw new PropertyVetoException( "User changed his mind", evt );
					}
				}
			}

		} );
		// After an accepted change, the new mode is written to the series. The table model then
		// rebuilds its time list, and the editing tool is re-read.
		modeCB.addItemListener( (ChangeHandler) () -> {
			if (!silent) {
				ETimePointMode mode = (ETimePointMode) modeCB.getSelectedItem();
				((TimeSeries) editedObject).setTimePointMode( mode );
				tableModel.refresh();
				readEditingToolData( dataModel );
			}
		} );
		interpolationCB = ComponentFactory.createComboBox( (Object[]) TimeSeries.Interpolation.values() );
		// Reacts only to SELECTED events, so each selection writes the interpolation once and the
		// deselection of the old item is ignored. It has no silent check, so loading in readValues
		// also writes the loaded value back.
		interpolationCB.addItemListener( e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				TimeSeries.Interpolation option = (TimeSeries.Interpolation) interpolationCB.getSelectedItem();
				((TimeSeries) editedObject).setInterpolation( option );
			}
		} );

		indexP = new LookupTableValuePanel.IndexPanel();
		indexP.addChangeListener( evt -> {
			// A new entry is to be displayed
			tableModel.setIndices( indexP.getIndices() );
			readEditingToolData( dataModel );
		} );
		EcolegoComponentFactory.NumberCellEditor valueEditor = new EcolegoComponentFactory.NumberCellEditor();
		// The model reports column 1 as Double. JTable looks up default editors along the
		// superclass chain, so this Number editor also serves Double cells.
		getTable().setDefaultEditor( Number.class, valueEditor );
		// A double click is needed, so a single click only selects the cell.
		valueEditor.setClickCountToStart( 2 );

	}

	@Override
	protected JPanel createView() {
		dimensionP = new DimensionPanel( this );
		JPanel optionP = buildOptionsPanel();
		JPanel dataP = buildDataPanel();
		// Column 1 holds the data panel across all seven rows. Column 3 stacks the dimension panel
		// (row 1), the options (row 3) and the editing tool (row 7), and row 5 grows to push the
		// tool down.
		FormLayout layout = new FormLayout( "200dlu:grow, 10dlu, pref", "pref, 3dlu, pref,3dlu,0dlu:grow, 3dlu, pref" );
		PanelBuilder builder = new BelbezoPanelBuilder( layout );
		CellConstraints cc = new CellConstraints();
		builder.setDefaultDialogBorder();
		builder.add( dimensionP, cc.xy( 3, 1, "f,t" ) );
		builder.add( optionP, cc.xy( 3, 3, "f,t" ) );
		builder.add( editingToolContainer.getView(), cc.xy( 3, 7, "f,f" ) );
		builder.add( dataP, cc.xywh( 1, 1, 1, 7, "f,f" ) );
		// Registers the time series tool that readEditingToolData later selects by name.
		editingToolContainer.addTimeSeriesTool();
		return builder.getPanel();
	}

	/**
	 * Builds the panel that contains the data table or lookup table
	 * 
	 * @return the panel that contains the data table or lookup table
	 */
	private JPanel buildDataPanel() {
		FormLayout layout = new FormLayout( "0dlu:grow", "pref, 3dlu, pref, 100dlu:grow" );
		PanelBuilder builder = new BelbezoPanelBuilder( layout );
		CellConstraints cc = new CellConstraints();
		builder.addSeparator( Labels.DATA, cc.xy( 1, 1, "f,t" ) );
		builder.add( indexP.getView(), cc.xy( 1, 3, "f,f" ) );
		// The table sits in a scroll pane in the row that grows from at least 100dlu.
		builder.add( ComponentFactory.createScrollPane( getTable() ), cc.xy( 1, 4, "fill,fill" ) );
		return builder.getPanel();
	}

	/**
	 * Creates the view showing options for the time series
	 * 
	 * @return the options panel
	 */
	protected JPanel buildOptionsPanel() {
		// Labels go right-aligned in column 1 and the combo boxes in column 3. Column 4 absorbs
		// any extra width.
		FormLayout layout = new FormLayout(
				"right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu:grow, max( 40dlu; pref )",
				"pref,3dlu,pref,3dlu,pref" );
		PanelBuilder builder = new BelbezoPanelBuilder( layout );
		CellConstraints cc = new CellConstraints();
		builder.addSeparator( Labels.OPTIONS, cc.xyw( 1, 1, 5 ) );
		builder.addLabel( "Mode", cc.xy( 1, 3 ) );
		builder.add( modeCB, cc.xy( 3, 3 ) );
		builder.addLabel( Labels.INTERPOLATION, cc.xy( 1, 5 ) );
		builder.add( interpolationCB, cc.xy( 3, 5 ) );

		return builder.getPanel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() {
		// The listener is removed before super.release runs, while editedObject still names the
		// object it was added to.
		if (editedObject != null) editedObject.removePropertyChangeListener( "timePointMode", modeHandler );
		super.release();
		// A null container makes the table report zero rows.
		tableModel.setContainer( null );
		indexP.readValues( null );
	}

	private static class DateFromSecondsStringValue implements StringValue {
		public String getString( Object value ) {
			return value != null ? TimeUtil.format( (Long) value ) : null;
		}

	}

	/**
	 * Builds a small data model with materials, scenarios, compartments and one time series, then
	 * shows this panel for that series. createView must run before readValues, because readValues
	 * uses the combo boxes and index panel that createComponents makes.
	 */
	public static void main( String[] args ) {
		EcolegoDefaults.install();
		DataModel dataModel = new DataModel();
		dataModel.getMaterialModel().add( dataModel.getFactory().createMaterial( "Hej" ) );
		dataModel.getMaterialModel().add( dataModel.getFactory().createMaterial( "Och" ) );
		dataModel.getMaterialModel().add( dataModel.getFactory().createMaterial( "Ha" ) );
		dataModel.getScenarioModel().add( dataModel.getFactory().createScenario( "Scenen" ) );
		dataModel.getScenarioModel().add( dataModel.getFactory().createScenario( "Xenon" ) );
		dataModel.getScenarioModel().add( dataModel.getFactory().createScenario( "Sen" ) );
		dataModel.getBlockModel().add( dataModel.getFactory().createCompartment() );
		dataModel.getBlockModel().add( dataModel.getFactory().createCompartment() );

		dataModel.getIndexListModel().getAllCompartmentsIndexList();
		dataModel.getIndexListModel().getAllMaterialIndexList();
		dataModel.getIndexListModel().getAllScenariosIndexList();

		TimeSeries table = new TimeSeries( "Hello", dataModel.getRootSubSystem() );
		long time1 = new GregorianCalendar( 2010, Calendar.OCTOBER, 20 ).getTimeInMillis() / 1000;
		long time2 = new GregorianCalendar( 2010, Calendar.NOVEMBER, 13 ).getTimeInMillis() / 1000;
		long time3 = new GregorianCalendar( 2010, Calendar.DECEMBER, 21 ).getTimeInMillis() / 1000;
		dataModel.getBlockModel().add( table );

		TimeSeriesValuePanel panel = new TimeSeriesValuePanel();

		JPanel content = panel.createView();
		panel.readValues( dataModel, table );

		GUIUtil.showPanel( content );

	}

	@Override
	public void setEditable( boolean b ) {
		super.setEditable( b );
		interpolationCB.setEnabled( b );
		modeCB.setEnabled( b );
		((TimeSeriesTableModel) getTableModel()).setEditable( b );
	}

	private class DateStringConverter implements BelbezoTable.IStringConverter {

		/**
		 * Returns null while nothing is edited. For values, commas become dots first, so "1,5"
		 * parses as 1.5. Text that still is not a number makes Double.parseDouble throw
		 * NumberFormatException.
		 */
		public Object convert( String value, int row, int col ) {
			if (editedObject != null) {
				if (col == 0) {
					ETimePointMode mode = ((TimeSeries) editedObject).getTimePointMode();
					// Time text is read using the series' current time point mode, so the same
					// text can mean different points under different modes.
					return TimePointValue.parse( mode, value );
				} else {
					value = value.replace( ',', '.' );
					return Double.parseDouble( value );
				}
			} else {
				return null;
			}
		}

	}

}
