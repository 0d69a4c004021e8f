/*
 * Adapts Ecolego parameters to a seventeen-column table model, mapping each column index to a
 * getter, a setter, a label, a value class, an editability rule, a sample value and a default
 * visibility. Value, min, max and PDF live in a ParameterEntry obtained from bean.get(). Reading
 * those columns gives null when there is no entry, while writing creates and stores an entry
 * first. Editing is gated first by the parameter's own editable flag, then per column. New rows
 * are created in the subsystem currently selected in the workbench.
 */
package se.belbezo.ecolego.ui.workbench.views.parameter;

import com.jgoodies.validation.Severity;

import java.awt.Color;
import java.beans.PropertyVetoException;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.block.AbstractBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class ParameterBeanModel implements IBeanModel<EcolegoParameter> {

	private static final Object PROTOTYPE_EQUATION = new Equation("a quite long equation");

	private static final AbstractBlock PROTOTYPE_BLOCK = new AbstractBlock(null, EcolegoLabels.COMPARTMENT_TYPE, null) {
		public String getDefaultImageFileName() {
			return "";
		}

		public Color getDefaultBlockColor() {
			return Color.black;
		}
	};

	/**
	 * Sample PDF returned for the PDF column, built once and shared.
	 */
	private static final Object PROTOTYPE_PDF = new PDF("lognormal(1.0,2.0,3.0,4.0)");

	/**
	 * Public column indices 0 to 16, keyed on by every switch below; getAttributeCount returns 17,
	 * one past ID.
	 */
	public static final int VALIDITY = 0;
	public static final int IN_USE = 1;
	public static final int ENABLED = 2;
	public static final int NAME = 3;
	public static final int VALUE = 4;
	public static final int MIN_VALUE = 5;
	public static final int MAX_VALUE = 6;
	public static final int UNIT = 7;
	public static final int CATEGORY = 8;
	public static final int PDF = 9;
	public static final int SUBSYSTEM = 10;
	public static final int TYPE = 11;
	public static final int DESCRIPTION = 12;
	public static final int AUTHOR = 13;
	public static final int FULL_NAME = 14;
	public static final int SYMBOL = 15;
	public static final int ID = 16;

	public EcolegoParameter createEmptyValue() {
		// The new parameter belongs to the workbench's current subsystem, taken from the same
		// selection manager that supplies the data model.
		return EcolegoWorkbench.getSelectionManager().getDataModel().getFactory().createParameter(EcolegoWorkbench.getSelectionManager().getSubSystem());
	}

	public int getAttributeCount() {
		return 17;
	}

	public void setAttribute(Object attributeValue, int attributeNumber, EcolegoParameter bean) {
		// Reused by the four entry-backed cases: value, min, max and PDF.
		ParameterEntry def;
		switch (attributeNumber) {
			case ENABLED:
				bean.setEnabled((Boolean) attributeValue);
				break;
			case NAME:
				// A vetoed name is reported in a dialog with a null parent, and the exception is
				// not rethrown, so setAttribute returns normally.
				try {
					bean.setName((String) attributeValue);
				}
				catch (PropertyVetoException e) {
					EcolegoDialogs.showNameInvalid(null, e.getMessage());
				}
				break;
			case VALUE:
				// Creates the entry on first write. For example, setting VALUE to 2.5 on a
				// parameter with no entry builds a new ParameterEntry, puts it on the bean, then
				// sets its value to 2.5. MIN_VALUE, MAX_VALUE and PDF repeat the same steps.
				def = bean.get();
				if (def == null) {
					def = new ParameterEntry();
					bean.put(def);
				}
				def.setValue((Double) attributeValue);
				break;
			case MIN_VALUE:
				def = bean.get();
				if (def == null) {
					def = new ParameterEntry();
					bean.put(def);
				}
				def.setMin((Double) attributeValue);
				break;
			case MAX_VALUE:
				def = bean.get();
				if (def == null) {
					def = new ParameterEntry();
					bean.put(def);
				}
				def.setMax((Double) attributeValue);
				break;
			case UNIT:
				bean.setUnit((IUnit) attributeValue);
				break;
			case CATEGORY:
				bean.setCategory((ICategory) attributeValue);
				break;
			case PDF:
				def = bean.get();
				if (def == null) {
					def = new ParameterEntry();
					bean.put(def);
				}
				def.setPdf((PDF) attributeValue);
				break;
			case SUBSYSTEM:
				// A subsystem veto is reported through the same invalid-name dialog as a name
				// veto.
				try {
					bean.setSubSystem((ISubSystem) attributeValue);
				}
				catch (PropertyVetoException e) {
					EcolegoDialogs.showNameInvalid(null, e.getMessage());
				}
				break;
			case DESCRIPTION:
				bean.setDescription((String)attributeValue);
				break;
			case AUTHOR:
				bean.setAuthor((String)attributeValue);
				break;
			case FULL_NAME:
				bean.setFullName((String)attributeValue);
				break;
			case SYMBOL:
			case ID:
				// Dont allow editing these!
				break;
		}
	}

	public String getAttributeName(int attributeNumber) {
		switch (attributeNumber) {
			case VALIDITY:
				return "  ";
			case IN_USE:
				return EcolegoLabels.IN_USE;
			case ENABLED:
				return EcolegoLabels.ENABLED;
			case NAME:
				return EcolegoLabels.NAME;
			case VALUE:
				return EcolegoLabels.VALUE;
			case MIN_VALUE:
				return EcolegoLabels.MIN_VALUE;
			case MAX_VALUE:
				return EcolegoLabels.MAX_VALUE;
			case UNIT:
				return EcolegoLabels.UNIT;
			case CATEGORY:
				return EcolegoLabels.CATEGORY;
			case PDF:
				return EcolegoLabels.PDF;
			case SUBSYSTEM:
				return EcolegoLabels.SUB_SYSTEM;
			case TYPE:
				return EcolegoLabels.TYPE;
			case DESCRIPTION:
				return EcolegoLabels.DESCRIPTION;
			case AUTHOR:
				return EcolegoLabels.AUTHOR;
			case FULL_NAME:
				return EcolegoLabels.FULL_NAME;
			case SYMBOL:
				return EcolegoLabels.SYMBOL;
			case ID:
				return EcolegoLabels.ID;
			default:
				return null;
		}
	}

	public Object getAttribute(int attributeNumber, EcolegoParameter bean) {
		ParameterEntry def;
		switch (attributeNumber) {
			case VALIDITY:
				return bean.getValidationState();
			case IN_USE:
				// Computed on every read by finding the data model that owns the bean and asking
				// its finder; it is not stored on the parameter.
				DataModel dataModel = DataModel.getDataModel(bean);
				return dataModel.getFinder().isInUse(bean);
			case ENABLED:
				return bean.isEnabled();
			case NAME:
				return bean.getName();
			case VALUE:
				// Entry-backed columns yield null rather than a default number when the parameter
				// has no entry.
				def = bean.get();
				return def != null ? def.getValue() : null;
			case MIN_VALUE:
				def = bean.get();
				return def != null ? def.getMin() : null;
			case MAX_VALUE:
				def = bean.get();
				return def != null ? def.getMax() : null;
			case UNIT:
				return bean.getUnit();
			case CATEGORY:
				return bean.getCategory();
			case PDF:
				def = bean.get();
				return def != null ? def.getPdf() : null;
			case SUBSYSTEM:
				return bean.getSubSystem();
			case TYPE:
				// The dimension is turned into text by string concatenation, which matches
				// String.class in getAttributeClass.
				return "" + bean.getDimension();
			case DESCRIPTION:
				return bean.getDescription();
			case AUTHOR:
				return bean.getAuthor();
			case FULL_NAME:
				return bean.getFullName();
			case SYMBOL:
				return bean.getSymbol();
			case ID:
				return bean.getId();
			default:
				return null;
		}
	}

	public Class<?> getAttributeClass(int attributeNumber) {
		switch (attributeNumber) {
			case VALIDITY:
				return Severity.class;
			case IN_USE:
				return Boolean.class;
			case ENABLED:
				return Boolean.class;
			case NAME:
				return String.class;
			case VALUE:
				return Double.class;
			case MIN_VALUE:
				return Double.class;
			case MAX_VALUE:
				return Double.class;
			case UNIT:
				return IUnit.class;
			case CATEGORY:
				return ICategory.class;
			case PDF:
				return PDF.class;
			case SUBSYSTEM:
				return ISubSystem.class;
			case TYPE:
				return String.class;
			case DESCRIPTION:
				return String.class;
			case AUTHOR:
				return String.class;
			case FULL_NAME:
				return String.class;
			case SYMBOL:
				return ISymbol.class;
			case ID:
				return String.class;
			default:
				return null;
		}
	}

	/**
	 * Checks run in order. A non-editable parameter locks every column. Name and subsystem are
	 * locked when the parameter sits in an ExternalSubSystem. Validity, type and ID are never
	 * editable, and every other column reports true. For example, an editable parameter in an
	 * external subsystem can have its value changed but not its name.
	 */
	public boolean isEditable(int attributeNumber, EcolegoParameter bean) {
		if (!bean.isEditable()) {
			return false;
		}
		if (attributeNumber == NAME || attributeNumber == SUBSYSTEM) {
			return !(bean.getSubSystem() instanceof ExternalSubSystem);
		}
		if (attributeNumber == VALIDITY || attributeNumber == TYPE || attributeNumber == ID) {
			return false;
		}
		return true;
	}

	public Object getPrototypeValue(int attributeNumber) {
		switch (attributeNumber) {
			case VALIDITY:
				return PROTOTYPE_VALIDITY;
			case IN_USE:
				return PROTOTYPE_IN_USE;
			case ENABLED:
				return PROTOTYPE_ENABLED;
			case NAME:
				return PROTOTYPE_NAME;
			case VALUE:
			// Value, min and max share one sample value, since all three are Double columns.
			case MIN_VALUE:
			case MAX_VALUE:
				return PROTOTYPE_CONSTANT;
			case UNIT:
				return PROTOTYPE_UNIT;
			case CATEGORY:
				return PROTOTYPE_CATEGORY;
			case PDF:
				return PROTOTYPE_PDF;
			case SUBSYSTEM:
				return PROTOTYPE_SUB_SYSTEM;
			case TYPE:
				return PROTOTYPE_TYPE;
			case DESCRIPTION:
				return PROTOTYPE_COMMENT;
			case AUTHOR:
				return PROTOTYPE_AUTHOR;
			case FULL_NAME:
				return PROTOTYPE_FULL_NAME;
			case SYMBOL:
				return PROTOTYPE_SYMBOL;
			case ID:
				return PROTOTYPE_ID;
			default:
				return null;
		}
	}

	/**
	 * Six columns are shown by default: validity, name, value, unit, PDF and subsystem. The other
	 * eleven start hidden.
	 */
	public boolean isVisibleByDefault(int attributeNumber) {
		switch (attributeNumber) {
			case VALIDITY:
			case NAME:
			case VALUE:
			case UNIT:
			case PDF:
			case SUBSYSTEM:
				return true;
			default:
				return false;
		}
	}

	public String getProperty(int index) {
		return null;
	}
}
