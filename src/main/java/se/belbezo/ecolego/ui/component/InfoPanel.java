/*
 * Shows a data object's display name, with its subsystem (or the global label for the root
 * subsystem) in brackets as a separator title, and its description below. A null object shows
 * blank placeholders.
 */
package se.belbezo.ecolego.ui.component;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class InfoPanel extends AbstractPanel {

	JLabel titleL;
	JLabel briefL;

	/**
	 * One growing column and two rows sized to their content. This relies on createComponents
	 * having already set briefL, which is added here.
	 */
	@Override
	protected JComponent createView() {
		FormLayout layout = new FormLayout("0dlu:grow", "pref,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		DefaultComponentFactory factory = (DefaultComponentFactory) (Object) builder.getComponentFactory();
		titleL = factory.createTitle(" ");
		builder.add(factory.createSeparator(titleL), cc.xy(1, 1, "f,f"));
		builder.add(briefL, cc.xy(1, 2, "f,f"));

		return builder.getPanel();

	}

	@Override
	protected void createComponents() {
		briefL =  ComponentFactory.createLabel(" ");
	}

	public void readValues(IDataObject edo) {
		// A single space rather than empty text keeps the labels' text height when there is no
		// object.
		String title = " ";
		String description=" ";

		if (edo != null) {
			StringBuilder titleBuilder = new StringBuilder("");
			titleBuilder.append(RendererUtil.getDisplayName(edo,false));
			titleBuilder.append(" (");
			if (edo.getSubSystem().isRoot()) {
				titleBuilder.append(Labels.GLOBAL);
			} else {
				titleBuilder.append(RendererUtil.getDisplayName(edo.getSubSystem(),false));
			}
			titleBuilder.append(")");
			title = titleBuilder.toString();
			// The "<html>" prefix makes the label render the description as HTML, so long text can
			// wrap across the growing column.
			StringBuilder briefBuilder = new StringBuilder("<html>");
			if (edo.getDescription() != null ) {
				briefBuilder.append(edo.getDescription());
			}
			description=briefBuilder.toString();
		}
		readValues(title,description);
	}

	public void readValues(String title, String description) {
		titleL.setText(title);
		briefL.setText(description);

	}

}
