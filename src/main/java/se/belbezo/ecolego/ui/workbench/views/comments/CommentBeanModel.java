/*
 * Adapts comments to table columns in the order of PROPERTIES: index 0 reads the comment's parent
 * object, index 1 its resolved flag, and every other index falls through to the inherited property
 * handling. Only the resolved column can be edited, and writing it changes the comment in place.
 */
package se.belbezo.ecolego.ui.workbench.views.comments;

import se.belbezo.facilialib.domain.common.DefaultComment;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.UserFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.PropertyObjectBeanModel;
import se.belbezo.math.common.PropertyInfo;

public class CommentBeanModel extends PropertyObjectBeanModel<IComment> {

	public static PropertyInfo<IDataObject> PARENT = new PropertyInfo<IDataObject>("parent", Labels.OBJECT,
			IDataObject.class, "");

	public static PropertyInfo<Boolean> RESOLVED = new PropertyInfo<Boolean>("resolved", "Resolved", Boolean.class,
			"");

	/**
	 * Column order matters because getAttribute, setAttribute and isEditable address PARENT as 0
	 * and RESOLVED as 1, so reordering this array shifts those indices.
	 */
	public static final PropertyInfo<?>[] PROPERTIES = { PARENT, RESOLVED, IComment.PRIORITY, IComment.TEXT,
			IComment.DATE, IComment.TYPE, IComment.REPORTER, IComment.RESOLVED_BY, IComment.RESOLVED_DATE };

	public CommentBeanModel() {
		super(PROPERTIES);
	}

	@Override
	public void setAttribute(Object attributeValue, int attributeNumber, IComment value) {
		// Ticking the box marks the comment resolved by the current default user, while any other
		// value, null included, clears it. The comment must be a DefaultComment for either branch.
		if (attributeNumber == 1) {
			if (Boolean.TRUE.equals(attributeValue)) {
				((DefaultComment) value).setResolved(UserFactory.getInstance().getDefaultUser());
			} else {
				((DefaultComment) value).clearResolved();
			}
		} else {
			super.setAttribute(attributeValue, attributeNumber, value);
		}
	}

	@Override
	public Object getAttribute(int attributeNumber, IComment entry) {
		if (attributeNumber == 0) {
			return entry.getParent();
		}
		if (attributeNumber == 1) {
			return entry.isResolved();
		}

		return super.getAttribute(attributeNumber, entry);
	}

	@Override
	public boolean isEditable(int attributeNumber, IComment entry) {
		return attributeNumber == 1;
	}

}
