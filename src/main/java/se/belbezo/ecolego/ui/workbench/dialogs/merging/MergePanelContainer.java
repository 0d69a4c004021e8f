/*
 * Keeps a scrollable panel that readValues empties and refills with one MergePanel per delta,
 * stacked in rows. Deltas for which the factory returns no panel are skipped, and each panel
 * receives the current merge model.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.domain.compare.MergeModel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class MergePanelContainer
{
	private final MergePanelFactory factory = new MergePanelFactory();
	/**
	 * Initializers run in textual order: buildPanel assigns container while view is initialized.
	 * container has no initializer of its own, so that assignment stands; giving container one
	 * would overwrite it.
	 */
	private final JPanel view = buildPanel();
	
	private JPanel container;
	
	private MergeModel model;
	
	public MergePanelContainer()
	{
		
	}

	public void setModel(MergeModel model)
	{
		this.model = model;
	}
	
	/**
	 * Each panel takes a pref row followed by a 3dlu gap row, so panels land on rows 1, 3, 5 and
	 * so on. An empty list leaves the container empty.
	 */
	public void readValues(List<IMergeDelta> deltas)
	{
		container.removeAll();
		FormLayout layout = new FormLayout("pref:grow", "");
		PanelBuilder builder = new BelbezoPanelBuilder(layout, container);
		CellConstraints cc = new CellConstraints();
		int row = 1;
	
		for(IMergeDelta delta : deltas)
		{
			MergePanel panel = factory.createPanel(delta);
			if(panel == null)
			{
				continue;
			}
			// Accept and reject in the panel act on this model, so setModel must have been called
			// first.
			panel.setModel(model);
			builder.appendRow("pref");
			builder.add(panel.getView(), cc.xy(1, row, "f,f"));
			builder.appendRow("3dlu");
			row += 2;
		}
		builder.setDefaultDialogBorder();
		// The rows are rebuilt outside normal layout, so revalidate and repaint are needed to show
		// them.
		container.revalidate();
		container.repaint();
	}
	
	private JPanel buildPanel()
	{
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		container = ComponentFactory.createPanel();
		panel.add(ComponentFactory.createScrollPane(container));
		return panel;
	}
	
	public JPanel getView()
	{
		return view;
	}
}
