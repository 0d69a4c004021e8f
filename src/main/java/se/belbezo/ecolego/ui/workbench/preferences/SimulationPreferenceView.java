/*
 * Edits three simulation preferences: a debug flag, the default solver and the number of
 * processors. createContent fills the solver list with variable-timestep entries first and
 * fixed-timestep entries second. It fills the processor list with the counts 1 to
 * availableProcessors. The solver is stored by its key, and readValues and revertToDefaults turn
 * the key back into a SolverSettingPage through getSolverInfo before selecting it. Each of
 * readValues, storeValues and revertToDefaults covers all three controls.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesNodeView;
import se.belbezo.facilialib.resources.Resources;

public class SimulationPreferenceView implements PreferencesNodeView
{
   private JCheckBox debugCB;

   private JComboBox noProcessorsCB;

   private JComboBox solverCB;

   public SimulationPreferenceView()
   {
      createContent();
   }

   private void createContent()
   {
      final int noProcessors = Runtime.getRuntime().availableProcessors();

      // The counts are boxed Integers from 1 to n; for example, 4 processors gives 1, 2, 3, 4.
      // Both setSelectedItem with an int and the Integer cast in storeValues rely on this boxing.
      Object[] values = new Object[noProcessors];
      for (int i = 0; i < noProcessors; i++)
      {
         values[i] = i + 1;
      }

      final DefaultComboBoxModel solverModel = new DefaultComboBoxModel();

      // The order of these two calls sets the order of entries in the combo box.
      GUIUtil.copyInto(solverModel, SolverSettingPage.getSolverInfos(SolverSettingPage.ESolverType.VARIABLE_TIMESTEP));
      GUIUtil.copyInto(solverModel, SolverSettingPage.getSolverInfos(SolverSettingPage.ESolverType.FIXED_TIMESTEP));

      solverCB = ComponentFactory.createComboBox(solverModel);
      noProcessorsCB = ComponentFactory.createComboBox(values);
      debugCB = ComponentFactory.createCheckBox();

   }

   @Override
   public void readValues()
   {
      boolean debug = Resources.getBooleanPreference("simulation.debug");
      String solverKey = Resources.getStringPreference("simulation.default-solver");
      SolverSettingPage solver = SolverSettingPage.getSolverInfo(solverKey);
      solverCB.setSelectedItem(solver);

      // A stored count larger than this machine's processor count matches no entry in the list.
      int noProcessors = Resources.getIntPreference("simulation.no-processors");

      debugCB.setSelected(debug);
      // The int is autoboxed and matched by equals against the Integer entries.
      noProcessorsCB.setSelectedItem(noProcessors);
   }

   @Override
   public void storeValues()
   {
      final boolean debug = debugCB.isSelected();
      // The cast holds because the model contains only Integers.
      Integer noProcessors = (Integer) noProcessorsCB.getSelectedItem();

      // Only the key of the selected page is stored, and getSolverInfo reverses it on the next
      // read.
      Resources.putStringPreference("simulation.default-solver", ((SolverSettingPage) solverCB.getSelectedItem()).getKey());
      Resources.putBooleanPreference("simulation.debug", debug);
      Resources.putIntPreference("simulation.no-processors", noProcessors);
   }

   @Override
   public void revertToDefaults()
   {
      String solverKey = Resources.getDefaultString("simulation.default-solver");
      SolverSettingPage solver = SolverSettingPage.getSolverInfo(solverKey);
      solverCB.setSelectedItem(solver);
      debugCB.setSelected(Resources.getDefaultBoolean("simulation.debug"));
      noProcessorsCB.setSelectedItem(Resources.getDefaultInt("simulation.no-processors"));
   }

   @Override
   public JPanel buildPanel()
   {

      // The field column has a 100dlu minimum instead of the 40dlu used by the other preference
      // views.
      final FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(100dlu;pref), 3dlu, pref:grow", "");
      final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
      builder.setDefaultDialogBorder();

      builder.appendSeparator(EcolegoMessages.getString("SimulationPreferenceView.DebugSeparator"));
      builder.nextLine();
      builder.append(EcolegoMessages.getString("SimulationPreferenceView.DebugLabel"), debugCB);
      builder.nextLine();

      builder.appendSeparator(EcolegoLabels.SOLVER);
      builder.nextLine();
      builder.append(EcolegoMessages.getString("SimulationPreferenceView.DefaultSolverLabel"), solverCB);

      builder.nextLine();
      builder.appendSeparator(EcolegoMessages.getString("SimulationPreferenceView.OptimizationLabel"));
      builder.nextLine();
      builder.append(EcolegoMessages.getString("SimulationPreferenceView.NumberProcessorsLabel"), noProcessorsCB);

      return builder.getPanel();
   }
}
