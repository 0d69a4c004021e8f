/*
 * Builds a column of shortcut buttons that each set a shared file chooser's current directory, and
 * persists that directory list as a semicolon-separated preference. createView creates the box and
 * the files list, then adds one row per stored directory, followed by an add button. Index i of
 * files always describes child i of box, and removal relies on that pairing. Adding or removing a
 * directory rewrites the preference from files. createView must run before addFile, because it
 * creates both box and files.
 */
package se.belbezo.ecolego.ui.component;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.RecentFilesMenu;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class DirectoryAccessPanel extends AbstractPanel{


    JFileChooser chooser;
    private Box box;
    /**
     * Kept in the same order as the rows in box, so an index into one also addresses the other.
     */
    private ArrayList<File> files;
    
    public DirectoryAccessPanel(JFileChooser chooser){
        this.chooser=chooser;
    }

    
    @Override
    protected JComponent createView() {

        files = new ArrayList<File>();
        
        CellConstraints cc = new CellConstraints();
        // One column holding a label, a gap, the growing directory box, a gap, and the add-button
        // row.
        FormLayout layout = new FormLayout("pref","pref,3dlu,pref:grow,3dlu,pref");
        PanelBuilder builder = new PanelBuilder(layout);

        box = Box.createVerticalBox();
        builder.addLabel(EcolegoMessages.getString("DirectoryAccessPanel.MyDirsLabel"), cc.xy(1,1, "f,f"));
        builder.add(box, cc.xy(1,3,"f,t"));

        //Default Buttons
        addDefaultButtons();
        
        //Buttons       
        AbstractButton dummyB = ComponentFactory.createButton();
        // This blank disabled button fills the centre of the row so that the add button sits at
        // the east edge.
        dummyB.setEnabled(false);
        
        AbstractButton addB = ComponentFactory.createButton(new AddDirectoryAction());
        // Making the width equal to the preferred height gives a square button.
        addB.setPreferredSize(new Dimension(addB.getPreferredSize().height,addB.getPreferredSize().height));
                
        JPanel panel = ComponentFactory.createPanel(new BorderLayout());
        panel.add(dummyB, BorderLayout.CENTER);
        panel.add(addB, BorderLayout.EAST);
        builder.add(panel,cc.xy(1,5, "f,t"));
                
        JPanel view = builder.getPanel();
        view.setBorder(BorderFactory.createEmptyBorder(0,4,0,0));
        return view;
    }


	public void addDefaultButtons()
	{
		// With no stored preference the default is empty, so no rows are added. StringTokenizer
		// skips empty tokens, so ";;" produces no blank paths.
		String dirs = Resources.getStringPreference("io.my-directories","");
		// This local list shadows the field; addFile is what appends to the field.
		List<File> files = new java.util.ArrayList<File>();
		StringTokenizer tokenizer = new StringTokenizer(dirs,";");
		while(tokenizer.hasMoreTokens())
			files.add(new File(tokenizer.nextToken()));
		for(File file : files)
			addFile(file);
	}
    
    public void addFile(final File file)
    {
    	// Uses the default label and makes the row removable.
    	addFile(file, null, true);
    }

    public void addFile(final File file, String text, boolean canRemove) {
    	AbstractButton openB = ComponentFactory.createButton(new OpenDirectoryAction(file));
		// Without explicit text, RecentFilesMenu.decorate labels the button from the file and the
		// current number of entries.
		if(text == null)
			RecentFilesMenu.decorate(openB, file, files.size(),30, false);
		else
			openB.setText(text);
        openB.setHorizontalTextPosition(SwingConstants.LEFT);
        openB.setHorizontalAlignment(SwingConstants.LEFT);

        JPanel panel = ComponentFactory.createPanel(new BorderLayout());
        panel.add(openB, BorderLayout.CENTER);
        
        if(canRemove)
        {
        	AbstractButton removeB = ComponentFactory.createButton(new RemoveDirectoryAction(file));
			removeB.setPreferredSize(new Dimension(removeB.getPreferredSize().height, removeB.getPreferredSize().height));
			panel.add(removeB, BorderLayout.EAST);
        }
        
        // The row and the file are appended together to keep the index pairing between box and
        // files.
        box.add(panel);
        files.add(file);
        box.revalidate();
        box.repaint();
    }


    public void storeFilePreferences()
    {
    	// Joins the paths with ';' and adds no trailing separator. For example, /a and /b become
    	// "/a;/b", and an empty list stores an empty string.
    	StringBuilder builder = new StringBuilder();
    	Iterator<File> i = files.iterator();
    	while(i.hasNext())
    	{
    		builder.append(i.next());
    		if(i.hasNext())
    			builder.append(";");
    	}
    	
    	Resources.putStringPreference("io.my-directories", builder.toString());

    }
    
	public class OpenDirectoryAction extends AbstractAction
    {		
    	File dir;
    
		public OpenDirectoryAction(File file) {
			// The action is named after the last element of the path.
			super(file.getName());
			dir=file;
			
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			chooser.setCurrentDirectory(dir);
		}    
	}
	
    public class RemoveDirectoryAction extends AbstractAction
    {
    	public RemoveDirectoryAction(File file) {
			ActionRepository.decorate(this,"RemoveDirectoryAction");
			this.file=file;
		}
    	private final File file;
    	
        public void actionPerformed(ActionEvent ae)
        {
        	// indexOf uses File.equals and removes the first matching row. This relies on the row
        	// order in box matching files.
        	int index = files.indexOf(file);
        	box.remove(index);
			files.remove(index);
            box.revalidate();
            storeFilePreferences();
        }
    }
    
    public class AddDirectoryAction extends AbstractAction
    {
        public AddDirectoryAction() {
        
        	ActionRepository.decorate(this,"AddDirectoryAction");
        }
       
        public void actionPerformed(ActionEvent ae)
        {
            // Duplicates are detected with File.equals and are not added again. The preference is
            // rewritten either way.
            File file = chooser.getCurrentDirectory();
            if(!files.contains(file))
            {
            	addFile(file);
            }

            storeFilePreferences();
        }
    }

	public static void main(String[] args) throws Exception
	{
		// Manual check that initialises the application and opens the file chooser dialog.
		Initializer.init(false);
		FileChooserUtil.showOpenFileChooserDialog(null);
	}
    
}
