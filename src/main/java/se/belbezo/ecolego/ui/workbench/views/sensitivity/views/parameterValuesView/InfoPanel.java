/*
 * Shows a heading and a description for one data object: a title line with a separator, and a
 * description label beneath it. createComponents builds the description label and createView
 * builds the layout and the title label. readValues then fills both labels from the object, or
 * blanks them when there is none.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterValuesView;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class InfoPanel extends AbstractPanel
{
	/**
	 * Created in createView, not in createComponents, because the title comes from the separator
	 * factory.
	 */
	JLabel titleL;
	JLabel briefL;
	
	@Override
	protected JComponent createView()
	{
		FormLayout layout = new FormLayout("0dlu:grow","pref,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		DefaultComponentFactory factory =  (DefaultComponentFactory)builder.getComponentFactory();
		titleL = factory.createTitle(" ");
		builder.add(factory.createSeparator(titleL), cc.xy(1, 1,"f,f"));
		// briefL comes from createComponents, so that method must have run before this view is
		// built.
		builder.add(briefL, cc.xy(1, 2, "f,f"));
		
		return builder.getPanel();
	}

	@Override
	protected void createComponents()
	{
		briefL = ComponentFactory.createLabel(" ");
		
	}
	
	
	public void readValues(EcolegoProject project, IDataObject edo)
	{
		if (edo == null)
		{
			titleL.setText(" ");
			briefL.setText(" ");
		}
		else
		{
			StringBuilder title = new StringBuilder("");
			title.append(RendererUtil.getDisplayName(edo, false));
			title.append(" (");
			// For example, an object in the root subsystem gets the title "name (" + Labels.GLOBAL
			// + ")", and any other object gets its subsystem's display name inside the
			// parentheses.
			if (edo.getSubSystem().isRoot())
			{
				title.append(Labels.GLOBAL);
			}
			else
			{
				title.append(RendererUtil.getDisplayName(edo.getSubSystem(), false));
			}
			title.append(")");
			titleL.setText(title.toString());
			// A JLabel whose text starts with "<html>" renders it as HTML, so the description may
			// wrap. A null description leaves only the prefix, which shows as an empty label.
			StringBuilder brief = new StringBuilder("<html>");
			if (edo.getDescription() != null)
			{
				brief.append(edo.getDescription());	
			}
			briefL.setText(brief.toString());
		}
		
	}
	
}
