/*
 * Header panel that shows the selected entry's title with its subsystem, its description, and a
 * collapsible information pane opened by a toggle button. createView places briefL and infoP, so
 * createComponents must have created them first, while titleL exists only once createView has run.
 * readValues fills the labels and passes the project to the pane, and the toggle action shows the
 * pane and rebuilds its content.
 */
package se.belbezo.player.ui.view.parameter;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.views.info.InformationPane;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class InfoPanel extends AbstractPanel
{

	JLabel titleL;
	JLabel briefL;
	InformationPane infoP;

	@Override
	protected JComponent createView()
	{
		// The title grows in column 1 and the toggle button sits in column 3; the information pane
		// in row 4 is capped at 200dlu high.
		FormLayout layout = new FormLayout("0dlu:grow, 10dlu, pref", "pref,pref,3dlu,min( pref; 200dlu )");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		DefaultComponentFactory factory = (DefaultComponentFactory) builder.getComponentFactory();
		titleL = factory.createTitle(" ");
		builder.add(factory.createSeparator(titleL), cc.xy(1, 1, "f,f"));
		builder.add(briefL, cc.xyw(1, 2, 3, "f,f"));
		builder.add(ComponentFactory.createButton(new ToggleInfoPanelAction()), cc.xy(3, 1, "r,t"));
		builder.add(infoP, cc.xyw(1, 4, 3, "f,f"));

		return builder.getPanel();
	}

	protected void createComponents()
	{
		briefL = ComponentFactory.createLabel(" ");
		infoP = new InformationPane();
		infoP.setVisible(false);
		infoP.setPreferredSize(new Dimension(300, 300));
	}

	/**
	 * The title reads "Name (Global)" for an entry in the root subsystem, otherwise "Name
	 * (Subsystem)". The description is prefixed with "<html>" so the label renders it as HTML, and
	 * a null description leaves only that prefix. Clearing sets single spaces rather than empty
	 * text.
	 */
	public void readValues(EcolegoProject project, IDataObject edo)
	{
		if (edo == null)
		{
			titleL.setText(" ");
			briefL.setText(" ");
			infoP.setProject(null);
		}
		else
		{
			StringBuilder title = new StringBuilder(""); //$NON-NLS-1$
			title.append(RendererUtil.getDisplayName(edo, false));
			title.append(" ("); //$NON-NLS-1$
			if (edo.getSubSystem().isRoot())
				title.append(Labels.GLOBAL);
			else
				title.append(RendererUtil.getDisplayName(edo.getSubSystem(), false));
			title.append(")"); //$NON-NLS-1$
			titleL.setText(title.toString());
			StringBuilder brief = new StringBuilder("<html>");
			if (edo.getDescription() != null)
				brief.append(edo.getDescription());
			briefL.setText(brief.toString());
			infoP.setProject(project);
		}
	}

	public class ToggleInfoPanelAction extends AbstractStateAction
	{
		public ToggleInfoPanelAction()
		{
			super("ToggleInfoPanelAction");

		}

		/**
		 * The pane follows the toggle state, and its information is rebuilt each time it is
		 * switched on.
		 */
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			infoP.setVisible(isSelected());
			if (isSelected())
				infoP.createInformation();
		}
	}

}
