/*
 * Label whose enabled state follows the enabled property of the component it labels.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JLabel;

public class EcolegoLabel extends JLabel {

	private PropertyChangeListener enabledHandler;

	public EcolegoLabel() {
		super();
	}

	public EcolegoLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
	}

	public EcolegoLabel(Icon image) {
		super(image);
	}

	public EcolegoLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
	}

	public EcolegoLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

	public EcolegoLabel(String text) {
		super(text);
	}

	public void setLabelFor(Component c) {

		// Keep the label's enabled state in sync with the labelled component
		if(getLabelFor() != null) {
			// The listener is detached from the previous target so that component stops driving
			// this label.
			getLabelFor().removePropertyChangeListener("enabled", enabledHandler); //$NON-NLS-1$
		}
		if(c != null) {
			// A single listener is created lazily and reused for every later target.
			if(enabledHandler == null) {
				enabledHandler = new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						// The target is read when the event arrives. The label is synced only when
						// the target's enabled property changes, and setLabelFor does not copy the
						// current state.
						setEnabled(getLabelFor().isEnabled());
					}
				};

			}
			c.addPropertyChangeListener("enabled", enabledHandler); //$NON-NLS-1$
		}
		super.setLabelFor(c);
	}
}
