/*
 * Adds one icon label to the instance renderer that appears when the instance's current review has
 * comments, with a tooltip listing their texts in a 300px-wide HTML body. It plugs into the
 * parent's construction steps: createComponents adds the label, buildPanel places it at the right
 * end of the icon strip, and updateComponent sets it after the parent has filled the rest.
 */
package se.belbezo.newdb.gui.view.values;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseComment;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseReview;

public class DatabaseReviewInstanceCellRenderer extends DatabaseInstanceCellRenderer {
	private static Icon reviewCommentIcon = Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/ReviewComment16.png");
	
	JLabel reviewCommentL;

	@Override
	protected void createComponents() {
		// The parent's labels must exist first, because the parent constructor calls this hook
		// before buildPanel.
		super.createComponents();
		reviewCommentL = ComponentFactory.createLabel();
	}

	@Override
	protected void buildPanel(boolean tagsOnly) {
		super.buildPanel(tagsOnly);
		
		icons.add(reviewCommentL);
	}

	@Override 
	protected void updateComponent(
			Color fg,
			Color bg,
			Color sfg,
			Color sbg,
			Font font,
			DatabaseInstance value,
			boolean isSelected,
			boolean cellHasFocus) {
		
		super.updateComponent(fg, bg, sfg, sbg, font, value, isSelected, cellHasFocus);
		
		if (isSelected) {
			reviewCommentL.setForeground(sfg);
		} else {
			reviewCommentL.setForeground(fg);
		}
		
		// Cleared on every render; the label never shows text, only the icon and tooltip.
		reviewCommentL.setIcon(null);
		reviewCommentL.setToolTipText(null);
		
		if (value != null) {
			DatabaseInstance instance = value;
			// May start a background fetch and return null, in which case this render shows no
			// review-comment icon.
			DatabaseReview review = getCachedReview(instance);
			
			if (getDatabaseModel() != null && review != null && !CollectionUtil.isEmpty(review.getCommentIds())) {
				reviewCommentL.setIcon(reviewCommentIcon);
				StringBuilder buffer = new StringBuilder("<HTML>");
				buffer.append("<BODY style=\"width:300px;\">");
				buffer.append("<UL>");				
				for (DatabaseComment comment : getDatabaseModel().getComments(review.getCommentIds())) {
					buffer.append("<LI>").append(comment.getComment()).append("</LI>");
				}				
				buffer.append("</UL>");
				buffer.append("</HTML>");
				reviewCommentL.setToolTipText(buffer.toString());
			}
		}
	}
}
