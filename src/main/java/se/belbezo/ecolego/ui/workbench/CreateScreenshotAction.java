/*
 * Saves a PNG screenshot of the workbench frame's content area at 800x600. It first removes two
 * menus from the menu bar and repaints at once. A later event-queue task then resizes the frame,
 * captures the root pane with Robot, asks for a name, saves the image in the documents folder and
 * opens it. A finally block puts the menus back in their original positions.
 */
package se.belbezo.ecolego.ui.workbench;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;

public class CreateScreenshotAction extends AbstractAction
{

  public CreateScreenshotAction()
  {
    super("Screenshot");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e)
  {
    final JMenuBar bar = Workbench.getFrame().getJMenuBar();
    // The menus at indices 4 and 5 are taken out of the image and later reinserted at the same
    // indices, so the bar must hold at least six components.
    final JMenu debug = (JMenu) bar.getComponent(4);
    final JMenu script = (JMenu) bar.getComponent(5);
    bar.remove(debug);
    bar.remove(script);
    bar.invalidate();
    bar.doLayout();
    bar.repaint();
    bar.paintImmediately(bar.getBounds());

    // Deferring the capture lets the pending layout and repaint of the shortened bar finish before
    // pixels are read.
    EventQueue.invokeLater(new Runnable()
    {

      public void run()
      {
        try
        {
          JFrame frame = Workbench.getFrame();
          Dimension rootPaneSize = frame.getRootPane().getSize();
          Dimension frameSize = frame.getSize();
          Dimension targetSize = new Dimension(800, 600);
          // Frame decorations are kept and the root pane is sized to the target. A 1024x768 frame
          // with a 1008x730 root pane becomes 816x638.
          int width = frameSize.width - rootPaneSize.width + targetSize.width;
          int height = frameSize.height - rootPaneSize.height
              + targetSize.height;
          frame.setSize(width, height);
          Point rootPos = frame.getRootPane().getLocationOnScreen();
          Robot robot = new Robot();
          BufferedImage image = robot.createScreenCapture(new Rectangle(
              rootPos.x, rootPos.y, targetSize.width, targetSize.height));
          String name = JOptionPane.showInputDialog(EcolegoLabels.NAME);
          // a cancelled dialog saves nothing
          if (name != null)
          {
            File file = new File(IOUtil.getMyDocuments(), name + ".png");
            ImageIO.write(image, "png", file);

            Desktop.getDesktop().open(file);
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          JOptionPane.showMessageDialog(Workbench.getFrame(), String.valueOf(ex),
              "Screenshot", JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
          // Runs even when capture, saving or opening fails, so the menu bar is always restored.
          bar.add(debug, 4);
          bar.add(script, 5);
          bar.invalidate();
          bar.doLayout();
          bar.repaint();
        }
      }
    });

  }

}
