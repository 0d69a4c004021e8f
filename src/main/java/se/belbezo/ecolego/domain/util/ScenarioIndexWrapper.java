/*
 * Adds the element of one chosen scenario to index arrays for objects that have a scenario
 * dimension, so callers supply indices only for the other dimensions. A wrapper is built from a
 * scenario name and the data model's all-scenarios list. setObject then finds the object's
 * dimension whose root list is that list and precomputes the matching element, and wrap splices
 * that element into each array. EMPTY is returned by create when there is no scenario or the
 * object is not scenario-dependent, and it passes arrays through unchanged.
 */
package se.belbezo.ecolego.domain.util;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.domain.common.IIndex;

public class ScenarioIndexWrapper {

    public static final ScenarioIndexWrapper EMPTY = new EmptyWrapper();

    /**
     * Ignores setObject and returns indices unchanged from wrap.
     */
    private static final class EmptyWrapper extends ScenarioIndexWrapper {
        private EmptyWrapper() {
            super();
        }
        
        public final void setObject(EntryDataObject<?> eda) {
            // Do nothing
        }
        public final Object[] wrap(Object ... index) {
            return index;
        }
    }

    /**
     * Dimension of the scenario index in the current object, or -1 when wrap passes indices
     * through.
     */
    int scenarioPos = -1;
    Object[] indicesToReturn;
    IIndex scenarioIndex = null;
    EcolegoIndexList allScenario;
    EntryDataObject<?> object;

    private ScenarioIndexWrapper() {}

    public ScenarioIndexWrapper(Scenario scenario, DataModel dataModel) {
        this(scenario != null? scenario.getName() : null, dataModel);
    }

    public ScenarioIndexWrapper(String scenarioName, DataModel dataModel) {
        allScenario = dataModel.getIndexListModel().getAllScenariosIndexList();
        // A null name leaves scenarioIndex null, which keeps setObject from turning wrapping on.
        if (scenarioName != null) {
            scenarioIndex = allScenario.getByName(scenarioName);
        }
    }

    public ScenarioIndexWrapper(EcolegoProject project) {
        this(SimulationUtil.getScenario(project), project.getDataModel());
    }

    public static ScenarioIndexWrapper create(EcolegoProject project) {
        Scenario scenario = SimulationUtil.getScenario(project);
        if (scenario == null) {
            return EMPTY;
        }
        return new ScenarioIndexWrapper(scenario, project.getDataModel());
    }

    public static ScenarioIndexWrapper create(EntryDataObject<?> edo, Scenario scenario) {
        return create(edo, scenario != null? scenario.getName() : null);
    }

    public static ScenarioIndexWrapper create(EntryDataObject<?> edo, String scenario) {
        if (!edo.isScenarioDependent()) {
            return EMPTY;
        }
        ScenarioIndexWrapper wrapper = new ScenarioIndexWrapper(scenario, DataModel.getDataModel(edo));
        wrapper.setObject(edo);
        return wrapper;
    }

    public EntryDataObject<?> getObject() {
        return object;
    }

    public void setObject(EntryDataObject<?> edo) {
        scenarioPos = -1;
        object = edo;
        // Only the first dimension derived from the all-scenarios list is used. A root list takes
        // scenarioIndex itself, a subset takes the element with the same name, and a mapped list
        // takes the element it maps to; any other kind leaves the slot null.
        if (edo != null && edo.isScenarioDependent() && scenarioIndex != null) {
            //Find scenario position
            for (int i = 0; i < edo.getDimension(); i++) {
                EcolegoIndexList list = edo.getIndexList(i);
                if (list.getRootIndexList() == allScenario) {
                    indicesToReturn = new Object[edo.getDimension()];
                    scenarioPos = i;
                    if (list.isRootIndexList()) {
                        indicesToReturn[i] = scenarioIndex;
                        return;
                    }
                    else if (list.isSubSet() && scenarioIndex != null) {
                        indicesToReturn[i] = list.getByName(scenarioIndex.getName());
                        return;
                    }
                    else if (list.isMapped() && scenarioIndex != null) {
                        indicesToReturn[i] = list.getMapping().getElement(scenarioIndex);
                    }
                    return;
                }
            }
        }
    }

    public Object[] wrap(Object ... indices) {
       if (scenarioPos == -1) {
           return indices;
       }
       else if (indices.length == indicesToReturn.length - 1) {
           for (int i = 0; i < scenarioPos; i++) {
               indicesToReturn[i] = indices[i];
           }
           for (int i = scenarioPos; i < indices.length; i++) {
               indicesToReturn[i + 1] = indices[i];
           }
           return indicesToReturn;
       }
       Object [] newIndices = new Object[indices.length + 1];
       int pos = 0;
       int c = 0;
       // Otherwise each index is matched to its dimension by its parent list, and the scenario
       // element is inserted when pos passes scenarioPos. With lists A, S, B, C and scenarioPos 1,
       // indices (c) from C give [S, c]. Indices (a) from A give [a], and then the scenario is
       // appended, giving [a, S].
       for (int i = 0; i < indices.length; i++) {
           IIndex index = (IIndex) indices[i];
           while (object.getIndexList(pos) != index.getParent()) {               
               if (pos == scenarioPos) {
                   newIndices[c++] = indicesToReturn[scenarioPos];
               }
               pos++;
           }
           newIndices[c++] = indices[i];
           pos++;
       }
       if (c < newIndices.length) {
           newIndices[c++] = indicesToReturn[scenarioPos];
       }
       return newIndices;
    }
}
