/*
 * Header button for a collapsible panel menu. It paints its background with a rounded rectangle at
 * the shared header height and swaps that painter whenever its selection changes. In the icon
 * constructor it also registers itself as its own mouse listener, so a hover flag follows the
 * pointer.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.painter.Painter;

import se.belbezo.ecolego.ui.workbench.views.sensitivity.SensGuiUtil;
import se.belbezo.facilialib.gui.component.IconFactory;

public class MyMenuHeaderItem extends JXButton implements MouseListener
{
  public static final int ARCSIZE = 22;
  public static final Paint HEADER_BORDER_COLOR = Color.LIGHT_GRAY;
  public static final float HEADER_BORDER_WIDTH = 1.0F;
  public static final Color HEADER_BACKGROUND_COLOR = new Color(230, 230, 230);

  private Color fgRollOver;
  /**
   * Set on mouse entry and cleared on exit. It only changes when the icon constructor has
   * registered this button as its own listener.
   */
  private boolean isHovered;

  public MyMenuHeaderItem(String text, ImageIcon icon)
  {
    super(text, icon);
    initBorders();
    super.setRolloverEnabled(true);

    Icon rollIcon = IconFactory.createRolloverIcon(icon, 1, 0, 0);
    this.setRolloverIcon(rollIcon);
    this.addMouseListener(this);
    // getWidth() is still zero before layout, so only the height is really fixed here.
    this.setPreferredSize(new Dimension(this.getWidth(), SensGuiUtil.getHeaderHeight()));
  }

  private void initBorders()
  {
    Painter painter = getUnselectedPainter();
    setBackgroundPainter(painter);
  }

  /**
   * Unlike the icon constructor, this adds no rollover icon and no mouse listener, so isHovered
   * stays false.
   */
  public MyMenuHeaderItem(Action action)
  {
    super(action);
    initBorders();
    this.setPreferredSize(new Dimension(this.getWidth(), SensGuiUtil.getHeaderHeight()));
  }

  @Override
  public void setSelected(boolean b)
  {
    // A fresh painter is built on each call. The unselected one takes its width from the preferred
    // size, while the selected one takes it from the current width.
    super.setSelected(b);
    if (b)
    {
      Painter painter = getSelectedPainter();
      setBackgroundPainter(painter);
    }
    else
    {
      Painter painter = getUnselectedPainter();
      setBackgroundPainter(painter);
    }
  }

  private Painter getUnselectedPainter()
  {
    return new RoundedCornerRectanglePainter((int)this.getPreferredSize().getWidth(),
        SensGuiUtil.getHeaderHeight(), ARCSIZE, HEADER_BACKGROUND_COLOR,
         HEADER_BORDER_COLOR, 2);
  }

  private Painter getSelectedPainter()
  {
    return new RoundedCornerRectanglePainter(this.getWidth(),
        SensGuiUtil.getHeaderHeight(), ARCSIZE,
        HEADER_BACKGROUND_COLOR, HEADER_BORDER_COLOR, 0);
  }

  /**
   * Returns the rollover icon while the pointer is over the button, and the normal icon otherwise.
   */
  private ImageIcon getCurrentIcon()
  {
    if (isHovered)
    {
      return (ImageIcon)this.getRolloverIcon();
    }
    else
    {
      return (ImageIcon)this.getIcon();
    }
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
    isHovered = true;

  }

  @Override
  public void mouseExited(MouseEvent e)
  {
    isHovered = false;

  }

  @Override
  public void mousePressed(MouseEvent e)
  {
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
  }

}
