/*
 * Defines an expression block that starts with the equation "5" and the unitless unit and reports
 * its own default block colour and image file name. The copy constructor leaves all copying to the
 * Expression superclass.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.UnitFactory;

public class TransportNumber extends Expression {
    public static final Color DEFAULT_COLOR = new Color(192, 192, 255);
    public static final String DEFAULT_IMAGE_FILE_NAME = "Expression.gif";
  
	public TransportNumber(TransportNumber other) {
		super(other);
	}

	public TransportNumber(String name, ISubSystem  subSystem) {
		super(name, subSystem);
		put(new ExpressionEntry( new Equation("5")));
		setUnit(UnitFactory.getUnit("unitless"));
	}
	public Color getDefaultBlockColor() {
	    return DEFAULT_COLOR;
	}
	public String getDefaultImageFileName() {
	    return DEFAULT_IMAGE_FILE_NAME;
	}

	
}
