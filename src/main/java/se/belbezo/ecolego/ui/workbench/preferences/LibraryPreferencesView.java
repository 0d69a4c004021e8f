/*
 * A single-checkbox preferences page for the library auto-connect flag. readValues,
 * revertToDefaults and storeValues load, reset and persist that one flag under
 * "library.auto-connect" in the Resources store.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesNodeView;
import se.belbezo.facilialib.resources.Resources;

public class LibraryPreferencesView implements PreferencesNodeView {
	
	private JCheckBox autoConnectCB;
	
	public LibraryPreferencesView() {
		createContent();
	}
	
	private void createContent() {
		autoConnectCB = ComponentFactory.createCheckBox();
	}
	
	public void readValues() {
    	autoConnectCB.setSelected(Resources.getBooleanPreference("library.auto-connect")); //$NON-NLS-1$
	}

	public void revertToDefaults() {
    	autoConnectCB.setSelected(Resources.getDefaultBoolean("library.auto-connect")); //$NON-NLS-1$
	}

	/**
	 * Only the preference is written. Nothing is pushed to running components here, so the new
	 * value takes effect wherever that preference is next read.
	 */
	public void storeValues() {
    	boolean autoconnect = autoConnectCB.isSelected();
    	Resources.putBooleanPreference("library.auto-connect", autoconnect); //$NON-NLS-1$
	}

	public JPanel buildPanel() {
		FormLayout layout = new FormLayout(
				"right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow", //$NON-NLS-1$
				"");		 //$NON-NLS-1$
		
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		
		builder.appendSeparator(EcolegoLabels.LIBRARY);
		builder.nextLine();
		// The row label is fixed text rather than a localized message.
		builder.append("Auto-connect",autoConnectCB); //$NON-NLS-1$
		builder.nextLine();
		
		return builder.getPanel();
	}
}
