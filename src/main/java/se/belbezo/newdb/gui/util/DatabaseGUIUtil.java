package se.belbezo.newdb.gui.util;

import java.awt.BorderLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXTitledPanel;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.domain.AbstractDatabaseModel;
import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.domain.DatabaseUsabilityType;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.domain.InstanceSearchCriteria;

/**
 * Helpers of the database screens: titled panels, role icons and the search a user starts with.
 */
public class DatabaseGUIUtil {

	/** Hits of the first search, as in the search panel. */
	public static final int DEFAULT_MAX_HITS = 100;

	private static final String[] ROLE_ICONS = { "Guest", "Operator", "Reviewer", "Administrator" };

	private DatabaseGUIUtil() {
	}

	public static JComponent createTitledPanel(String title, AbstractPanel panel) {
		return createTitledPanel(title, panel.getView(), null);
	}

	/**
	 * The content under a title bar, with the tool bar (if any) above it.
	 */
	public static JComponent createTitledPanel(String title, JComponent content, JToolBar toolBar) {
		JXTitledPanel panel = new JXTitledPanel(title);
		JPanel container = new JPanel(new BorderLayout());
		if (toolBar != null)
			container.add(toolBar, BorderLayout.NORTH);
		container.add(content, BorderLayout.CENTER);
		panel.setContentContainer(container);
		return panel;
	}

	private static Icon getRoleIcon(int roleId, int size) {
		if (roleId < 0 || roleId >= ROLE_ICONS.length)
			return null;
		return Resources.getImageIcon("se/belbezo/facilialib/resources/images/db/Role" + ROLE_ICONS[roleId] + size + ".png");
	}

	public static Icon getSmallIcon(DatabaseRole role) {
		return role != null ? getRoleIcon(role.getId(), 16) : null;
	}

	public static Icon getLargeIcon(int roleId) {
		return getRoleIcon(roleId, 24);
	}

	private static DatabaseRole getRole(IDatabaseModel model) {
		return model.getCurrentUser() != null && model.getCurrentProject() != null ? model.getCurrentRole() : null;
	}

	/**
	 * A reviewer starts by searching the instances waiting for his review.
	 */
	public static DatabaseUser getSearchReviewer(IDatabaseModel model) {
		DatabaseRole role = getRole(model);
		return role != null && role.isReviewer() ? model.getCurrentUser() : null;
	}

	/**
	 * An operator starts by searching his own instances.
	 */
	public static DatabaseUser getSearchUser(IDatabaseModel model) {
		DatabaseRole role = getRole(model);
		return role != null && role.isOperator() ? model.getCurrentUser() : null;
	}

	/**
	 * Reviewers start with instances in review (2), guests with accepted ones (5).
	 */
	public static DatabaseUsabilityType getSearchUsabilityType(IDatabaseModel model) {
		DatabaseRole role = getRole(model);
		if (role != null && model instanceof AbstractDatabaseModel) {
			if (role.isReviewer())
				return ((AbstractDatabaseModel) model).getUsabilityType(2);
			if (role.isGuest())
				return ((AbstractDatabaseModel) model).getUsabilityType(5);
		}
		return null;
	}

	/**
	 * The search the instance list starts with, matching the filters the search panel starts
	 * with.
	 */
	public static InstanceSearchCriteria createDefaultSearchCriteria(IDatabaseModel model) {
		InstanceSearchCriteria criteria = new InstanceSearchCriteria().name("").strict(false).maxHits(DEFAULT_MAX_HITS);
		if (model.getUsers().size() > 1) {
			DatabaseUser reviewer = getSearchReviewer(model);
			if (reviewer != null)
				criteria.reviewer(reviewer);
			DatabaseUser user = getSearchUser(model);
			if (user != null)
				criteria.user(user);
			DatabaseUsabilityType type = getSearchUsabilityType(model);
			if (type != null)
				criteria.usabilityType(type);
		}
		return criteria;
	}
}
