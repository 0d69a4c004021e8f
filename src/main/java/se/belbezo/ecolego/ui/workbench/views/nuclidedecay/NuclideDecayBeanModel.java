/*
 * Adapts nuclide decay pairs to a five-column table model. Each column index maps to a getter, a
 * label, a value class, an editability rule, a sample value and a default visibility. Only the
 * enabled flag and the description can be written back. Parent, daughter and ratio are read-only,
 * so setAttribute ignores them and isEditable reports false for them. New rows come from the
 * factory of the data model currently selected in the workbench.
 */
package se.belbezo.ecolego.ui.workbench.views.nuclidedecay;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class NuclideDecayBeanModel implements IBeanModel<NuclideDecayPair> {

	/**
	 * Column indices 0 to 4, keyed on by every switch below; getAttributeCount must return their
	 * number, 5.
	 */
	private static final int ENABLED = 0;
	private static final int PARENT = 1;
	private static final int DAUGHTER = 2;
	private static final int RATIO = 3;
	private static final int DESCRIPTION = 4;

	public NuclideDecayPair createEmptyValue() {
		return EcolegoWorkbench.getSelectionManager().getDataModel().getFactory().createNuclideDecayPair();
	}

	public int getAttributeCount() {
		return 5;
	}

	/**
	 * Only ENABLED and DESCRIPTION are written, matching isEditable; other indices fall through
	 * silently. The casts rely on the value having the type reported by getAttributeClass, Boolean
	 * or String.
	 */
	public void setAttribute(Object attributeValue, int attributeNumber, NuclideDecayPair bean) {
		switch (attributeNumber) {
			case ENABLED:
				bean.setEnabled((Boolean) attributeValue);
				break;
			case DESCRIPTION:
				bean.setDescription((String) attributeValue);
				break;
		}
	}

	public String getAttributeName(int attributeNumber) {
		switch (attributeNumber) {
			case ENABLED:
				return EcolegoLabels.ENABLED;
			case PARENT:
				return EcolegoLabels.PARENT_NUCLIDE;
			case DAUGHTER:
				return EcolegoLabels.DAUGHTER_NUCLIDE;
			case RATIO:
				return EcolegoLabels.BRANCHING_RATIO;
			case DESCRIPTION:
				return EcolegoLabels.DESCRIPTION;
			default:
				return null;
		}
	}

	public Object getAttribute(int attributeNumber, NuclideDecayPair bean) {
		switch (attributeNumber) {
			case ENABLED:
				return bean.isEnabled();
			case PARENT:
				return bean.getParentNuclide();
			case DAUGHTER:
				return bean.getDaughterNuclide();
			case RATIO:
				return bean.getRatio();
			case DESCRIPTION:
				return bean.getDescription();
			default:
				return null;
		}
	}

	/**
	 * Unknown indices fall back to String.class, whereas getAttributeName and getAttribute return
	 * null for them.
	 */
	public Class<?> getAttributeClass(int attributeNumber) {
		switch (attributeNumber) {
			case ENABLED:
				return Boolean.class;
			case PARENT:
				return DefaultNuclide.class;
			case DAUGHTER:
				return DefaultNuclide.class;
			case RATIO:
				return Double.class;
			case DESCRIPTION:
				return String.class;
			default:
				return String.class;
		}
	}

	/**
	 * A pair whose own editable flag is false is read-only in every column. Otherwise only the
	 * enabled flag and the description can be edited.
	 */
	public boolean isEditable(int attributeNumber, NuclideDecayPair bean) {
		if (!bean.isEditable()) {
			return false;
		}
		if (attributeNumber == ENABLED) {
			return true;
		}
		if (attributeNumber == DESCRIPTION) {
			return true;
		}
		return false;
	}

	/**
	 * Fixed sample values, one per column, of the classes that getAttributeClass reports.
	 */
	public Object getPrototypeValue(int attributeNumber) {
		switch (attributeNumber) {
			case ENABLED:
				return Boolean.TRUE;
			case PARENT:
				return new DefaultNuclide("Cs-137");
			case DAUGHTER:
				return new DefaultNuclide("Cs-137");
			case RATIO:
				return 0.99;
			case DESCRIPTION:
				return "Found in book over yonder";
			default:
				return null;
		}

	}

	/**
	 * Description is the only column hidden by default.
	 */
	public boolean isVisibleByDefault(int attributeNumber) {
		switch (attributeNumber) {
			case ENABLED:
			case PARENT:
			case DAUGHTER:
			case RATIO:
				return true;
			default:
				return false;
		}
	}

	public String getProperty(int index) {
		return null;
	}
}
