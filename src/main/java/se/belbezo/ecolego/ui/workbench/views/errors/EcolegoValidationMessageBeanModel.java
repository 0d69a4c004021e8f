/*
 * Adapts SourceValidationMessage beans to a read-only table with four columns: severity, owning
 * source, object and description. getAttribute uses getFormattedObject to turn the owner and
 * source objects into display strings. The other IBeanModel methods give each column's class,
 * header and prototype value.
 */
package se.belbezo.ecolego.ui.workbench.views.errors;

import com.jgoodies.validation.Severity;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.Value;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class EcolegoValidationMessageBeanModel implements IBeanModel<SourceValidationMessage> {

	public static final String NAME_SOURCE = EcolegoLabels.SOURCE;
	public static final String NAME_OBJECT = EcolegoLabels.OBJECT;
	public static final String NAME_DESCRIPTION = EcolegoLabels.DESCRIPTION;

	/**
	 * Two spaces serve as the header for the severity column.
	 */
	public static final String NAME_VALIDITY = "  ";

	/**
	 * Column indices run 0 to 3 in step, which getAttributeCount's fixed 4 must match.
	 */
	public static final int VALIDITY = 0;
	public static final int SOURCE = VALIDITY + 1;
	public static final int OBJECT = SOURCE + 1;
	public static final int DESCRIPTION = OBJECT + 1;

	/**
	 * There is no empty bean; callers get null.
	 */
	public SourceValidationMessage createEmptyValue() {
		return null;
	}

	public Object getAttribute(int attributeNumber, SourceValidationMessage bean) {
		switch (attributeNumber) {
		case VALIDITY:
			return bean.severity();
		case SOURCE:
			// The owner comes from ErrorTablePanel.getOwner, while the OBJECT column uses the
			// message's own source.
			return getFormattedObject(ErrorTablePanel.getOwner(bean));
		case OBJECT:
			return getFormattedObject(bean.getSource());
		case DESCRIPTION:
			// The description column hands back the whole message, matching the
			// SourceValidationMessage class given for that column.
			return bean;
		default:
			return null;
		}
	}

	public Class<?> getAttributeClass(int attributeNumber) {
		switch (attributeNumber) {
		case VALIDITY:
			return Severity.class;
		case SOURCE:
			return String.class;
		case OBJECT:
			return String.class;
		case DESCRIPTION:
			return SourceValidationMessage.class;
		default:
			return null;
		}
	}

	public int getAttributeCount() {
		return 4;
	}

	public String getAttributeName(int attributeNumber) {
		switch (attributeNumber) {
		case VALIDITY:
			return NAME_VALIDITY;
		case SOURCE:
			return NAME_SOURCE;
		case OBJECT:
			return NAME_OBJECT;
		case DESCRIPTION:
			return NAME_DESCRIPTION;
		default:
			return null;
		}
	}

	public Object getPrototypeValue(int attributeNumber) {
		switch (attributeNumber) {
		case VALIDITY:
			return PROTOTYPE_VALIDITY;
		case SOURCE:
			// The source and object columns share one sample string.
			return "abrakadabra[Cs]";
		case OBJECT:
			return "abrakadabra[Cs]";
		case DESCRIPTION:
			return PROTOTYPE_COMMENT;
		default:
			return null;
		}
	}

	public String getProperty(int attributeNumber) {
		return null;
	}

	public boolean isEditable(int attributeNumber, SourceValidationMessage bean) {
		return false;
	}

	public boolean isVisibleByDefault(int attributeNumber) {
		return true;
	}

	/**
	 * Writes are ignored, in line with isEditable returning false for every column.
	 */
	public void setAttribute(Object value, int attributeNumber, SourceValidationMessage bean) {
		// no op
	}

	/**
	 * Checks run in order, so an object matching more than one type gets the text of the first
	 * branch that matches.
	 */
	public String getFormattedObject(Object object) {
		if (object instanceof InventoryReference) {
			InventoryReference ir = (InventoryReference) object;

			return RendererUtil.getDisplayName(ir);
		} else if (object instanceof IDataObject) {
			return RendererUtil.getDisplayName(((IDataObject) object));
		} else if (object instanceof ValueContainerEntry) {
			ValueContainerEntry entry = (ValueContainerEntry) object;
			// An entry is shown as an InventoryReference to its parent at the entry's index, so it
			// renders like a direct reference.
			EntryDataObject<?> parent = entry.getParent();

			return RendererUtil.getDisplayName(new InventoryReference((IEntryDataObject) parent, parent.indexOf(entry)));
		} else if (object instanceof SimulationSettings) {
			return EcolegoLabels.SIMULATION_SETTINGS_TYPE;
		} else if (object instanceof ProbabilisticSettings) {
			return EcolegoLabels.PROBABILISTIC_SETTINGS_TYPE;
		} else if (object instanceof SensitivityAnalysisSettings) {
			return EcolegoLabels.SENSITIVITY_ANALYSIS_SETTINGS_TYPE;
		} else if (object instanceof Value) {
			return object.toString();
		} else {
			// Any other type, and null (which fails every instanceof), gives an empty string.
			return "";
		}
	}

}
