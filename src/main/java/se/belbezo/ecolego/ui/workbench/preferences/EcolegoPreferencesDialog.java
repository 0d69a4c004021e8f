/*
 * Provides the application's preferences dialog as one lazily created shared instance. It
 * registers the preference pages under localized names defined as constants. The base dialog calls
 * addViews to register each page with addView, and getDefaultPage names the page that is picked by
 * default. The database page is added only when Initializer reports a parameter database, so the
 * set of pages depends on that check when addViews runs.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.workbench.preferences.DatabasePreferencesView;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesDialog;
import se.belbezo.facilialib.gui.workbench.preferences.SubversionPreferencesView;
import se.belbezo.facilialib.gui.workbench.preferences.UserPreferencesView;

public class EcolegoPreferencesDialog extends PreferencesDialog {
	/**
	 * Holds the shared instance; it stays null until the first getInstance call.
	 */
	private static EcolegoPreferencesDialog dialog;
	
	/**
	 * Creates the dialog on the first call and returns that same object on every later call.
	 */
	public static EcolegoPreferencesDialog getInstance() {
		if (dialog==null) {
			dialog = new EcolegoPreferencesDialog();
		}
		return dialog;
	}	
	
	/**
	 * These page names are resolved from messages and labels once, when the class is initialized,
	 * and they also serve as the keys passed to addView.
	 */
	public static final String WORKBENCH = EcolegoMessages.getString("PreferencesDialog.WorkbenchTab");
	public static final String STARTUP = EcolegoMessages.getString("PreferencesDialog.StartupTab");	
	public static final String SIMULATION = EcolegoLabels.SIMULATION;
	public static final String MEMORY = EcolegoMessages.getString("PreferencesDialog.MemoryTab");
	public static final String MATRIX = EcolegoLabels.MATRIX;
	public static final String DATABASE = EcolegoLabels.DATABASE;
    public static final String SUBVERSION = EcolegoLabels.SUBVERSION;
	public static final String ERRORS_AND_WARNINGS = EcolegoMessages.getString("PreferencesDialog.ErrorsAndWarningsTab");
	public static final String DIRECTORIES = EcolegoMessages.getString("PreferencesDialog.DirectoriesTab");
	public static final String CHARTS_TABLES = EcolegoMessages.getString("PreferencesDialog.ChartsAndTablesTab");
	public static final String GENERAL = EcolegoLabels.GENERAL;
	public static final String LIBRARY = EcolegoLabels.LIBRARY;
	public static final String USER = EcolegoLabels.USER;
	
	/**
	 * Pages are added in alphabetical order of their constant names. The database page is skipped
	 * when isParameterDB returns false. Subversion, database and user pages come from the shared
	 * library; the others are defined in this package.
	 */
	public void addViews() {
	    addView(CHARTS_TABLES, new ChartsAndTablesPreferencesView());
		if(Initializer.isParameterDB()) {
		    addView(DATABASE, new DatabasePreferencesView());
		}
	    addView(DIRECTORIES, new DirectoriesPreferencesView());
	    addView(ERRORS_AND_WARNINGS, new ErrorsAndWarningsPreferencesView());
	    addView(GENERAL, new GeneralPreferencesView());	   
	    addView(LIBRARY, new LibraryPreferencesView());
	    addView(MATRIX, new MatrixPreferenceView());
	    addView(MEMORY, new MemoryPreferenceView());
	    addView(SIMULATION, new SimulationPreferenceView());
	    addView(STARTUP, new StartUpPreferencesView());
		addView(SUBVERSION, new SubversionPreferencesView());
	    addView(USER, new UserPreferencesView());
	    addView(WORKBENCH, new WorkbenchPreferencesView());
	}

	/**
	 * GENERAL is always registered in addViews, so the default page name always matches an added
	 * view.
	 */
	protected String getDefaultPage() {
		return GENERAL;
	}
}
