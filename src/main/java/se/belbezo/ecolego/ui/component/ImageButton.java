/*
 * A button that shows a user-chosen picture scaled into its own area. Clicking runs ImageAction,
 * which opens an image file chooser, reads and adjusts the file, and passes the result to
 * setImage. setImage sizes the button, hands the image to both icons and fires an "image-filename"
 * property change. The pressed icon holds a brightened copy, so a press is visible.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;

public class ImageButton extends JButton {
	/**
	 * Largest edge, in pixels, of the image area before insets are added.
	 */
	public int SIZE=64;
	private String imageFileName;
	/**
	 * Starting point for the next file chooser; after a choice it holds the chosen file itself.
	 */
	private File lastDir ;
	
	public ImageButton() {
		this(null);
	}
	
    public ImageButton(File imageDir) {
    	lastDir = imageDir;
        Action imageAction = new ImageAction();
        getActionMap().put("image", imageAction);
	    setAction(imageAction);
        
        setIcon(new CustomImageIcon(false));
        setPressedIcon(new CustomImageIcon(true));
        setBorder(BorderFactory.createEmptyBorder());
        Insets in = getInsets();
		setPreferredSize(new Dimension(SIZE+in.left+in.right, SIZE+in.top+in.bottom));
    }
    
    public void setImage(Image image, String imageFileName) {
    	String old = this.imageFileName;
    	this.imageFileName = imageFileName;
    	// The button shrinks to the image's longer edge only when that is below SIZE: a 40x30
    	// image gives 40, a 200x100 image gives 64.
    	int size = SIZE;
    	if(image != null) {
    		int w = image.getWidth(this);
    		int h = image.getHeight(this);
    		int s = Math.max(w, h);
    		if (s < SIZE)
    			size = s;
    	}
    	
		Insets in = getInsets();
		setPreferredSize(new Dimension(size+in.left+in.right, size+in.top+in.bottom));
		((CustomImageIcon)getIcon()).setImage(image);
		((CustomImageIcon)getPressedIcon()).setImage(image);
		// The minimum follows the preferred size so layouts do not squeeze the button below its
		// image size.
		setMinimumSize(getPreferredSize());
    	// Listeners receive the previous and the new path.
    	firePropertyChange("image-filename", old, imageFileName);
    	repaint();
    }
    
    public BufferedImage getImage() {
    	// Returns null when no image has been set.
    	return (BufferedImage)((CustomImageIcon)getIcon()).getImage();
    }
    
    public String getImageFileName() {
    	return imageFileName;
    }
       
    private class CustomImageIcon implements Icon {
    	 boolean pressed;
        private Image image;

		public CustomImageIcon(boolean pressed) {
            this.pressed = pressed;
        }

        public Image getImage() {
            return image;
        }
        
        public void setImage(Image image) {
            if(pressed && image != null) {
                this.image = GUIUtil.createBrighterImage(image);
            } else {
                this.image = image;
            }
        }
        
        /**
         * The icon claims the button's whole size, so paintIcon scales the image to the button's
         * current bounds, not the image's own size.
         */
        public int getIconHeight() {
            return ImageButton.this.getHeight();
        }

        public int getIconWidth() {
            return ImageButton.this.getWidth();
        }

        public void paintIcon(Component comp, Graphics g, int x, int y) {
            if(image != null) {
                // The image gets 4 px at top and left and 5 px at bottom and right: a 72-wide
                // button draws it 63 px wide starting at x+4.
                g.drawImage(image, 4+x, 4+y, getIconWidth()-9, getIconHeight()-9, ImageButton.this);
            }
        }
    }
    
    private class ImageAction extends AbstractAction {
		public void actionPerformed(ActionEvent event) {
			File file = FileChooserUtil.showOpenFileChooserDialog(ImageButton.this, 
					lastDir,
					new FileFilter[]{FileChooserUtil.IMAGE_FILTER});
			if(file != null) {
				lastDir = file;
				Image image = null;
				try {
					FileInputStream fis = new FileInputStream(file);
					try {
						image = ImageIO.read(fis);
					} finally {
						fis.close();
					}
					image = DataObjectFactory.adjustBlockImage(image);
				} catch (IOException e) {
					Resources.log("Failed to read image", e);
					e.printStackTrace();
				}
				if(image != null) {
					// The absolute path becomes the image file name reported to listeners.
					setImage(image, file.getAbsolutePath());
					image.flush();
				}
			}
		}
	}
}
