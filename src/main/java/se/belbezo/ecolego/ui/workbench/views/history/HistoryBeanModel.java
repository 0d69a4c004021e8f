/*
 * Presents change-tracker edits as six read-only table columns: date, source, property, old value,
 * new value and message. The column index constants tie together getAttribute, getAttributeClass,
 * getAttributeName and getPrototypeValue, and getAttributeCount must match them. getAttribute
 * resolves an edit's source GUID against the data model of the project currently selected in the
 * Workbench. getFormattedObject then turns the resolved node into display text. Editing is
 * switched off throughout: createEmptyValue gives null, isEditable is false and setAttribute
 * ignores its input.
 */
package se.belbezo.ecolego.ui.workbench.views.history;

import java.util.Date;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.ChangeTracker;
import se.belbezo.ecolego.domain.model.ChangeTracker.Edit;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.Value;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class HistoryBeanModel implements IBeanModel<Edit> {

	public static final String NAME_DATE = EcolegoLabels.DATE;
	public static final String NAME_SOURCE = EcolegoLabels.SOURCE;
	public static final String NAME_PROPERTY = EcolegoLabels.PROPERTY;
	public static final String NAME_OLD_VALUE = EcolegoLabels.OLD_VALUE;
	public static final String NAME_NEW_VALUE = EcolegoLabels.NEW_VALUE;
	public static final String NAME_DESCRIPTION = EcolegoLabels.MESSAGE;

	public static final int DATE = 0;
	public static final int SOURCE = 1;
	public static final int PROPERTY = 2;
	public static final int OLD_VALUE = 3;
	public static final int NEW_VALUE = 4;
	public static final int DESCRIPTION = 5;

	/**
	 * Create new empty value. Not supported for edits.
	 * 
	 * @return always null.
	 */
	@Override
	public ChangeTracker.Edit createEmptyValue() {
		return null;
	}

	/**
	 * Return attribute value for number.
	 * 
	 * @param attributeNumber
	 *            attribute number.
	 * @param bean
	 *            bean.
	 * @return attribute value.
	 */
	@Override
	public Object getAttribute(int attributeNumber, final Edit bean) {

		// Precondition: a project must be selected, because the project is dereferenced before the
		// switch for every column, even those that never use the finder.
		EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
		DataObjectFinder finder = project.getDataModel().getFinder();

		switch (attributeNumber) {
		case DATE:
			// Date(long) reads the edit's time as milliseconds since the epoch.
			return new java.util.Date(bean.getTime());
		case SOURCE:
			// If the edit has no source GUID, or the finder cannot resolve it, source stays null
			// and getFormattedObject returns an empty string for this cell.
			IModelNode source = null;
			GUID guid = bean.getSource();
			if (guid != null) {
				source = finder.getByGUID(guid);
			}
			return getFormattedObject(source);
		case PROPERTY:
			return (bean.getProperty());
		case OLD_VALUE:
			return bean.getOldValue();
		case NEW_VALUE:
			return bean.getNewValue();
		case DESCRIPTION:
			return bean.getMessage();
		default:
			return null;
		}
	}

	/**
	 * Return column class for number.
	 * 
	 * @param attributeNumber
	 *            attribute number.
	 * @return column class.
	 */
	@Override
	public Class<?> getAttributeClass(int attributeNumber) {
		switch (attributeNumber) {
		case DATE:
			return java.util.Date.class;
		case PROPERTY:
			return String.class;
		case SOURCE:
			return IModelNode.class;
		case OLD_VALUE:
			return String.class;
		case NEW_VALUE:
			return String.class;
		case DESCRIPTION:
			return String.class;

		default:
			return null;
		}
	}

	/**
	 * Get number of attributes.
	 * 
	 * @return number of attributes.
	 */
	@Override
	public int getAttributeCount() {
		// Must equal the number of column constants, which run from DATE = 0 to DESCRIPTION = 5.
		return 6;
	}

	/**
	 * Return preferred column name for number.
	 * 
	 * @param attributeNumber
	 *            attribute number.
	 * @return column name.
	 */
	@Override
	public String getAttributeName(int attributeNumber) {
		switch (attributeNumber) {
		case DATE:
			return NAME_DATE;
		case SOURCE:
			return NAME_SOURCE;
		case PROPERTY:
			return NAME_PROPERTY;
		case OLD_VALUE:
			return NAME_OLD_VALUE;
		case NEW_VALUE:
			return NAME_NEW_VALUE;
		case DESCRIPTION:
			return NAME_DESCRIPTION;
		default:
			return null;
		}
	}

	/**
	 * Return prototype value for number.
	 * 
	 * @param attributeNumber
	 *            attribute number.
	 * @return prototype value.
	 */
	@Override
	public Object getPrototypeValue(int attributeNumber) {
		switch (attributeNumber) {
		case DATE:
			// The PROTOTYPE_ constants are not declared in this class, so they are inherited from
			// IBeanModel. Both value columns share the sample "abcdefgh".
			return PROTOTYPE_DATE;
		case SOURCE:
			return PROTOTYPE_SUB_SYSTEM;
		case PROPERTY:
			return "A property";
		case NEW_VALUE:
			return "abcdefgh";
		case OLD_VALUE:
			return "abcdefgh";
		case DESCRIPTION:
			return PROTOTYPE_COMMENT;
		default:
			return null;
		}
	}

	/**
	 * Return property name for number.
	 * 
	 * @param attributeNumber
	 *            attribute number.
	 * @return property name.
	 */
	@Override
	public String getProperty(int attributeNumber) {
		// No column is bound to a bean property name.
		return null;
	}

	/**
	 * Every column of every edit is read-only, which matches the empty setAttribute below.
	 */
	@Override
	public boolean isEditable(int attributeNumber, final Edit bean) {
		return false;
	}

	@Override
	public boolean isVisibleByDefault(int attributeNumber) {
		// All six columns start visible.
		return true;
	}

	@Override
	public void setAttribute(Object attributeValue, int attributeNumber, Edit bean) {
	}

	/**
	 * Convert object (an entry or a sub system) to a string to write in the
	 * table.
	 * 
	 * @return formatted string.
	 */
	public String getFormattedObject(Object object) {
		// Order matters: an object that is an IDataObject gets its name even if it also matches a
		// later type. For example, an entry at position 2 of a data object named "X" becomes
		// InventoryReference.toString("X", 2). Null, and any other type, yields "".
		if (object instanceof IDataObject) {
			return ((IDataObject) object).getName();
		} else if (object instanceof ValueContainerEntry) {
			final ValueContainerEntry entry = (ValueContainerEntry) object;
			final EntryDataObject parent = entry.getParent();
			return InventoryReference.toString(parent.getName(), parent.indexOf(entry));
		} else if (object instanceof SimulationSettings) {
			return EcolegoLabels.SIMULATION_SETTINGS_TYPE;
		} else if (object instanceof ProbabilisticSettings) {
			return EcolegoLabels.PROBABILISTIC_SETTINGS_TYPE;
		} else if (object instanceof SensitivityAnalysisSettings) {
			return EcolegoLabels.SENSITIVITY_ANALYSIS_SETTINGS_TYPE;
		} else if (object instanceof Value) {
			return object.toString();
		} else {
			return "";
		}
	}
}
