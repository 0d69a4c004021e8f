/*
 * Edits four launch options and the HTTP proxy host and port, each control mapped to one
 * preference key. readValues, revertToDefaults and storeValues touch all six controls with the
 * same keys. storeValues also copies the proxy values into the standard http.proxyHost and
 * http.proxyPort system properties, so the running JVM's HTTP connections pick them up without a
 * restart. main shows the panel on its own after EcolegoDefaults.install.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesNodeView;
import se.belbezo.facilialib.resources.Resources;

public class StartUpPreferencesView implements PreferencesNodeView
{
   private JCheckBox checkRunningCB;

   private JCheckBox createProjectCB;

   private JCheckBox connectToDBCB;

   private JCheckBox scanForUpdatesCB;

   /**
    * Host and port are held as text. The port is stored as a string preference and is never parsed
    * as a number in this class.
    */
   private JTextField proxyHostTF;

   private JTextField proxyPortTF;

   public StartUpPreferencesView()
   {
      createContent();
   }

   private void createContent()
   {
      checkRunningCB = ComponentFactory.createCheckBox();
      checkRunningCB.setToolTipText(EcolegoMessages.getString("StartUpPreferencesView.CheckRunningDescription"));
      connectToDBCB = ComponentFactory.createCheckBox();
      connectToDBCB.setToolTipText(EcolegoMessages.getString("StartUpPreferencesView.ConnectToDBDescription"));
      createProjectCB = ComponentFactory.createCheckBox();
      createProjectCB.setToolTipText(EcolegoMessages.getString("StartUpPreferencesView.CreateProjectDescription"));
      scanForUpdatesCB = ComponentFactory.createCheckBox();
      scanForUpdatesCB.setToolTipText(EcolegoMessages.getString("StartUpPreferencesView.ScanForUpdatesDescription"));
      // The column counts (20 and 5) set only the preferred widths of the fields.
      proxyHostTF = ComponentFactory.createTextField(20);
      proxyHostTF.setToolTipText(EcolegoMessages.getString("StartUpPreferencesView.ProxyHostDescription"));
      proxyPortTF = ComponentFactory.createTextField(5);
      proxyPortTF.setToolTipText(EcolegoMessages.getString("StartUpPreferencesView.ProxyPortDescription"));

   }

   @Override
   public void readValues()
   {
      checkRunningCB.setSelected(Resources.getBooleanPreference("launch.singleton"));
      connectToDBCB.setSelected(Resources.getBooleanPreference("launch.connect-to-db"));
      createProjectCB.setSelected(Resources.getBooleanPreference("launch.create-project"));
      scanForUpdatesCB.setSelected(Resources.getBooleanPreference("launch.scan-for-updates"));
      proxyHostTF.setText(Resources.getStringPreference("url.proxy.host"));
      // The port is read with getStringPreference, to match the string put in storeValues.
      proxyPortTF.setText(Resources.getStringPreference("url.proxy.port"));
   }

   @Override
   public void revertToDefaults()
   {
      // Only the controls change here. Nothing is persisted and the proxy system properties stay
      // as they are until storeValues runs.
      checkRunningCB.setSelected(Resources.getDefaultBoolean("launch.singleton"));
      connectToDBCB.setSelected(Resources.getDefaultBoolean("launch.connect-to-db"));
      createProjectCB.setSelected(Resources.getDefaultBoolean("launch.create-project"));
      scanForUpdatesCB.setSelected(Resources.getDefaultBoolean("launch.scan-for-updates"));
      proxyHostTF.setText(Resources.getDefaultString("url.proxy.host"));
      proxyPortTF.setText(Resources.getDefaultString("url.proxy.port"));
   }

   @Override
   public void storeValues()
   {
      final boolean checkRunning = checkRunningCB.isSelected();
      Resources.putBooleanPreference("launch.singleton", checkRunning);
      final boolean connectToDB = connectToDBCB.isSelected();
      Resources.putBooleanPreference("launch.connect-to-db", connectToDB);
      final boolean createProject = createProjectCB.isSelected();
      Resources.putBooleanPreference("launch.create-project", createProject);
      final boolean scan = scanForUpdatesCB.isSelected();
      Resources.putBooleanPreference("launch.scan-for-updates", scan);
      final String proxyHost = proxyHostTF.getText();
      final String proxyPort = proxyPortTF.getText();
      Resources.putStringPreference("url.proxy.host", proxyHost);
      Resources.putStringPreference("url.proxy.port", proxyPort);
      // The text goes to the system properties exactly as entered, with no check of the host or
      // port. It affects every later http connection in this JVM.
      System.setProperty("http.proxyHost", proxyHost);
      System.setProperty("http.proxyPort", proxyPort);
   }

   @Override
   public JPanel buildPanel()
   {

      final FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow", "");
      final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
      builder.setDefaultDialogBorder();

      builder.appendSeparator(EcolegoMessages.getString("StartUpPreferencesView.LaunchSeparator"));
      builder.nextLine();
      builder.append(EcolegoMessages.getString("StartUpPreferencesView.CheckIfRunningLabel"), checkRunningCB);
      builder.nextLine();
      builder.append(EcolegoMessages.getString("StartUpPreferencesView.ConnectToDBLabel"), connectToDBCB);
      builder.nextLine();
      builder.append(EcolegoMessages.getString("StartUpPreferencesView.CreateProjectLabel"), createProjectCB);
      builder.nextLine();
      builder.append(EcolegoMessages.getString("StartUpPreferencesView.SearchForUpdatesLabel"), scanForUpdatesCB);
      builder.nextLine();
      builder.append(EcolegoMessages.getString("StartUpPreferencesView.ProxyHostLabel"), proxyHostTF);
      builder.nextLine();
      builder.append(EcolegoMessages.getString("StartUpPreferencesView.ProxyPortLabel"), proxyPortTF);

      return builder.getPanel();
   }

   /**
    * Standalone entry that shows the panel alone. readValues is never called, so the controls show
    * their freshly created state rather than the stored preferences.
    */
   public static void main(String args[])
   {
      EcolegoDefaults.install();
      GUIUtil.showPanel(new StartUpPreferencesView().buildPanel());
   }
}
