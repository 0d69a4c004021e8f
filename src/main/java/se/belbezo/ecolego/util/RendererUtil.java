/*
 * Turns domain objects into the text shown by the UI, often as HTML fragments carrying a unit and
 * a description. getText dispatches on the runtime type to choose a name, then optionally looks up
 * a unit and a description and wraps everything in markup. The getDisplayName overloads build
 * names with an optional subsystem suffix, and getDisplayId builds a dotted path. Whether full
 * names replace short names is read once from the general.use-full-name preference when the class
 * loads, so later changes to the preference are not seen here.
 */
package se.belbezo.ecolego.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Iterator;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.filter.SearchItem;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.INamedObject;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseTag;

public class RendererUtil 
{
	private static final boolean useFullName = Resources.getBooleanPreference("general.use-full-name");
	
	/**
	 * Sorts by the plain name getText would show without unit or comment, using the default-locale
	 * Collator.
	 */
	public static final Comparator<Object> BY_TEXT = (s1, s2) -> Collator.getInstance().compare(getText(s1, false, false, 0), getText(s2, false, false, 0));
	
	/**
	 * Orders shallower objects first and compares display names only between objects at the same
	 * depth.
	 */
	public static final Comparator<IDataObject> BY_DEPTH_THEN_TEXT = (s1, s2) -> 
	{
		int d1 = DataObjectFinder.getDepth(s1), d2 = DataObjectFinder.getDepth(s2);
		if (d1 != d2) {
			return d1 - d2;
		}
		return Collator.getInstance().compare(getDisplayName(s1, false), getDisplayName(s2, false));
	};
	
	/**
	 * Uses a default comment width of 200.
	 */
	public static String getText(Object value, boolean addUnit, boolean addComment)
	{
		return getText(value, addUnit, addComment, 200);
	}
	
	public static String getText(Object value, boolean addUnit, boolean addComment, int width)
	{
		String name = null;

		String unitText = null;
		
		String comment = null;

		if (value != null) {
			// Search results are unwrapped so they render like the item they hold.
			if (value instanceof SearchItem) {
				value = ((SearchItem)value).getItem();
			}
			if (value instanceof IFunction) {
				IFunction f = (IFunction)value;
				// A function with no metadata or with parameters gets "()" appended: a
				// one-parameter "sin" shows as "sin()".
				if (f.getMetadata() != null && f.getMetadata().getNumberOfParameters() == 0) {
					name = ((IFunction)value).getName();
				}
				else {
					name = ((IFunction)value).getName() + "()";
				}
			}
			else if (value instanceof INuclide) {
				// Nuclides are always shown by their short name, without path
				name = getDisplayName((IDataObject)value, false, false);
			}
			else if (value instanceof IDataObject) {
				// Shows the subsystem as well, unlike the nuclide case above.
				name = getDisplayName((IDataObject)value, true);
			}
			else if (value instanceof OutputReference) {
				name = getDisplayName((OutputReference)value);
			}
			else if (value instanceof InventoryReference) {
				name = getDisplayName((InventoryReference)value);
			}
			else if (value instanceof IUnit) {
				name = UnitFactory.createHTML(value.toString());
			}
			else if (value instanceof DatabaseInstance) {
				DatabaseInstance instance = (DatabaseInstance)value;
				// Renders as "<html>Name <em>tag1, tag2</em></html>", with tags separated by
				// commas.
				final StringBuilder builder = new StringBuilder("<html>").append(instance.getDefinition().getName()).append(" <em>");
				for (Iterator<DatabaseTag> i = instance.getTags().iterator(); i.hasNext();) {
					builder.append(i.next());
					if (i.hasNext()) {
						builder.append(", ");
					}
				}
				builder.append("</em></html>");
				name = builder.toString();
			}
			else if (value instanceof INamedObject) {
				name = ((INamedObject)value).getName();
			}
			else {
				name = value.toString();
			}
			
			if (addUnit) {
				IUnit unit = null;
				if (value instanceof IDataObject) {
					// Entry objects get their unit from DomainUtil rather than from getUnit.
					if (value instanceof EntryDataObject) {
						unit = DomainUtil.getUnit((EntryDataObject)value);
					}
					else {
						unit = ((IDataObject)value).getUnit();
						
					}
				}
				else if (value instanceof InventoryReference) {
					// The unit may depend on which indices of the inventory are referenced.
					EntryDataObject<?> edo = (EntryDataObject)((InventoryReference)value).getInventory();
					Object[] indices = ((InventoryReference)value).getIndices();
					unit = DomainUtil.getUnit(edo, indices);
				}
				if (unit != null) {
					unitText = UnitFactory.createHTML(unit.getName(), false);
				}				
			}
			
			if (addComment) {
				if (value instanceof IDataObject) {
					comment = ((IDataObject)value).getDescription();
				}
				else if (value instanceof InventoryReference) {
					IEntryDataObject<?, ?> inventory = ((InventoryReference)value).getInventory();
					if (inventory != null) {
						comment = inventory.getDescription();
					}
				}			
			}
	
		}
		
		// An empty name yields a single space rather than an empty string.
		if (StringUtil.isEmpty(name)) {
			return " ";
		}
		 
		StringBuffer text = new StringBuffer();

		// Markup is added only when a unit or comment is requested; plain names stay plain text.
		// With addUnit alone, name "X" and unit m the result is "<HTML>X (m markup)</HTML>".
		if (addUnit || addComment) {
			text.append("<HTML>");
			if (addComment) {
				text.append("<div WIDTH=").append(width).append(">");
			}
		}		
		
		if (name != null) {
			text.append(name);
		}
		else {
			text.append(" ");
		}

		if (addUnit && unitText != null) {
			text.append(" (").append(unitText).append(")");
		}
		
		if (addComment && comment != null) {
			text.append("<br>").append("<em>").append(comment).append("</em>");
		}
		
		if (addUnit || addComment) {
			if (addComment) {
				text.append("</div>");
			}
			text.append("</HTML>");
		}
		return text.toString();	
	}
	
	/**
	 * With an ancestor subsystem the result is the output name with its indices, then " - " and
	 * the subsystem id; otherwise the reference's own text.
	 */
	public static String getDisplayName(OutputReference d)
	{
		String subsystemId = DataObjectFinder.getAncestorId(d.getOutputId());
		String text;

		if (!StringUtil.isEmpty(subsystemId)) {
			text = InventoryReference.toString(DataObjectFinder.getName(d.getOutputId()), (Object[])d.getIndices()) + " - " + subsystemId;
		}
		else {
			text = d.toString();
		}
		return text;
	}
	
	public static String getDisplayName(InventoryReference d)
	{
		IEntryDataObject<?, ?> o = d.getInventory();
		String text;

		// Objects in the root subsystem, or without one, show just the reference text.
		if (o == null || o.getSubSystem() == null || o.getSubSystem().isRoot()) {
			text = d.toString();
		}
		else {
			text = InventoryReference.toString(getDisplayName(o), d.getIndices())+ " - " + getDisplayName(o.getSubSystem());
		}
		return text;
	}
	
	public static boolean isDisplayNameUsed(IBlock d)
	{
		return !StringUtil.isEmpty(d.getDisplayName());
	}
	
	/**
	 * Only one of isDisplayNameUsed, isFullNameUsed and isNameUsed is true for any block: a
	 * display name wins, then a non-empty full name if the preference allows it.
	 */
	public static boolean isFullNameUsed(IBlock b)
	{
		return !isDisplayNameUsed(b) && useFullName && !StringUtil.isEmpty(b.getFullName());
	}
	
	public static boolean isNameUsed(IBlock b)
	{
		return !isDisplayNameUsed(b) && !isFullNameUsed(b);
	}
	
	
	/**
	 * Prefers the block's own display name and falls back to the data object name without a path.
	 */
	public static String getDisplayName(IBlock d)
	{
		if (isDisplayNameUsed(d)) {
			return d.getDisplayName();
		}
		return getDisplayName(d, false);
	}

	public static String getDisplayName(IDataObject d)
	{
		return getDisplayName(d, false);
	}
	
	public static String getDisplayName(IDataObject d, boolean showPath)
	{
		return getDisplayName(d, useFullName, showPath);
	}
	
	/**
	 * The useFullName parameter hides the preference field, letting callers force short names.
	 */
	public static String getDisplayName(IDataObject d, boolean useFullName, boolean showPath)
	{
		String name = null;
		// A subsystem with a null id is the top level and gets a fixed label.
		if (d instanceof ISubSystem && d.getId() == null) {
			return "- Top -";
		}
		if (useFullName) {
			name = d.getFullName();
			if (StringUtil.isEmpty(name)) {
				name = d.getName();
				if (name != null) {
					// Without a full name, "soil_layer" is shown as "soil layer".
					name = name.replace('_', ' ');
				}
			}
		}
		else {
			name = d.getName();
		}

		String text;
		
		// The root subsystem is never appended as a suffix.
		if (showPath && d.getSubSystem() != null && !d.getSubSystem().isRoot()) {
			String subName;
			if (useFullName) {
				subName = d.getSubSystem().getFullName();
				if (StringUtil.isEmpty(subName)) {
					// A subsystem without a full name falls back to its generated id.
					subName = DataObjectFinder.generateId(d.getSubSystem());
				}
			}
			else {
				subName = DataObjectFinder.generateId(d.getSubSystem());
			}
			text = name + " - " + subName;
		}
		else {
			text = name;
		}

		return text;
	}
	
	/**
	 * Returns the plain id unless full names are preferred, in which case the id is rebuilt from
	 * names.
	 */
	public static String getDisplayId(IDataObject d)
	{
		if (d instanceof ISubSystem && d.getId() == null) {
			return "- Top -";
		}

		if (useFullName) {
			StringBuffer buffer = new StringBuffer();
			appendDisplayId(d, buffer);
			return buffer.toString();
		}
		return d.getId();
	}
	
	/**
	 * Recurses to the outermost non-root subsystem first, so an object c inside B inside A yields
	 * "A.B.c", with full names used where present.
	 */
	private static void appendDisplayId(IDataObject d, StringBuffer buffer)
	{
		ISubSystem parent = d.getSubSystem();
		if (parent != null && !parent.isRoot()) {
			appendDisplayId(parent, buffer);
			buffer.append(".");
		}
		if (!StringUtil.isEmpty(d.getFullName())) {
			buffer.append(d.getFullName());
		}
		else {
			buffer.append(d.getName());
		}
	}
	
	public static boolean isUseFullName()
	{
		return useFullName;
	}
}
