/*
 * Lets the user move parameter items from a data model into a settings object's selection, using a
 * two-list chooser with a search field below it. readValues binds the settings and fills the
 * available list with InventoryReferences built from the model's parameters. It then restores the
 * saved selection. After that, each change to the chosen list is written back through
 * setSelectedParameters and fires a property change carrying the chosen count on the view. The
 * silent flag blocks that write-back while the panel refills the lists itself, and disconnect
 * unbinds the settings before clearing.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.ParameterSelectionSettings;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.ChooseFromListPanel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.textfield.SearchTextField;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class AbstractSelectedAnalysisParametersPanel<T extends ParameterSelectionSettings> {

    /**
     * Fired on the view whenever the chosen list changes, with the old and new list sizes as
     * values.
     */
    public static final String PROPERTY_NUMBER_OF_CHOSEN_ITEMS = "number-of-chosen-items";

    protected final ChooseFromListPanel chooseP;
    private final JPanel view;
    private final SearchTextField searchTF;
    private T settings;
    /**
     * True while the panel changes the chosen list itself, so the write-back listener does not
     * copy those changes into the settings.
     */
    private boolean silent;

    public AbstractSelectedAnalysisParametersPanel() {
        searchTF = ComponentFactory.createSearchTextField();
        // Every edit of the search text calls initFilters. Subclasses can override it to apply a
        // filter such as the one from createSearchFilter; the base version only clears the filter.
        searchTF.getDocument().addDocumentListener(new ChangeHandler(){
            @Override
            public void changeOccured() {
                initFilters();
            }
        });
        chooseP = EcolegoComponentFactory.createChooseFromListPanel(EcolegoLabels.AVAILABLE, EcolegoLabels.SELECTED,
                false);
        chooseP.getChosenList().getModel().addListDataListener(new ChangeHandler() {
            // Starts at 0, so after the list goes from empty to three items the last event reports
            // 0 to 3.
            private int oldValue;
            @Override
            public void changeOccured() {
                int newValue = chooseP.getChosenList().getModel().getSize();
                // view is assigned only at the end of the constructor, so events fired before then
                // send no property change.
                if (view != null)
                    view.firePropertyChange(PROPERTY_NUMBER_OF_CHOSEN_ITEMS, oldValue, newValue);
                oldValue = newValue;
            }
        });
        chooseP.getChosenList().getModel().addListDataListener(new ChangeHandler() {
            @Override
            public void changeOccured() {
                // Skips changes made while readValues refills the lists and any made while no
                // settings are bound, either before readValues or after disconnect.
                if (silent || settings == null) return;
                try {
                    // The flag stays set during the write, so list changes that
                    // setSelectedParameters causes do not re-enter. The finally block clears it
                    // even if the setter throws.
                    silent = true;
                    Collection<InventoryReference> selected = (Collection<InventoryReference>)chooseP.getChosenItems();
                    settings.setSelectedParameters(selected);
                } finally {
                    silent = false;
                }
            }
        });
        view = buildPanel();
    }

    public JPanel getView() {
        return view;
    }

    private JPanel buildPanel() {
        // One column: the chooser fills row 1 and takes the spare height, a 3dlu gap follows, and
        // the search field sits at preferred height in row 3.
        FormLayout layout = new FormLayout(
                "0dlu:grow", //columns
                "0dlu:grow,3dlu,pref"); // rows
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();
        int y = 1;
        builder.add(chooseP, cc.xy(1, y, CellConstraints.FILL, CellConstraints.FILL));
        y += 2;
        builder.add(searchTF, cc.xy(1, y, CellConstraints.FILL, CellConstraints.FILL));
        return builder.getPanel();
    }

    public PatternFilter createSearchFilter() {
        // Matches the current search text against column 0.
        PatternFilter filter = new PatternFilter(0);
        filter.setPattern(searchTF.getText());
        return filter;
    }

    public T getSettings() {
        return settings;
    }

    public void readValues(T model) {
        this.settings = model;
        DataModel dataModel = DataModel.getDataModel(model);
        // The new settings are already bound, so clearing without the flag would overwrite their
        // stored selection with an empty one.
        silent = true;
        chooseP.clearItems();
        silent = false;
        if (model == null) return;
        silent = true;
        chooseP.setSilent(true);
        // Any previous filter is dropped so the lists are rebuilt unfiltered; initFilters applies
        // the current one at the end.
        chooseP.getAvailableList().setRowFilter(null);
        List<InventoryReference> available = new ArrayList<InventoryReference>();
        List<InventoryReference> selected = new ArrayList<InventoryReference>();
        for (EcolegoParameter p : dataModel.getFinder().getParameters()) {
            // For a scenario-dependent parameter, dimension 1 gives one reference to the whole
            // parameter; otherwise there is one reference per index tuple from iterateIndices.
            if (p.isScenarioDependent()) {
                if (p.getDimension() == 1) {
                    available.add(new InventoryReference(p));
                }
                else {
                    for (Iterator<Object[]> i = DomainUtil.iterateIndices(p,true, false, true); i.hasNext();) {
                        Object[] indices = i.next();
                        InventoryReference ir = new InventoryReference(p, indices);
                        available.add(ir);
                    }
                }
            }
            else {
                // A parameter of size 0 gets a single reference with no indices; a larger one gets
                // one reference per index tuple.
                if (p.getSize() == 0) {
                    InventoryReference ir = new InventoryReference(p);
                    available.add(ir);
                }
                else {
                    for (Iterator<Object[]> i = DomainUtil.iterateIndices(p,false, false, true); i.hasNext();) {
                        Object[] indices = i.next();
                        InventoryReference ir = new InventoryReference(p, indices);
                        available.add(ir);
                    }
                }
            }
        }
        // The saved selection is applied only after the available items are set.
        selected.addAll(model.getSelectedParameters());
        chooseP.setItems(available);
        chooseP.setChosenItems(selected);
        initFilters();
        chooseP.setSilent(false);
        silent = false;
    }

    protected void initFilters() {
        chooseP.getAvailableList().setRowFilter(null);
    }

    /**
     * Only clears the filter and writes nothing into the settings, since the chosen-list listener
     * already keeps their selection current.
     */
    public void storeValues(T settings) {
        chooseP.getAvailableList().setRowFilter(null);
    }

    public void disconnect() {
        // Unbinding first makes the write-back listener return early, so clearing the lists leaves
        // the stored selection untouched.
        settings = null;
        chooseP.clearItems();
    }


}
