package se.belbezo.ecolego.ui.workbench.editors.functions;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;

import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.JavaModelCompiler;

/**
 * Editor panel for the source text of a user-defined function. The text is read from, and written
 * back to, a file under the project's functions directory.
 */
public class FunctionSourcePanel {

	private static final String ACTION_TEST = "test-function";

	/**
	 * Main background color.
	 */
	private static Color BACKGROUND = new Color( 240, 240, 240 );

	private JTextArea functionTA;

	private JPanel view;

	/**
	 * The data model being edited.
	 */
	private DataModel dataModel;

	/**
	 * The function being edited.
	 */
	private UserDefinedFunction function;

	private File functionFile;

	private ActionMap actionMap;

	/**
	 * The components are built here, but the view panel is built only on the first getView call.
	 */
	public FunctionSourcePanel() {
		createContent();
	}

	public void createContent() {

		actionMap = new ActionMap();
		actionMap.put( ACTION_TEST, new TestFunctionAction() );

		functionTA = EcolegoComponentFactory.createTextArea();
		functionTA.setTabSize( 4 );

		functionTA.getDocument().addDocumentListener( new DocumentAdapter() {
			@Override
			public void handleChange( DocumentEvent e ) {
				// The test action is enabled only while the text has non-whitespace content. It is
				// also created disabled, so a freshly opened panel cannot run a test until text
				// arrives.
				actionMap.get( ACTION_TEST ).setEnabled( functionTA.getText().trim().length() > 0 );
			}
		} );
		functionTA.addFocusListener( new FocusListener() {
			@Override
			public void focusGained( FocusEvent e ) {

			}

			@Override
			public void focusLost( FocusEvent e ) {
				// Every focus loss writes the text back to the source file, so edits persist
				// without an explicit save. It uses the model and function from the last
				// readValues; after disconnect both are null.
				storeValues( dataModel, function );
			}
		} );

	}

	private JPanel buildPanel() {
		JPanel panel = ComponentFactory.createPanel( new BorderLayout() );
		JPanel buttonP = ComponentFactory.createPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		buttonP.add( ComponentFactory.createButton( actionMap.get( ACTION_TEST ) ) );
		panel.add( buttonP, BorderLayout.NORTH );

		FormLayout layout = new FormLayout( "0dlu:grow", "pref,pref,pref,0dlu:grow" );
		PanelBuilder builder = new BelbezoPanelBuilder( layout );
		CellConstraints cc = new CellConstraints();
		JPanel fillerP = ComponentFactory.createPanel();
		fillerP.setBackground( BACKGROUND );
		builder.add( functionTA, cc.xy( 1, 2 ) );
		panel.add( ComponentFactory.createScrollPane( builder.getPanel() ) );
		return panel;
	}

	public JPanel getView() {
		if( view == null ) {
			view = buildPanel();
		}
		return view;
	}

	/**
	 * Must run before storeValues or the test action, since it sets the model, the function and
	 * the functionFile they rely on. If the read fails, the error is logged, no function is kept
	 * and the text area is cleared and disabled.
	 */
	public void readValues( DataModel model, UserDefinedFunction function ) {
		functionTA.setEnabled( true );
		this.dataModel = model;
		this.function = function;
		EcolegoProject project = dataModel.getParent();
		File functionDir = project.getFunctionsHome();
		functionFile = new File( functionDir, function.getSourceFileName() );

		try {
			String functionSource = IOUtil.readText( functionFile );
			functionTA.setText( functionSource );
		}
		catch( IOException e ) {
			Resources.log( "Failed to read function " + functionFile.getName(), e );
			e.printStackTrace();
			this.function = null;
			functionTA.setText( "" ); //$NON-NLS-1$
			functionTA.setEnabled( false );
		}

	}

	/**
	 * Note: This method should not write data to the data model.
	 */
	public void storeValues( DataModel dataModel, UserDefinedFunction function ) {
		// Only the source file is written here. A failure is logged and shown in an exception
		// dialog instead of being thrown to the caller. Nothing is written while no function is loaded.
		if( this.function == null ) {
			return;
		}
		try {
			writeFunction();
		} catch( IOException e ) {
			Resources.log( "Failed to write function " + function.getName(), e );
			EcolegoDialogs.exception( EcolegoMessages.getString( "FunctionSourcePanel.FailedToWriteFunctionErrorMessage" ), e ); //$NON-NLS-1$
		}
	}

	/**
	 * Called when this panel is released.
	 */
	public void disconnect() {
		dataModel = null;
		function = null;
		functionTA.setText( "" ); //$NON-NLS-1$
		functionTA.setEnabled( false );
	}

	/**
	 * The target file is recomputed from the factory and written first; the previous file is then
	 * deleted if it differs, and the function's source name updated to match, so a renamed function
	 * ends up in its new file. If the delete fails, an IOException is thrown.
	 */
	private void writeFunction() throws IOException {
		File newFile = FunctionFactory.getInstance().getFunctionFile( function );
		StringBuilder functionText = new StringBuilder();

		// Line endings are normalised before the text is written.
		functionText.append( StringUtil.correctNewLines( functionTA.getText() ) );
		IOUtil.writeText( functionText.toString(), newFile );
		boolean ok = true;
		if( functionFile.exists() && !functionFile.equals( newFile ) ) {
			ok = functionFile.delete();
		}
		functionFile = newFile;
		function.setSourceFileName( functionFile.getName() );
		if( !ok ) {
			throw new IOException( EcolegoMessages.getString( "FunctionSourcePanel.FailedToDeleteErrorMessage" ) ); //$NON-NLS-1$
		}
	}

	private class TestFunctionAction extends AbstractAction {
		public TestFunctionAction() {
			super( EcolegoMessages.getString( "FunctionSourcePanel.TestFunctionButton" ) ); //$NON-NLS-1$
			setEnabled( false );
		}

		@Override
		public void actionPerformed( ActionEvent ae ) {
			String errorMsg = null;
			EcolegoProject project = dataModel.getParent();
			File file = FunctionFactory.getInstance().getFunctionFile( function );
			try {
				writeFunction();
				// Only Java sources are compiled. For any other source type, a successful write
				// counts as a passing test.
				if( function.getSourceType() == FunctionFactory.ESourceType.JAVA ) {
					JavaModelCompiler compiler = JavaModelCompiler.getInstance();
					try {
						// Any Throwable from compilation, errors included, is caught and its
						// message shown to the user.
						compiler.compile( file, SimulationUtil.getCompilationDirs( project ), Resources.createTempDir( "compilerstuff" ) ); //$NON-NLS-1$
					}
					catch( Throwable e ) {
						Resources.log( e.getMessage(), e );
						errorMsg = StringUtil.isEmpty( e.getMessage() ) ? e.toString() : e.getMessage();
					}
				}
			}
			catch( IOException e ) {
				errorMsg = EcolegoMessages.getString( "FunctionSourcePanel.FailedToWriteErrorDialogMessage" ) + file.getName(); //$NON-NLS-1$
			}
			// Success is reported whenever no non-empty message was collected.
			if( StringUtil.isEmpty( errorMsg ) ) {
				Dialogs.message( getView(), EcolegoMessages.getString( "FunctionSourcePanel.TestSuccessfulDialogMessage" ) ); //$NON-NLS-1$
			}
			else {
				Dialogs.message( getView(), errorMsg );
			}
		}
	}

	/**
	 * Rewrites the function name inside the current source text. Throws a RuntimeException when
	 * updateName returns null, and the text is then left unchanged.
	 */
	public void setFunctionName( String name ) {
		String text = functionTA.getText();
		String updated = FunctionFactory.updateName( text, name );
		if( updated != null ) {
			functionTA.setText( updated );
		}
		else {
			throw new RuntimeException( EcolegoMessages.getString( "FunctionSourcePanel.FailedToUpdateTextErrorMessage" ) ); //$NON-NLS-1$
		}
	}
}
