/*
 * Table cell renderer for the comment, reference and attachment columns. It reuses one CountLabel,
 * colours it from the table's selection state, and for a ref with a count above zero shows that
 * kind's icon, a preview text and the count. Anything else, including a null value, is cleared.
 */
package se.belbezo.newdb.gui.view.values;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseComment;
import se.belbezo.newdb.domain.DatabaseReference;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class RefCellRenderer extends CountLabel implements
        TableCellRenderer
{
	/**
	 * The icons are loaded once and shared by every renderer.
	 */
	static Icon commentIcon = Resources
	        .getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Comment16.png");
	static Icon referenceIcon = Resources
	        .getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Reference16.png");
	static Icon attachmentIcon = Resources
	        .getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Attachment16.png");

	RefCellRenderer()
	{
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
	        boolean isSelected, boolean hasFocus, int row, int column)
	{
		AbstractRef r = (AbstractRef) value;
		if (isSelected)
		{
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		}
		else
		{
			setBackground(table.getBackground());
			setForeground(table.getForeground());
		}
		// A null value fails every instanceof test, so it reaches the final clear.
		if (r instanceof CommentsRef)
		{
			if (value != null && r.getCount() > 0)
			{
				setIcon(commentIcon);
				setText(getRefText(r));
				setCount(r.getCount());
			}
			else
			{
				clear();
			}
		}
		else if (r instanceof ReferencesRef)
		{
			if (value != null && r.getCount() > 0)
			{
				setIcon(referenceIcon);
				setText(getRefText(r));
				setCount(r.getCount());
			}
			else
			{
				clear();
			}
		}
		else if (r instanceof AttachmentsRef)
		{
			if (value != null && r.getCount() > 0)
			{
				setIcon(attachmentIcon);
				setText(getRefText(r));
				setCount(r.getCount());
			}
			else
			{
				clear();
			}
		}
		else
		{
			clear();
		}
		return this;
	}

	/**
	 * The preview is the text of the first comment or the name of the first reference, looked up
	 * through the shared DefaultDatabaseModel. Attachments, and lookups that return nothing, get
	 * no preview text.
	 */
	private String getRefText(AbstractRef r)
	{
		StringBuilder b = new StringBuilder();
		if (r instanceof CommentsRef)
		{
			List<DatabaseComment> refs = DefaultDatabaseModel.getModel().getComments(r.getRefs());
			if (!CollectionUtil.isEmpty(refs))
				return refs.get(0).getComment();
		}
		else if (r instanceof ReferencesRef)
		{
			List<DatabaseReference> refs = DefaultDatabaseModel.getModel().getReferences(r.getRefs());
			if (!CollectionUtil.isEmpty(refs))
				return refs.get(0).getName();
		}
		return b.toString();
	}

}
