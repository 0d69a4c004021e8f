/*
 * Supplies the application's built-in preference defaults as a Java ListResourceBundle. It is one
 * fixed table of key and value pairs covering general display, glossary matching, startup, file
 * locations, charts, tables, simulation and model translation switches, matrix and graph views,
 * docking, unit validation, reports, per-model table views, spreadsheet export columns, database
 * connections, and web and update settings. Values are computed when an instance is built:
 * directory defaults hang off the application directory reported by Resources, and the
 * look-and-feel default comes from GUIUtil. Keys not found in this table are resolved through the
 * library-level defaults bundle, which the constructor sets as parent.
 */
package se.belbezo.ecolego.resources;

import java.io.File;
import java.util.ListResourceBundle;

import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.domain.DatabaseDefinition;

/**
 * Rows hold values of mixed runtime types (Boolean, Integer, String, File, Double), produced by
 * autoboxing. A caller must therefore fetch with getObject and cast to the type stored for that
 * key, because ResourceBundle.getString on a non-String value throws ClassCastException. Types
 * differ even between similar keys: "general.no-digits" holds the String "10", whereas
 * "table.no-digits" holds the Integer 2 and "db.remember" holds Boolean.FALSE. Keys follow a
 * dotted group-prefix scheme (general., io., chart., simulation., view.table.,
 * excel.export-options. and so on), but the prefix is only part of the key string and nothing here
 * groups the rows by it.
 */
public class DefaultsBundle extends ListResourceBundle
{
  /**
   * Java runs the contents field initializer after the implicit super() call and before this body.
   * Every File, look-and-feel, working-directory and system-property value below is therefore
   * evaluated anew for each instance, and each construction also builds a fresh library-level
   * parent.
   */
  public DefaultsBundle()
  {
    // Chains the library's own defaults bundle behind this one, so a key missing here is looked up
    // there, and a key present in both resolves to the value in this table. Both classes are named
    // DefaultsBundle, so the fully qualified name is needed to pick the library class; an
    // unqualified name would construct this class again and recurse without end.
    setParent(new se.belbezo.facilialib.resources.DefaultsBundle());
  }

  /**
   * Each row is a two-element array of a String key followed by its value, and ListResourceBundle
   * reads each row as one lookup pair that does not accept a null key or value. Keys under
   * "excel.export-options." are built by appending a property key taken from the domain and
   * database classes, so renaming one of those keys changes the preference key too, and a lookup
   * by the old literal string no longer finds this default. File defaults resolve against
   * Resources.getApplicationDir(), except the local help location, which uses the application lib
   * directory and is converted to a URI string.
   */
  private final Object[][] contents = 
  {
    /*
     * General Preferences
     */
    { "general.colorize-links",             false }, // Color Links in HTML pages
    { "general.auto-pack",                  false },
    { "general.editable-tables",            false },
    { "general.show-disabled-indices",      false },
    { "general.tool-tip-detail-level",          2 },
    { "general.tool-tip-initial-delay",         2 },
    { "general.tool-tip-time-out",             10 },
    
    { "general.look-and-feel",    GUIUtil.getDefaultLookAndFeel() },
    { "general.date-pattern",              "yyyy-MM-dd" }, // Default date pattern
    
    { "general.use-full-name", false },
    
    { "general.pattern",                     "0.#" },
    { "general.no-digits",                     "10" },
    
    /*
     * Glossary preferences
     */
    { "glossary.update-using-paramater-creator",         false },
    { "glossary.match-full-name",                true },
    { "glossary.match-category",                 true },
    { "glossary.match-description",              true },
    { "glossary.match-unit",                     true },
    { "glossary.match-symbol",                   true },

  
    /*
     * Launch options
     */
    { "launch.singleton",                           true },
    { "launch.create-project",                      true },
    { "launch.connect-to-db",                      false },
    { "launch.scan-for-updates",                    true },
    
    /*
     *  Input/Output location preferences
     */
    { "io.save-backup",                            true },
    { "io.workspace-dir",           new File(Resources.getApplicationDir(), "workspace")            },
    { "io.backup-dir",              new File(Resources.getApplicationDir(), "backup")               },
    { "io.database-dir",            new File(Resources.getApplicationDir(), "database")             },
    { "io.user-scripts-dir",        new File(Resources.getApplicationDir(), "scripts")              },
    { "io.user-dir",                new File(Resources.getApplicationDir(), "user")                 },
    { "io.user-library-dir",        new File(Resources.getApplicationDir(), "user/library")         },
    { "io.show-library-directory-access-button", true },
    { "glossary.file",              new File(Resources.getApplicationDir(), "user/glossary/glossary.xml") },
    
    { "io.my-directories", "" },
    
    { "io.backup-dir-max-size", 10000 },
    
    /*
     *  Sound preferences
     */
    { "sounds.enabled", false },
    
    /*
     *  Chart preferences
     */
    { "chart.max-datapoints", 20000 },
    { "chart.log-x", false },
    { "chart.log-y", false },
    { "chart.gradients", false },
    { "chart.tooltips", false },
    { "chart.shapes", true },
    { "chart.lines", true },
    { "chart.legend-position", "" },
    { "chart.create-quickview", true },
    
    /*
     *  Table preferences
     */
    { "table.pattern",                     "0.E0" },
    { "table.no-digits",                        2 },
    { "table.create-quickview",             true },
    
    /*
     *  Simulation preferences 
     */
    { "results.show-dependencies",         false },
    { "simulation.matlab-home-3.3",         System.getProperty("user.dir")+"/lib/matlab" },
    { "simulation.no-processors",          1 },
    { "simulation.debug",                  false }, // Of simulation export
    { "simulation.hide-matlab",            true },

    { "simulation.servers.diagnosed",      false },
    { "simulation.servers.java-version",   "" },
    { "simulation.servers.matlab-version",   "" },
    { "simulation.servers.simulink-version",   "" },

    { "simulation.minimize-memory-consumption",             true }, // If the objects created purely for  
                                                                  // interfacing with hibernate should
                                                                  // stay in memory or not.
    { "simulation.default-solver" ,        "java-ode45" }, 
    
    { "simulation.verbose" ,               false }, // OpenSim verbosity level
    { "simulation.friendly-names" ,        false }, // Write labels with friendly names in OpenSim models
    { "simulation.optimized-lambda-equation",true }, // Combine lambdas in a single reaction term
    { "simulation.optimized-transports",   true }, // Translate equivalents and Donor-ProportionalTransfers
                                                 // into equations and combine
    { "simulation.merge-transfers",        true }, // Merge equivalent sink types
    { "simulation.inline-parameters",      true }, // Inline parameters
    { "simulation.inline-expressions",     true }, // Inline all expressions to minimize model size

    /*
     *  Matrix preferences
     */
    { "matrix.highlight-names",                   true },
    { "matrix.highlight-region",                  false },
    { "matrix.show-images",                       true },
    { "matrix.antialias",                         true },
    { "matrix.ruler",                            false },
    { "matrix.palette",                          false },
    { "matrix.draw-icons",                        true },
    { "matrix.max-number-connections-per-cell",  4 },
    { "matrix.show-child-connections",           true },
    
    /*
     *  Graph preferences
     */
    { "graph.show-grid",                           true },
	{ "graph.auto-create-graph",		true },
    
    
    /*
     * Docking Framework prefs
     */
    
    
    { "docking.easy-tab-docking",           true },
    { "docking.nested-floating-windows",   false },
    { "docking.show-gripper",               true },
    { "docking.hide-title-bar",            false },
    { "docking.large-icons",               false },
    { "docking.reset-at-startup",          false },

    /*
     * Information area preferences
     */
    { "information.font-size.large",             13 },
    { "information.font-size.normal",             11 },
    { "information.links.editable",             true }, //Should HTML Links be shown as editable/clickable
    { "information.symbols",                    true }, //Should symbols or full names be displayed
    
    /*
     * Unit validation preferences
     */
    { "validation.units.no-unit-checking",   false },
    { "validation.units.warnings",            true },
    { "validation.units.errors",             false },
    
    /*
     * Report Generator preferences
     */
    { "report.logo", "se/belbezo/ecolego/resources/images/Icon.png"},
    { "report.empty-file", "se/belbezo/ecolego/resources/report/empty.html"},
    { "report.generator-class", "se.belbezo.ecolego.ui.workbench.views.report.ReportGenerator"},

    /*
     * Default Table View Settings
     */
    { "view.table.CompartmentEntryBeanModel.hide-defaults" ,                false },
    { "view.table.CompartmentEntryBeanModel.hide-indices" ,                  true },
    
    { "view.table.DelayEntryBeanModel.hide-defaults" ,                      false },
    { "view.table.DelayEntryBeanModel.hide-indices" ,                        true },
    
    { "view.table.DiscreteEventEntryBeanModel.hide-defaults",               false },
    { "view.table.DiscreteEventEntryBeanModel.hide-indices" ,                true },

    { "view.table.EquationEntryBeanModel.hide-defaults",               false },
    { "view.table.EquationEntryBeanModel.hide-indices" ,                true },

    { "view.table.ParameterEntryBeanModel.hide-defaults",                    true },
    { "view.table.ParameterEntryBeanModel.hide-indices" ,                  false },

    { "view.table.RecorderEntryBeanModel.hide-defaults",                    false },
    { "view.table.RecorderEntryBeanModel.hide-indices" ,                     true },

    { "view.table.SnapshotEntryBeanModel.hide-defaults",                    false },
    { "view.table.SnapshotEntryBeanModel.hide-indices" ,                     true },

    { "view.table.TransferEntryBeanModel.hide-defaults",                    false },
    { "view.table.TransferEntryBeanModel.hide-indices" ,                     true },

    { "view.table.ValueContainerEntryBeanModel.hide-defaults",              false },
    { "view.table.ValueContainerEntryBeanModel.hide-indices" ,               true },

    { "view.table.GeneralVariableBeanModel.hide-defaults" ,                 false },
    { "view.table.GeneralVariableBeanModel.hide-indices" ,                   true },
    
    /*
     * Default Table View Settings: More Headers
     */
    { "view.table.CompartmentEntryBeanModel.more-headers" ,          false },
    { "view.table.DelayEntryBeanModel.more-headers" ,               false },
    { "view.table.DiscreteEventEntryBeanModel.more-headers" ,       false },
    { "view.table.EquationEntryBeanModel.more-headers" ,            false },
    { "view.table.ParameterEntryBeanModel.more-headers" ,           false },
    { "view.table.RecorderEntryBeanModel.more-headers" ,            false },
    { "view.table.SnapshotEntryBeanModel.more-headers",             false },   
    { "view.table.TransferEntryBeanModel.more-headers" ,            false },    
    { "view.table.ValueContainerEntryBeanModel.more-headers" ,      false },  
    { "view.table.GeneralVariableBeanModel.more-headers" ,          false },  
    
    /*
     * Preferences for Excel export
     */
    { "excel.export-options.export-empty-values", true },
    { "excel.export-options.export-default-for-empty", true },
    { "excel.export-options.export-default-indices", false },
    { "excel.export-options.pack-columns", true },
    { "excel.export-options.open-after", true },
    { "excel.export-options.always-create-property", true },
    { "excel.export-options.definitions-on-first-page", true },
    { "excel.export-options.export-enabled-only", true },
    { "excel.export-options." + EcolegoDatabaseUtil.PROPERTY_EXPORT_GUID, false },
    { "excel.export-options." + EcolegoDatabaseUtil.PROPERTY_EXPORT_TYPE, false },
    { "excel.export-options." + EcolegoDatabaseUtil.PROPERTY_EXPORT_ID, true },
    { "excel.export-options.create-scenario-tag", true },
    { "excel.export-options.create-sub-system-tags", false },

    /*
     * Preferences for Excel export, common attributes
     */
    { "excel.export-options." + IDataObject.TAGS.getKey(), true }, 
    { "excel.export-options." + DatabaseDefinition.AUTHOR, false },
    { "excel.export-options." + DatabaseDefinition.CATEGORY, true },
    { "excel.export-options." + DatabaseDefinition.DESCRIPTION, true },
    { "excel.export-options." + DatabaseDefinition.FULL_NAME, true },
    { "excel.export-options." + DatabaseDefinition.SYMBOL, true },
    { "excel.export-options." + DatabaseDefinition.SYMBOL, true },
    { "excel.export-options." + DatabaseDefinition.URL, false },
    
    /*
     * Preferences for Excel export, ValueContainerEntry attributes
     */
    { "excel.export-options." + ValueContainerEntry.AUTHOR.getKey(), true },
    { "excel.export-options." + ValueContainerEntry.COMMENT.getKey(), true },
    { "excel.export-options." + ValueContainerEntry.REFERENCE.getKey(), true },
    
    /*
     * Preferences for Excel export, CompartmentEntry attributes
     */
    { "excel.export-options." + CompartmentEntry.ABSOLUTE_ERROR_TOLERANCE.getKey(), true },
    { "excel.export-options." + CompartmentEntry.INITIAL_CONDITION.getKey(), true },
    { "excel.export-options." + CompartmentEntry.NON_NEGATIVE.getKey(), true },
    { "excel.export-options." + CompartmentEntry.DIFFERENTIAL_EQUATION.getKey(), true },
    
    /*
     * Preferences for Excel export, ParameterEntry attributes
     */
    { "excel.export-options." + ParameterEntry.VALUE.getKey(), true },
    { "excel.export-options." + ParameterEntry.PDF.getKey(), true },
    { "excel.export-options." + ParameterEntry.MAX_VALUE.getKey(), false },
    { "excel.export-options." + ParameterEntry.MIN_VALUE.getKey(), false },
    { "excel.export-options." + ParameterEntry.GM.getKey(), false },
    { "excel.export-options." + ParameterEntry.GSD.getKey(), false },
    { "excel.export-options." + ParameterEntry.MEAN.getKey(), false },
    { "excel.export-options." + ParameterEntry.MEDIAN.getKey(), false },
    { "excel.export-options." + ParameterEntry.MODE.getKey(), false },
    { "excel.export-options." + ParameterEntry.N.getKey(), false },
    { "excel.export-options." + ParameterEntry.P1.getKey(), false },
    { "excel.export-options." + ParameterEntry.P2.getKey(), false },
    { "excel.export-options." + ParameterEntry.STD_DEV.getKey(), false },
    { "excel.export-options." + ParameterEntry.X1.getKey(), false },
    { "excel.export-options." + ParameterEntry.X2.getKey(), false },
    
    /*
     * Preferences for Excel export, LookupTable attributes
     */
    { "excel.export-options." + LookupTableEntry.LOOKUP_VALUES.getKey(), true },
    { "excel.export-options." + LookupTable.LOOKUP_CYCLIC.getKey(), true },
    { "excel.export-options." + LookupTable.LOOKUP_OPTION.getKey(), true },
    
    /*
     * Preferences for Excel export, ExpressionEntry attributes
     */
    { "excel.export-options." + ExpressionEntry.EQUATION.getKey(), true },
    
    /*
     * Preferences for Excel export, TransferEntry attributes
     */
    { "excel.export-options." + TransferEntry.TRANSFER_EQUATION.getKey(), true },
    { "excel.export-options." + TransferEntry.MULTIPLY_WITH_DONOR.getKey(), true },
    { "excel.export-options." + TransferEntry.TRANSFER_EVENT.getKey(), true },
    
    /*
     * Preferences for Excel export, DelayEntry attributes
     */
    { "excel.export-options." + DelayEntry.TARGET.getKey(), true },
    { "excel.export-options." + DelayEntry.DELAY_TIME.getKey(), true },
    
    /*
     * Preferences for Excel export, Discrete Entry
     */
    { "excel.export-options." + DiscreteEventEntry.FIRST_EXPRESSION.getKey(), true },
    { "excel.export-options." + DiscreteEventEntry.DIRECTION.getKey(), true },
    { "excel.export-options." + DiscreteEventEntry.SECOND_EXPRESSION.getKey(), true },
    
    /*
     * Preferences for Excel export, Recorder Entry
     */
    { "excel.export-options." + RecorderEntry.RESET_EVENT.getKey(), true },
    { "excel.export-options." + RecorderEntry.START_RECORDING_EVENT.getKey(), true },
    { "excel.export-options." + RecorderEntry.STOP_RECORDING_EVENT.getKey(), true },
    { "excel.export-options." + RecorderEntry.TARGET_EXPRESSION.getKey(), true },
    
    /*
     * Preferences for Excel export, Snapshot Entry
     */
    { "excel.export-options." + SnapshotEntry.SNAPSHOT_EVENT.getKey(), true },
    { "excel.export-options." + SnapshotEntry.SNAPSHOT_INITIAL_VALUE.getKey(), true },
    { "excel.export-options." + SnapshotEntry.SNAPSHOT_TARGET.getKey(), true },
    
    /*
     * Preferences for Nuclide Database
     */
    { "nuclide_db.min-decay-time" , new Double(Double.POSITIVE_INFINITY) },
    
    /*
     * Preferences for Parameter Database
     */
    { "parameter_db.driver"   , "com.mysql.jdbc.Driver" } ,
    { "parameter_db.url"      , "jdbc:mysql://<computer name or IP>/ecolegodb" } ,
    { "parameter_db.user"     , "" },
    { "parameter_db.password" , "" },
    { "parameter_db.cases"    , "%" },    
    
    /*
     * Database Preferences
     */    
    { "db.url", "jdbc:sqlserver://<computer name or IP>:<port>;databasename=<databasename>" },
    { "db.username", "" },
    { "db.password", "" },
    { "db.remember", Boolean.FALSE },
    
    /*
     * Web Preferences
     */
    { "wiki.url.internal", "http://10.0.0.60:2503/ecolego/show/"},
    { "wiki.url.external", "http://wiki.example/ecolego/show/"},
    { "wiki.url.external.search", "http://wiki.example/ecolego/search?query="},
    { "wiki.url.local", new File(Resources.getApplicationLibDir(), "help/en").toURI().toString()},
    { "wiki.bundle", "se.belbezo.ecolego.resources.help.wiki"},
    
    { "update.home", "http://downloads.example/ecolego/6.3/update/"},
    { "update.updated", Boolean.FALSE},
    { "update.changelog", "se/belbezo/ecolego/resources/changelog.txt"},
    
    { "url.proxy.host", ""},
    { "url.proxy.port", "" },
    
    { "config", "se/belbezo/ecolego/resources/ecolego-config.xml" },
    
    { "library.auto-connect", true }        
  };

  /**
   * ListResourceBundle calls this to obtain its key and value pairs. Only this table's rows are
   * returned; parent defaults are not merged in, and the rows come back in declaration order.
   */
  @Override
  public Object[][] getContents()
  {
    // The same array is returned on every call rather than a copy, so a caller that changes its
    // rows changes the table this instance holds. The field is final, so only the reference is
    // fixed, not the row contents.
    return contents;
  }
  
  /**
   * Diagnostic entry point that ignores its arguments. It builds a bundle and writes each row of
   * this table to standard output, one line per row, so the effective defaults can be checked
   * without starting the application, including directories derived from the running installation.
   */
  public static void main(String[] args)
  {
    // Construction evaluates every default, so any exception thrown while resolving the
    // application directory or the default look-and-feel surfaces here, before anything is
    // printed.
    DefaultsBundle bundle = new DefaultsBundle();
    
    // Iterates getContents() directly rather than going through bundle lookups, so keys that exist
    // only in the library-level parent bundle are never printed.
    for (Object[] o : bundle.getContents())
    {
      // String concatenation calls toString on both parts: a Boolean prints true or false, a File
      // prints its path, and the infinite nuclide decay time prints Infinity. For example, the
      // chart row prints as "chart.max-datapoints 20000".
      System.out.println(o[0] + " " + o[1]);
    }
  }
}
