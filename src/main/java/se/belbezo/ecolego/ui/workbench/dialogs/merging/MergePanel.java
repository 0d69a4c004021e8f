/*
 * Abstract view of one merge delta. A header bar shows the title, any prerequisite deltas, and
 * Accept and Reject buttons that call the merge model with this delta. Below the header, the old
 * value is shown on the left and the new value on the right, each drawn by the subclass's
 * createView. The view is built once, on the first getView call. setModel must be called before a
 * button is pressed.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.domain.compare.MergeModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public abstract class MergePanel
{

	JPanel view;
	MergeModel model;
	String title;
	private final IMergeDelta delta;

	public MergePanel(String title, IMergeDelta delta)
	{
		this.delta = delta;
		this.title = title;
	}

	/**
	 * Uses the delta's name as the title.
	 */
	public MergePanel(IMergeDelta delta)
	{
		this(delta.getName(), delta);
	}

	public void setModel(MergeModel model)
	{
		this.model = model;
	}

	public String getTitle()
	{
		return title;
	}

	private void createContent()
	{
		// Five columns: 5dlu margins, two growable columns for the old value (column 2) and the
		// new value (column 4), and a 3dlu gap between them. Row 1 holds the header across all
		// five columns.
		FormLayout layout = new FormLayout("5dlu,0dlu:grow,3dlu,0dlu:grow,5dlu", "pref,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		JPanel buttonP = createButtonPanel();
		builder.add(buttonP, cc.xyw(1,1,5,"f,f"));
		
		// A null old or new value leaves its cell empty rather than calling createView.
		if (delta.getOldValue() != null)
		{
			builder.add(createView(delta.getOldValue()), cc.xy(2, 2,"f,t"));
		}
		
		if (delta.getNewValue() != null)
		{
			builder.add(createView(delta.getNewValue()), cc.xy(4, 2, "f,t"));
		}

		view = builder.getPanel();
	}

	private JPanel createButtonPanel()
	{
		// The title goes in column 2 and the prerequisite note in column 4; column 5 grows to push
		// the two 50dlu button columns, 6 and 8, to the right edge.
		FormLayout buttonPanelLayout = new FormLayout("3dlu,pref, 3dlu, pref, 0dlu:grow, 50dlu, 3dlu, 50dlu", "pref:grow");			
		JXPanel panel = new JXPanel();
		// Draws a rounded, translucent grey box with a half-transparent black outline behind the
		// header.
		RectanglePainter painter = new RectanglePainter(2, 2, 2, 2, 8, 8, true, new Color(128, 128, 128, 32), 1.0f, new Color(0, 0, 0, 128));
		panel.setBackgroundPainter(painter);
		panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		PanelBuilder builder = new BelbezoPanelBuilder(buttonPanelLayout, panel);
		CellConstraints cc = new CellConstraints();
		builder.addTitle(getTitle(), cc.xy(2, 1, "l,c"));
		
		// Joins the prerequisite resources with commas placed only between items, so prerequisites
		// X and Y read "(Requires X, Y)".
		if (delta.getPreRequisiteDeltas().size() > 0)
		{
			StringBuilder title = new StringBuilder("(Requires ");
			Iterator<IMergeDelta> i = delta.getPreRequisiteDeltas().iterator();
			while(i.hasNext())
			{
				title.append(i.next().getResource().toString());
				if (i.hasNext())
				{
					title.append(", ");
				}
			}
			title.append(")");
			builder.addLabel(title.toString(), cc.xy(4, 1, "l,c"));
		}
		
		AbstractButton acceptB = ComponentFactory.createButton(new AcceptAction());
		// Buttons are not opaque so the painted background shows through them.
		acceptB.setOpaque(false);
		AbstractButton rejectB = ComponentFactory.createButton(new RejectAction());
		rejectB.setOpaque(false);
		builder.add(acceptB, cc.xy(6,1,"f,t"));
		builder.add(rejectB, cc.xy(8,1,"f,t"));
		return builder.getPanel();
	}

	public abstract JComponent createView(Object value);

	/**
	 * Built on first use and then cached, so the view does not change afterwards.
	 */
	public JPanel getView()
	{
		if (view == null)
		{
			createContent();
		}
		return view;
	}
	
	public IMergeDelta getDelta()
	{
		return delta;
	}

	private class AcceptAction extends AbstractAction
	{
		public AcceptAction()
		{
			super(EcolegoLabels.ACCEPT);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Uses the model set through setModel; a null model here throws NullPointerException.
			model.acceptChange(delta);		
		}
	}
	
	private class RejectAction extends AbstractAction
	{
		public RejectAction()
		{
			super(EcolegoLabels.REJECT);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			model.rejectChange(delta);		
		}
	}
}
