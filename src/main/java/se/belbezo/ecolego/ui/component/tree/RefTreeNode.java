/*
 * Tree node for an output reference, named after the referenced output and, when simulation output
 * info is given, showing icons and a label drawn from that info. The constructor fixes the icons
 * once, while getName builds the label on each call from the current display preferences.
 */
package se.belbezo.ecolego.ui.component.tree;

import java.util.Arrays;

import javax.swing.Icon;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

public class RefTreeNode extends IconTreeNode {
	
	private final OutputInfo info;
	
	public RefTreeNode(OutputReference ref, OutputInfo info) {
		// The displayed name is looked up from the output id, and the node is created with the
		// flag value true.
		super(ref, DataObjectFinder.getName(ref.getOutputId()), true);
				
		this.info = info;
		
		// Without output info there is no block type to go on, so the node falls back to the
		// expression icons.
		if(info == null) {
			setLeafIcon(Resources.getImageIcon(
				"se/belbezo/ecolego/resources/images/tree/ExpressionCollapsed16.png"));
			setClosedIcon(Resources.getImageIcon(
				"se/belbezo/ecolego/resources/images/tree/ExpressionCollapsed16.png"));
			setOpenIcon(Resources.getImageIcon(
					"se/belbezo/ecolego/resources/images/tree/ExpressionExpanded16.png"));
		}
		else {
			String type = info.getBlockType();
			// Info with no block type is shown with the icons for the "Parameter" type.
			if(type == null)
				type = "Parameter";
		
			// An exception during the icon lookup is logged, and the node is still built.
			try {
				Icon collapsed = Resources.getImageIcon(
						DataObjectFactory.getCollapsedTreeIcon(type));
				Icon expanded = Resources.getImageIcon(
						DataObjectFactory.getExpandedTreeIcon(type));
				setLeafIcon(collapsed);
				setClosedIcon(collapsed);
				setOpenIcon(expanded);
			}
			catch(Exception e) {
				Resources.log("Tree node",e);
			}
		}
	}
	
	@Override
	public String getName() {
		
		// Without info the plain name from the base class is returned unchanged.
		String name = super.getName();
		if(info == null)
			return name;
		
		StringBuilder builder = new StringBuilder();		
		// With the full-name preference on, an empty or null full name still falls back to the
		// short name.
		if(RendererUtil.isUseFullName()) {
			String fullName = info.getFullName();
			if(!StringUtil.isEmpty(fullName))
				builder.append(fullName);
			else
				builder.append(name);
		}
		else
			builder.append(name);

		// When dependencies are shown and the output has at least one dimension, the label is HTML
		// with the index names in bold, e.g. name "X" with index names a and b gives "<html>X<b>
		// [a, b]</b></html>".
		if(Resources.getBooleanPreference("results.show-dependencies") && info.getDimension() > 0)
			return new StringBuilder("<html>").append(builder).append("<b> ").
				append(Arrays.toString(info.getIndexListNames())).append("</b></html>").toString();
		else		
			return builder.toString();
		
	}
}
