package se.belbezo.facilialib.gui.component.table;

import com.jgoodies.validation.Severity;

import java.awt.Color;
import java.util.Date;

import se.belbezo.facilialib.domain.common.DefaultCategory;
import se.belbezo.facilialib.domain.common.DefaultSubSystem;
import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.DefaultUnit;
import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * Provides a mechanism for modeling a bean class and its attributes.
 *
 */
public interface IBeanModel<V>
{
    /**
     * Interface fields are implicitly public static final, so each prototype is one shared
     * instance. Prototypes are sample cell contents used to size columns. PROTOTYPE_DATE is taken
     * when the interface is initialized; only its rendered width matters.
     */
    Object PROTOTYPE_DATE = new Date();
    Object PROTOTYPE_VALIDITY = Severity.ERROR;
    Object PROTOTYPE_NAME = createPrototypeName();
    Object PROTOTYPE_SUB_SYSTEM = new DefaultSubSystem("Sub-system");
    Object PROTOTYPE_COLOR = new Color(1, 2, 3);
    Object PROTOTYPE_TYPE = createPrototypeType();
    Object PROTOTYPE_COMMENT = createPrototypeComment();
    /**
     * toString is fixed, so the rendered prototype text does not depend on the null reference
     * passed in.
     */
    InventoryReference PROTOTYPE_INVENTORY_REFERENCE = new InventoryReference(null)
    {
        @Override
        public String toString()
        {
            return "Compartment[Nuclide]";
        }
    };
    Object PROTOTYPE_AUTHOR = createPrototypeAuthor();
    Object PROTOTYPE_ENABLED = Boolean.TRUE;
    Object PROTOTYPE_IN_USE = Boolean.TRUE;
    Object PROTOTYPE_FULL_NAME = createPrototypeFullName();
    Object PROTOTYPE_ID = createPrototypeId();
    Object PROTOTYPE_UNIT = new DefaultUnit("bq/l");
    Object PROTOTYPE_CATEGORY = new DefaultCategory("Releases");
    Object PROTOTYPE_CONSTANT = new Double(1234000);
    Object PROTOTYPE_SYMBOL = new DefaultSymbol("ABC");


	/**
	 * Static interface methods returning fixed prototype strings; they are called once, during
	 * field initialization.
	 */
	static Object createPrototypeName()
	{
		return "Compartment";
	}

	static Object createPrototypeType()
	{
		return "Compartment";
	}

	static Object createPrototypeComment()
	{
		return "A useless comment";
	}

	static Object createPrototypeAuthor()
	{
		return "Jane Doe";
	}

	static Object createPrototypeFullName()
	{
		return "Comp art e ment";
	}

	static Object createPrototypeId()
	{
		return "SubSystem.Compartement";
	}

	/**
     * Creates a new, empty value of the specific type.
     * @return the new value.
     */
    V createEmptyValue();
    /**
     * Returns the number of fields of the value.
     * @return the number of fields.
     */
    int getAttributeCount();
    /**
     * Sets the value of the specified attribute on the specified value.
     * @param object the value to set.
     * @param attr the index of the attribute to update.
     * @param value the value to update.
     */
    void setAttribute(Object object, int attr, V value);
    /**
     * Returns the human readable name of the attribute.
     * @param i the attribute within the bean.
     * @return the name.
     */
    String getAttributeName(int i);
    /**
     * Returns the value of the specified attribute for the specified value.
     * @param i the index of the attribute (starts with 0).
     * @param value the value.
     * @return the field's value.
     */
    Object getAttribute(int i, V value);
    /**
     * Returns the class of the specified attribute.
     * @param i the attribute index (starts with 0).
     * @return the class.
     */
    Class<?> getAttributeClass(int i);
    /**
     * True iff the specified attribute can be edited by the user.
     * @param i the attribute index (starts with 0).
     * @param value the value.
     * @return true iff the attribute is editable.
     */
    boolean isEditable(int i, V value);
    /**
     * Returns a prototypical (long) value for the specified attribute.
     * @param i the field index.
     * @return the prototype value.
     */
    Object getPrototypeValue(int i);

    /**
     * Whether this attribute's column is shown before the user changes column visibility.
     */
    boolean isVisibleByDefault(int index);

    /**
     * Returns the bean path for the specified attribute.
     * @param i the attribute index (starts with 0).
     * @return the path.
     */
    String getProperty(int i);
}
