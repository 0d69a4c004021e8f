/*
 * Glossary entry data object that adds a list of alias strings to the name, full name and symbol
 * handled by its base class. Each alias edit (add, set, remove) copies the current list, changes
 * the copy and passes it to setAliases. setAliases swaps the field, fires an "aliases" property
 * change with the old and new lists, then invalidates the object. A null field stands for no
 * aliases: getAliases then returns the shared immutable empty list, and the count is zero.
 */
package se.belbezo.ecolego.domain;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.math.common.PropertyInfo;
import se.belbezo.newdb.domain.DatabaseDefinition;

/**
 * 
 * Glossary Item.
 *  
 */
public class GlossaryItem extends DefaultDataObject {

	public static final String PROPERTY_ALIASES = "aliases";
	public static final PropertyInfo<List<String>> ALIASES = new PropertyInfo<List<String>>(PROPERTY_ALIASES, EcolegoLabels.ALIASES, "");
	
	private List<String> aliases;
	
	public GlossaryItem() {
	}

	public GlossaryItem(GlossaryItem d) {
		super(d);
	}

	public GlossaryItem(DatabaseDefinition d) {
		// A vetoed name is only printed; construction goes on and the full name and symbol are
		// still copied.
		try {
			setName(d.getName());
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		setFullName(d.getFullName());
		setSymbol(d.getSymbol());
	}
	
	public GlossaryItem(IDataObject d) {
		try {
			setName(d.getName());
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		setFullName(d.getFullName());
		setSymbol(d.getSymbol());
	}

	public GlossaryItem(String name) {
		super(name);
	}
	
	@Override
	public void update(Object source) throws PropertyVetoException {
		super.update(source);
		if (source instanceof GlossaryItem) {
			GlossaryItem e = (GlossaryItem) source;
			// The aliases are copied into a fresh list so the two items do not share one list
			// object; a source with no aliases clears this item's list.
			if (e.aliases != null) {
				List<String> args = new ArrayList<String>();
				args.addAll(e.getAliases());
				setAliases(args);
			} else {
				setAliases(null);
			}
		}
	}
	
	public void setAliases(List<String> aliases) {
		List<String> old = this.aliases;
		this.aliases = aliases;
		firePropertyChange(PROPERTY_ALIASES, old, aliases);
		invalidate();
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getAliases() {
		return (aliases == null) ? (List<String>) Collections.EMPTY_LIST : aliases;
	}
	
	public void addAlias(String aliase) {
		// Works on a copy because getAliases may return the immutable empty list, and so listeners
		// get distinct old and new values.
		List<String> aliases = new ArrayList<String>(getAliases());
		aliases.add(aliase);
		setAliases(aliases);
	}
	
	public String getAlias(int i) {
		return aliases != null ? aliases.get(i) : null;
	}

	private void removeAlias(String aliase) {
		List<String> aliases = new ArrayList<String>(getAliases());
		aliases.remove(aliase);
		setAliases(aliases);
	}

	public void removeAlias(int i) {
		removeAlias(getAlias(i));
	}
	
	public int getNumberOfAliases() {
		return aliases == null ? 0 : aliases.size();
	}
	
	public void setAlias(int pos, String aliase) {
		List<String> aliases = new ArrayList<String>(getAliases());
		aliases.set(pos, aliase);
		setAliases(aliases);
	}
	
	public int getAliasPosition(String aliase) {
		return getAliases().indexOf(aliase);
	}
}
