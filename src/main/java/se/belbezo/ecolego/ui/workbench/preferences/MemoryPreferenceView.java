/*
 * Shows the Java heap figures in megabytes and lets the user edit a heap size that is kept as
 * plain text in startup.txt in the application directory. The constructor builds the controls, so
 * buildPanel can be called at any time. readValues fills the labels from Runtime and loads the
 * file's number into both the input and startMemSize. storeValues writes the file only when the
 * entered number lies between 64 and maxMem and differs from startMemSize. The minimize-memory
 * checkbox is mapped to a single boolean preference.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesNodeView;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

public class MemoryPreferenceView implements PreferencesNodeView {

	private JLabel freeMemory;
	private JLabel allocatedMemory;
	private JLabel maxMemory;
	private JLabel totalFreeMemory;
	private BoundedIntegerTextField maxMemoryInput;
	/**
	 * Heap size read from startup.txt by the last readValues, used to detect a change. It stays 0
	 * while the file does not exist.
	 */
	private int startMemSize;
	/**
	 * Upper bound in megabytes for the input, shared by the text field and the range check in
	 * storeValues.
	 */
	private int maxMem;
	private JCheckBox minimizeMemoryCB;

	public MemoryPreferenceView() {
		createContent();
	}

	private void createContent() {
		freeMemory = ComponentFactory.createLabel();
		allocatedMemory = ComponentFactory.createLabel();
		maxMemory = ComponentFactory.createLabel();
		totalFreeMemory = ComponentFactory.createLabel();

		// The property reads "64" on 64-bit JVMs, where the cap is effectively unlimited. Any
		// other value, or a missing property (equals on null gives false), caps the size at 1024.
		if ("64".equals(System.getProperty("sun.arch.data.model"))) {
			maxMem = Integer.MAX_VALUE;
		} else {
			maxMem = 1024;
		}

		maxMemoryInput = ComponentFactory.createBoundedIntegerTextField(64, maxMem);
		minimizeMemoryCB = ComponentFactory.createCheckBox();
		minimizeMemoryCB.setToolTipText(EcolegoMessages.getString("MemoryPreferenceView.MinimizeMemoryDescription"));

	}

	@Override
	public void readValues() {

		final Runtime runtime = Runtime.getRuntime();
		long maxMemoryl = runtime.maxMemory();
		long allocatedMemoryl = runtime.totalMemory();
		long freeMemoryl = runtime.freeMemory();
		// Byte counts are divided by 1024*1024 and truncated to whole megabytes, so 268435456
		// bytes shows as 256.
		freeMemory.setText("" + freeMemoryl / (1024 * 1024));
		allocatedMemory.setText("" + allocatedMemoryl / (1024 * 1024));
		maxMemory.setText("" + maxMemoryl / (1024 * 1024));
		// Free space inside the allocated heap plus the heap not yet allocated up to the maximum.
		// With max 1024, allocated 256 and free 100 MB, this gives 100 + 768 = 868.
		totalFreeMemory.setText("" + (freeMemoryl + (maxMemoryl - allocatedMemoryl)) / (1024 * 1024));

		try {

			File appDir = Resources.getApplicationDir();
			File f = new File(appDir, "startup.txt");
			String text = null;

			// When the file is missing, the input and startMemSize keep their previous values.
			if (f.exists())
			{
				text = IOUtil.readText(f);
				text = text.trim();

				maxMemoryInput.setText(text);
				// The number is parsed from the field rather than from the raw text, so later
				// comparisons use the same text that storeValues and isRestartRequired see.
				startMemSize = Integer.parseInt(maxMemoryInput.getText());
			}
		} catch (Exception e) {
			revertToDefaults();
			e.printStackTrace();
		}

		// This runs after the try block, so the checkbox ends up showing the stored preference
		// even when revertToDefaults has just set it to the default.
		final boolean minimize = Resources.getBooleanPreference("simulation.minimize-memory-consumption");
		minimizeMemoryCB.setSelected(minimize);
	}

	@Override
	public void revertToDefaults() {

		// startMemSize is not touched here, so after a revert a restart is reported unless
		// startMemSize was already 512.
		maxMemoryInput.setText("512");
		minimizeMemoryCB.setSelected(Resources.getDefaultBoolean("simulation.minimize-memory-consumption"));
	}

	/**
	 * Returns true only when the field is non-empty and its number differs from startMemSize. The
	 * 64..maxMem range is not checked here.
	 */
	public boolean isRestartRequired() {
		String checkMemoryText = maxMemoryInput.getText();
		int checkMemoryTextInt = 0;
		if (!StringUtil.isEmpty(checkMemoryText)) {
			checkMemoryTextInt = Integer.parseInt(checkMemoryText);
			if (startMemSize != checkMemoryTextInt) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void storeValues() {
		final boolean minimize = minimizeMemoryCB.isSelected();
		// The checkbox preference is saved first, so it is stored even when the memory value is
		// rejected below.
		Resources.putBooleanPreference("simulation.minimize-memory-consumption", minimize);

		String checkMemoryText = maxMemoryInput.getText();
		int checkMemoryTextInt = 0;
		if (!StringUtil.isEmpty(checkMemoryText)) {

			checkMemoryTextInt = Integer.parseInt(checkMemoryText);

			if (checkMemoryTextInt >= 64 && checkMemoryTextInt <= maxMem) {
				// An unchanged value writes nothing and shows no dialog. startMemSize is not
				// updated after a write, so storing the same new value again repeats the dialog
				// until readValues runs.
				if (startMemSize != checkMemoryTextInt) {

					// The restart notice appears before the write, so it is shown even if the
					// write then fails.
					Dialogs.message(EcolegoLabels.NOTE, EcolegoMessages.getString("MemoryPreferenceView.RestartRequiredDialogMessage"));
					File appDir = Resources.getApplicationDir();
					File f = new File(appDir, "startup.txt");
					String text = checkMemoryText;
					try {
						IOUtil.writeText(text, f);
					} catch (IOException e) {
						Dialogs.exception(e);
					}
				}
			} else {
				Dialogs.error(EcolegoMessages.getString("MemoryPreferenceView.NotValidMemoryErrorDialogMessage"));
			}
		}
	}

	@Override
	public JPanel buildPanel() {

		// Columns are label, gap, field, gap, and a growing filler that absorbs the extra width.
		final FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow", "");
		final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.appendSeparator(EcolegoMessages.getString("MemoryPreferenceView.MemorySeparator"));
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MemoryPreferenceView.FreeMemoryLabel"), freeMemory);
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MemoryPreferenceView.AllocatedMemoryLabel"), allocatedMemory);
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MemoryPreferenceView.CurrentMaxMemoryLabel"), maxMemory);
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MemoryPreferenceView.TotalFreeMemoryLabel"), totalFreeMemory);
		builder.nextLine();

		builder.append(EcolegoMessages.getString("MemoryPreferenceView.MaxMemoryLabel"), maxMemoryInput);
		builder.nextLine();

		builder.appendSeparator(EcolegoLabels.SIMULATION);
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MemoryPreferenceView.MinimizeMemoryLabel"), minimizeMemoryCB);
		return builder.getPanel();
	}
}
