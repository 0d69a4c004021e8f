package se.belbezo.ecolego.ui.workbench.views.material;

import com.jgoodies.validation.Severity;

import java.beans.PropertyVetoException;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.util.StringUtil;

/**
 * Column indices for the material table. SEVERITY..SYMBOL (0-9) are always shown;
 * FULL_NAME..PARENTS (10-18) only in nuclide-database mode (see getAttributeCount).
 */
public class MaterialBeanModel implements IBeanModel<IMaterial> {
  public final static int SEVERITY = 0;
  public final static int NAME = 1;
  public final static int ENABLED = 2;
  public final static int EDITABLE = 3;
  public final static int VISIBLE = 4;
  public final static int DESCRIPTION = 5;
  public final static int UNIT = 6;
  public final static int CATEGORY = 7;
  public final static int AUTHOR = 8;
  public final static int SYMBOL = 9;
  public final static int FULL_NAME = 10;
  public final static int HALF_LIFE = 11;
  public final static int HALF_LIFE_UNIT = 12;
  public final static int ELEMENT = 13;
  public final static int MASS_NUMBER = 14;
  public final static int ATOMIC_NUMBER = 15;
  public final static int DECAY_ROOT = 16;
  public final static int DAUGHTERS = 17;
  public final static int PARENTS = 18;

  /**
   * Read once when the model is created, so the column count does not follow later changes to the
   * mode.
   */
  boolean nuclideDB = Initializer.isNuclideDB();

  /**
   * Returns a default, empty, value for this bean type.
   *
   * @return a default, empty, value for this bean type.
   */
  public IMaterial createEmptyValue() {
    // The new material is created by the factory of the data model currently selected in the
    // workbench.
    return EcolegoWorkbench.getSelectionManager().getDataModel().getFactory().createMaterial();
  }

  /**
   * Returns the number of attributes this model has.
   *
   * @return the number of attributes this model has.
   */
  public int getAttributeCount() {
    // 10 exposes indices 0-9 (SEVERITY to SYMBOL); 19 exposes every index up to PARENTS (18).
    return (nuclideDB ? 19 : 10);
  }

  /**
   * Sets the attribute numbered <code>attributeNumber</code> on <code>bean</code> to
   * <code>attributeValue</code>.
   *
   * @param attributeValue the attribute value.
   * @param attributeNumber the attribute number.
   * @param bean the bean on which the attribute should be set.
   */
  public void setAttribute(Object attributeValue, int attributeNumber, IMaterial bean) {
    // Attributes without a case (SEVERITY, SYMBOL and the derived nuclide columns) are ignored;
    // isEditable reports them as read-only.
    switch (attributeNumber) {
    case NAME:
      try {
        bean.setName((String) attributeValue);
      } catch (PropertyVetoException e) {
        // A vetoed name is reported in a dialog and the exception is not rethrown.
        EcolegoDialogs.showNameInvalid(null, e.getMessage());
      }
      break;
    case ENABLED:
      DataModel dataModel = DataModel.getDataModel(bean);
      boolean wasEnabled = dataModel.isValidationEnabled();
      // Validation is off while the enabled flag changes and is restored in the finally block, so
      // its previous state comes back even if the setter throws.
      dataModel.setValidationEnabled(false);
      try {
        bean.setEnabled((Boolean) attributeValue);
      } finally {
        dataModel.setValidationEnabled(wasEnabled);
      }
      break;
    case EDITABLE:
      bean.setEditable((Boolean) attributeValue);
      break;
    case VISIBLE:
      bean.setVisible((Boolean) attributeValue);
      break;
    case DESCRIPTION:
      bean.setDescription((String) attributeValue);
      break;
    case UNIT:
      bean.setUnit((IUnit) attributeValue);
      break;
    case CATEGORY:
      bean.setCategory((ICategory) attributeValue);
      break;
    case AUTHOR:
      bean.setAuthor((String) attributeValue);
      break;
    case FULL_NAME:
      bean.setFullName((String) attributeValue);
      break;
    // The value arrives in the nuclide's current half-life unit and is stored in the standard
    // unit. The unit must be read before converting. Non-nuclides ignore the value.
    case HALF_LIFE:
      if (bean instanceof INuclide) {
        double halfLife = ((Double) attributeValue).doubleValue();
        IUnit halflifeUnit = ((INuclide) bean).getHalflifeUnit();
        double halfLifeInSeconds = UnitFactory.convertToStandard(halfLife, halflifeUnit);
        ((INuclide) bean).setHalfLife(halfLifeInSeconds);
      }
      break;
    // Only the unit changes; the stored standard value stays the same, so the displayed half-life
    // is re-expressed. Switching from years to days shows a number about 365 times larger.
    case HALF_LIFE_UNIT:
      ((INuclide) bean).setHalflifeUnit((IUnit) attributeValue);
      break;
    }
  }

  /**
   * Returns the attribute name for attribute number <code>attributeNumber</code>.
   *
   * @param attributeNumber the attribute number.
   * @return the attribute name.
   */
  public String getAttributeName(int attributeNumber) {
    switch (attributeNumber) {
    case SEVERITY:
      // A single space gives the severity column a blank header.
      return " ";
    case NAME:
      return EcolegoLabels.NAME;
    case ENABLED:
      return EcolegoLabels.ENABLED;
    case EDITABLE:
      return EcolegoLabels.EDITABLE;
    case VISIBLE:
      return EcolegoLabels.VISIBLE;
    case DESCRIPTION:
      return EcolegoLabels.DESCRIPTION;
    case UNIT:
      return EcolegoLabels.UNIT;
    case CATEGORY:
      return EcolegoLabels.CATEGORY;
    case AUTHOR:
      return EcolegoLabels.AUTHOR;
    case SYMBOL:
      return EcolegoLabels.SYMBOL;
    case FULL_NAME:
      return EcolegoLabels.FULL_NAME;
    case HALF_LIFE:
      return EcolegoLabels.HALFLIFE;
    case HALF_LIFE_UNIT:
      return EcolegoLabels.HALF_LIFE_UNIT;
    case ELEMENT:
      return EcolegoLabels.ELEMENT;
    case MASS_NUMBER:
      return EcolegoLabels.MASS_NUMBER;
    case ATOMIC_NUMBER:
      return EcolegoLabels.ATOMIC_NUMBER;
    case DECAY_ROOT:
      return EcolegoMessages.getString("MaterialBeanModel.DecayRootColumnLabel");
    case DAUGHTERS:
      return EcolegoMessages.getString("MaterialBeanModel.DecayDaughtersColumnLabel");
    case PARENTS:
      return EcolegoMessages.getString("MaterialBeanModel.DecayParentsColumnLabel");
    }
    return null;
  }

  /**
   * Returns the attribute identified by <code>attributeNumber</code> from <code>bean</code>.
   *
   * @param attributeNumber the attribute number.
   * @param bean the source of the attribute value.
   * @return the attribute value.
   */
  public Object getAttribute(int attributeNumber, IMaterial bean) {
    switch (attributeNumber) {
    case SEVERITY:
      // Severity is always OK here; this model never computes another level.
      return Severity.OK;
    case NAME:
      return bean.getName();
    case ENABLED:
      // Returns the implicit state, which can differ from the value last passed to setAttribute.
      return bean.isImplicitlyEnabled();
    case EDITABLE:
      return bean.isEditable();
    case VISIBLE:
      return bean.isImplicitlyVisible();
    case DESCRIPTION:
      return bean.getDescription();
    case UNIT:
      return bean.getUnit();
    case CATEGORY:
      return bean.getCategory();
    case AUTHOR:
      return bean.getAuthor();
    case SYMBOL:
      return bean.getSymbol();
    case FULL_NAME:
      return bean.getFullName();
    case HALF_LIFE:
      if (bean instanceof INuclide) {
        double halfLifeInSeconds = ((INuclide) bean).getHalfLife();
        IUnit halflifeUnit = ((INuclide) bean).getHalflifeUnit();
        // Converted back into the nuclide's own unit, the reverse of the conversion in
        // setAttribute.
        return UnitFactory.convertFromStandard(halfLifeInSeconds, halflifeUnit);
      }
      // Nuclide-only columns fall through to null for plain materials.
      break;
    case HALF_LIFE_UNIT:
      if (bean instanceof INuclide) {
        return ((INuclide) bean).getHalflifeUnit();
      }
      break;
    case ELEMENT:
      if (bean instanceof INuclide) {
        return ((INuclide) bean).getElementName();
      }
      break;
    case MASS_NUMBER:
      if (bean instanceof INuclide) {
        return ((INuclide) bean).getMassNumber();
      }
      break;
    case ATOMIC_NUMBER:
      if (bean instanceof INuclide) {
        return ((INuclide) bean).getAtomicNumber();
      }
      break;
    case DECAY_ROOT:
      DataModel dataModel = DataModel.getDataModel(bean);
      if ((bean instanceof INuclide) && (dataModel != null)) {
        NuclideDecayModel decayModel = dataModel.getNuclideDecayModel();
        // A nuclide is a decay root when no decay pair has it as daughter. Null is returned when
        // the bean has no data model.
        return decayModel.getPairsByDaughter((INuclide) bean).size() == 0;
      }
      break;
    case DAUGHTERS:
      dataModel = DataModel.getDataModel(bean);
      if ((bean instanceof INuclide) && (dataModel != null)) {
        NuclideDecayModel decayModel = dataModel.getNuclideDecayModel();
        // The daughter list is joined into one string for display and cannot be edited.
        return StringUtil.toString(decayModel.getDaughterNuclides((INuclide) bean));
      }
      break;
    case PARENTS:
      dataModel = DataModel.getDataModel(bean);
      if ((bean instanceof INuclide) && (dataModel != null)) {
        NuclideDecayModel decayModel = dataModel.getNuclideDecayModel();
        return StringUtil.toString(decayModel.getParentNuclides((INuclide) bean));
      }
      break;
    }
    return null;
  }

  /**
   * Returns the attribute class for attribute number <code>attributeNumber</code>.
   *
   * @param attributeNumber the attribute number.
   * @return the attribute class.
   */
  public Class<?> getAttributeClass(int attributeNumber) {
    // Each class must match what getAttribute returns for the same index, e.g. Double for the
    // converted half-life and Integer for mass and atomic numbers.
    Class<?> priorityClass;
    switch (attributeNumber) {
    case SEVERITY:
      priorityClass = Severity.class;
      break;
    case NAME:
    case DESCRIPTION:
    case AUTHOR:
    case FULL_NAME:
    case ELEMENT:
      priorityClass = String.class;
      break;
    case ENABLED:
    case EDITABLE:
    case VISIBLE:
      priorityClass = Boolean.class;
      break;
    case UNIT:
      priorityClass = IUnit.class;
      break;
    case CATEGORY:
      priorityClass = ICategory.class;
      break;
    case SYMBOL:
      priorityClass = ISymbol.class;
      break;
    case HALF_LIFE:
      priorityClass = Double.class;
      break;
    case HALF_LIFE_UNIT:
      priorityClass = IUnit.class;
      break;
    case MASS_NUMBER:
    case ATOMIC_NUMBER:
      priorityClass = Integer.class;
      break;
    case DECAY_ROOT:
      priorityClass = Boolean.class;
      break;
    case DAUGHTERS:
      priorityClass = String.class;
      break;
    case PARENTS:
      priorityClass = String.class;
      break;
    default:
      priorityClass = null;
    }
    return priorityClass;
  }

  /**
   * Returns if the attribute identified by <code>attributeNumber</code> is editable
   *
   * @param attributeNumber the attribute number.
   * @param bean the attribute owner.
   * @return if the attribute identified by <code>attributeNumber</code> is editable
   */
  public boolean isEditable(int attributeNumber, IMaterial bean) {
    // A locked bean keeps only EDITABLE open, so it can still be unlocked again.
    if (!bean.isEditable() && attributeNumber != MaterialBeanModel.EDITABLE) {
      return false;
    }
    switch (attributeNumber) {
    case NAME:
    case ENABLED:
    case EDITABLE:
    case VISIBLE:
    case DESCRIPTION:
    case UNIT:
    case CATEGORY:
    case AUTHOR:
    case FULL_NAME:
      return true;
    case HALF_LIFE:
    case HALF_LIFE_UNIT:
      // Half-life and its unit are editable only on nuclides; the derived decay columns never are.
      return bean instanceof INuclide;
    }
    return false;
  }

  /**
   * Returns a prototype value for this bean model
   *
   * @param attributeNumber the attribute number.
   * @return a prototype value for this bean model
   */
  public Object getPrototypeValue(int attributeNumber) {
    // Sample values only; they are not read from any bean.
    switch (attributeNumber) {
    case SEVERITY:
      return Severity.OK;
    case NAME:
      return "Cs-137";
    case ENABLED:
    case EDITABLE:
    case VISIBLE:
      return Boolean.FALSE;
    case DESCRIPTION:
      return "Found in book over yonder";
    case UNIT:
      return UnitFactory.YEAR();
    case CATEGORY:
      return PROTOTYPE_CATEGORY;
    case AUTHOR:
      return "Jane Doe";
    case SYMBOL:
      return PROTOTYPE_SYMBOL;
    case FULL_NAME:
      return "Cesium";
    case HALF_LIFE:
      return new Double(32.5234);
    case HALF_LIFE_UNIT:
      return UnitFactory.YEAR();
    case ELEMENT:
      return "Cs";
    case MASS_NUMBER:
      return new Integer(137);
    case ATOMIC_NUMBER:
      return new Integer(34);
    case DECAY_ROOT:
      return Boolean.FALSE;
    case DAUGHTERS:
    case PARENTS:
      return "U-238, U-212, U-234";
    }
    return null;
  }

  /**
   * Gets whether the property is visible by default.
   *
   * @param attributeIndex the attribute index of the property for which the value is to be returned.
   * @return whether the property is visible by default.
   */
  public boolean isVisibleByDefault(int attributeIndex) {
    switch (attributeIndex) {
    case SEVERITY:
    case NAME:
    case ENABLED:
    case UNIT:
    case HALF_LIFE:
    case HALF_LIFE_UNIT:
      return true;
    default:
      return false;
    }
  }

  /**
   * Gets the bean property mapped to <code>attributeNumber</code>.
   *
   * @param attributeNumber the ordinal to get the string of.
   * @return the bean property mapped to <code>attributeNumber</code>.
   */
  public String getProperty(int attributeNumber) {
    // No attribute maps to a bean property name; null is returned for every index.
    return null;
  }

}
