/*
 * Holds the player's action resources as groups of entries keyed <action>.name, .mnemonic, .icon,
 * .largeIcon, .accelerator or .shortDescription. Labels come from shared label constants or from
 * PlayerMessages. Entries not listed here are resolved through the parent button bundle set in the
 * constructor, following ResourceBundle's parent chain. All icons and message texts are loaded
 * once, when the bundle is constructed. main dumps the table to standard output.
 */
package se.belbezo.player.resources;

import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

import javax.swing.KeyStroke;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.resources.Resources;

/**
 * ListResourceBundle reads getContents lazily on the first lookup, so the table built in the
 * constructor is what every lookup sees.
 */
public class ButtonBundle extends ListResourceBundle {
    /**
     * Rows of {key, value} pairs, assigned once in the constructor.
     */
    private final Object[][] contents;

    /**
     * An exception thrown while loading an icon or a message here propagates out of the
     * constructor, so no bundle is created.
     */
    public ButtonBundle() {
        // Keys missing from this table fall back to this parent, and keys with the same name here
        // override the parent's.
        setParent(new se.belbezo.ecolego.resources.ButtonBundle());
        // Only the project properties action has an accelerator: F2 with no modifier keys.
        // Mnemonics are boxed Integer key codes. Actions without one, such as the time series or
        // model views, get theirs from the parent if it has one. The report view has no
        // shortDescription entry. Texts fetched through PlayerMessages hold whatever it returned
        // at construction. Icons come in a small and a large variant, from the toolbar/small and
        // toolbar image folders.
        contents = new Object[][] {
                {"ProjectPropertiesAction.name",EcolegoLabels.dottify(EcolegoLabels.PROJECT_PROPERTIES_TYPE)},
                {"ProjectPropertiesAction.mnemonic",new Integer(KeyEvent.VK_P)},
                {"ProjectPropertiesAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Edit16.png")},
                {"ProjectPropertiesAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Edit24.png")},
                {"ProjectPropertiesAction.accelerator",KeyStroke.getKeyStroke(KeyEvent.VK_F2,0)},
                {"ProjectPropertiesAction.shortDescription",PlayerMessages.getString("ButtonBundle.ProjectPropertiesButtonDescription")},

                {"ShowPlayerContextViewAction.name",EcolegoLabels.CONTEXT},
                {"ShowPlayerContextViewAction.mnemonic",new Integer(KeyEvent.VK_O)},
                {"ShowPlayerContextViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Context16.png")},
                {"ShowPlayerContextViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Context24.png")},
                {"ShowPlayerContextViewAction.shortDescription",PlayerMessages.getString("ButtonBundle.ContextViewButtonDescription")},

                {"ShowPlayerTimeSeriesViewAction.name",EcolegoLabels.TIME_SERIES},
                {"ShowPlayerTimeSeriesViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/TimeSeries16.png")},
                {"ShowPlayerTimeSeriesViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/TimeSeries24.png")},
                {"ShowPlayerTimeSeriesViewAction.shortDescription",PlayerMessages.getString("ButtonBundle.InputViewButtonDescription")},

                {"ShowPlayerOptionViewAction.name",EcolegoLabels.OPTIONS},
                {"ShowPlayerOptionViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Option16.png")},
                {"ShowPlayerOptionViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Option24.png")},
                {"ShowPlayerOptionViewAction.shortDescription",PlayerMessages.getString("ButtonBundle.OptionViewButtonDescription")},

                {"ShowPlayerModelViewAction.name",EcolegoLabels.MODEL},
                {"ShowPlayerModelViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/MatrixView16.png")},
                {"ShowPlayerModelViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/MatrixView24.png")},
                {"ShowPlayerModelViewAction.shortDescription",PlayerMessages.getString("ButtonBundle.ModelViewButtonDescription")},

                {"ShowPlayerParameterViewAction.name",EcolegoLabels.PARAMETER_TYPE},
                {"ShowPlayerParameterViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Parameters16.png")},
                {"ShowPlayerParameterViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Parameters24.png")},
                {"ShowPlayerParameterViewAction.shortDescription",PlayerMessages.getString("ButtonBundle.ParameterViewButtonDescription")},

                {"ShowPlayerChartResultViewAction.name",EcolegoLabels.CHARTS},
                {"ShowPlayerChartResultViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ChartView16.png")},
                {"ShowPlayerChartResultViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ChartView24.png")},
                {"ShowPlayerChartResultViewAction.shortDescription",PlayerMessages.getString("ButtonBundle.ChartResultViewButtonDescription")},

                {"ShowPlayerTableResultViewAction.name",EcolegoLabels.TABLES},
                {"ShowPlayerTableResultViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/CreateTimeTable16.png")},
                {"ShowPlayerTableResultViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateTimeTable24.png")},
                {"ShowPlayerTableResultViewAction.shortDescription",PlayerMessages.getString("ButtonBundle.TableResultViewButtonDescription")},

                {"ShowPlayerSimulationViewAction.name",EcolegoLabels.SIMULATION},
                {"ShowPlayerSimulationViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/RunAll16.png")},
                {"ShowPlayerSimulationViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/RunAll24.png")},
                {"ShowPlayerSimulationViewAction.shortDescription",PlayerMessages.getString("ButtonBundle.SimulationViewButtonDescription")},
                
                {"ShowPlayerReportViewAction.name",EcolegoLabels.REPORTS},
                {"ShowPlayerReportViewAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Report16.png")},
                {"ShowPlayerReportViewAction.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Report24.png")},
                {"ShowPlayerReportViewAction.mnemonic",new Integer(KeyEvent.VK_O)},
                                
                {"AddContaminantAction.name",PlayerMessages.getString("ButtonBundle.AddContaminantButton")},
                {"AddContaminantAction.mnemonic",new Integer(KeyEvent.VK_A)},
                {"AddContaminantAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
                {"AddContaminantAction.shortDescription",PlayerMessages.getString("ButtonBundle.AddContaminantButtonDescription")},

                {"AddIndexAction.name",PlayerMessages.getString("ButtonBundle.AddIndexButton")},
                {"AddIndexAction.mnemonic",new Integer(KeyEvent.VK_I)},
                {"AddIndexAction.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/New16.png")},
                {"AddIndexAction.shortDescription",PlayerMessages.getString("ButtonBundle.AddIndexButtonDescription")},
                                                	                
//                Excel
                {"ExportActionExcel.name",PlayerMessages.getString("ButtonBundle.ExportToExcelButton")},
                {"ExportActionExcel.mnemonic",new Integer(KeyEvent.VK_E)},
                {"ExportActionExcel.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Export16.png")},
                {"ExportActionExcel.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Export24.png")},
                {"ExportActionExcel.shortDescription",PlayerMessages.getString("ButtonBundle.ExportToExcelButtonDescription")},

                {"ImportActionExcel.name",PlayerMessages.getString("ButtonBundle.ImportFromExcelButton")},
                {"ImportActionExcel.mnemonic",new Integer(KeyEvent.VK_I)},
                {"ImportActionExcel.icon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Import16.png")},
                {"ImportActionExcel.largeIcon",Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Import24.png")},
                {"ImportActionExcel.shortDescription",PlayerMessages.getString("ButtonBundle.ImportFromExcelButtonDescription")},
        };
    }
    
    /**
     * Returns the array built in the constructor, which ListResourceBundle turns into its lookup
     * map on first use.
     */
    public Object[][] getContents() {
        return contents;
    }
    
        /**
         * Prints every entry of this bundle, then looks up CutAction.name. That key is absent
         * here, so the parent bundle answers it; if the parent lacks it too, getString throws
         * MissingResourceException.
         */
        public static void main(String[] args) {
                ButtonBundle bundle = new ButtonBundle();
        	
                // Reads the field directly, so only this bundle's own entries print, not inherited
                // ones.
                for (int i=0;i<bundle.contents.length;i++) {
                    // Column 0 is the key and column 1 the value, printed as key:value.
                    System.out.println(bundle.contents[i][0]+":"+bundle.contents[i][1]);
                }
                System.out.println(bundle.getString("CutAction.name"));
        }
        
}
