/*
 * Collects a new contaminant's name, full name, category and metal/organic type and writes them
 * onto a material object supplied by the caller. showDialog loads the data model and material,
 * clears the name and fills the category list; the name field's validation results go through
 * handleChange into the warning label and the OK button state. On confirm the inputs are copied to
 * the material; on cancel the material is dropped, so getMaterial returns null afterwards.
 */
package se.belbezo.forfun.ui.view.context;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.validation.IdValidator;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.NameTextField;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.CategoryComboBox;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;

public class AddContaminantDialog extends AbstractDialog {
    NameTextField nameTF;
    JLabel nameWarningL;
    JTextField fullNameTF;
    JRadioButton organicRB;
    JRadioButton metalRB;
    CategoryComboBox categoryCB;

    DataModel model;
    IMaterial material;
    private IdValidator idValidator;

    public AddContaminantDialog() {
        getDialog().setTitle("Add Contaminant");
    }

    public Dimension getDefaultSize() {
        return new Dimension(500, 400);
    }

    public JPanel createView() {
        // Rows 1 to 11 hold the separator, the labelled fields and the two type buttons; row 12
        // grows to push the warning label in row 13 to the bottom.
        FormLayout layout = new FormLayout(
                "right:max(40dlu;pref), 3dlu, 100dlu:grow",
                "pref, 3dlu, pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,0dlu:grow,pref");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout);
        builder.addSeparator(Labels.INFORMATION, cc.xyw(1, 1, 3));
        builder.addLabel(Labels.NAME, cc.xy(1, 3));
        builder.addLabel(Labels.FULL_NAME, cc.xy(1, 5));
        builder.addLabel(Labels.CATEGORY, cc.xy(1, 7));
        builder.addLabel(Labels.TYPE, cc.xy(1, 9));

        builder.add(nameWarningL, cc.xyw(1, 13, 3, "f,b"));
        builder.add(nameTF, cc.xy(3, 3, "f,c"));
        builder.add(fullNameTF, cc.xy(3, 5, "f,c"));
        builder.add(categoryCB, cc.xy(3, 7));
        // Organic sits on the Type label's row, with Metal on the row below it.
        builder.add(metalRB, cc.xy(3, 11));
        builder.add(organicRB, cc.xy(3, 9));
        return builder.getPanel();
    }

    /**
     * Must run before createView, which places these fields; Metal is preselected, and the shared
     * group keeps the two buttons exclusive.
     */
    public void createComponents() {
        nameTF = EcolegoComponentFactory.createNameTextField();
        // Each new validation result for the name updates the warning label and the OK button
        // through handleChange.
        nameTF.addPropertyChangeListener("validation-result", evt -> handleChange());
        idValidator = new IdValidator();
        nameTF.addValidator(idValidator);
        nameWarningL = ComponentFactory.createLabel();

        fullNameTF = ComponentFactory.createTextField(30);
        categoryCB = new CategoryComboBox();

        organicRB = ComponentFactory.createRadioButton("Organic");
        metalRB = ComponentFactory.createRadioButton("Metal");
        metalRB.setSelected(true);
        ButtonGroup group = new ButtonGroup();
        group.add(organicRB);
        group.add(metalRB);
    }

    public void showDialog(DataModel model, IMaterial material) {
        readValues(model, material);
        super.showDialog();
    }

    private void readValues(DataModel model, IMaterial material) {
        this.model = model;
        nameTF.setText("");
        setMaterial(material);
        if (model != null) {
            // Collected into a set, so a category used by several materials is offered once.
            Collection<ICategory> cateogories = (Collection) model.getMaterialModel().stream().map(m -> m.getCategory()).collect(Collectors.toSet());
            categoryCB.setCategories(cateogories);
            categoryCB.setCategoryFactory(model.getAnnotationModel());
        } else {
            categoryCB.setCategories(new ICategory[0]);
            categoryCB.setCategoryFactory(null);
        }
    }

    public IMaterial getMaterial() {
        return material;
    }

    private void setMaterial(IMaterial selectedItem) {
        this.material = selectedItem;
        // The material is passed as context to both the validator and the name field, so name
        // checks run against it.
        idValidator.setContext(material);
        nameTF.setContext(selectedItem);
    }

    public void confirm() {
        if (this.material != null) {
            // If the new name is vetoed, the stack trace is printed and the remaining fields are
            // still written.
            try {
                material.setName(nameTF.getObjectName());
            } catch (PropertyVetoException ignored) {
                ignored.printStackTrace();
            }
            material.setFullName(fullNameTF.getText());
            // Every confirmed contaminant gets the unit mg.
            material.setUnit(UnitFactory.getUnit("mg"));
            material.setCategory(categoryCB.getCategory());
        }
        super.confirm();
    }

    public void cancel() {
        // Clearing the material lets callers tell a cancel from a confirm by a null getMaterial.
        setMaterial(null);
        super.cancel();
    }

    public void release() {
        model = null;
        setMaterial(null);
    }

    public void handleChange() {
        ValidationResult result = nameTF.getValidationResult();

        String errorMessage = "";
        Icon errorIcon = null;
        boolean ok = true;
        // Only the first message is shown, with the icon of the overall severity; warnings alone
        // keep OK enabled and errors disable it, while no result or no messages clears the label
        // and enables OK.
        if (result != null && result.hasMessages()) {
            ok = !result.hasErrors();
            errorMessage = result.getMessages().get(0).formattedText();
            errorIcon = ValidationResultViewFactory.getIcon(result.getSeverity());
        }

        nameWarningL.setText(errorMessage);
        nameWarningL.setIcon(errorIcon);
        setOkEnabled(ok);
    }

    public boolean isOrganic() {
        // Not written to the material by confirm, so callers read it here; false unless the user
        // picks Organic, since Metal is preselected.
        return organicRB.isSelected();
    }
}
