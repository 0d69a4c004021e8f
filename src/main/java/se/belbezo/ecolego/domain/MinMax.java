package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.beans.PropertyVetoException;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.Labels;

/**
 * Model data block recording the minimum or maximum of its entries.
 */
public class MinMax extends AbstractEntryBlock<RecorderEntry> implements	IComponent {

	public static final String PROPERTY_RESET_EVERY_SIMULATION = "reset-every-simulation";
	public static final String PROPERTY_RECORD_OPERATION = "record-operation";

	private static final long serialVersionUID = -1539136306024681217L;


	public enum Operation {		
		MIN(Labels.MIN),
		MAX(Labels.MAX);
		
		String name;

		Operation(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}
		
	public static final Color DEFAULT_COLOR = new Color(192, 162, 128);
	public static final String DEFAULT_IMAGE_FILE_NAME = "Recorder.png";
	
	/**
	 * Defaults set in the constructor are true and MAX.
	 */
	boolean resetEverySimulation;
	Operation operation;

	/**
	 * Creates a copy of the data object.
	 * 
	 * @param other
	 *            the data object to copy.
	 */
	public MinMax(MinMax other) {
		super(other);
	}

	/**
	 * Creates a new data object for the defined name, sub system
	 * and index lists.
	 * 
	 * @param name
	 *            name of the new data object.
	 * @param subSystem
	 *            the sub system that the data object lives in.
	 * @param indices
	 *            the index lists that defines the index dimensions for the data
	 *            object.
	 */
	public MinMax(String name, ISubSystem subSystem, EcolegoIndexList... indices) {
		this(null, name, subSystem, indices);
	}

	/**
	 * Creates a new data object for the defined GUID, name, sub system
	 * and index lists.
	 * 
	 * @param guid
	 *            the GUID to use for the new data object.
	 * @param name
	 *            name of the new data object.
	 * @param subSystem
	 *            the sub system that the data object lives in.
	 * @param indices
	 *            the index lists that defines the index dimensions for the data
	 *            object.
	 */
	public MinMax(GUID guid, String name, ISubSystem subSystem,
			EcolegoIndexList... indices) {
		super(guid, name, subSystem, indices);		
		
		// Set default values
		resetEverySimulation = true;
		operation = Operation.MAX;
	}

	
	public boolean isResetEverySimulation() {
		return resetEverySimulation;
	}

	/**
	 * Fires a change event but does not call invalidate.
	 */
	public void setResetEverySimulation(boolean resetEverySimulation) {
		boolean old = this.resetEverySimulation;
		this.resetEverySimulation = resetEverySimulation;
		firePropertyChange(PROPERTY_RESET_EVERY_SIMULATION, old, resetEverySimulation);
	}

	public Operation getOperation() {
		return operation;
	}


	/**
	 * Fires a change event but does not call invalidate.
	 */
	public void setOperation(Operation recordOperation) {
		Operation old = this.operation;
		this.operation = recordOperation;
		firePropertyChange(PROPERTY_RECORD_OPERATION, old, recordOperation);
	}

	@Override
	public Color getDefaultBlockColor() {	
		return DEFAULT_COLOR;
	}

	@Override
	public String getDefaultImageFileName() {	
		return DEFAULT_IMAGE_FILE_NAME;
	}
	
	@Override
	public void update(Object o) throws PropertyVetoException {
		// Copies the fields directly, so no property change events fire for them. This happens
		// before super.update.
		if (o instanceof MinMax) {
			MinMax recorder = (MinMax) o;
			resetEverySimulation = recorder.resetEverySimulation;
			operation = recorder.operation;
		}
		super.update(o);
	}

	@Override
	public RecorderEntry createDefaultEntry() {
		return new RecorderEntry();
	}

	@Override
	public ETimeDependence getTimeDependence() {
		return ETimeDependence.TIME_DEPENDENT;
	}

	/**
	 * Ignored on purpose, because getTimeDependence is fixed to TIME_DEPENDENT.
	 */
	public void setTimeDependent(ETimeDependence t) {
		// Do nothing, this block is always TIME_DEPENDENT
	}
}
