/*
 * Edits six boolean docking preferences, each checkbox mapped to one key under "docking.".
 * readValues, revertToDefaults and storeValues each cover all six keys in the same order. After
 * writing, storeValues asks the workbench view manager to reinitialise its docking manager from
 * preferences, so the new settings take effect right away. That call comes after the six writes,
 * so the manager sees the values just saved.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesNodeView;
import se.belbezo.facilialib.resources.Resources;

public class WorkbenchPreferencesView implements PreferencesNodeView
{
   private JCheckBox easyTabDockingCB;

   private JCheckBox nestedFloatingWindowCB;

   private JCheckBox showGripperCB;

   private JCheckBox hideTitleBarCB;

   private JCheckBox largeIconsCB;

   private JCheckBox resetAtStartupCB;

   /**
    * The controls are created once here. They reflect the preferences only after readValues.
    */
   public WorkbenchPreferencesView()
   {
      createContent();
   }

   private void createContent()
   {
      easyTabDockingCB = ComponentFactory.createCheckBox();
      nestedFloatingWindowCB = ComponentFactory.createCheckBox();
      showGripperCB = ComponentFactory.createCheckBox();
      hideTitleBarCB = ComponentFactory.createCheckBox();
      largeIconsCB = ComponentFactory.createCheckBox();
      resetAtStartupCB = ComponentFactory.createCheckBox();
   }

   @Override
   public void readValues()
   {
      easyTabDockingCB.setSelected(Resources.getBooleanPreference("docking.easy-tab-docking"));
      nestedFloatingWindowCB.setSelected(Resources.getBooleanPreference("docking.nested-floating-windows"));
      showGripperCB.setSelected(Resources.getBooleanPreference("docking.show-gripper"));
      hideTitleBarCB.setSelected(Resources.getBooleanPreference("docking.hide-title-bar"));
      largeIconsCB.setSelected(Resources.getBooleanPreference("docking.large-icons"));
      resetAtStartupCB.setSelected(Resources.getBooleanPreference("docking.reset-at-startup"));
   }

   @Override
   public void revertToDefaults()
   {
      // Only the checkboxes change. The preferences and the docking manager stay as they are until
      // storeValues runs.
      easyTabDockingCB.setSelected(Resources.getDefaultBoolean("docking.easy-tab-docking"));
      nestedFloatingWindowCB.setSelected(Resources.getDefaultBoolean("docking.nested-floating-windows"));
      showGripperCB.setSelected(Resources.getDefaultBoolean("docking.show-gripper"));
      hideTitleBarCB.setSelected(Resources.getDefaultBoolean("docking.hide-title-bar"));
      largeIconsCB.setSelected(Resources.getDefaultBoolean("docking.large-icons"));
      resetAtStartupCB.setSelected(Resources.getDefaultBoolean("docking.reset-at-startup"));
   }

   @Override
   public void storeValues()
   {
      Resources.putBooleanPreference("docking.easy-tab-docking", easyTabDockingCB.isSelected());
      Resources.putBooleanPreference("docking.nested-floating-windows", nestedFloatingWindowCB.isSelected());
      Resources.putBooleanPreference("docking.show-gripper", showGripperCB.isSelected());
      Resources.putBooleanPreference("docking.hide-title-bar", hideTitleBarCB.isSelected());
      Resources.putBooleanPreference("docking.large-icons", largeIconsCB.isSelected());
      Resources.putBooleanPreference("docking.reset-at-startup", resetAtStartupCB.isSelected());

      // This runs after all six puts so that the docking manager is rebuilt from the new values. A
      // revert alone does not trigger it.
      EcolegoWorkbench.getViewManager().initDockingManagerFromPreferences();
   }

   @Override
   public JPanel buildPanel()
   {

      // Uses the same five-column layout as the memory and start-up views: label, gap, field, gap
      // and a growing filler.
      final FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow", "");
      final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
      builder.setDefaultDialogBorder();

      builder.appendSeparator(EcolegoMessages.getString("WorkbenchPreferencesView.WorkbenchSeparator"));
      builder.nextLine();
      builder.append(EcolegoMessages.getString("WorkbenchPreferencesView.EasyTabDockingLabel"), easyTabDockingCB);
      builder.nextLine();
      builder.append(EcolegoMessages.getString("WorkbenchPreferencesView.NestingWindowsLabel"), nestedFloatingWindowCB);
      builder.nextLine();
      builder.append(EcolegoMessages.getString("WorkbenchPreferencesView.GripperLabel"), showGripperCB);
      builder.nextLine();
      builder.append(EcolegoMessages.getString("WorkbenchPreferencesView.HideTitlebarLabel"), hideTitleBarCB);
      builder.nextLine();
      builder.append(EcolegoMessages.getString("WorkbenchPreferencesView.LargeIconsLabel"), largeIconsCB);
      builder.nextLine();
      builder.append(EcolegoMessages.getString("WorkbenchPreferencesView.ResetAtStartupLabel"), resetAtStartupCB);
      builder.nextLine();

      return builder.getPanel();
   }
}
