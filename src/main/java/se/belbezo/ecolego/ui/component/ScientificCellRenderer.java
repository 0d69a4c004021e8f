/*
 * Right-aligned table cell renderer that formats numbers through a ScientificStringValue and
 * starts in decimal mode. Each setter casts the provider's string value back to
 * ScientificStringValue and changes that formatter in place, so the switch applies to later
 * renders.
 */
package se.belbezo.ecolego.ui.component;

import javax.swing.SwingConstants;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;

public class ScientificCellRenderer extends DefaultTableRenderer {

	
	public ScientificCellRenderer() {
		super(
				new ScientificStringValue(),
				SwingConstants.RIGHT
		);
		setDecimalMode();
	}
	
	public void setDecimalMode() {
		ScientificStringValue s = (ScientificStringValue) getComponentProvider().getStringValue();
		s.setDecimal();
	}
	
	public void setScientificMode() {
		ScientificStringValue s = (ScientificStringValue) getComponentProvider().getStringValue();
		s.setScientific();
	}

	public void setFormat(String pattern, Integer digits) {
		ScientificStringValue s = (ScientificStringValue) getComponentProvider().getStringValue();
		s.setFormat(pattern, digits);
	}
}
