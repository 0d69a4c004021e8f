package se.belbezo.ecolego.ui.workbench.editors.glossary;

import java.beans.PropertyVetoException;
import java.util.Arrays;
import java.util.List;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.INameText;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

/**
 * Model that is used to edit glossary items.
 * There are seven columns; name, symbol, full name, unit, category,
 * description and aliases. The description field is edited as HTML text.
 * <p>
 * A new name is only accepted if it is not already used in the glossary.
 */
public class GlossaryBeanModel implements IBeanModel<GlossaryItem> {

	/**
	 * Sample aliases returned as the prototype value for the aliases column.
	 */
	public static final List<String> PROTOTYPE_ALIASES = Arrays.asList( "alder", "birch", "sycamore" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** Attribute name displayed to user in table column. */
	public static final String NAME_CATEGORY = EcolegoLabels.CATEGORY;

	/** Attribute name displayed to user in table column. */
	public static final String NAME_UNIT = EcolegoLabels.UNIT;

	/** Attribute name displayed to user in table column. */
	public static final String NAME_FULL_NAME = EcolegoLabels.FULL_NAME;

	/** Attribute name displayed to user in table column. */
	public static final String NAME_DESCRIPTION = EcolegoLabels.DESCRIPTION;

	/** Attribute name displayed to user in table column. */
	public static final String NAME_SYMBOL = EcolegoLabels.SYMBOL;

	/** Attribute name displayed to user in table column. */
	public static final String NAME_NAME = EcolegoLabels.NAME;

	/** Attribute name displayed to user in table column. */
	public static final String NAME_ALIASES = EcolegoLabels.ALIASES;

	/** Bean attribute constants. */
	public static final int NAME = 0;

	/**
	 * Column indices run from 0 to 6. They must stay in step with getAttributeCount, which returns
	 * 7, and with every switch below.
	 */
	public static final int SYMBOL = 1;

	public static final int FULL_NAME = 2;

	public static final int UNIT = 3;

	public static final int CATEGORY = 4;

	public static final int DESCRIPTION = 5;

	public static final int ALIASES = 6;

	/**
	 * Returns null, so the table cannot create a blank item through this model. The glossary
	 * editor's table model creates new items itself.
	 */
	public GlossaryItem createEmptyValue() {
		return null;
	}

	public int getAttributeCount() {
		return 7;
	}

	/**
	 * Each value is cast to the type for its column, so a value of any other type raises a
	 * ClassCastException.
	 */
	public void setAttribute( Object attributeValue, int attributeNumber, GlossaryItem bean ) {
		switch( attributeNumber ) {
			case NAME:
				// The bean's parent is assumed to be a Glossary. A name already used in it is
				// rejected with a dialog, and the item keeps its old name.
				Glossary parent = (Glossary) bean.getParent();
				if( parent.getByName( (String) attributeValue ) == null
						|| parent.getByName( (String) attributeValue ) == bean ) {
					try {
						bean.setName( (String) attributeValue );
					}
					catch( PropertyVetoException e ) {
						// A vetoed name only shows the veto message to the user.
						EcolegoDialogs.showNameInvalid( null, e.getMessage() );
					}
				}
				else {
					EcolegoDialogs.showNameInUseDialog( null );
				}
				break;
			case FULL_NAME:
				bean.setFullName( (String) attributeValue );
				break;
			case UNIT:
				bean.setUnit( (IUnit) attributeValue );
				break;
			case CATEGORY:
				bean.setCategory( (ICategory) attributeValue );
				break;
			case DESCRIPTION:
				bean.setDescription( (String) attributeValue );
				break;
			case SYMBOL:
				bean.setSymbol( (ISymbol) attributeValue );
				break;
			case ALIASES:
				// Unchecked cast. The aliases cell editor supplies a List parsed from the typed
				// text.
				bean.setAliases( (List<String>) attributeValue );
			default:
				break;
		}
	}

	/**
	 * Returns null for an index outside 0 to 6, as do getAttribute, getAttributeClass and
	 * getPrototypeValue.
	 */
	public String getAttributeName( int attributeNumber ) {
		switch( attributeNumber ) {
			case NAME:
				return NAME_NAME;
			case FULL_NAME:
				return NAME_FULL_NAME;
			case UNIT:
				return NAME_UNIT;
			case CATEGORY:
				return NAME_CATEGORY;
			case DESCRIPTION:
				return NAME_DESCRIPTION;
			case SYMBOL:
				return NAME_SYMBOL;
			case ALIASES:
				return NAME_ALIASES;
			default:
				break;
		}
		return null;
	}

	public Object getAttribute( int attributeNumber, GlossaryItem bean ) {
		switch( attributeNumber ) {
			case NAME:
				return bean.getName();
			case FULL_NAME:
				return bean.getFullName();
			case UNIT:
				return bean.getUnit();
			case CATEGORY:
				return bean.getCategory();
			case DESCRIPTION:
				return bean.getDescription();
			case SYMBOL:
				return bean.getSymbol();
			case ALIASES:
				return bean.getAliases();
			default:
				break;
		}
		return null;
	}

	public Class<?> getAttributeClass( int attributeNumber ) {
		switch( attributeNumber ) {
			case NAME:
				// Name and description report the marker classes INameText and HTMLText rather
				// than String, so the table can choose their renderers and editors by column
				// class.
				return INameText.class;
			case SYMBOL:
				return ISymbol.class;
			case FULL_NAME:
				return String.class;
			case UNIT:
				return IUnit.class;
			case CATEGORY:
				return ICategory.class;
			case DESCRIPTION:
				return HTMLText.class;
			case ALIASES:
				return List.class;
			default:
				break;
		}
		return null;
	}

	/**
	 * Every column is always editable and always visible by default.
	 */
	public boolean isEditable( int attributeNumber, GlossaryItem bean ) {
		return true;
	}

	public Object getPrototypeValue( int attributeNumber ) {
		switch( attributeNumber ) {
			case NAME:
				return PROTOTYPE_NAME;
			case FULL_NAME:
				return PROTOTYPE_FULL_NAME;
			case UNIT:
				return PROTOTYPE_UNIT;
			case CATEGORY:
				return PROTOTYPE_CATEGORY;
			case DESCRIPTION:
				return PROTOTYPE_COMMENT;
			case SYMBOL:
				return PROTOTYPE_SYMBOL;
			case ALIASES:
				return PROTOTYPE_ALIASES;
		}
		return null;
	}

	public boolean isVisibleByDefault( int attributeNumber ) {
		return true;
	}

	@Override
	public String getProperty( int i ) {
		// No properties yet defined...
		return null;
	}
}
