/*
 * Reads simulation settings from XML through SAX callbacks and writes them into a
 * SimulationSettings object. startElement prepares containers as nodes open. It empties the
 * selected outputs and adds each output that the model's finder resolves. It also creates an empty
 * time series list, or a time series of the type named in the node's attribute. endElement stores
 * each closed node's text as a setting, fills the open time series, adds finished series to the
 * open list and hands the list to the settings. The settings, finder, series and list fields carry
 * this state between callbacks, so init must run before parsing starts.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings.SimulationType;
import se.belbezo.ecolego.domain.model.SolverSettingInfo;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.GeometricTimeSeries;
import se.belbezo.ecolego.domain.util.ITimeSeriesGenerator;
import se.belbezo.ecolego.domain.util.IncrementingLinearTimeSeries;
import se.belbezo.ecolego.domain.util.LinearTimeSeries;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

/**
 * XML read handler for the {@link SimulationSettings} initiated from a {@link
 * DataModel} context.
 */
public class SimulationSettingsXMLHandler extends BasicXMLHandler<DataModel> {

  //
  // INSTANCE  ==============================================================
  //

  /** The simulation settings to fill. */
  private SimulationSettings settings;

  /** The currently used data object finder. */
  private DataObjectFinder finder;

  /** The current time series being read. */
  private ITimeSeriesGenerator timeSeries;

  /** The time series list currently being read. */
  private TimeSeriesList timeSeriesList;

  //
  // Init
  //

  /** Init. */
  @Override
  public void init(DataModel dataModel) {
    // Fills the model's own settings object; the two-argument form lets a caller fill a different
    // SimulationSettings while output ids are still resolved against this model.
    init(dataModel, dataModel.getSimulationSettings());
  }

  /** Init. */
  public void init(DataModel dataModel, SimulationSettings settings) {
    this.settings = settings;
    // The finder resolves the id attribute of each output node in startElement.
    finder = dataModel.getFinder();
    super.init(dataModel);
  }

  //
  // XML BASE ==============================================
  //

  /**
   * Prepares outputs, time series and time series lists as their nodes open.
   * {@inheritDoc}.
   */
  @Override
  public void startElement(String namespaceURI, String lName, String qName,
      Attributes attrs) {
    if (qName.equals("simulation-settings")) {
      // Root node, nothing to prepare
    }
    else if (qName.equals("outputs")) {
      // Replaces any previously selected outputs with a new empty list before the output children
      // of this node are read.
      settings.setSelectedOutputs(new ArrayList<EntryDataObject<?>>());
    }
    else if (qName.equals("output")) {
      // Look up the data object & add as output

      EntryDataObject<?> output =
        (EntryDataObject<?>) finder.getById(attrs.getValue("id"));

      // The looked-up object is cast to EntryDataObject, and startElement has no catch, so an
      // object of another type throws ClassCastException out of this callback.
      settings.inventoryAdded(output);
    }
    else if (qName.equals("time-series-list")
        || qName.equals("discrete-times")) {
      // Both list kinds are read the same way; only the closing node decides whether the list
      // becomes output times or discrete time points.
      timeSeriesList = new TimeSeriesList();
    }
    else if (qName.equals("time-series")) {
      // The type attribute picks the series class. A type outside the four known values creates
      // nothing, and because the field is cleared after each added series, the closing time-series
      // node then adds nothing to the list.
      String type = attrs.getValue("type");

      if ("linear".equals(type)) {
        timeSeries = new LinearTimeSeries();
      }
      else if ("linear-increment".equals(type)) {
        timeSeries = new IncrementingLinearTimeSeries();
      }
      else if ("geometric".equals(type)) {
        timeSeries = new GeometricTimeSeries();
      }
      else if ("custom".equals(type)) {
        timeSeries = new CustomTimeSeries();
      }
    }
  }

  /**
   * Stores the value read for the closed node into the settings.
   * {@inheritDoc}.
   */
  @Override
  public void endElement(String namespaceURI, String sName, String qName) {
    // Any exception while converting or storing a value is logged and printed, so one bad node
    // skips only its own setting and reading continues.
    try {
      // The settings become null once the root node closes, so nodes after it are ignored.
      if (settings != null) {
        if (qName.equals("simulation-type")) {
          String type = getLastChars();
          
          try {
            // Text matching an enum constant name, such as DETERMINISTIC, is used directly; other
            // text makes valueOf throw and falls to the display labels below.
            settings.putSetting(
                SimulationSettings.SETTING_SIMULATION_TYPE,
                SimulationType.valueOf(type));
          }
          catch (Exception e) {
            // Display labels map to constants, e.g. "Sensitivity Analysis" becomes
            // SENSITIVITY_ANALYSIS; any other text leaves the simulation type unset.
            if ("Deterministic".equals(type)) {
              settings
                  .putSetting(
                      SimulationSettings.SETTING_SIMULATION_TYPE,
                      SimulationType.DETERMINISTIC);
            }
            else if ("Probabilistic".equals(type)) {
              settings
                  .putSetting(
                      SimulationSettings.SETTING_SIMULATION_TYPE,
                      SimulationType.PROBABILISTIC);
            }
            else if ("Sensitivity Analysis".equals(type)) {
              settings
                  .putSetting(
                      SimulationSettings.SETTING_SIMULATION_TYPE,
                      SimulationType.SENSITIVITY_ANALYSIS);
            }
          }
        }

        if (qName.equals("start-time")) {
          // Non-numeric text makes Double.valueOf throw NumberFormatException, caught below, so no
          // start time is stored for this node.
          settings.putSetting(SimulationSettings.SETTING_START_TIME,
              Double.valueOf(getLastChars()));
        }
        else if (qName.equals("end-time")) {
          settings.putSetting(SimulationSettings.SETTING_END_TIME,
              Double.valueOf(getLastChars()));
        }
        
        if (qName.equals("start-date")) {
          settings.putSetting(SimulationSettings.SETTING_START_DATE, 
                  getLastDate());
        }

        // From here one else-if chain handles the remaining node names, so at most one of its
        // branches runs per node.
        if (qName.equals("end-date")) {
          settings.putSetting(SimulationSettings.SETTING_END_DATE, 
                  getLastDate());
        }
        else if (qName.equals("time-unit")) {
          settings.putSetting(SimulationSettings.SETTING_TIME_UNIT,
              getLastUnit());
        }
        else if (qName.equals("batch-mode")) {
          settings.putSetting(SimulationSettings.SETTING_BATCH_MODE,
              getLastBoolean());
        }
        else if (qName.equals("batch-independent-only")) {
          settings
              .putSetting(
                  SimulationSettings.SETTING_BATCH_INDEPENDENT_ONLY,
                  getLastBoolean());
        }
        else if (qName.equals("batch-materials")) {
          settings
              .putSetting(
                  SimulationSettings.SETTING_BATCH_MERGE_MATERIALS,
                  getLastBoolean());
        }
        else if (qName.equals("batch-compartments")) {
          settings.putSetting(
              SimulationSettings.SETTING_BATCH_MERGE_COMPARTMENTS,
              getLastBoolean());
        }
        else if (qName.equals("batch-decay-chains")) {
          settings.putSetting(
              SimulationSettings.SETTING_BATCH_MERGE_DECAY_CHAINS,
              getLastBoolean());
        }
        else if (qName.equals("run-scenarios-mode")) {
          settings.putSetting(
              SimulationSettings.SETTING_RUN_SCENARIOS_MODE,
              getLastBoolean());
        }
        else if (qName.equals("add-lookup")) {
          settings.putSetting(
              SimulationSettings.SETTING_ADD_LOOKUP_TABLE_TIMEPOINTS,
              getLastBoolean());
        }
        else if (qName.equals("use-cache")) {
          settings.putSetting(
              SimulationSettings.SETTING_USE_CACHE, getLastBoolean());
        }
        else if (qName.equals("halt-at-error")) {
          settings.putSetting(
              SimulationSettings.SETTING_HALT_AT_ERROR, getLastBoolean());
        }
        else if (qName.equals("add-check-for-nan")) {
          settings.putSetting(
              SimulationSettings.SETTING_ADD_CHECK_FOR_NAN, 
                  getLastBoolean());
        }
        else if (qName.equals("display-stats")) {
          settings.putSetting(
              SimulationSettings.SETTING_DISPLAY_STATS, getLastBoolean());
        }
        else if (qName.equals("output-stats")) {
          settings.putSetting(
              SimulationSettings.SETTING_OUTPUT_STATS, getLastBoolean());
        }
        else if (qName.equals("timeout")) {
          settings.putSetting(
              SimulationSettings.SETTING_TIMEOUT, getLastLong());
        }
        else if (qName.equals("use-internal-cache")) {
          settings.putSetting(
              SimulationSettings.SETTING_USE_INTERNAL_CACHE, 
                  getLastBoolean());
        }
        else if (qName.equals("java-solver")) {
          // Older solver names are mapped to current keys before lookup, e.g. java-heun becomes
          // java-ode2 and both Euler variants become java-ode1; any other name passes through
          // unchanged.
          String solverName = getLastChars();

          if ("java-eulerforward".equals(solverName)) {
            solverName = "java-ode1";
          }
          else if ("java-eulerbackward".equals(solverName)) {
            solverName = "java-ode1";
          }
          else if ("java-heun".equals(solverName)) {
            solverName = "java-ode2";
          }
          else if ("java-midpoint".equals(solverName)) {
            solverName = "java-ode3";
          }
          else if ("java-rk4".equals(solverName)) {
            solverName = "java-ode4";
          }
          else if ("java-dormandprince".equals(solverName)) {
            solverName = "java-ode45";
          }
          else if ("java-imexsd".equals(solverName)) {
            solverName = "java-ode15s";
          }

          // The solver info returned by SolverSettingPage is stored under the literal key
          // java-solver.
          settings.putSetting(
              "java-solver", SolverSettingPage.getSolverInfo(solverName));
        }
        else if (qName.equals("output-options")) {
          String lastValue = getLastChars();

          // Text longer than one character is stored as the output options string itself; shorter
          // text is read as a numeric code.
          if (lastValue.length() > 1) {
            settings.putSetting(
                SimulationSettings.SETTING_OUTPUT_OPTIONS, lastValue);
          }
          else {
            int i = getLastInteger();

            // Codes 0, 1 and 2 select none, both and only, e.g. "2" calls setOutputOptionOnly; any
            // other number changes nothing.
            switch (i) {
            case 0:
              settings.setOutputOptionNone();
              break;
            case 1:
              settings.setOutputOptionBoth();
              break;
            case 2:
              settings.setOutputOptionOnly();
              break;
            }
          }
        }
        else if (SolverSettingInfo.getByKey(qName) != null) {
          // A node whose name is a registered solver setting key is converted to that setting's
          // parameter type with valueOf. This check comes before no-simulations, seed and
          // sampling, so a key of the same name would be handled here instead.
          SolverSettingInfo<?> info = SolverSettingInfo.getByKey(qName);
          settings
              .putSetting(
                  info.getKey(), valueOf(info.getParameterType(),
                      getLastChars()));
        }
        else if (qName.equals("no-simulations")) {
          settings.putSetting("no-simulations",
              Integer.valueOf(getLastChars()));
        }
        else if (qName.equals("seed")) {
          settings.putSetting("seed", Integer.valueOf(getLastChars()));
        }
        else if (qName.equals("sampling")) {
          settings.putSetting("sampling", getLastChars());
        }
        else if (qName.equals("values")) {
          ((CustomTimeSeries) timeSeries).setSeries(StringUtil
              .parseDoubleList(getLastChars()));
        }
        else if (qName.equals("time-series-start-time")) {
          // The setter is chosen by the open series' class: linear and geometric parse the text
          // with Double.parseDouble, and the incrementing series uses getLastDouble. Any other
          // series, including a custom one, reaches the geometric branch and fails into the catch.
          if (timeSeries instanceof LinearTimeSeries) {
            ((LinearTimeSeries) timeSeries).setStart(Double
                .parseDouble(getLastChars()));
          }
          else if (timeSeries instanceof IncrementingLinearTimeSeries) {
            ((IncrementingLinearTimeSeries) timeSeries)
                .setStart(getLastDouble());
          }
          else {
            ((GeometricTimeSeries) timeSeries).setStart(Double
                .parseDouble(getLastChars()));
          }
        }
        else if (qName.equals("time-series-end-time")) {
          // The end time uses the same class dispatch as the start time.
          if (timeSeries instanceof LinearTimeSeries) {
            ((LinearTimeSeries) timeSeries).setEnd(Double
                .parseDouble(getLastChars()));
          }
          else if (timeSeries instanceof IncrementingLinearTimeSeries) {
            ((IncrementingLinearTimeSeries) timeSeries).setEnd(getLastDouble());
          }
          else {
            ((GeometricTimeSeries) timeSeries).setEnd(Double
                .parseDouble(getLastChars()));
          }
        }
        else if (qName.equals("n")) {
          // Only linear and geometric series take a point count; an incrementing series gets its
          // spacing from the increment node instead.
          if (timeSeries instanceof LinearTimeSeries) {
            ((LinearTimeSeries) timeSeries).setN(Integer
                .parseInt(getLastChars()));
          }
          else {
            ((GeometricTimeSeries) timeSeries).setN(Integer
                .parseInt(getLastChars()));
          }
        }
        else if (qName.equals("increment")) {
          ((IncrementingLinearTimeSeries) timeSeries)
              .setIncrement(getLastDouble());
        }
        else if (qName.equals("time-series")) {
          // A finished series joins the open list and the field is cleared, so later nodes cannot
          // change a series already in the list.
          if (timeSeries != null) {
            timeSeriesList.add(timeSeries);
            timeSeries = null;
          }
        }
        else if (qName.equals("time-series-list")) {
          // Output time lists go under the output-times key, while discrete-times lists go to
          // setDiscreteTimePoints; the field is cleared so later nodes do not modify the stored
          // list.
          settings.putSetting("output-times", timeSeriesList);
          timeSeriesList = null;
        }
        else if (qName.equals("discrete-times")) {
          settings.setDiscreteTimePoints(timeSeriesList);
          timeSeriesList = null;
        }
        else if (qName.equals("simulation-settings")) {
          // Clearing the settings ends reading; the null check at the top then ignores every later
          // node.
          settings = null;
        }
      }

    }
    catch (Exception sme) {
      Resources.log("Failed to read", sme);
      sme.printStackTrace();
    }
    // Called after every closing node, including ones that were ignored or whose value failed to
    // read.
    clearLastChars();
  }
}
