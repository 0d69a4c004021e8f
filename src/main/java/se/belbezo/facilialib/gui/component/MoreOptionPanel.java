/*
 * Shows a row of options that are always visible next to a toggle button, and below them a second
 * panel of options that the toggle shows or hides. Subclasses supply both panels. createComponents
 * builds the panels and wires the toggle, and createView, which places those fields in a two-row
 * form, needs it to have run first.
 */
package se.belbezo.facilialib.gui.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/**
 * A panel of always shown options ({@link #createLessPanel()}) and more options
 * ({@link #createMorePanel()}) that a toggle button shows and hides; the more options start
 * hidden.
 */
public abstract class MoreOptionPanel extends AbstractPanel {
	protected JPanel lessP;
	protected JPanel moreP;
	protected JToggleButton toggleB;

	public abstract JPanel createLessPanel();

	public abstract JPanel createMorePanel();

	@Override
	protected void createComponents() {
		// moreP starts hidden, so the toggle, which starts unselected, matches it.
		lessP = createLessPanel();
		moreP = createMorePanel();
		moreP.setVisible(false);
		toggleB = new JToggleButton(Labels.dottify(Labels.OPTIONS));
		toggleB.setFocusable(false);
		toggleB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setMoreVisible(toggleB.isSelected());
			}
		});
	}

	/** Shows or hides the more options. */
	public void setMoreVisible(boolean visible) {
		// Selecting the toggle fires its item listener, which calls this method again with the
		// same value; this check stops a second setSelected, so the calls do not loop.
		if (toggleB.isSelected() != visible) {
			toggleB.setSelected(visible);
		}
		moreP.setVisible(visible);
		moreP.revalidate();
	}

	public boolean isMoreVisible() {
		return moreP.isVisible();
	}

	@Override
	protected JComponent createView() {
		// The less panel grows in column 1 and the toggle sits right-aligned in column 3 of the
		// first row; the more panel spans all three columns in row 2.
		PanelBuilder builder = new PanelBuilder(new FormLayout("pref:grow,3dlu,pref", "pref,pref"));
		builder.getPanel().setOpaque(false);
		CellConstraints cc = new CellConstraints();
		builder.add(lessP, cc.xy(1, 1, "f,f"));
		builder.add(toggleB, cc.xy(3, 1, "r,c"));
		builder.add(moreP, cc.xyw(1, 2, 3, "f,f"));
		return builder.getPanel();
	}
}
