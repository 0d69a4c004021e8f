/*
 * Maps index lists and their indexes, both handled as IDataObject beans, onto eight table columns.
 * getAttribute reads the columns and setAttribute writes edited values back. isEditable decides
 * which cells may change. That decision uses the owning list's editable flag and whether the
 * list's parent model auto-manages the list. An index bean is resolved to its parent
 * EcolegoIndexList for both checks, so an index is locked whenever its list is. createEmptyValue
 * builds a new index list through the factory of the data model currently selected in the
 * workbench.
 */
package se.belbezo.ecolego.ui.workbench.views.indexlists;

import java.beans.PropertyVetoException;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

/**
 * IndexListBeanModel.
 * 
 */
public class IndexListBeanModel implements IBeanModel<IDataObject> {

	public static final String NAME_ENABLED = EcolegoLabels.ENABLED;
	public static final String NAME_CATEGORY = EcolegoLabels.CATEGORY;
	public static final String NAME_DESCRIPTION = EcolegoLabels.DESCRIPTION;
	public static final String NAME_TYPE = EcolegoLabels.TYPE;
	public static final String NAME_NAME = EcolegoLabels.NAME;
	public static final String NAME_EDITABLE = EcolegoLabels.EDITABLE;
	public static final String NAME_VISIBLE = EcolegoLabels.VISIBLE;
	public static final String NAME_PARENT = EcolegoLabels.PARENT;

	public static final int NAME = 0;
	public static final int ENABLED = 1;
	public static final int VISIBLE = 2;
	public static final int EDITABLE = 3;
	public static final int CATEGORY = 4;
	public static final int TYPE = 5;
	public static final int DESCRIPTION = 6;
	public static final int PARENT = 7;

	/**
	 * Return new empty value.
	 * 
	 * @return empty value.
	 */
	@Override
	public IDataObject createEmptyValue() {
		return EcolegoWorkbench.getSelectionManager().getDataModel().getFactory().createIndexList(null);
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
	public Object getAttribute(int attributeNumber, IDataObject bean) {

		switch (attributeNumber) {
		case NAME:
			return bean.getName();
		case ENABLED:
			return bean.isEnabled();
		case VISIBLE:
			return bean.isVisible();
		case EDITABLE:
			// For an index, the column shows the parent list's flag, not the index's own flag. The
			// cast requires that parent to be an EcolegoIndexList.
			if (bean instanceof IIndex) {
				EcolegoIndexList parent = (EcolegoIndexList) ((IIndex) bean).getParent();
				return parent.isEditable();
			} else {
				return bean.isEditable();
			}
		case CATEGORY:
			return bean.getCategory();
		case TYPE: {
			if (bean instanceof EcolegoIndexList) {
				EcolegoIndexList list = (EcolegoIndexList) bean;
				EcolegoIndexListModel model = list.getParent();
				// Mapped is tested before subset, so a list that is both shows only the mapped
				// label. A mapped, auto-managed list reads INDEX_LIST_TYPE + " (" + MAPPED + ") -
				// " + AUTO_MANAGED.
				StringBuilder buffer = new StringBuilder(EcolegoLabels.INDEX_LIST_TYPE);
				if (list.isMapped()) {
					buffer.append(" (").append(EcolegoLabels.MAPPED).append(")");
				} else if (list.isSubSet()) {
					buffer.append(" (").append(EcolegoLabels.SUB_SET).append(")");
				}
				if (model.isAutoManaged(list)) {
					buffer.append(" - ").append(EcolegoLabels.AUTO_MANAGED);
				}
				return buffer.toString();
			} else {
				// Any bean that is not an EcolegoIndexList, such as an index, gets the plain index
				// label.
				return EcolegoLabels.INDEX_TYPE;
			}
		}
		case DESCRIPTION:
			return bean.getDescription();

		// Only a non-root list reports its root list. Root lists and indexes leave the switch and
		// reach the final return null.
		case PARENT:
			if (bean instanceof EcolegoIndexList) {
				EcolegoIndexList list = (EcolegoIndexList) bean;
				if (!list.isRootIndexList()) {
					return ((EcolegoIndexList) bean).getRootIndexList();
				}
			}
		}

		return null;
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
		// PARENT has no case here, so its column class is null.
		switch (attributeNumber) {
		case NAME:
			return String.class;
		case ENABLED:
			return Boolean.class;
		case VISIBLE:
			return Boolean.class;
		case EDITABLE:
			return Boolean.class;
		case CATEGORY:
			return ICategory.class;
		case TYPE:
			return String.class;
		case DESCRIPTION:
			return HTMLText.class;
		}
		return null;
	}

	/**
	 * Get number of attributes.
	 * 
	 * @return number of attributes.
	 */
	@Override
	public int getAttributeCount() {
		// Covers the column constants NAME = 0 through PARENT = 7.
		return 8;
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
		case NAME:
			return NAME_NAME;
		case ENABLED:
			return NAME_ENABLED;
		case VISIBLE:
			return NAME_VISIBLE;
		case EDITABLE:
			return NAME_EDITABLE;
		case CATEGORY:
			return NAME_CATEGORY;
		case TYPE:
			return NAME_TYPE;
		case DESCRIPTION:
			return NAME_DESCRIPTION;
		case PARENT:
			return NAME_PARENT;
		}
		return null;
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
		// The PROTOTYPE_ constants are inherited from IBeanModel. The three Boolean columns share
		// PROTOTYPE_ENABLED, and PARENT has no sample value.
		switch (attributeNumber) {
		case NAME:
			return PROTOTYPE_NAME;
		case ENABLED:
			return PROTOTYPE_ENABLED;
		case VISIBLE:
			return PROTOTYPE_ENABLED;
		case EDITABLE:
			return PROTOTYPE_ENABLED;
		case CATEGORY:
			return PROTOTYPE_CATEGORY;
		case TYPE:
			return PROTOTYPE_TYPE;
		case DESCRIPTION:
			return PROTOTYPE_COMMENT;
		}
		return null;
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
		return null;
	}

	@Override
	public boolean isVisibleByDefault(int attributeNumber) {
		// Only the name and type columns start visible; the other six start hidden.
		return attributeNumber == NAME || attributeNumber == TYPE;
	}

	@Override
	public boolean isEditable(int attributeNumber, IDataObject bean) {
		// Precondition: the bean is either an IIndex whose parent is an EcolegoIndexList, or an
		// EcolegoIndexList itself. Any other type fails these casts with a ClassCastException.
		EcolegoIndexList list;
		if (bean instanceof IIndex) {
			list = (EcolegoIndexList) ((IIndex) bean).getParent();
		} else {
			list = (EcolegoIndexList) bean;
		}
		// Whether the list is auto-managed is asked of its parent index list model, not of the
		// list.
		boolean autoManaged = list.getParent().isAutoManaged(list);
		if (!list.isEditable()) {
			// When the list is not editable, only the editable attribute itself can be changed.
			if (attributeNumber != EDITABLE) {
				return false;
			}
		}
		// Example: for an index in an editable, non-auto-managed root list, NAME is editable
		// unless the list is a subset, and ENABLED is editable. For an auto-managed editable list,
		// only DESCRIPTION remains editable.
		switch (attributeNumber) {
		case NAME:
			if (bean instanceof IIndex) {
				return !autoManaged && !list.isSubSet();
			} else if (bean instanceof EcolegoIndexList) {
				return !autoManaged;
			} else {
				return false;
			}
		case ENABLED:
			if (bean instanceof IIndex) {
				return !autoManaged && list.isRootIndexList();
			}
			return false; // Index lists can never be disabled.
		case VISIBLE:
		case CATEGORY:
			return !autoManaged;
		case EDITABLE:
			// Only lists can toggle EDITABLE. An index's EDITABLE cell mirrors its parent list and
			// stays read-only.
			return bean instanceof IIndexList && !autoManaged;
		case DESCRIPTION:
			return true; // Always allow the description to be editable.
		default:
			return false;
		}
	}

	/**
	 * Set attribute value for number.
	 * 
	 * @param attributeValue
	 *            attribute value.
	 * @param attributeNumber
	 *            attribute number.
	 * @param bean
	 *            bean.
	 */
	@Override
	public void setAttribute(Object attributeValue, int attributeNumber, IDataObject bean) {
		// Each value is cast to its column's type: String for NAME and DESCRIPTION, Boolean for
		// the three flags, and ICategory for CATEGORY. TYPE and PARENT are ignored.
		switch (attributeNumber) {
		case NAME:
			try {
				bean.setName((String) attributeValue);
			} catch (PropertyVetoException e) {
				// A vetoed rename is not rethrown; the veto message is shown in a dialog instead.
				EcolegoDialogs.showNameInvalid(null, e.getMessage());
			}
			break;
		case ENABLED: {
			// Validation is switched off while the enabled flag changes. The finally block
			// restores the earlier setting even if setEnabled throws, and restoring wasEnabled
			// rather than true keeps validation off if it was already off.
			DataModel dataModel = DataModel.getDataModel(bean);
			boolean wasEnabled = dataModel.isValidationEnabled();
			try {
				dataModel.setValidationEnabled(false);
				bean.setEnabled((Boolean) attributeValue);
			} finally {
				dataModel.setValidationEnabled(wasEnabled);
			}
			break;
		}
		case VISIBLE:
			bean.setVisible((Boolean) attributeValue);
			break;
		case EDITABLE:
			bean.setEditable((Boolean) attributeValue);
			break;
		case CATEGORY:
			bean.setCategory(((ICategory) attributeValue));
			break;
		case DESCRIPTION:
			bean.setDescription((String) attributeValue);
			break;
		}
	}
}
