package se.belbezo.ecolego.scripts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractExternalProcessModel extends AbstractExternalModel {
	Process process;
	BufferedReader inputStream;

	/**
	 * Builds the command from the overridable getters. Subclasses are expected to supply
	 * getExecutableName. A null path falls back to the script home.
	 */
	public Process createProcess() throws IOException {
		String path = getExecutablePath();
		String executable = getExecutableName();
		String[] arguments = getExecutableArguments();
		File dir = getExecuteDirectory();
		Map<String, String> env = getEnvironmentVariables();

		ProcessBuilder builder = new ProcessBuilder();

		if ( path == null ) {
			// Default to script directory
			path = this.getScriptContext().getScriptHome();
		}

		String executablePath = path + File.separator + executable;
		List<String> commands = new ArrayList<String>();
		commands.add( executablePath );

		if ( arguments != null ) {
			for ( String arg : arguments ) {
				commands.add( arg );
			}
		}

		builder.command( commands );

		if ( dir != null ) {
			builder.directory( dir );
		}

		if ( env != null ) {
			// These entries are added on top of the environment inherited from this JVM, replacing
			// variables with the same name.
			builder.environment().putAll( env );
		}

		// Standard error is merged into standard output, so everything the child prints reaches
		// log, not error.
		builder.redirectErrorStream( true );
		return builder.start();
	}
	
	public Map<String, String> getEnvironmentVariables() {
		return null;
	}

	public File getExecuteDirectory() {
		return new File( getScriptContext().getScriptHome() );
	}

	public String[] getExecutableArguments() {
		return null;
	}

	public String getExecutableName() {
		return null;
	}

	public String getExecutablePath() {
		return null;
	}

	public void closeFile() throws IOException {
		if ( inputStream != null ) {
			inputStream.close();
		}
	}
	
	/**
	 * Both streams are drained on their own threads so the child cannot stall on a full pipe.
	 * Returns when the process exits, which may be before the readers have logged the last lines.
	 */
	public void runProcess( Process p ) throws Exception {
		final InputStream in = p.getInputStream();
		final InputStream err = p.getErrorStream();

		// Read stuff from output stream
		Thread outputThread = new Thread() {
			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader( new InputStreamReader( in ) );
					String line = null;

					while ( ( line = reader.readLine() ) != null ) {
						log( line );
					}
					reader.close();
				} catch ( IOException e ) {
					error( e.getMessage() );
					e.printStackTrace();
				}

			}
		};

		// Read stuff from error stream
		Thread errorThread = new Thread() {
			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader( new InputStreamReader( err ) );
					String line = null;

					while ( ( line = reader.readLine() ) != null ) {
						error( line );
					}
					reader.close();
				} catch ( IOException e ) {
					error( e.getMessage() );
					e.printStackTrace();
				}
			}
		};

		outputThread.setPriority( Thread.MIN_PRIORITY );
		errorThread.setPriority( Thread.MIN_PRIORITY );

		outputThread.start();
		errorThread.start();

		p.waitFor();
	}
	
	/**
	 * Reads columns of data from a text file, one row of double values per line.
	 * Numbers are separated by white-space.
	 * @return the values organized with one column of data in each row.
	 * @throws IOException
	 */
	public double[][] readColumns() throws IOException {
		List<double[]> rows = new ArrayList<double[]>();
		String[] row = null;
		
		// Stops only at end of file. A blank line splits to one empty token, which fails to parse.
		while ((row = readHeader()).length > 0) {
			double[] data = new double[row.length];
			for (int i = 0; i < data.length; i++) {
				try {
					data[i] = Double.parseDouble(row[i]);
				} catch (NumberFormatException nfe) {
					// Any non-numeric token aborts the whole read as an IOException.
					throw new IOException(nfe);
				}
			}
			rows.add(data);
			
		}
		
		if (rows.size() > 0) {
			double[] first = rows.get(0);
			// Transposes the data: three lines of two numbers give allData[2][3]. The column count
			// comes from the first line.
			double[][] allData = new double[first.length][rows.size()];
			for (int r = 0; r < rows.size(); r++) {
				double[] dataRow = rows.get(r);
				for (int c = 0; c < dataRow.length; c++) {
					allData[c][r] = dataRow[c];
				}
			}
			return allData;
		}
		// An empty file gives an empty array.
		return new double[0][0];
	}

	/**
	 * Reads a header with column labels from a data file. 
	 * @return the label for each column 
	 * @throws IOException
	 */
	public String[] readHeader() throws IOException {
		String line = readLine();
		if (line == null) {
			return new String[0];
		}
		// Leading and trailing white-space is dropped, and runs of spaces or tabs count as one
		// separator.
		return line.trim().split( "\\s+" );
	}
	
	/**
	 * Opens a file located in the default execute directory.
	 */
	public void openFile(String fileName, boolean forReading) throws FileNotFoundException {
		openFile(getExecuteDirectory(), fileName, forReading);
	}

	/**
	 * Opens a file
	 */
	public void openFile( File file, boolean forReading ) throws FileNotFoundException {
		// Only reading is handled. A new reader replaces any earlier one.
		if ( forReading ) {
			BufferedReader previous = inputStream;
			inputStream = new BufferedReader( new InputStreamReader(
					new FileInputStream( file ) ) );
			if ( previous != null ) {
				try {
					previous.close();
				} catch ( IOException e ) {
					// The earlier reader is no longer used.
				}
			}
		}
	}

	/**
	 * Opens a file
	 */
	public void openFile( File executeDirectory, String fileName, boolean forReading ) throws FileNotFoundException {
		// A null directory means the JVM's working directory.
		if ( executeDirectory == null ) {
			executeDirectory = new File( "." );
		}
		File file = new File( executeDirectory, fileName );
		openFile( file, forReading );
	}

	/**
	 * Reads a line from the currently open file.
	 * @return the read line or null if reached end of file.
	 * @throws IOException
	 */
	public String readLine() throws IOException {
        // Needs an earlier openFile for reading, or inputStream is null.
        return inputStream.readLine();
    }

}
