package se.belbezo.ecolego.ui.component;

import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.math.common.IMetadataConstants;

/**
 * Integer text field that may hold integer settings
 * that are not integers but some kind of string 
 *
 */
public class IntegerSettingTextField extends BoundedIntegerTextField {

    public IntegerSettingTextField(int min, int max) {
	super(min,max);
    }
    
    /**
     * The I_AUTO sentinel is shown as "auto". getValue maps that exact lowercase text back to it.
     */
    public void setValue(Integer value) {
	if (IMetadataConstants.I_AUTO.equals(value)){
	    setText("auto");
	}else{
	    super.setValue(value);
	}
    }
    
    public Integer getValue() {
	if (getText().equals("auto")){
	    return IMetadataConstants.I_AUTO;
	}else{
	    return super.getValue();
	}

    }
}
