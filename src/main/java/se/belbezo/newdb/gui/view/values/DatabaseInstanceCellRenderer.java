/*
 * Renders a database instance as a Swing list or table cell: a bold name with unit and
 * dependencies plus a usability label on top, and tags plus a strip of icon labels below (owner,
 * review verdict, comment, reference and attachment counts), or tags alone when built tags-only.
 * One panel serves every row, so each render call goes through updateComponent, which first resets
 * every label and then refills it from the instance and, when a model is set, from the model's
 * comments, references, attachments and owner role. Review verdicts come from a per-renderer cache
 * that a background worker fills, so a render before the fetch finishes shows no verdict. List
 * tooltips are resolved by laying the panel out inside the list at the hovered cell's bounds and
 * asking the deepest label under the mouse.
 */
package se.belbezo.newdb.gui.view.values;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.renderer.PainterAware;

import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.newdb.domain.DatabaseAttachment;
import se.belbezo.newdb.domain.DatabaseComment;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseReference;
import se.belbezo.newdb.domain.DatabaseReview;
import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.domain.DatabaseUnit;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.util.DatabaseGUIUtil;

public class DatabaseInstanceCellRenderer extends JPanel 
	implements ListCellRenderer<DatabaseInstance>, TableCellRenderer, PainterAware {
	
	/**
	 * Per-instance review cache; a null result is stored too, so containsKey separates "fetched,
	 * no review" from "not fetched yet". Lookups rely on DatabaseInstance's equals and hashCode.
	 */
	private Map<DatabaseInstance, DatabaseReview> cachedReviews = new HashMap<DatabaseInstance, DatabaseReview>();

	Icon rejectedIcon = Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Reject16.png");
	Icon acceptedIcon = Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Accept16.png");
	Icon commentIcon = Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Comment16.png");
	Icon attachmentIcon = Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Attachment16.png");
	Icon referenceIcon = Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Reference16.png");
	
	/**
	 * The same labels are reused for every row, which is why updateComponent clears each one
	 * before filling it.
	 */
	JLabel nameL;
	JLabel tagsL;
	JLabel usabilityL;
	JLabel userL;
	JLabel acceptedL;
	JLabel commentL;
	JLabel referenceL;
	JLabel attachmentL;
	
	IDatabaseModel databaseModel;
	
	/**
	 * Read from the look and feel once in the constructor; updateComponent picks one per cell from
	 * the selection and focus flags.
	 */
	Border noFocusBorder;
	Border selectedFocusBorder;
	Border focusBorder;
	
	/**
	 * Set only by the list path and read by getToolTipText; table rendering leaves them unchanged.
	 */
	JList list;
	Object value;
	
	int index;
	
	/**
	 * An optional painter drawn on top of the cell. 
	 */
	private Painter painter;
	
	/**
	 * Created only in the full layout, so it stays null when the renderer is built tags-only;
	 * subclasses append their own labels to it.
	 */
	protected Box icons;
	
	/**
	 * Creates a cell renderer that displays all fields. 
	 */
	public DatabaseInstanceCellRenderer() {
		this(false);
	}
	
	/**
	 * Creates the cell renderer with the option to show tags only.
	 */
	public DatabaseInstanceCellRenderer(boolean tagsOnly) {
		// Labels must exist before buildPanel places them, and subclasses hook into both steps, so
		// this order is required.
		createComponents();
		buildPanel(tagsOnly);		
		setOpaque(true);
		noFocusBorder = UIManager.getBorder("List.noFocusBorder");
		selectedFocusBorder = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
		focusBorder = UIManager.getBorder("List.focusCellHighlightBorder");
		// The size is measured once from sample content in the table font and fixed as the
		// preferred size, so every cell gets the same dimensions whatever its real text.
		Font font = UIManager.getFont("Table.font");
		setPreferredSize(getPreferredSize(font));
	}
	
	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}
	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
	}
	
	/**
	 * Returns null when no model is set. Otherwise it returns the cached review, or, for an
	 * instance not yet in the map, starts a GetReviewTask and returns null for now. The fetched
	 * value appears only on a later call after the task's done() has stored it.
	 */
	public DatabaseReview getCachedReview(DatabaseInstance instance) {
		DatabaseReview cachedReview = null;
		if (databaseModel != null) {
			cachedReview = cachedReviews.get(instance);
			// A stored null is not refetched; only a missing key triggers a fetch.
			if (cachedReview == null && !cachedReviews.containsKey(instance)) {
				GetReviewTask task = new GetReviewTask(instance);
				task.execute();
			}
		}
		return cachedReview;
	}
	
	/**
	 * Makes revalidate stop at this panel instead of walking up into the list or table that hosts
	 * it.
	 */
	public boolean isValidateRoot() {
        return true;
    }
	
	protected void createComponents() {
		nameL = ComponentFactory.createLabel(Labels.NAME);
		tagsL = ComponentFactory.createLabel(Labels.TAGS);
		usabilityL = ComponentFactory.createLabel(Labels.USABILITY);
		acceptedL = ComponentFactory.createLabel();
		
		commentL = ComponentFactory.createLabel();
		commentL.setHorizontalTextPosition(SwingConstants.LEFT);		
		referenceL = ComponentFactory.createLabel();
		referenceL.setHorizontalTextPosition(SwingConstants.LEFT);
		attachmentL = ComponentFactory.createLabel();
		attachmentL.setHorizontalTextPosition(SwingConstants.LEFT);
		
		userL = ComponentFactory.createLabel();
		userL.setHorizontalTextPosition(SwingConstants.LEFT);
	}
	
	/**
	 * Left-to-right order of the icon strip; subclasses append after these.
	 */
	protected void addIconLabels(Box icons) {
		icons.add(userL);
		icons.add(acceptedL);
		icons.add(commentL);
		icons.add(referenceL);
		icons.add(attachmentL);
	}

	protected void buildPanel(boolean tagsOnly) {
		CellConstraints cc = new CellConstraints();
		
		if (tagsOnly) {
			// One column that grows, holding only the tags label.
			FormLayout layout = new FormLayout("pref:grow", "pref");
			PanelBuilder builder = new PanelBuilder(layout, this);			
			builder.add(tagsL, cc.xy(1, 1, "f,f"));
		} else {
			// The name column may shrink to zero and takes all spare width, while usability keeps
			// its preferred width on the right.
			PanelBuilder firstRow = new PanelBuilder(
					new FormLayout("0dlu:grow,pref", "pref"));
			firstRow.add(nameL, cc.xy(1, 1, "f,f"));
			firstRow.add(usabilityL, cc.xy(2, 1));
			JPanel firstP = firstRow.getPanel();
			firstP.setOpaque(false);
					
			icons = Box.createHorizontalBox();
			addIconLabels(icons);
			PanelBuilder secondRow = new PanelBuilder(
					new FormLayout("0dlu:grow,pref", "pref")); 
			secondRow.add(tagsL, cc.xy(1, 1, "f,f"));
			secondRow.add(icons, cc.xy(2, 1));			
			JPanel secondP = secondRow.getPanel();
			secondP.setOpaque(false);
			
			// Stacks the two transparent row panels so this panel's background, set per cell,
			// shows through.
			PanelBuilder builder = new PanelBuilder(
					new FormLayout("0dlu:grow", "pref,pref"),
					this);
			builder.add(firstP, cc.xy(1, 1, "f,f"));
			builder.add(secondP, cc.xy(1, 2, "f,f"));	
		}
	}
	
	/**
	 * Fills the labels with long sample text and the intended fonts so the returned size fits a
	 * typical row; the text is overwritten on the first render.
	 */
	public Dimension getPreferredSize(Font font) {
		nameL.setText("<HTML><NOBR>CR_aqufood (m<sup>3</sup>/kg<sub>FW</sub>) [Aquatic food types, Elements]</NOBR></HTML>");
		tagsL.setText("a,b,c");		
		nameL.setFont(font.deriveFont(Font.BOLD, 13));
		usabilityL.setText(BelbezoLibMessages.getString("DatabaseInstanceCellRenderer.UnderReviewLabel"));
		usabilityL.setFont(font.deriveFont(Font.PLAIN, 13));
		tagsL.setFont(font.deriveFont(Font.PLAIN, 11));
		commentL.setFont(font.deriveFont(Font.PLAIN, 11));
		attachmentL.setFont(font.deriveFont(Font.PLAIN, 11));
		referenceL.setFont(font.deriveFont(Font.PLAIN, 11));
		userL.setText("Urkel");
		userL.setFont(font.deriveFont(Font.PLAIN, 11));

		return getPreferredSize();		
	}

	@Override
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}

	@Override
	public void setPreferredSize(Dimension s) {
		super.setPreferredSize(s);		
	}

	@Override
	public Component getListCellRendererComponent(
			JList list,
            DatabaseInstance value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
		
		// Kept so getToolTipText can find this cell's bounds in the list later.
		this.list = list;
		this.value = value;
		this.index = index;
		
		updateComponent(
				list.getForeground(),
				list.getBackground(),
				list.getSelectionForeground(),
				list.getSelectionBackground(),
				list.getFont(),
				value,
				isSelected,
				cellHasFocus);
		
		return this;
	}
	
	protected void updateComponent(
			Color fg,
			Color bg,
			Color sfg,
			Color sbg,
			Font font,
			DatabaseInstance instance,
			boolean isSelected,
			boolean cellHasFocus) {
		
		// Fonts are derived from the host component's font at size 11 on every call, so they
		// follow the list or table font.
		Font bold = font.deriveFont(Font.BOLD, 11);
		Font plain = font.deriveFont(Font.PLAIN, 11);
		
		nameL.setFont(bold);
		usabilityL.setFont(plain);
		tagsL.setFont(plain);
		commentL.setFont(plain);
		referenceL.setFont(plain);
		attachmentL.setFont(plain);
		userL.setFont(plain);
		
		// Selected cells use the selection colours and the focus-selected border; unselected
		// focused cells use the plain focus border.
		if(isSelected) {			
			setBackground(sbg);
			nameL.setForeground(sfg);
			usabilityL.setForeground(sfg);
			tagsL.setForeground(sfg);
			commentL.setForeground(sfg);
			referenceL.setForeground(sfg);
			attachmentL.setForeground(sfg);
			userL.setForeground(sfg);
			
			if (cellHasFocus) {
	            setBorder(selectedFocusBorder);
	        } else {
	            setBorder(noFocusBorder);
	        }
		} else {
			setBackground(bg);
			nameL.setForeground(fg);
			usabilityL.setForeground(fg);
			tagsL.setForeground(fg);
			commentL.setForeground(fg);
			referenceL.setForeground(fg);
			attachmentL.setForeground(fg);
			userL.setForeground(fg);
			
			if (cellHasFocus) {
	            setBorder(focusBorder);
	        } else {
	            setBorder(noFocusBorder);
	        }
		}
		
		// A single space rather than an empty string keeps the label one text line tall, so rows
		// do not collapse when there is nothing to show.
		String name = " ";
		String usability = "";
		String user = " ";					
		
		// Clears every icon, text and tooltip so nothing carries over from the row rendered
		// previously.
		acceptedL.setIcon(null);
		acceptedL.setText(null);
		acceptedL.setToolTipText(null);
		userL.setIcon(null);
		userL.setText(user);
		userL.setToolTipText(null);
		commentL.setIcon(null);
		commentL.setText("");
		commentL.setToolTipText(null);
		referenceL.setIcon(null);
		referenceL.setText("");
		referenceL.setToolTipText(null);
		attachmentL.setIcon(null);
		attachmentL.setText("");
		attachmentL.setToolTipText(null);
		
		if (instance != null) {
			
			// NOBR keeps the name on one line. For example, a name "X" with a unit yields
			// "<HTML><NOBR>X (unit HTML)</NOBR></HTML>", and " [dependencies]" is inserted before
			// the closing tags only when the definition's dimension is above 0.
			StringBuilder builder = new StringBuilder("<HTML><NOBR>");
			builder.append(instance.getDefinition().getName());
			DatabaseUnit unit = instance.getDefinition().getUnit();
			if (!StringUtil.isEmpty(unit)) {
				builder.append(" (");
				builder.append(UnitFactory.createHTML(unit.getName(), false));
				builder.append(")");
			}
			if (instance.getDefinition().getDimension() > 0) {
				builder.append(" [");
				builder.append(StringUtil.toString(instance.getDependencies()));
				builder.append("]");
			}
			
			builder.append("</NOBR></HTML>");
			name = builder.toString();
			usability = instance.getUsabilityType() != null ? instance.getUsabilityType().getName() : "";
			// The usability id is -1 when there is no usability type; only ids 2 and 3 look up a
			// review.
			int type = instance != null && instance.getUsabilityType() != null ? instance.getUsabilityType().getId() : -1;
			if (type == 2 || type == 3) {
				// Show the result of the current review, if any.
				DatabaseReview review = getCachedReview(instance);
				if (review != null) {
					DatabaseUser reviewer = review.getReviewer();
					// isAccepted is a Boolean: TRUE shows the accept icon, FALSE the reject icon,
					// and null leaves the label empty.
					if (Boolean.TRUE.equals(review.isAccepted())) { // Accept
						acceptedL.setIcon(acceptedIcon);
						acceptedL.setToolTipText(BelbezoLibMessages.getString("DatabaseInstanceCellRenderer.AcceptedByLabel") + reviewer.getName());
					} else if (Boolean.FALSE.equals(review.isAccepted())) { // Reject
						acceptedL.setIcon(rejectedIcon);
						acceptedL.setToolTipText(BelbezoLibMessages.getString("DatabaseInstanceCellRenderer.RejectedByLabel") + reviewer.getName());
					}
				}
			}
			
			// The count comes from the id list, so it is shown even without a model; the comment
			// texts for the tooltip need the model, and without one the tooltip is an empty HTML
			// list.
			int noComments = instance.getCommentIds().size();
			if (noComments > 0) {
				commentL.setIcon(commentIcon);
				commentL.setText("" + noComments);
				StringBuilder buffer = new StringBuilder("<HTML><UL>");
				if (getDatabaseModel() != null) {
					for (DatabaseComment comment : getDatabaseModel().getComments(instance.getCommentIds())) {
						if (comment != null) {
							buffer.append("<LI>").append(comment.getComment()).append("</LI>");
						} else {
							System.out.println();
						}
					}
				}
				buffer.append("</UL></HTML>");
				commentL.setToolTipText(buffer.toString());
			} else {
				commentL.setIcon(null);
				commentL.setText("");
				commentL.setToolTipText(null);
			}
			
			// Same pattern as comments, with each non-null reference description followed by a
			// line break.
			int noReferences = instance.getReferenceIds().size();
			if (noReferences > 0) {
				referenceL.setIcon(referenceIcon);
				referenceL.setText("" + noReferences);		
				StringBuilder buffer = new StringBuilder("<HTML>");
				if (getDatabaseModel() != null) {
					for (DatabaseReference reference : getDatabaseModel().getReferences(instance.getReferenceIds())) {
						if (reference != null) {
							buffer.append(reference.getDescription()).append("<br>");
						}
					}
				}
				buffer.append("</HTML>");
				referenceL.setToolTipText(buffer.toString());
			} else {
				referenceL.setIcon(null);
				referenceL.setText("");
				referenceL.setToolTipText(null);
			}
			
			// Same pattern again; each attachment line is its bold file name followed by its
			// description.
			int noAttachments = instance.getAttachmentIds().size();
			if (noAttachments > 0) {
				attachmentL.setIcon(attachmentIcon);
				attachmentL.setText("" + noAttachments);			
				StringBuilder buffer = new StringBuilder("<HTML>");
				if (getDatabaseModel() != null) {
					for (DatabaseAttachment attachment : getDatabaseModel().getAttachments(instance.getAttachmentIds())) {
						buffer.append("<b>").append(attachment.getFileName()).append(": </b>");	
						buffer.append(attachment.getDescription()).append("<br>");
					}
				}
				buffer.append("</HTML>");
				attachmentL.setToolTipText(buffer.toString());
			} else {
				attachmentL.setIcon(null);
				attachmentL.setText("");
				attachmentL.setToolTipText(null);
			}
			
			// Without a model the role stays null and is passed to getSmallIcon as-is.
			DatabaseUser owner = instance.getOwner();			
			if (owner != null) {
				DatabaseRole role = null;
				if (databaseModel != null) {
					role = databaseModel.getRole(owner);
				}
				userL.setIcon(DatabaseGUIUtil.getSmallIcon(role));
				userL.setText(owner.getName());		
				userL.setToolTipText(owner.getName());
			} else {
				userL.setIcon(null);
				userL.setText(" ");
				userL.setToolTipText(null);
			}
		}
		
		// Set outside the instance block so a null instance still gets a one-space tags label.
		String tags = instance != null ? StringUtil.toString(instance.getTags()) : " ";
		
		nameL.setText(name);
		nameL.setToolTipText(name);
		usabilityL.setText(usability);
		usabilityL.setToolTipText(usability);
		tagsL.setText(tags);
		tagsL.setToolTipText(tags);
	}
	
	@Override
	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {
		
		// Unlike the list path, this does not record list, value or index. A value that is not a
		// DatabaseInstance fails the cast with ClassCastException.
		updateComponent(
				table.getForeground(),
				table.getBackground(),
				table.getSelectionForeground(),
				table.getSelectionBackground(),
				table.getFont(),
				(DatabaseInstance) value,
				isSelected,
				hasFocus);
		
		return this;
	}
	
	/**
	 * JList prepares the renderer for the hovered cell and translates the event into cell
	 * coordinates before calling this, so index and the mouse point refer to that cell. Returns
	 * null when no list has been rendered or the index has no bounds.
	 */
	public String getToolTipText(MouseEvent me) {
		String text = null;
		if (list != null) {
			Rectangle bounds = list.getCellBounds(index, index);
			if (bounds != null) {
				// The panel is parented and sized like the real cell so validate lays out its
				// labels at their painted positions. It is removed afterwards so the list keeps no
				// extra child.
				list.add(this);
				setBounds(bounds);
				validate();
				JComponent c = (JComponent)SwingUtilities.getDeepestComponentAt(this, me.getX(), me.getY());
				text = c != null ? c.getToolTipText() : null;
				list.remove(this);
			}
		}
		return text;
	}
	
	/**
	 * The painter runs after normal painting, so it draws over the whole cell at its current size.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (painter != null) {
			painter.paint((Graphics2D) g, this, getWidth(), getHeight());
		}
	}

	public void setPainter(Painter painter) {
		this.painter = painter;
	}

	public Painter<?> getPainter() {
		return painter;
	}
	
	/**
	 * Fetches an instance's current review off the event thread; done() runs on the event thread
	 * and is the only place the cache is written.
	 */
	private class GetReviewTask extends ReportingSwingWorker<DatabaseReview, Void> {
		private DatabaseInstance instance;
		
		public GetReviewTask(DatabaseInstance instance) {
			this.instance = instance;
		}
		
		protected DatabaseReview doInBackground() throws Exception {
			// getCachedReview starts this task only when databaseModel is non-null.
			return databaseModel.getCurrentReview(instance);
		}
		
		@Override
		protected void done() {
			try {
				// On failure the stack trace is printed and nothing is stored, so the next render
				// of this instance starts a new fetch.
				cachedReviews.put(instance, get());
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}
		}
	}
}
