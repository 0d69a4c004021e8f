/*
 * Dialog for setting the dimension and index lists of a selection of entry data objects.
 * showDialog loads the selection into a DimensionPanel, shows the dialog and releases everything
 * once it returns. confirm writes the panel's chosen index lists to every EntryDataObject in the
 * selection, with validation off. The panel has a dimension combo and one index combo per
 * dimension; whenever the dimension or an index pick changes, each combo is refilled with only
 * those lists whose root no other combo has picked. A quiet flag keeps the panel's own item
 * listeners from reacting to changes the panel makes itself.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class EditSelectedDialog extends AbstractDialog {

    /**
     * Built in createComponents; createView calls dimensionP.getView(), so the panel must exist
     * before the dialog's view is created.
     */
    DimensionPanel dimensionP;
    private DataModel dataModel;
    private List<IDataObject> objects;




    @Override
    protected JComponent createView() {

        FormLayout layout = new FormLayout(
                "0dlu:grow",
                "pref, 3dlu, 20dlu:grow, 3dlu, pref"
        );
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.setDefaultDialogBorder();


        builder.add(dimensionP.getView(), cc.xy(1, 1, "f,f"));

        return builder.getPanel();
    }

    @Override
    protected void createComponents() {
        dimensionP = new DimensionPanel();
    }


    /**
     * The selection and model are kept in fields because confirm needs them; release runs once
     * super.showDialog returns and clears them along with the panel's combos.
     */
    public void showDialog(List<IDataObject> objects, DataModel dataModel) {

        this.dataModel = dataModel;
        this.objects = objects;
        dimensionP.readValues(objects, dataModel);
        super.showDialog();
        release();
    }

    @Override
    public void confirm() {

        // Validation is off only while the index lists are written, and the finally block switches
        // it back on even if a setter throws.
        dataModel.setValidationEnabled(false);
        try {
            // This is null until the user picks in an index combo or changes the dimension, and in
            // that case no object is changed.
            EcolegoIndexList indexLists[] = dimensionP.getIndexLists();

            // Objects that are not EntryDataObject are skipped, and the same array is passed to
            // every entry object.
            for (IDataObject d : objects) {
                if (indexLists != null && d instanceof EntryDataObject) {
                    ((EntryDataObject)d).setIndexLists(indexLists);
                }
            }
        } finally {
            dataModel.setValidationEnabled(true);
        }
        super.confirm();

    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void release() {
        dimensionP.release();
        dataModel = null;
        objects = null;
        super.release();
    }


    /**
     * Holds the dimension combo and the index combos. indexModels keeps one combo model per
     * dimension slot, allAvailableIndexLists keeps the lists the edited object may use, and
     * currentIndexLists keeps the user's picks and stays null until a handler fills it.
     */
    public static class DimensionPanel extends AbstractPanel {

        protected JComboBox dimensionCB;
        protected List<DefaultComboBoxModel> indexModels;
        /**
         * True while the panel changes combo models or selections itself; both item listeners
         * ignore events then, so these changes do not re-enter setAvailableIndexLists.
         */
        private boolean quiet;
        private DataModel dataModel;
        private EcolegoIndexList allAvailableIndexLists[];
        private EcolegoIndexList currentIndexLists[];

        @Override
        public void release() {
            // quiet makes both listeners ignore any events while the dimension combo is emptied;
            // currentIndexLists is not cleared here, but readValues sets it to null.
            quiet = true;
            ((DefaultComboBoxModel)dimensionCB.getModel()).removeAllElements();
            indexModels.clear();
            dataModel = null;
            quiet = false;

        }

        /**
         * Rebuilds the panel in place. An existing JPanel is reused, and its old index combos get
         * fresh empty models so they no longer share the entries of indexModels. The whole layout
         * is then rebuilt from indexModels.
         */
        @Override
        public JPanel createView() {
            JPanel panel = (JPanel)getView();
            if (panel == null) {
                panel = new JPanel();
            }
            for (Component comp : panel.getComponents()) {
                if (comp instanceof JComboBox && comp != dimensionCB)
                    ((JComboBox) comp).setModel(new DefaultComboBoxModel());
            }
            panel.removeAll();

            FormLayout layout = new FormLayout(
                "right:max(40dlu;pref),10dlu",
                "pref, 3dlu, pref");

            PanelBuilder builder = new BelbezoPanelBuilder(layout, panel);
            CellConstraints cc = new CellConstraints();



            // Besides the two fixed columns, each index combo adds a max(40dlu;pref) column and a
            // trailing 3dlu column, and every combo but the last adds 3dlu and pref columns too;
            // two combos give 8 columns before the growing one, 9 in all.
            for (int i = 0; i < indexModels.size(); i++) {
                builder.appendColumn("max(40dlu;pref)");

                // Should we append more columns?
                if (i  < indexModels.size() - 1) {
                        builder.appendColumn("3dlu");
                        builder.appendColumn("pref");
                }
                builder.appendColumn("3dlu");
            }

            builder.appendColumn("0dlu:grow");
            // The separator spans getColumnCount columns, so it has to be added after every column
            // has been appended.
            builder.addSeparator(EcolegoLabels.DIMENSION, cc.xyw(1, 1, builder.getColumnCount(),"f,f"));
            builder.add(dimensionCB, cc.xy(1, 3));


            // One handler instance serves every index combo; it reads all combos through
            // indexModels, not through the event source.
            ItemListener indexSelectionHandler = new IndexSelectionHandler();

            int pos = 3;
            for (int i = 0; i < indexModels.size(); i++) {
                JComboBox box = ComponentFactory.createComboBox(indexModels.get(i));
                box.addItemListener(indexSelectionHandler);
                builder.add(box, cc.xy(pos,3));
                pos++;
                if (i < indexModels.size() - 1) {
                    pos++;
                }

            }


            panel.revalidate();
            panel.repaint();

            return panel;
        }

        @Override
        public void createComponents() {
            dimensionCB = EcolegoComponentFactory.createComboBox(new Object[0]);
            dimensionCB.addItemListener(new DimensionHandler());
            indexModels = new ArrayList<DefaultComboBoxModel>();
        }

        /**
         * Returns null for a null slot, so unfilled entries of selectedItems can be compared by
         * root without a null check.
         */
        private static EcolegoIndexList rootOf(EcolegoIndexList list) {
            return list == null ? null : list.getRootIndexList();
        }

        /**
         * The handler recomputes the combo models first, using the old picks for the slots they
         * still cover, then reads the combos back as the user's picks and rebuilds the view. The
         * order matters, because getIndexListsFromSelections reads one model per slot and
         * setAvailableIndexLists is what creates those models. For example, going from dimension 1
         * with picks [A] to dimension 2 keeps A in slot 0 and fills slot 1 automatically.
         */
        public class DimensionHandler implements ItemListener {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() ==  ItemEvent.SELECTED && !quiet) {

                   setAvailableIndexLists();
                   currentIndexLists = getIndexListsFromSelections();
                   createView();
                }
            }
        }

        /**
         * Bases the dimension on one object, and only when every object is an EntryDataObject and
         * none is a Transfer: the first Compartment, or else the last object. A null or empty
         * list, or any failing object, disables the dimension combo.
         */
        public void readValues(List<IDataObject> objects, DataModel model) {

            quiet = true;

            this.dataModel = model;

            EntryDataObject<?> editedObject = null;
            // Find a common non-transfer object to set the dimension according to.
            if (objects!=null) {
                boolean canEdit = true;
                for (int i=0;i<objects.size() && canEdit;i++) {
                    IDataObject d=objects.get(i);
                    canEdit &= d instanceof EntryDataObject;
                    canEdit &= !(d instanceof Transfer);
                }
                if (canEdit) {
                    for (int i=0;i<objects.size() ;i++) {
                        IDataObject d=objects.get(i);
                        if (d instanceof Compartment) {
                            editedObject = (EntryDataObject<?>)d;
                            break;
                        } else {
                            editedObject = (EntryDataObject<?>)d;
                        }
                    }
                }

            }

            currentIndexLists=null;
            if (editedObject == null) {
                dimensionCB.setEnabled(false);
            } else {
                dimensionCB.setEnabled(true);
                String dimensionItems[] = null;

                // The combo offers dimensions 0 to max, the larger of the object's current and
                // highest allowed dimension; current 1 and allowed 3 give four items: the
                // no-dependencies label, the one-dependency label, then formatted labels for 2 and
                // 3.
                int max = Math.max(
                            editedObject.getDimension(),
                            DataObjectFactory.findHighestAllowedDimension(editedObject, dataModel.getIndexListModel())
                );
                // Available index lists do not depend on dimension...
                allAvailableIndexLists = DataObjectFactory.getAvailableIndexLists(editedObject, dataModel.getIndexListModel());
                // Build the array for the items of the dimension combobox
                dimensionItems = new String[max+1];
                dimensionItems[0] = EcolegoMessages.getString("EditSelectedDialog.NoDependenciesLabel"); //$NON-NLS-1$
                if (max >0) {
                    dimensionItems[1] = EcolegoMessages.getString("EditSelectedDialog.OneDependencyLabel"); //$NON-NLS-1$
                    for (int i=2;i<dimensionItems.length;i++) {
                        dimensionItems[i] = String.format(EcolegoMessages.getString("EditSelectedDialog.XDependenciesLabel"), i); //$NON-NLS-1$
                    }
                }

                dimensionCB.setModel(new DefaultComboBoxModel(dimensionItems));
                // Get the current dimension of the object
                int n = editedObject.getDimension();
                dimensionCB.setSelectedIndex(n);
                // currentIndexLists was set to null above, so every slot is filled by the
                // automatic search and no user pick is assumed.
                setAvailableIndexLists();
                createView();
                quiet = false;
            }
        }


        /**
         * Makes indexModels hold exactly one model per selected dimension slot, in two passes. The
         * first pass takes the user's pick where currentIndexLists covers a slot. Otherwise it
         * takes the first available list whose root no earlier slot uses, and does not take an
         * all-transfers list after an all-compartments one or the reverse; a slot stays null if
         * nothing passes. The second pass fills each model with allowed lists and selects the
         * pick, and surplus models are then removed. Nothing changes when dataModel is null.
         */
        protected void setAvailableIndexLists() {
            quiet = true;
            // Any known dataModel?
            if (dataModel != null) {
                EcolegoIndexList selectedItems[] = new EcolegoIndexList[dimensionCB.getSelectedIndex()];
               // Populate with the selected items in the defined order (current indexLists if specified) or
               // with null
               EcolegoIndexList allTransfers = dataModel.getIndexListModel().getAllTransfersIndexList();
               EcolegoIndexList allComps     = dataModel.getIndexListModel().getAllCompartmentsIndexList();

               for (int i = 0;i<selectedItems.length;i++) {

                   // Do we have a currently selected index?
                   if (currentIndexLists==null || currentIndexLists.length<=i) {

                       // No User selection.
                       // Try to find another index list that is not in use by the user
                       for (EcolegoIndexList candidate:allAvailableIndexLists) {

                           boolean possibleCandidate=true;

                           for (int j=0;j<i;j++) {
                               possibleCandidate &= candidate.getRootIndexList()!=rootOf(selectedItems[j]);
                           }
                           if (possibleCandidate && candidate.getRootIndexList()==allTransfers) {
                            for (int j=0;j<i;j++) {
                                    possibleCandidate &= rootOf(selectedItems[j])!=allComps;
                                }
                            }
                            if (possibleCandidate && candidate.getRootIndexList()==allComps) {
                                for (int j=0;j<i;j++) {
                                    possibleCandidate &= rootOf(selectedItems[j])!=allTransfers;
                                }
                            }


                           // For example, with plain lists A, B and C under three distinct roots,
                           // dimension 2 and no user picks, slot 0 takes A and slot 1 skips A and
                           // takes B.
                           if (possibleCandidate) {
                               selectedItems[i] = candidate;
                               break;
                           }
                       }

                   } else {
                       // The user has selected indexes
                       selectedItems[i] = currentIndexLists[i];
                   }
               }

               for (int i=0;i<selectedItems.length;i++) {

                   // Get the combobox model
                   DefaultComboBoxModel model;
                   if (indexModels.size() > i) {
                       model = indexModels.get(i);
                   } else {
                       model = new DefaultComboBoxModel();
                       indexModels.add(model);
                   }
                   model.removeAllElements();

                   // We want to allow only index_lists which are not used yet.
                   for (EcolegoIndexList candidate:allAvailableIndexLists) {

                       // With picks A and B in two slots, slot 0 offers A and C but not B, and
                       // slot 1 offers B and C but not A; a list sharing the slot's own pick's
                       // root is kept.
                       boolean possibleCandidate=true;
                       // The list is not a possible candidate if any of the following hold
                       //  1) The list is used by the current combo with the preselected item
                       //     (to let all preselected items be candidates for itself)
                       //  2) The list is used by any of the other  combos
                       //  3) The list is a transfers index list and is preselected in any of the
                       //     earlier (!) combos
                       //  4) The list is a compartments-index list and is preselected in any of the
                       //     earlier (!) combos

                       // (1) Any preselected item is candidate for itself
                       if (candidate.getRootIndexList() != rootOf(selectedItems[i])) {

                            // For the remaining candidates
                            for (int j=0;j<selectedItems.length;j++) {
                                possibleCandidate &= candidate.getRootIndexList()!=rootOf(selectedItems[j]);
                            }
                       }
                       // Only earlier slots count for this rule, so when both kinds of list could
                       // appear, it is the later combo that drops the conflicting one.
                       if (possibleCandidate && candidate.getRootIndexList()==allTransfers) {
                        for (int j=0;j<i;j++) {
                                possibleCandidate &= rootOf(selectedItems[j])!=allComps;
                            }
                        }
                       if (possibleCandidate && candidate.getRootIndexList()==allComps) {
                           for (int j=0;j<i;j++) {
                               possibleCandidate &= rootOf(selectedItems[j])!=allTransfers;
                           }
                       }

                       // All rules enforced.
                        if (possibleCandidate) {
                            model.addElement(candidate);
                        }
                    }
                    // quiet is still true here, so any SELECTED event from this call is ignored; a
                    // null pick leaves the combo with no selection.
                    model.setSelectedItem(selectedItems[i]);
                }
                // Clear the models that shouldn't be there.
                for (int i = indexModels.size()-1;i>=selectedItems.length;i--) {
                    indexModels.remove(i);
                }
            }
            quiet = false;
        }

        public EcolegoIndexList[] getIndexLists() {
            // Null unless the user has picked an index list or a dimension since readValues.
            return currentIndexLists;
        }

        /**
         * Reads one selected item per dimension slot; it needs setAvailableIndexLists to have
         * created at least as many models as the selected dimension, or get(i) throws.
         */
        private EcolegoIndexList[] getIndexListsFromSelections () {
            int n = dimensionCB.getSelectedIndex();
            EcolegoIndexList indexLists[] = new EcolegoIndexList[n];
            for (int i=0;i<n;i++) {
               indexLists[i] = (EcolegoIndexList)indexModels.get(i).getSelectedItem();
            }
            return indexLists;
        }


        /**
         * Analyse User selections of EcolegoIndexList
         *
         */
        public class IndexSelectionHandler implements ItemListener {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // The picks are read from the combos before recomputing, so each combo's choice is
                // fixed for its slot and the other combos drop lists that clash with it. No
                // createView call is needed, because only the dimension changes the number of
                // combos.
                if (e.getStateChange() ==  ItemEvent.SELECTED && !quiet) {
                    quiet = true;
                    currentIndexLists = getIndexListsFromSelections();
                    setAvailableIndexLists();
                    quiet = false;
                }
            }

        }


    }
}
