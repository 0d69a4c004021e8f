/*
 * Panel that pairs a title label with one component using GridBagLayout, placing the label either
 * above the component or to its left. The layout is built once, from the constructor through init,
 * using the label position stored just before; the two-argument constructor keeps the top
 * position.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.components;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import se.belbezo.facilialib.gui.component.ComponentFactory;

public class TitledComponent<TComponent extends Component> extends JPanel {

	private String title = "Title";

	public static final int LABELPOSITION_LEFT = 0;
	public static final int LABELPOSITION_TOP = 1;

	private final TComponent component;
	private int labelPosition = LABELPOSITION_TOP;

	public TitledComponent(String title, TComponent component) {
		this.title = title;
		this.component = component;
		init(title);
	}

	public TitledComponent(String title, TComponent component, int labelAlignment) {
		this.labelPosition = labelAlignment;
		this.title = title;
		this.component = component;
		init(title);
	}

	/**
	 * A position value other than the two constants adds neither the label nor the component.
	 */
	public void init(String title) {

		if (labelPosition == LABELPOSITION_TOP) {
			GridBagLayout gb = new GridBagLayout();
			setLayout(gb);
			gb.columnWeights = new double[] { 0.1 };
			// The label row has weight 0 and the component row weight 1, so any extra height goes
			// to the component.
			gb.rowWeights = new double[] { 0.0, 1.0 };
			gb.columnWidths = new int[] { 1 };
			gb.rowHeights = new int[] { 1, 1 };

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(5, 0, 0, 0);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.FIRST_LINE_START;

			add(ComponentFactory.createLabel(title), c);

			c.gridy = 1;
			c.fill = GridBagConstraints.BOTH;
			add(component, c);
		} else if (labelPosition == LABELPOSITION_LEFT) {
			GridBagLayout gb = new GridBagLayout();
			setLayout(gb);
			// The label column has weight 0 and the component column weight 1, so the label keeps
			// its own width and the component takes the extra width; the right inset leaves 5
			// pixels between them.
			gb.columnWeights = new double[] { 0.0, 1.0 };
			gb.rowWeights = new double[] { 1.0 };
			gb.columnWidths = new int[] { 0, 1 };
			gb.rowHeights = new int[] { 1 };

			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0, 0, 0, 5);
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.LINE_START;

			add(ComponentFactory.createLabel(title), c);

			c.gridx = 1;
			c.fill = GridBagConstraints.BOTH;
			add(component, c);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TComponent getComponent() {
		return component;
	}

}
