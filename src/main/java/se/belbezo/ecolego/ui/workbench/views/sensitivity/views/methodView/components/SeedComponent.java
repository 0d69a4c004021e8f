/*
 * Shows a seed text field next to an Auto button on one FormLayout row, with the field stretching
 * and the button kept at its preferred width. Reads and writes of the seed go through the
 * SeedTextField, and pressing Auto returns the field to its auto state.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.components;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class SeedComponent extends JPanel {

	private SeedTextField tfSeed;
	private AbstractButton btnAuto;
	private boolean showLabel;

	public SeedComponent(boolean showLabel) {
		this.showLabel = showLabel;
		init();
	}

	public SeedComponent() {
		init();
	}

	/**
	 * Listeners are attached to the seed text field, not to the panel, so they hear that field's
	 * property changes.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		tfSeed.addPropertyChangeListener(listener);
	}

	public Integer getSeed() {
		return tfSeed.getValue();
	}

	private void init() {
		FormLayout fl = new FormLayout("fill:pref:grow,4dlu,pref", "pref");

		CellConstraints c = new CellConstraints();
		setLayout(fl);

		tfSeed = new SeedTextField();
		tfSeed.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		// The no-argument constructor leaves showLabel false, so only the bare field is added;
		// when it is true, the field is wrapped with the seed setting's name on its left.
		if (showLabel) {
			String label = ProbabilisticSettings.SETTING_SEED.getName();

			TitledTextField ttf = new TitledTextField(label, tfSeed, TitledComponent.LABELPOSITION_LEFT);
			add(ttf, c.xy(1, 1));
		} else {
			add(tfSeed, c.xy(1, 1));
		}
		btnAuto = ComponentFactory.createButton(EcolegoLabels.AUTO);
		add(btnAuto, c.xy(3, 1));

		btnAuto.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Null makes the field show the auto text, so getSeed then returns the auto value
				// rather than null.
				tfSeed.setValue(null);
			}
		});
	}

	public void setSeed(Integer seed) {
		tfSeed.setValue(seed);
	}

	public JTextField getTextField() {
		return tfSeed;
	}

}
