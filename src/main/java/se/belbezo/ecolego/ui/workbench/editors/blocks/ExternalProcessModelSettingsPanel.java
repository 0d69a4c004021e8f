/*
 * Edits the run settings of an external process model: the paths of the executable, input and
 * output files, and how the parameter file is written (material as a parameter and its name, the
 * time column name, the delimiter). Two inner panels hold these fields, and createView stacks
 * them. readValues must run first, because it stores the working copy in workingCopyGlobal, which
 * the listeners and ExecutableSelectionPanel.storeValues write to. After that, edits are pushed
 * into the working copy as they happen, and storeValues copies all fields again on demand.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.FileChooserUtil;

public class ExternalProcessModelSettingsPanel extends AbstractPanel {

	private ExecutableSelectionPanel executableSelectionP;

	private BatchPerNuclidePanel batchPerNuclideP;

	/**
	 * Set only by readValues; the listeners and ExecutableSelectionPanel.storeValues need it to be
	 * set before they run.
	 */
	private ExternalModel workingCopyGlobal;

	public class BatchPerNuclidePanel extends AbstractPanel {
		private JCheckBox cbNuclideAsParameter;
		private JTextField tfNuclideParameterName;
		private JTextField tfTimeColumnName;
		/**
		 * True while readValues fills the fields, so the document listeners ignore the events its
		 * setText calls raise. Without it, setting the parameter name would call storeValues while
		 * the time column and delimiter fields still hold older text, and that text would be
		 * written into the working copy.
		 */
		private boolean silent = false;
		private JTextField tfDelimiter;
		
		@Override
		public void createComponents() {
			cbNuclideAsParameter = new JCheckBox();
			tfNuclideParameterName = new JTextField();			
			tfTimeColumnName = new JTextField();
			
			tfDelimiter = EcolegoComponentFactory.createTextField();
			
			
			// Each delimiter edit goes straight into the working copy instead of waiting for
			// storeValues.
			tfDelimiter.getDocument().addDocumentListener(new ChangeHandler(){

				public void changeOccured() {
					if(!silent)
						workingCopyGlobal.setDelimiter(tfDelimiter.getText());
				}
				
			});

			tfTimeColumnName.getDocument().addDocumentListener(new ChangeHandler(){

				public void changeOccured() {
					if(!silent)
						workingCopyGlobal.setTimeColumnName(tfTimeColumnName.getText());
				}
				
			});
			
			cbNuclideAsParameter.addChangeListener(new ChangeListener(){

				public void stateChanged(ChangeEvent e) {
					// A change listener also fires for rollover and arm changes. Acting only while
					// the button model is pressed limits this to changes made while the box is
					// being pressed, so setSelected from readValues stores nothing.
					if(cbNuclideAsParameter.getModel().isPressed()){
						tfNuclideParameterName.setEnabled(cbNuclideAsParameter.isSelected());					
						// Stores all four fields, not just the checkbox.
						storeValues(workingCopyGlobal);
					}

				}
				
			});

			tfNuclideParameterName.getDocument().addDocumentListener(new ChangeHandler(){

				public void changeOccured() {
					if(!silent)
						storeValues(workingCopyGlobal);
				}
				
			});
		}

		@Override
		public JPanel getView() {
			DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("0dlu,0dlu,pref,3dlu,15dlu,3dlu,pref,3dlu,75dlu:grow",
							"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu"));
			builder.setDefaultDialogBorder();
			
			builder.appendSeparator(EcolegoMessages.getString("ExternalProcessModelSettingsPanel.ParameterFileFormatSeparator")); //$NON-NLS-1$
			builder.nextLine();
			builder.nextLine();
			builder.append("", new JLabel(EcolegoMessages.getString("ExternalProcessModelSettingsPanel.MaterialAsInputParameterButton")), cbNuclideAsParameter, //$NON-NLS-1$ //$NON-NLS-2$
					new JLabel(EcolegoMessages.getString("ExternalProcessModelSettingsPanel.MaterialParameterNameLabel")), tfNuclideParameterName);  //$NON-NLS-1$
			builder.nextLine();
			builder.nextLine();

			CellConstraints cc = new CellConstraints();
			// The time column row is placed by explicit cells: the label goes in column 3 and the
			// text field spans columns 5 to 7 of row 5. nextLine(2) then moves the cursor past it
			// to row 7 for the delimiter.
			builder.add(new JLabel(EcolegoMessages.getString("ExternalProcessModelSettingsPanel.TimeColumnNameLabel")),cc.xy(3, 5)); //$NON-NLS-1$
			builder.add(tfTimeColumnName,cc.xywh(5, 5, 3, 1));
			builder.nextLine(2);
			builder.append("", new JLabel(Labels.DELIMITER), tfDelimiter);
			return builder.getPanel();					
		}

		public void readValues(ExternalModel workingCopy){
			silent = true;
			cbNuclideAsParameter.setSelected(workingCopy.getMaterialAsParameter());
			tfNuclideParameterName.setEnabled(workingCopy.getMaterialAsParameter());
			tfNuclideParameterName.setText(workingCopy.getMaterialParametername());
			String timename = workingCopy.getTimeColumnName();
			// A null or empty time column name becomes "time". That default is also written into
			// the working copy, so reading changes the model.
			if(timename == null || timename.isEmpty()){
				timename = "time";
				workingCopy.setTimeColumnName(timename);
			}
			tfTimeColumnName.setText(timename);
			String del = workingCopy.getDelimiter();
			// Only null is replaced, so an empty delimiter stays empty. The default is the two
			// characters backslash and t, not a tab character.
			if(del == null){
				del = "\\t";
				workingCopy.setDelimiter(del);
			}
			tfDelimiter.setText(del);
			silent = false;
		}
		
		
		
		/**
		 * Copies the fields as they stand; the parameter name is stored even when its field is
		 * disabled.
		 */
		public void storeValues(ExternalModel workingCopy){
			workingCopy.setMaterialAsParameter(cbNuclideAsParameter.isSelected());
			workingCopy.setMaterialParametername(tfNuclideParameterName.getText());
			workingCopy.setTimeColumnName(tfTimeColumnName.getText());
			workingCopy.setDelimiter(tfDelimiter.getText());
		}
		
	}
		
	
	
	public class ExecutableSelectionPanel extends AbstractPanel {
		private JButton btnSelectFile;
		private JTextField tfFile;
		private JTextField tfInputFile;
		private JButton btnSelectInputFile;
		private JTextField tfOutputFile;
		private JButton btnSelectOutputFile;
		
		@Override
		public void createComponents() {
			btnSelectFile = new JButton(Labels.dottify(Labels.SELECT));
			tfFile = new JTextField(); 		
			// The path fields are disabled, so paths change only through the select buttons.
			tfFile.setEnabled(false);		
			
			btnSelectInputFile = new JButton(Labels.dottify(Labels.SELECT));
			tfInputFile = new JTextField(); 		
			tfInputFile.setEnabled(false);		

			btnSelectOutputFile = new JButton(Labels.dottify(Labels.SELECT));
			tfOutputFile = new JTextField(); 		
			tfOutputFile.setEnabled(false);		
			
			
			btnSelectFile.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					String exeFile = tfFile.getText();
					// The executable is picked with an open dialog that starts from the current
					// path. A null result means no file was chosen and leaves both the field and
					// the model unchanged.
					File file = FileChooserUtil.showOpenFileChooserDialog(null, exeFile!=null ? new File(exeFile) : null , new FileFilter[]{FileChooserUtil.ANY_FILE_FILTER});
					if(file!= null){
						tfFile.setText(file.getPath());
						storeValues(workingCopyGlobal);
					}					
				}			
			});
			
			btnSelectInputFile.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					String inputFile = tfInputFile.getText();
					// The input and output files use a save dialog, so a file that does not exist
					// yet can be chosen.
					File file = FileChooserUtil.showSaveFileChooserDialog(null, inputFile==null ? null : new File(inputFile), new FileFilter[]{FileChooserUtil.ANY_FILE_FILTER});
					if(file!= null){
						tfInputFile.setText(file.getPath());
						storeValues(workingCopyGlobal);
					}					
				}			
			});

			btnSelectOutputFile.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					String outputFile = tfOutputFile.getText();
					File file = FileChooserUtil.showSaveFileChooserDialog(null, outputFile==null ? null : new File(outputFile), new FileFilter[]{FileChooserUtil.ANY_FILE_FILTER});
					if(file!= null){
						tfOutputFile.setText(file.getPath());
						storeValues(workingCopyGlobal);
					}					
				}			
			});

			
		}

		public JPanel getView() {
			// No rows are given; DefaultFormBuilder appends a row for each line as components are
			// added.
			DefaultFormBuilder b = new DefaultFormBuilder(new FormLayout("pref,3dlu, pref:grow,3dlu, pref",""));
			b.setDefaultDialogBorder();
			
			b.appendSeparator(EcolegoMessages.getString("ExternalProcessModelSettingsPanel.PathsSeparator")); //$NON-NLS-1$
			b.nextLine();
			b.append(new JLabel(EcolegoMessages.getString("ExternalProcessModelSettingsPanel.ExecutableFileLabel")),tfFile,btnSelectFile); //$NON-NLS-1$
			b.nextLine();
			b.append(new JLabel(EcolegoMessages.getString("ExternalProcessModelSettingsPanel.InputFileLabel")),tfInputFile,btnSelectInputFile); //$NON-NLS-1$
			b.nextLine();
			b.append(new JLabel(EcolegoMessages.getString("ExternalProcessModelSettingsPanel.OutputFileLabel")),tfOutputFile,btnSelectOutputFile); //$NON-NLS-1$
			

			return b.getPanel();
		}

		public void readValues(ExternalModel workingCopy){
			String exeFile = workingCopy.getExecutableFile();
			if(exeFile != null){
				tfFile.setText(exeFile);
			}else{
				tfFile.setText(""); //$NON-NLS-1$
			}
			
			String inputFile = workingCopy.getInputFilename();
			if(inputFile != null){
				tfInputFile.setText(inputFile);
			}else{
				tfInputFile.setText(""); //$NON-NLS-1$
			}

			String outputFile = workingCopy.getOutputFilename();
			if(outputFile != null){
				tfOutputFile.setText(outputFile);
			}else{
				tfOutputFile.setText(""); //$NON-NLS-1$
			}
			
		}
		
		
		
		/**
		 * Writes to workingCopyGlobal rather than to the argument; the outer readValues sets that
		 * field, so it must run first.
		 */
		public void storeValues(ExternalModel workingCopy){
			String exeFile = tfFile.getText();
			workingCopyGlobal.setExecutableFile(exeFile);

			String inputFile = tfInputFile.getText();
			workingCopyGlobal.setInputFilename(inputFile);

			String outputFile = tfOutputFile.getText();
			workingCopyGlobal.setOutputFilename(outputFile);
		}
		
	}
	
	@Override
	public void createComponents(){
		executableSelectionP =new ExecutableSelectionPanel();
		batchPerNuclideP =new BatchPerNuclidePanel();
	}	

	@Override
	public JPanel createView() {

		FormLayout layout = new FormLayout("0dlu:grow",
		"pref,3dlu,pref:grow");
		
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout);

		builder.add(executableSelectionP.getView(), cc.xy(1, 1, "f,f"));
		// "l,f" keeps the settings form at its preferred width on the left while filling the
		// height.
		builder.add(batchPerNuclideP.getView(), cc.xy(1, 3, "l,f"));
		
		return builder.getPanel();
	}
	
	public void storeValues(DataModel parent, ExternalModel workingCopy){
		executableSelectionP.storeValues(workingCopy);
		batchPerNuclideP.storeValues(workingCopy);
	}
	
	public void readValues(DataModel dataModel, ExternalModel workingCopy) {
		// Set before the inner panels read, so every later listener event and
		// ExecutableSelectionPanel.storeValues write to this copy.
		this.workingCopyGlobal = workingCopy;
		executableSelectionP.readValues(workingCopy);
		batchPerNuclideP.readValues(workingCopy);
	}

	@Override
	public void release() {
		super.release();
	}
}
