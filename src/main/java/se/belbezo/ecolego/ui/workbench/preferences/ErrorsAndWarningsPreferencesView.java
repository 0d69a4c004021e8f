/*
 * Lets the user choose how unit checking is handled: ignored, reported as warnings, or reported as
 * errors. Three radio buttons share one group, and each button maps to its own boolean preference
 * under "validation.units.". storeValues compares the buttons with the stored values before
 * overwriting them. If any of the three changed, it revalidates the data model of every project in
 * the workspace, so a new setting takes effect on open projects at once.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesNodeView;
import se.belbezo.facilialib.resources.Resources;

public class ErrorsAndWarningsPreferencesView implements PreferencesNodeView {
    private JRadioButton noUnitCheckingRB;
    private JRadioButton unitCheckingWarningRB;
    private JRadioButton unitCheckingErrorRB;

    public ErrorsAndWarningsPreferencesView() {
        createContent();
    }

    private void createContent() {
        noUnitCheckingRB = ComponentFactory.createRadioButton();
        unitCheckingWarningRB = ComponentFactory.createRadioButton();
        unitCheckingErrorRB = ComponentFactory.createRadioButton();
        // In the group, selecting one button deselects the others. Setting a selected button to
        // false has no effect, so the group keeps exactly one selection once any button has been
        // chosen.
        ButtonGroup group = new ButtonGroup();
        group.add(noUnitCheckingRB);
        group.add(unitCheckingWarningRB);
        group.add(unitCheckingErrorRB);
    }
    
    /**
     * Buttons are set in order: ignore, warning, error. If more than one key is stored as true,
     * the last one applied wins. For example, if both ignore and warnings are true, the warning
     * button ends up selected.
     */
    public void readValues() {
        noUnitCheckingRB.setSelected(Resources.getBooleanPreference("validation.units.no-unit-checking"));
        unitCheckingWarningRB.setSelected(Resources.getBooleanPreference("validation.units.warnings"));
        unitCheckingErrorRB.setSelected(Resources.getBooleanPreference("validation.units.errors"));
    }

    /**
     * Follows the same ordering rule as readValues but uses the default values; nothing is stored
     * until storeValues runs.
     */
    public void revertToDefaults() {
        noUnitCheckingRB.setSelected(Resources.getDefaultBoolean("validation.units.no-unit-checking"));
        unitCheckingWarningRB.setSelected(Resources.getDefaultBoolean("validation.units.warnings"));
        unitCheckingErrorRB.setSelected(Resources.getDefaultBoolean("validation.units.errors"));
    }

    public void storeValues() {
        boolean noUnitChecking = noUnitCheckingRB.isSelected();
        boolean warning = unitCheckingWarningRB.isSelected();
        boolean error = unitCheckingErrorRB.isSelected();
        
        // This comparison has to happen before the put calls below. Once they run, the stored
        // values equal the selection and the check would always be false.
        boolean revalidate =
            (noUnitChecking != Resources.getBooleanPreference("validation.units.no-unit-checking")) ||
            (warning != Resources.getBooleanPreference("validation.units.warnings")) ||
            (error != Resources.getBooleanPreference("validation.units.errors"));
        
        Resources.putBooleanPreference("validation.units.no-unit-checking", noUnitChecking);
        Resources.putBooleanPreference("validation.units.warnings", warning);
        Resources.putBooleanPreference("validation.units.errors", error);

        // Revalidate all open projects when the unit checking setting has changed.
        if (revalidate) {
            // Every project in the workspace is cast to EcolegoProject before its data model is
            // revalidated.
            Workspace workspace = Workspace.getWorkspace();
            for (int i = 0; i < workspace.getNumberOfProjects(); i++) {
                EcolegoProject project = (EcolegoProject) workspace.getProject(i);
                project.getDataModel().revalidate();
            }
        }
    }
    
    public JPanel buildPanel() {
        // The growing last column takes up extra width so each label stays next to its radio
        // button.
        FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.appendSeparator(EcolegoMessages.getString("ErrorsAndWarningsPreferencesView.UnitsSeparator"));
        builder.nextLine();
        builder.append(EcolegoMessages.getString("ErrorsAndWarningsPreferencesView.IgnoreLabel"), noUnitCheckingRB);
        builder.nextLine();
        builder.append(EcolegoLabels.WARNING, unitCheckingWarningRB);
        builder.nextLine();
        builder.append(EcolegoLabels.ERROR, unitCheckingErrorRB);
        builder.nextLine();
        return builder.getPanel();
    }
}
