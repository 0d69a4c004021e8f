/*
 * Holds the criteria for a data-object search and decides, per object, whether it is a hit. Text
 * criteria other than the unit are stored lowercased by their setters and compared as substrings
 * of the object's lowercased text. Flag, type and category criteria are compared for equality. A
 * criterion left null is inactive, and matches accepts an object as soon as any one active
 * criterion matches, so a filter with nothing set accepts nothing.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.util.Collection;
import java.util.Iterator;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.util.StringUtil;

public class SearchDataModelFilter {

	/**
	 * Text criteria: null means not set.
	 */
	private String nameFilter;
	private String subSystemFilter;
	private String equationFilter;
	private String commentFilter;
	private String unitFilter;
    private String fullNameFilter;
    private String sourceFilter;
	private String targetFilter;
	
    private String type;
	private ICategory category;
	
	/**
	 * Boxed so that null can mean the flag is not part of the search.
	 */
	private Boolean enabled;
	private Boolean locked;
	private Boolean editable;
	private Boolean visible;
	private Boolean inUse;


	public void setNameFilter(String nameFilter) {
		// Null or blank input is ignored rather than clearing the criterion, so an earlier value
		// stays in place.
		if (nameFilter != null && nameFilter.trim().length() > 0) {
			this.nameFilter = nameFilter.toLowerCase();
		}
	}
	
	public void setSubSystemFilter(String subSystemFilter) {
		if (subSystemFilter != null && subSystemFilter.trim().length() > 0) {
			this.subSystemFilter = subSystemFilter.toLowerCase();
		}
	}
	
	public void setEquationFilter(String equationFilter) {
		if (equationFilter != null && equationFilter.trim().length() > 0) {
			this.equationFilter = equationFilter.toLowerCase();
		}
	}
	
	public void setCommentFilter(String commentFilter) {
		if (commentFilter != null && commentFilter.trim().length() > 0) {
			this.commentFilter = commentFilter.toLowerCase();
		}
	}

	public void setUnitFilter(String unitFilter) {
		if (unitFilter != null && unitFilter.trim().length() > 0) {
			// Unlike the other text criteria, the unit is kept in its original case and
			// unitMatches compares it case-sensitively.
			this.unitFilter = unitFilter;
		}
	}
	
	public void setFullNameFilter(String fullNameFilter) {
		if (fullNameFilter != null && fullNameFilter.trim().length() > 0) {
			this.fullNameFilter = fullNameFilter.toLowerCase();
		}
	}
	
	public void setSourceFilter(String sourceFilter) {
		if (sourceFilter != null && sourceFilter.trim().length() > 0) {
			this.sourceFilter = sourceFilter.toLowerCase();
		}
	}

	public void setTargetFilter(String targetFilter) {
		if (targetFilter != null && targetFilter.trim().length() > 0) {
			this.targetFilter = targetFilter.toLowerCase();
		}
	}
	
	public void setCategory(ICategory category) {
		this.category = category;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public void setInUse(Boolean inUse) {
		this.inUse = inUse;
	}

	public boolean matches(IDataObject dataObject) {
		// Checks run left to right and stop at the first hit, so the equation check, which gathers
		// all equations of the object, runs only when every other check fails. Example: with
		// nameFilter "cs" and locked TRUE, an editable object named "Cs137" still matches through
		// its name.
		return nameMatches(dataObject) 
		    || subSystemMatches(dataObject)
		    || sourceMatches(dataObject)
		    || targetMatches(dataObject)
		    || fullNameMatches(dataObject)
		    || commentMatches(dataObject)
		    || unitMatches(dataObject)
		    || typeMatches(dataObject)
		    || categoryMatches(dataObject)
		    || enabledMatches(dataObject)
		    || editableMatches(dataObject)
		    || lockedMatches(dataObject)
		    || visibleMatches(dataObject)
			|| inUseMatches(dataObject)
		    || equationMatches(dataObject);
	}

	public boolean equationMatches(IDataObject dataObject) {
		boolean matches = false;
		// Only entry data objects are searched for equations. Each equation's string form is
		// compared, and the first hit ends the loop.
		if (equationFilter != null && dataObject instanceof EntryDataObject) {
			Collection<Equation> equations = DataObjectFinder.getEquations((EntryDataObject)dataObject);
			for (Iterator<Equation> i = equations.iterator(); i.hasNext();) {
				Equation e = i.next();
				String equation = e.toString();
				if (!StringUtil.isEmpty(equation) && matches(equation, equationFilter)) {
				   matches = true;
				   break;
				}
			}
		}
		return matches;
	}
	
	public boolean inUseMatches(IDataObject dataObject) {
		boolean matches = false;
		if (inUse != null) {
			// Use is looked up in the data model that the object itself belongs to.
			boolean inUse_ = DataModel.getDataModel(dataObject).getFinder().isInUse(dataObject);   
			if (inUse.equals(inUse_)) {
				matches = true;
			}
		}
		return matches;
	}

	public boolean visibleMatches(IDataObject dataObject) {
		boolean matches = false;
		// Boolean.equals against the autoboxed flag, and a null criterion never matches.
		if (visible != null && visible.equals(dataObject.isVisible())) {
			matches = true;
		}
		return matches;
	}

	public boolean enabledMatches(IDataObject dataObject) {
		boolean matches = false;
		if (enabled != null && enabled.equals(dataObject.isEnabled())) {
			matches = true;
		}
		return matches;
	}

	public boolean editableMatches(IDataObject dataObject) {
		boolean matches = false;
		if (editable != null && editable.equals(dataObject.isEditable())) {
			matches = true;
		}
		return matches;
	}

	/**
	 * An object that is not editable counts as locked.
	 */
	public boolean lockedMatches(IDataObject dataObject) {
		boolean matches = false;
		// Example: with locked TRUE, an object whose isEditable returns false gives !false = true
		// and matches; an editable object does not.
		if (locked != null && locked.equals(!dataObject.isEditable())) {
			matches = true;
		}
		return matches;
	}

	public boolean categoryMatches(IDataObject dataObject) {
		boolean matches = false;
		if (category != null) {
	        ICategory category_ = dataObject.getCategory();
            if (category.equals(category_)) { 
            	matches = true;
            }
        }
		return matches;
	}

	public boolean typeMatches(IDataObject dataObject) {
		boolean matches = false;
		if (type != null) {
			// The object's class is mapped to its type name, which must equal the criterion
			// exactly, case included.
			String type_ = DataObjectFactory.getTypeName(dataObject.getClass());
			if (type.equals(type_)) {
				matches = true;
			}
		}
		return matches;
	}

	public boolean unitMatches(IDataObject dataObject) {
		boolean matches = false;
		if (unitFilter != null) {
			IUnit unit = dataObject.getUnit();
			// Example: criterion "Bq" matches a unit named "Bq/kg", but "bq" does not.
			if (unit != null && !StringUtil.isEmpty(unit.getName()) && unit.getName().contains(unitFilter)) {
        			matches = true;
        		}
		}
		return matches;
	}

	public boolean commentMatches(IDataObject dataObject) {
		boolean matches = false;
		if (commentFilter != null) {
			String comment = dataObject.getDescription();
			if (!StringUtil.isEmpty(comment) && matches(comment, commentFilter)) {
				matches = true;
			}
		}
		return matches;
	}

	public boolean fullNameMatches(IDataObject dataObject) {
        boolean matches = false;
        if (fullNameFilter != null) {
        	String fullName = dataObject.getFullName();
            if (!StringUtil.isEmpty(fullName) && matches(fullName, fullNameFilter)) {
                	matches = true;
            }
        }
        return matches;
    }

    public boolean targetMatches(IDataObject dataObject) {
		boolean matches = false;
		// Source and target criteria apply only to connections; other objects never match them.
		if (dataObject instanceof IConnection && targetFilter != null) {
			IComponent target = ((IConnection)dataObject).getTarget();
			if (target != null && matches(target.getName(), targetFilter)) {
				matches = true;
			}
		}
		return matches;
	}

	public boolean sourceMatches(IDataObject dataObject) {
		boolean matches = false;
		if (dataObject instanceof IConnection && sourceFilter != null) {
			IComponent source = ((IConnection)dataObject).getSource();
			if (source != null && matches(source.getName(), sourceFilter)) {
				matches = true;
			}
		}
		return matches;
	}

	
	public boolean subSystemMatches(IDataObject dataObject) {
		boolean matches = false;
		if (subSystemFilter != null) {

			// The sub system is compared by its id, and an object without a sub system never
			// matches.
			String subSystem = dataObject.getSubSystem() != null ? dataObject.getSubSystem().getId() : null;
			if (!StringUtil.isEmpty(subSystem) && matches(subSystem, subSystemFilter)) {
				matches = true;
			}
		}
		return matches;
	}

	public boolean nameMatches(IDataObject dataObject) {
		boolean match = false;
		if (nameFilter != null) {
			String name = dataObject.getName();
			if (!StringUtil.isEmpty(name) && matches(name, nameFilter)) {
				match = true;
			}
		}
		return match;
	}

	/**
	 * Only the text is lowercased here because the setters already lowercased the segment.
	 */
	private boolean matches(String text, String segment) {
	   return text.toLowerCase().contains(segment);
    }
}
