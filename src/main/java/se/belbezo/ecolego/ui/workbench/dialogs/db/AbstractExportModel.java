/*
 * Base model for database export views: it holds a database model, a MatchSelectionModel and error
 * and ok-to-export flags, and stores per-property accept flags and enum options as application
 * preferences. Changing an accept flag or the ok-to-export flag fires a property event through
 * support, and subclasses react through the empty hooks checkOkToExport, notifyPropertyChanged and
 * checkHasErrors.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db;

import java.beans.PropertyChangeListener;

import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.exports.IExportModel;
import se.belbezo.newdb.gui.view.imports.MatchSelectionModel;

public class AbstractExportModel<T extends IDatabaseModel, E, D> implements IExportModel<E, D> {

	public static final String PROPERTY_HAS_ERRORS="has-errors";
	/**
	 * This is the event name that setOkToExport fires.
	 */
	public static final String PROPERTY_OK_TO_IMPORT="ok-to-import";
	public static final String PROPERTY_SELECTED_INSTANCE="selected-instance";
	public static final String PROPERTY_SELECTED_PARAMETER="selected-parameter";

	/**
	 * Only setAcceptProperty builds its key from PREFIX; acceptProperty, getOption and setOption
	 * use the literal prefix, so setPREFIX changes the write key alone.
	 */
	private static String PREFIX="database.export-option.property.";



	public static String getPREFIX() {
		return PREFIX;
	}

	public static void setPREFIX(String pREFIX) {
		PREFIX = pREFIX;
	}


	protected BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport(this);
	private T databaseModel;    
	private MatchSelectionModel<E, D> selectionModel;

	private boolean hasErrors;

	private boolean okToExport;


	/**
	 * clear runs before selectionModel is assigned, so its null check makes it do nothing here.
	 */
	public AbstractExportModel(T databaseModel) {
		clear();
		setDatabaseModel(databaseModel);
		selectionModel = new MatchSelectionModel<E, D>();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.support.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.support.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.support.removePropertyChangeListener(propertyName,listener);
	}



	/**
	 * No event is fired for hasErrors; instead checkOkToExport is re-run so a subclass can
	 * recompute the export flag.
	 */
	protected void setHasErrors(boolean b){
		this.hasErrors = b;
		// in case we where waiting for it we do check.
		checkOkToExport();
	}

	public void clear() {
		if(this.selectionModel != null)
			this.selectionModel.clear();

	}

	protected void checkHasErrors() {
	}

	public boolean hasErrors() {
		return this.hasErrors;
	}




	/**
	 * Do nothing since needs to be implemented by subclasses if required.
	 */
	protected void checkOkToExport(){

	};

	/**
	 * Acts only when the value differs from the stored one, which defaults to true. For example,
	 * the first setAcceptProperty("unit", false) stores false and fires "unit" true to false, and
	 * a repeat call does nothing. The event name is the property itself.
	 */
	public void setAcceptProperty(String property, boolean export){
		boolean old = acceptProperty(property);
		if(old!=export){
			notifyPropertyChanged(property,old,export);
			Resources.putBooleanPreference(PREFIX+property, export);
			support.firePropertyChange(property,old,export);
		}
	}

	protected void notifyPropertyChanged(String property, boolean old,
			boolean export) {
	}

	// import/export option

	public boolean acceptProperty(String property){
		// all export is default...
		return Resources.getBooleanPreference("database.export-option.property."+property, true);
	}

	/**
	 * The key is the enum's simple name. With no stored value the first constant is returned, or
	 * null if the enum has none. A stored name that is not a constant makes Enum.valueOf throw
	 * IllegalArgumentException. This T is the method's own type parameter, not the class's.
	 */
	public <T extends Enum<T>> T getOption(Class<T> enumType) {
		String value = Resources.getStringPreference("database.export-option.property."+enumType.getSimpleName(), null);
		if(value == null){
			try{
				return enumType.getEnumConstants()[0];
			}catch(Exception ex){
				return null;
			}
		}
		return Enum.valueOf(enumType, value);
	}

	public void setOption(Enum<?> enumType){
		// getDeclaringClass gives the enum type even for constants with bodies, so the key matches
		// the one getOption builds.
		Resources.putStringPreference("database.export-option.property."+enumType.getDeclaringClass().getSimpleName(), enumType.name());
	}



	protected void setOkToExport(boolean b){
		// Fires only on a real change, so listeners never see equal old and new values.
		if (b!=this.okToExport){
			boolean old = this.okToExport;
			this.okToExport=b;
			this.support.firePropertyChange(PROPERTY_OK_TO_IMPORT, old, okToExport);
		}
	}



	public T getDatabaseModel() {
		return databaseModel;
	}

	public void setDatabaseModel(T databaseModel) {
		this.databaseModel = databaseModel;
	}

	public MatchSelectionModel<E, D> getSelectionModel() {
		return selectionModel;
	}

	public void setSelectionModel(MatchSelectionModel<E, D> selectionModel) {
		this.selectionModel = selectionModel;
	}

	public boolean isOkToExport() {
		return okToExport;
	}

	/**
	 * Returns null, which subclasses may override.
	 */
	public String getFixedType() {
		return null;
	}

	public String getString(String property) {
		return null;
	}

	public void setString(String property, String string) {
	}

}
