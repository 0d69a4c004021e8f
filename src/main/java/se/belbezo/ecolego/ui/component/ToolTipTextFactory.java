/*
 * Supplies tooltip text for any object through one eagerly created shared instance, whose
 * generator builds the text; that instance starts with an InformationTextGenerator and enabled.
 */
package se.belbezo.ecolego.ui.component;

import se.belbezo.ecolego.ui.workbench.views.info.InformationTextGenerator;
import se.belbezo.facilialib.gui.component.AbstractInformationTextGenerator;

public class ToolTipTextFactory {
	/**
	 * The static methods always use this instance, never one built separately with the public
	 * constructor.
	 */
	private static ToolTipTextFactory instance = new ToolTipTextFactory();

	private AbstractInformationTextGenerator generator;

	private boolean enabled;	
	
	public ToolTipTextFactory(){
		setGenerator(new InformationTextGenerator());
		enabled = true;
	}
		
	public static String getToolTip(Object o) {		
		if (instance.isEnabled()) {
			// When disabled, returns null instead of generated text.
			return instance.generator.generateInformation(o);
		} else {
			return null;
		}

	}
	
	public static void setDetailedToolTips(boolean details){
		instance.generator.setDetailed(details);
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}
	
	public boolean isEnabled(){
		return enabled;
	}

	public static ToolTipTextFactory getInstance() {
		return instance;
	}

	public AbstractInformationTextGenerator getGenerator() {
		return generator;
	}

	public void setGenerator(AbstractInformationTextGenerator generator) {
		this.generator = generator;
	}
}
