/*
 * Shows a modal dialog that lets the user pick a new contaminant for a MaterialModel and returns
 * it, or null if nothing is picked. A contaminant is either a generic material named by the text
 * field, or a radionuclide chosen by element symbol and then isotope from the radionuclide
 * database. The category combo switches between these modes, and every listener funnels into the
 * shared material field and checkActions, which enables OK. The element symbols are read once on a
 * SwingWorker and kept. The isotope list, model and material are cleared by release after each
 * showing.
 */
package se.belbezo.player.ui.view.context;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;

import se.belbezo.ecolego.db.RadionuclideDatabase;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.common.DefaultMaterial;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.ConfirmableWindowListener;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.player.resources.PlayerMessages;

public class AddContaminantDialog implements IConfirmable {

    /**
     * Lazily created by getInstance; nothing here synchronizes it, so it is meant to be reached
     * from the event dispatch thread only.
     */
    private static AddContaminantDialog instance;

    /**
     * Gets the singleton instance.
     * 
     * @return The instance.
     */
    public static AddContaminantDialog getInstance() {
        if (instance == null) {
            instance = new AddContaminantDialog();
        }
        return instance;
    }
    /**
     * The fields are package-private and shared by the listeners, the worker and the show/release
     * cycle; material is the dialog's result.
     */
    JDialog dialog;
    DefaultComboBoxModel symbolModel;
    DefaultComboBoxModel isotopeModel;
    JTextField nameTF;
    JComboBox categoryCB;
    JComboBox symbolCB;
    JComboBox isotopeCB;
    JPanel radionuclideP;
    JPanel view;
    MaterialModel model;
    ConfirmPanel confirmP;
    ReadSymbolsTask readSymbolsTask;
    IMaterial material;

    /**
     * Class constructor.
     * 
     */
    private AddContaminantDialog() {
        // The dialog is modal, so setVisible(true) in showDialog blocks until cancel or confirm
        // hides it.
        this.dialog = new JDialog(EcolegoWorkbench.getFrame(), PlayerMessages.getString("AddContaminantDialog.Title"), true);
        this.dialog.addWindowListener(new ConfirmableWindowListener(this));
        // Must run before buildPanel, which places nameTF, categoryCB, symbolCB, isotopeCB and
        // confirmP; otherwise null components would be added.
        this.createContent();
        this.view = this.buildPanel();
        this.dialog.setContentPane(this.view);
        this.dialog.setSize(300, 400);
        this.dialog.setLocationRelativeTo(EcolegoWorkbench.getFrame());
    }

    private JPanel buildPanel() {
        // Row 7 grows so the radionuclide panel takes the spare height and the confirm panel stays
        // on the bottom row.
        FormLayout layout = new FormLayout(
            "right:max(40dlu;pref), 3dlu, 60dlu, 0dlu:grow",
            "pref, 3dlu, pref,3dlu,pref,3dlu, 0dlu:grow, 3dlu,pref");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.addSeparator(PlayerMessages.getString("AddContaminantDialog.ContaminantSeparator"), cc.xyw(1, 1, 4));
        builder.addLabel(EcolegoLabels.NAME, cc.xy(1, 3));
        builder.add(this.nameTF, cc.xy(3, 3));
        builder.addLabel(EcolegoLabels.CATEGORY, cc.xy(1, 5));
        builder.add(this.categoryCB, cc.xy(3, 5));
        this.radionuclideP = this.buildRadionuclidePanel();
        // Starts hidden; only the category listener shows it, when Radionuclide is selected.
        this.radionuclideP.setVisible(false);
        builder.add(this.radionuclideP, cc.xyw(1, 7, 4, "f,f"));
        builder.add(this.confirmP, cc.xyw(1, 9, 4));
        return builder.getPanel();
    }

    private JPanel buildRadionuclidePanel() {
        FormLayout layout = new FormLayout(
            "right:max(40dlu;pref), 3dlu, 60dlu, 0dlu:grow",
            "pref, 3dlu, pref,3dlu,pref,3dlu,pref");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.addSeparator(EcolegoLabels.RADIONUCLIDE, cc.xyw(1, 1, 4));
        builder.addLabel(EcolegoLabels.ELEMENT, cc.xy(1, 3));
        builder.add(this.symbolCB, cc.xy(3, 3));
        builder.addLabel(EcolegoLabels.ISOTOPE, cc.xy(1, 5));
        builder.add(this.isotopeCB, cc.xy(3, 5));
        return builder.getPanel();
    }

    /**
     * Create the visual components in this dialog.
     * 
     */
    private void createContent() {
        this.nameTF = ComponentFactory.createTextField();
        this.nameTF.getDocument().addDocumentListener(new DocumentAdapter() {

            @Override
            public void handleChange(DocumentEvent e) {
                // In radionuclide mode the name field is filled from the isotope by
                // synchronizeNameAndRadionuclide. This guard stops that text from replacing the
                // chosen nuclide with a generic material of the same name.
                if (!AddContaminantDialog.this.isRadionuclide()) {
                    AddContaminantDialog.this.setMaterial(new DefaultMaterial(AddContaminantDialog.this.nameTF.getText()));
                    AddContaminantDialog.this.checkActions();
                }
            }
        });
        this.categoryCB = ComponentFactory.createComboBox(new ICategory[] {
            IMaterial.CATEGORY_GENERIC,
            IMaterial.CATEGORY_RADIONUCLIDE
        });
        // On a category switch, the material is rebuilt for the new mode before checkActions, so
        // OK reflects the new mode. Synchronizing last copies the nuclide's name into the
        // now-disabled name field.
        this.categoryCB.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                boolean radionuclide = AddContaminantDialog.this.isRadionuclide();
                AddContaminantDialog.this.nameTF.setEnabled(!radionuclide);
                AddContaminantDialog.this.radionuclideP.setVisible(radionuclide);
                if (radionuclide) {
                    // The cast assumes the isotope model holds INuclide values. An empty isotope
                    // list gives a null material, which keeps OK disabled.
                    AddContaminantDialog.this.setMaterial((INuclide) AddContaminantDialog.this.isotopeCB.getSelectedItem());
                } else {
                    AddContaminantDialog.this.setMaterial(AddContaminantDialog.this.getGenericMaterial());
                }
                AddContaminantDialog.this.checkActions();
                AddContaminantDialog.this.synchronizeNameAndRadionuclide();
            }
        });
        this.symbolModel = new DefaultComboBoxModel();
        this.symbolCB = ComponentFactory.createComboBox(this.symbolModel);
        // Selecting an element reloads the isotope list; the isotope handler then updates the
        // material from whatever isotope ends up selected.
        this.symbolCB.addItemListener(new SymbolSelectionHandler());
        this.isotopeModel = new DefaultComboBoxModel();
        this.isotopeCB = ComponentFactory.createComboBox(this.isotopeModel);
        this.isotopeCB.addItemListener(new IsotopeSelectionHandler());
        this.confirmP = new ConfirmPanel(this);
    }

    /**
     * Shows the dialog.
     * 
     * @param model The material model to use.
     */
    public IMaterial showDialog(MaterialModel model) {
        // setModel must come first: it stores the model that checkActions compares against and
        // starts the symbol load.
        this.setModel(model);
        this.dialog.setVisible(true);
        // Read after the modal call returns. This is null after cancel and the last selected or
        // typed material after confirm.
        IMaterial material = this.getMaterial();
        // The result is copied to a local first because release clears the material field.
        this.release();
        return material;
    }

    private void synchronizeNameAndRadionuclide() {
        // This only acts in radionuclide mode. In generic mode the user's typed name is left
        // untouched.
        if (this.material != null && this.isRadionuclide()) {
            this.nameTF.setText(this.material.getName());
        }
    }

    private boolean isRadionuclide() {
        return IMaterial.CATEGORY_RADIONUCLIDE.equals(this.categoryCB.getSelectedItem());
    }

    private void setModel(MaterialModel model) {
        this.model = model;

        // Symbols stay in symbolModel across showings because release never clears them, so the
        // database is read only on the first showing. Later showings just rebuild the isotopes for
        // the still-selected element.
        if (this.symbolModel.getSize() == 0) {
            // The wait cursor is restored in ReadSymbolsTask.done, whether it succeeds, fails or
            // is cancelled.
            this.dialog.setCursor(GUIUtil.WAIT_CURSOR);
            // Start reading symbols
            this.readSymbolsTask = new ReadSymbolsTask();
            this.readSymbolsTask.execute();
        } else {
            // Update isotopes
            this.updateIsotopes();
        }
        // In generic mode the material is rebuilt from the name text left over from an earlier
        // showing, so OK is judged on it.
        if (!this.isRadionuclide()) {
            this.setMaterial(this.getGenericMaterial());
        }
        this.checkActions();
    }

    private void checkActions() {
        boolean okEnabled = false;

        // A radionuclide is rejected if the model already contains that exact material. A generic
        // name is rejected if any material in the model already has that name. A null model, as
        // passed by main, keeps OK disabled in both modes.
        if (this.isRadionuclide()) {
            IMaterial material = this.getMaterial();
            okEnabled = material != null && this.model != null && !this.model.contains(material);
        } else {
            String name = this.nameTF.getText();
            okEnabled = !StringUtil.isEmpty(name) && this.model != null && this.model.getByName(name) == null;
        }
        this.confirmP.setOkEnabled(okEnabled);
    }

    /**
     * Get the selected material.
     * 
     * @return An instance of <i>IMaterial</i>.
     */
    public IMaterial getMaterial() {
        return this.material;
    }

    /**
     * Sets the selected material.
     * 
     * @param material
     */
    private void setMaterial(IMaterial material) {
        this.material = material;
    }

    /**
     * Get a generic material representing the name field.
     * 
     * @return An instance of <i>DefaultMaterial</i>.
     */
    public IMaterial getGenericMaterial() {
        // A new DefaultMaterial is built on every call, so callers get a fresh object each time.
        return new DefaultMaterial(this.nameTF.getText());
    }

    /**
     * Clearing the material makes showDialog return null.
     */
    public void cancel() {
        this.setMaterial(null);
        this.dialog.setVisible(false);
    }

    public void confirm() {
        // The current material is kept, so showDialog returns it.
        this.dialog.setVisible(false);
    }

    private void release() {
        this.model = null;
        // Cancels a symbol load still running when the dialog closes; cancelling a SwingWorker
        // that has already finished does nothing.
        if (this.readSymbolsTask != null) {
            this.readSymbolsTask.cancel(true);
        }
        // Clearing isotopes can fire the isotope combo's item listener. That runs before material
        // is nulled, so the nulling on the next line must stay last.
        this.isotopeModel.removeAllElements();
        this.material = null;
    }

    private void updateIsotopes() {
        String symbol = (String) this.symbolCB.getSelectedItem();
        // Cleared first so a null symbol, or a failed query, leaves an empty isotope list rather
        // than the previous element's isotopes.
        this.isotopeModel.removeAllElements();

        if (symbol != null) {
            try {
                List isotopes = RadionuclideDatabase.getInstance().getIsotopesBySymbol(symbol);
                GUIUtil.copyInto(this.isotopeModel, isotopes);
            } catch (SQLException e) {
                // On a database error the user sees an error dialog and the isotope list stays
                // empty.
                Dialogs.exception(this.dialog, PlayerMessages.getString("AddContaminantDialog.CouldNotConnectErrorMessage"), e);
            }
        }
    }

    /**
     * The main method.
     * 
     * @param args Arguments (ignored).
     */
    public static void main(String[] args) {
        EcolegoDefaults.install();
        getInstance().showDialog(null);
    }

    public class IsotopeSelectionHandler implements ItemListener {

        public void itemStateChanged(ItemEvent e) {

            // Ignored in generic mode, so refilling isotopes while Generic is selected does not
            // replace the typed material.
            if (AddContaminantDialog.this.isRadionuclide()) {
                AddContaminantDialog.this.setMaterial((INuclide) AddContaminantDialog.this.isotopeCB.getSelectedItem());
                AddContaminantDialog.this.checkActions();
                AddContaminantDialog.this.synchronizeNameAndRadionuclide();
            }
        }
    }

    public class SymbolSelectionHandler implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            AddContaminantDialog.this.updateIsotopes();
        }
    }

    public class ReadSymbolsTask extends SwingWorker<List<String>, List<String>> {

        /**
         * Runs off the event dispatch thread, so the connect and the symbol query do not freeze
         * the dialog. Any exception here reaches done as an ExecutionException.
         */
        @Override
        protected List<String> doInBackground() throws Exception {
            // Connect to the database
            RadionuclideDatabase.getInstance().connect();
            // Read the list of symbols
            return RadionuclideDatabase.getInstance().getSymbols();
        }

        /**
         * Runs on the event dispatch thread after doInBackground ends or the task is cancelled, so
         * the Swing models can be updated here.
         */
        @Override
        protected void done() {
            try {
                List<String> symbols = this.get();
                GUIUtil.copyInto(AddContaminantDialog.this.symbolModel, symbols);
            } catch (CancellationException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                // Only a real failure of the background read is shown to the user. Cancellation
                // and interruption are just printed.
                Dialogs.exception(AddContaminantDialog.this.dialog, PlayerMessages.getString("AddContaminantDialog.CouldNotConnectErrorMessage"), e);
            } finally {
                // checkActions re-runs because the symbol load may have changed the selected
                // isotope, and so the material.
                AddContaminantDialog.this.checkActions();
                AddContaminantDialog.this.dialog.setCursor(GUIUtil.DEFAULT_CURSOR);
            }
        }
    }
}
