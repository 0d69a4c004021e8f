/*
 * Makes an HTML text pane keep its images in one chosen directory. setBase records that directory
 * and makes it the document's base URL, so bare file names in image links resolve against it.
 * After each paste, the whole document is scanned. Any image whose src is an absolute file URI
 * outside the directory is copied into it, and its src is rewritten to the bare file name. Nothing
 * is copied until setBase has been given a non-null directory.
 */
package se.belbezo.ecolego.ui.component;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import se.belbezo.facilialib.io.util.IOUtil;

public class EcolegoTextPane extends JTextPane 
{
   /**
    * Target directory for pasted images. While it is null, paste behaves like a plain JTextPane
    * paste.
    */
   private File imageDirectory;

   public void setBase(File base)
   {
	   imageDirectory = base;
	   if(base!=null)
	   {
		   HTMLDocument doc = (HTMLDocument)getDocument();
		   try {
			// Relative links such as the bare names written by paste are resolved against this
			// URL. A null argument clears the field but leaves the document's earlier base in
			// place.
			doc.setBase(imageDirectory.toURI().toURL());
		   } catch (MalformedURLException e) {
			e.printStackTrace();
		   }
	   }
   }
   
   public void paste()
   {
	   // The scan that follows walks every element of the document, not only the pasted ones.
	   // Links fixed by an earlier paste are already relative and are skipped at the isAbsolute
	   // check.
	   super.paste();
	   
	   
	   if(imageDirectory!=null)
	   {
		   
		    HTMLDocument doc =  (HTMLDocument)getDocument();
	    	ElementIterator i = new ElementIterator(doc);

	    	Element e =null;
	    	while((e=i.next())!=null)
	    	{
	    			MutableAttributeSet s = (MutableAttributeSet)e.getAttributes();
	    			Object link = s.getAttribute(HTML.Attribute.SRC);
	    			if(link!=null)
	    			{  
	                    try {
	                    	// Backslashes are turned into slashes so Windows-style paths can parse
	                    	// as a URI, e.g. "file:/C:\img\a.png" becomes "file:/C:/img/a.png".
	                    	link = link.toString().replace("\\", "/");
							URI uri = new URI((String)link);
	                        if( uri.isAbsolute())
	                        {
	                        	// File(URI) throws IllegalArgumentException for URIs that are not
	                        	// plain file URIs, such as http links. That exception is caught
	                        	// below, and such images keep their link.
	                        	File f = new File(uri);
	                        	boolean copy = false;
	                            // Images outside the image directory are copied into it
	                            if(!f.getParentFile().equals(imageDirectory) && !IOUtil.contains(imageDirectory,f.getName()))
	                            	copy = true;
	                            if(copy)
	                            {
	                            	// The copy keeps the original file name, so a file with that
	                            	// name already in the directory is the target of the copy.
	                            	File newFile = new File(imageDirectory,f.getName());
	                            	IOUtil.copyFile(f,newFile);
	                            	String newLink = newFile.getName();
	                            	int offset = e.getStartOffset();
	                            	int length = e.getEndOffset()-offset;
	                            	// A fresh attribute set is built because
	                            	// setCharacterAttributes with replace=true swaps in the whole
	                            	// set over the element's range. Copying first keeps every
	                            	// attribute except src.
	                            	s = new SimpleAttributeSet(s.copyAttributes());
	                            	s.removeAttribute(HTML.Attribute.SRC);
	                            	s.addAttribute(HTML.Attribute.SRC, newLink);
	                            		
	                            	doc.setCharacterAttributes(offset,length,s,true);
	                            		
	                            }
	                            
	                        }
	                        
	                            
	                    } catch (MalformedURLException e1) {
	                        e1.printStackTrace();
	                    } catch (URISyntaxException e1) {
	                        e1.printStackTrace();
	                    } catch (IOException e1) {
	                        //Skip
	                    } catch (IllegalArgumentException e1) {
	                        //Skip
	                    }                       	
	    			}
	    	}

		    
		    
	   }
	   
	   
	   
   }
}
