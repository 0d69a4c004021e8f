/*
 * A read-only form panel that the merge panels fill one labelled row at a time, using a JGoodies
 * DefaultFormBuilder bound to the panel itself. Each append method turns its value into a display
 * component: a text field, label, check box, colour swatch, font sample or image button. Every
 * append method that is given a null value adds no row, so callers can pass optional values
 * without checking them first.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.ui.component.ImageButton;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class ChangeView extends JPanel {
	private final DefaultFormBuilder builder;
		
	public ChangeView() {
	  // Three columns: a 50dlu label column, a 3dlu gap, and a component column that takes the
	  // spare width. Rows start empty and the builder adds one for each append.
	  FormLayout layout = new FormLayout("50dlu,3dlu,0dlu:grow", "");
	  builder = new DefaultFormBuilder(layout, this); 
	}

	/**
	 * A unit is rendered as HTML from its name through UnitFactory.
	 */
	protected void appendLabel(String label, IUnit unit) {
		if (unit != null) 
			appendLabel(label, UnitFactory.createHTML(unit.getName(), true));
	}
	
	protected void appendLabel(String label, String text) {
		if (text != null) {
			JLabel textField = ComponentFactory.createLabel(text);
			builder.append(label, textField);	
		}
	}
	
	/**
	 * A number is shown through String.valueOf, so 2.0 appears as "2.0".
	 */
	protected void appendTextField(String label, Double value) {
		if (value != null) 
			appendTextField(label, String.valueOf(value));
	}
	
	protected void appendTextField(String label, String text) {
		if (text != null) {
			JTextField textField = ComponentFactory.createTextField(text);
			// Text fields are made non-editable so the merge view only displays values and never
			// changes them.
			textField.setEditable(false);
			builder.append(label, textField);
		}
	}
	
	protected void appendTextField(String label, PDF pdf) {
		if (pdf != null) 
			appendTextField(label, pdf.toString());
	}
	   
	protected void appendTextField(String label, Equation equation) {
		if (equation != null) 
			appendTextField(label, equation.toString());
	}

	protected void appendCheckBox(String label, final Boolean selected) {
		// A null Boolean adds no row. The captured value is unboxed each time the model is asked
		// whether it is selected.
		if (selected != null) {
			final JCheckBox box = ComponentFactory.createCheckBox();
			// Read-only model: always reports the given state and ignores user input
			box.setModel(new JToggleButton.ToggleButtonModel(){
					public void setPressed(boolean pressed) {}
					public void setSelected(boolean selected) {}
					public boolean isSelected() {
						return selected;
					}
				}
		    );		       	 
		  	builder.append(label, box);	
		}
	}
	
	protected void appendColorLabel(String label, Color color) {
		if (color != null) {
			// The five spaces give the label a width so that a coloured patch shows. Without
			// setOpaque(true), a JLabel would not paint its background colour.
			JLabel box = ComponentFactory.createLabel("     ");
			box.setBackground(color);  
			box.setOpaque(true);
			box.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			builder.append(label, box);		
		}
	}
	
	protected void appendFontLabel(String label, Font font){	
		if (font != null) {
			JLabel box = ComponentFactory.createLabel(font.getName());
			// The sample is drawn in the font itself at 12 points, so very large or very small
			// stored sizes stay readable in the row.
			box.setFont(font.deriveFont(12.0F));
			builder.append(label, box);
		}
 	}
	
	public void appendHTMLLabel(String label, String html) {
		if (html != null) {
			// Wrapping the text in <HTML> tags makes the JLabel render it as HTML markup.
			JLabel box = ComponentFactory.createLabel("<HTML>" + html + "</HTML>");
			builder.append(label, box);
		}
	}
	
	protected void appendImageButton(String label, Image image) {	
		if (image != null) {
			ImageButton box = new ImageButton();
			box.setEnabled(false);
			box.setImage(image, "");
			box.setMaximumSize(new Dimension(image.getWidth(null), image.getHeight(null)));
			// Only the label goes through append. The button is then placed by hand at the
			// cursor's cell, aligned right and top rather than stretched. nextColumn(2) moves the
			// cursor past that cell.
			builder.append(label);
			builder.add(box, new CellConstraints().xy(builder.getColumn(), builder.getRow(), "r,t"));
			builder.nextColumn(2);
		}
   	 }	
}
