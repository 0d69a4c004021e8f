/*
 * Builds HTML reports of a project model. The public generateFiles entry points clear the output
 * locations, copy script and image resources, write a generated stylesheet, build a filtered
 * interaction model, and then call generate. generate either writes a single page or an index page
 * plus one page per section and subsystem. Each page goes to a TidyWriter, which holds the text in
 * a temporary file and passes it through Tidy into the target file on close. All markup goes
 * through append, which re-indents tags and writes to the current writer field. Subclasses supply
 * the section list and the title, section and subsystem bodies. Run state (project, writer,
 * monitor, divide flag, header numbers, footnotes and row counter) lives in instance fields set
 * for each run, so calls on one instance must not overlap.
 */
package se.belbezo.ecolego.ui.workbench.views.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.tidy.Tidy;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.ChangeTracker;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.presentation.model.ReportSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.info.InformationTextGenerator;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.Operator;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.matrix.DefaultTreeConnectionModel;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.DefaultProgressSupport;
import se.belbezo.facilialib.util.HTMLUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IMetadataConstants;

public class AbstractReportGenerator {

    /**
     * Thread.interrupted clears the interrupt flag as it tests it. A pending interrupt becomes an
     * unchecked exception carrying the aborted label, which unwinds report generation through the
     * finally blocks that close writers and reset fields.
     */
    private void checkInterrupted() {
        if (Thread.interrupted()) {
            throw new RuntimeException(EcolegoLabels.ABORTED);
        }
    }
    
    /**
     * Collects footnote texts in the order they are added. Each add method returns a superscript
     * marker whose number is the note's 1-based position in the list, and writeFootNotes later
     * emits the notes as an ordered list, so list positions and marker numbers line up. The class
     * is an inner class because it reads the enclosing project and calls append and makeHTMLSafe.
     */
    protected class FootNoteHandler {
        /**
         * The list order is the footnote numbering: element 0 is footnote 1.
         */
        protected final List<String> footNotes = new ArrayList<>();

        public void clear() {
            footNotes.clear();
        }

        /**
         * Adds a note only when change tracking is on and the property changed for these indices.
         * The original value is looked up with the indices first and then without them, and a null
         * result shows the EMPTY label. Unlike addNote, this method does not look for an identical
         * earlier note, so each call gets a new number.
         */
        public String addHistory(EntryDataObject<?> edo, String property, Object... indices) {
            ChangeTracker tracker = project.getChangeTracker();
            if (tracker.isTrackChanges() && tracker.hasChanged(property, edo, indices)) {
                String value = tracker.getOriginalValue(property, edo, indices);
                if (value == null) {
                    value = tracker.getOriginalValue(property, edo);
                }
                String note = EcolegoMessages.getString("AbstractReportGenerator.OriginalValueLabel") + (value == null ? EcolegoLabels.EMPTY : value);
                footNotes.add(note);
                // Right after the add, the list size is the new note's number. For example, with
                // two notes already present the marker is <sup>3</sup>.
                return "<sup>" + getSize() + "</sup>";
            }
            return "";
        }
        
        /**
         * Builds "full name. author label + author. comment" from whichever parts are non-empty. A
         * null object, or a note that HTMLUtil reports as empty, returns an empty string and adds
         * nothing.
         */
        public String add(IDataObject dataObject) {
            if (dataObject != null) {
                String fullName = dataObject.getFullName();
                String author = dataObject.getAuthor();
                // fixComment turns a null description into an empty string and normalises line
                // breaks to <br/>.
                String comment = fixComment(dataObject.getDescription());
                String note = "";
                if (!StringUtil.isEmpty(fullName)) {
                    note += fullName + ". ";
                }
                if (!StringUtil.isEmpty(author)) {
                    note += EcolegoMessages.getString("AbstractReportGenerator.AuthorIsLabel") + author + ". ";
                }
                if (!StringUtil.isEmpty(comment)) {
                    note += comment;
                }
                if (!HTMLUtil.isEmpty(note)) {
                    return addNote(note);
                }
            }
            return "";
        }

        /**
         * Puts the author first, then the reference, then the comment. Unlike the IDataObject
         * variant, the note goes straight to addNote, whose length check alone drops an empty
         * note.
         */
        public String add(ValueContainerEntry dataObject) {
            if (dataObject != null) {
                String reference = dataObject.getReference();
                String author = dataObject.getValueAuthor();
                String comment = fixComment(dataObject.getValueComment());

                String note = "";
                if (author != null && author.length() > 0) {
                    note += EcolegoMessages.getString("AbstractReportGenerator.AuthorIsLabel") + author + ". ";
                }
                if (reference != null && reference.length() > 0) {
                    note += EcolegoMessages.getString("AbstractReportGenerator.ReferenceIsLabel") + reference + ". ";
                }
                if (comment != null && comment.length() > 0) {
                    note += comment;
                }
                return addNote(note);
            }
            return "";
        }

        /**
         * Has the same effect as clear().
         */
        public void reset() {
            footNotes.clear();
        }
        
        public int getSize() {
            return footNotes.size();
        }

        /**
         * Compares notes by exact string equality, so an identical note reuses its earlier number.
         * For example, with notes ["A","B"], adding "A" returns <sup>1</sup> and leaves the list
         * unchanged, while adding "C" returns <sup>3</sup>. An empty note returns an empty string.
         */
        private String addNote(String note) {
            if (note.length() > 0) {
                int index = footNotes.indexOf(note);
                if (index == -1) {
                    footNotes.add(note);
                    return "<sup>" + getSize() + "</sup>";
                }
                return "<sup>" + (index + 1) + "</sup>";
            }
            return "";
        }

        /**
         * Writes nothing when there are no notes. makeHTMLSafe here only turns newlines into
         * <br/>, so markup already in a note, such as the <br/> tags from fixComment, is written
         * as it is.
         */
        public void writeFootNotes() throws IOException {
            if (getSize() > 0) {
                append("<ol class=\"footnotes\">\n");
                for (int i = 0; i < footNotes.size(); i++) {
                    String note = footNotes.get(i);
                    append(" <li><span>" + makeHTMLSafe(note) + "</span></li>\n");
                }
                append("</ol>\n");
            }
        }
	}

	/**
	 * A one-pixel-high space, which gives a minimal visible gap where a normal space would be too
	 * wide.
	 */
	public String getSmallSpace() {
		return "<span style=\"font-size:1px;\"> </span>";
	}

	/**
	 * Produces hierarchical header numbers such as "2.3.1". numbers holds one counter per depth.
	 * On the first request for an object, getNumber advances the deepest counter and caches the
	 * formatted result in headerNumbers; later requests for the same object return the cached
	 * string without advancing. The constructor pushes the first level, so top-level numbers start
	 * at 1.
	 */
	protected static class HeaderNumberGenerator {
		List<Integer> numbers = new ArrayList<>();
		Map<Object, String> headerNumbers = new HashMap<>();

		public HeaderNumberGenerator() {
			increaseIndent();
		}

		/**
		 * Example: with numbers [2,0], the first getNumber(x) sets [2,1] and returns "2.1".
		 * Calling getNumber(x) again returns the cached "2.1", and a following getNumber(y)
		 * returns "2.2". Keys are matched through the objects' equals and hashCode in a HashMap.
		 */
		public String getNumber(Object object) {
			String number = headerNumbers.get(object);
			if (number == null) {
				// At least one level must be present; get(size-1) on an empty list throws.
				int count = numbers.get(numbers.size() - 1);
				numbers.set(numbers.size() - 1, count + 1);
				number = formatNumber();
				headerNumbers.put(object, number);
			}
			return number;
		}

		/**
		 * Joins the counters with dots and adds no trailing dot; for example, [1,4] gives "1.4".
		 */
		protected String formatNumber() {
			StringBuilder text = new StringBuilder();
			Iterator<Integer> i = numbers.iterator();
			while (i.hasNext()) {
				text.append(i.next());
				if (i.hasNext()) {
					text.append('.');
				}
			}
			return text.toString();
		}

		/**
		 * A new depth starts at 0, so its first child is numbered ".1".
		 */
		public void increaseIndent() {
			numbers.add(0);
		}

		/**
		 * Removes the deepest counter. The parent counter keeps its value, so the next sibling
		 * continues from where the parent level left off.
		 */
		public void decreaseIndent() {
			numbers.remove(numbers.size() - 1);
		}
	}

	/**
	 * A table row of Elements with a cached text rendering. hashCode and equals work on that text,
	 * so two rows with the same rendered contents compare equal. Every mutator sets text to null
	 * so the cache is rebuilt on next use.
	 */
	protected static class Row {
        List<Element> elements = new ArrayList<>();
        protected String text;
        /**
         * Holds whatever setIndices received. getIndices casts it to a list of arrays, and
         * getRowHeader returns it untyped.
         */
        protected Object indices;

        public void remove(int i) {
            elements.remove(i);
            text = null;
        }

        /**
         * The unchecked cast succeeds at runtime because generics are erased. A mismatch only
         * surfaces as a ClassCastException when a caller reads an element as Object[].
         */
        @SuppressWarnings("unchecked")
		public List<Object[]> getIndices() {
			return (List<Object[]>) indices;
		}

        public void setIndices(Object rowHeader) {
			this.indices = rowHeader;
		}

        public Object getRowHeader() {
			return indices;
		}

		public void add(Object o) {
			add(o, null);
		}

        public void add(Object value, String historyRef) {
            elements.add(new Element(value, historyRef));
            text = null;
        }

        public Element get(int i) {
            return elements.get(i);
        }

        public int getNumberOfElements() {
            return elements.size();
        }

        public List<Element> getElements() {
			return elements;
		}

        /**
         * Concatenates each element's value, with equation tokens joined without separators,
         * followed by its history marker. It stores the result in text as a side effect, which
         * refreshes the cache used by hashCode and equals.
         */
        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            for (Iterator<Element> i = elements.iterator(); i.hasNext();) {
                Element o = i.next();
                if (o.value instanceof Equation) {
                    for (Iterator<?> j = ((Equation) o.value).getTokens().iterator(); j.hasNext();) {
                        buffer.append(j.next());
                    }
                } else if (o.value != null) {
                    buffer.append(o.value);
                }
                if (o.history != null) {
                    buffer.append(o.history);
                }
            }
            text = buffer.toString();
            return text;
        }

        /**
         * Rebuilds the cached text when a mutator has cleared it, so the hash follows the current
         * contents.
         */
        @Override
        public int hashCode() {
            if (text == null) {
                toString();
            }
            return text != null ? text.hashCode() : 12391;
        }

        /**
         * Compares the cached text fields as they stand through Util.safeEquals and does not
         * rebuild them. hashCode or toString must therefore have run on both rows for their
         * contents to be compared.
         */
        @Override
        public boolean equals(Object o) {
            return Util.safeEquals(((Row) o).text, text);
        }

        /**
         * One cell value plus an optional history marker, such as the superscript returned by
         * FootNoteHandler.addHistory. toString writes the marker right after the value.
         */
        public static class Element {
            public Object value;
            public String history;

            public Element(Object value) {
                this(value, null);
            }

            public Element(Object value, String history) {
                this.value = value;
                this.history = history;
            }
        }
    }

    /**
     * Counts the property rows that writeProperty actually writes. A new counter is created at the
     * start of each generateFiles run, and callers use reset to start counting again for another
     * table.
     */
    protected class RowCounter {
        int count;

        public void reset() {
           count = 0;
        }

        public void increment() {
            count++;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Localised labels, resolved once when the class loads.
     */
    public static final String TABLE_OF_CONTENTS_NAME = EcolegoMessages.getString("AbstractReportGenerator.TableOfContentsName"); //$NON-NLS-1$
    public static final String MODEL_DESCRIPTION_NAME = EcolegoMessages.getString("AbstractReportGenerator.ModelDescriptionName"); //$NON-NLS-1$
    /**
     * The section name that generate, writeTOC and writeSectionHeader compare against. In generate
     * and writeTOC it expands into one entry per subsystem instead of a single section.
     */
    public static final String SUB_SYSTEMS_NAME = EcolegoLabels.SUB_SYSTEMS;
    /**
     * The tag nesting depth that append uses to pad markup. It is reset to 0 at each generateFiles
     * run and carries over between successive page writers.
     */
    private int indent;

    /**
     * Writes all text to a temporary file. Only close runs Tidy, with XHTML output, from that file
     * into the target, so the target file is not written until close.
     */
    public class TidyWriter extends Writer {

        Writer delegate;
        File tempFile;
        File targetFile;
        Tidy tidy = new Tidy();

        public TidyWriter(File targetFile) throws IOException {
            tidy.setXHTML(true);
            // The suffix is "xhtml" without a dot, and the file is created in the default
            // temporary directory.
            tempFile = File.createTempFile("tidy", "xhtml");
            // FileWriter encodes with the platform default charset.
            delegate = new BufferedWriter(new FileWriter(tempFile));
            this.targetFile = targetFile;
        }

        @Override
        public void close() throws IOException {
            // A null tempFile marks the writer as closed, so a second close returns at once.
            // generate closes the writer and generateFiles closes it again in its finally block.
            if (tempFile == null) {
                return;
            }
            // The delegate is closed first so that buffered text is flushed into the temporary
            // file before Tidy reads it.
            delegate.close();
            OutputStream os = null;
            InputStream reader = null;
            try {
                reader = new BufferedInputStream(new FileInputStream(tempFile));
                os = new BufferedOutputStream(new FileOutputStream(targetFile));
                if (monitor != null) {
                    monitor.notifyProgress(100, Labels.VALIDATING);
                }
                // This is the last point at which an abort is checked before the Tidy pass.
                checkInterrupted();
                tidy.parse(reader, os);
            } finally {
                if (os != null) {
                    os.close();
                }
                if (reader != null) {
                    reader.close();
                }
                boolean ok = tempFile.delete();
                // tempFile is cleared before the delete result is checked, so a later close
                // returns early even after a failed delete.
                tempFile = null;
                if (!ok) {
                    throw new IOException("Failed to delete temp file "); //$NON-NLS-1$
                }
                tidy = null;
            }
        }

        @Override
        public void flush() throws IOException {
            delegate.flush();
        }

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException {
            delegate.write(cbuf, off, len);
        }
    }

    /**
     * Filled from getSectionNames at each generateFiles run. The base implementation returns null,
     * and generate, writeTOC and isHeaderIncluded all dereference this list, so subclasses must
     * supply one.
     */
    private List<String> sectionNames;
    /**
     * The current output that append writes to. In divided mode generate replaces it for each
     * page.
     */
    protected Writer writer;
    protected EcolegoProject project;
    protected File reportFilesDir;
    protected IProgressSupport monitor;
    /**
     * True only while the two-argument generateFiles runs. It selects multi-page output, changes
     * the link targets in getPageFor and getReference(String, String), and turns off tooltips.
     */
    protected boolean divide = false;
	/**
	 * When set, the page gets an XML declaration, a print-media stylesheet link and a footer div
	 * holding page-number spans.
	 */
	protected boolean appendXMLheader;

    /**
     * Writes index.html in the report home and resources into a "files" subdirectory. divide is
     * reset in finally even when generation fails.
     */
    public void generateFiles(EcolegoProject project, IProgressSupport monitor) throws IOException {
        divide = true;
        try {
            generateFiles(project, monitor, new File(project.getReportHome(), "index.html"), new File(project.getReportHome(), "files"), false); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            divide = false;
        }
    }

    /**
     * One footnote handler is shared across the whole report run.
     */
    protected final FootNoteHandler note = new FootNoteHandler();

    /**
     * The fields are set first because every helper reads them. Then the old output is removed and
     * the directory recreated, resources and images copied, and the stylesheet written with a
     * plain file writer. After that the index writer is opened as a TidyWriter, the filtered
     * connection model and matrix positions are built, and generate runs.
     */
    public void generateFiles(EcolegoProject project, IProgressSupport monitor,
    	File indexFile, File reportFilesDir, boolean appendXMLheader) throws IOException {
    	checkInterrupted();
        rowCounter = new RowCounter();
        indent = 0;
        this.appendXMLheader = appendXMLheader;
        this.project = project;
        this.reportFilesDir = reportFilesDir;
        this.monitor = monitor;
        // sectionNames must be set before generate, which reads its size straight away.
        this.sectionNames = getSectionNames();
        try {
            monitor.notifyProgress(0, EcolegoMessages.getString("AbstractReportGenerator.GeneratingReportProgressMessage")); //$NON-NLS-1$
            boolean ok = true;
            // The final ok comes from mkdirs alone, so the run stops only when the directory
            // cannot be created. mkdirs returns false when the directory still exists, for example
            // when the recursive delete failed or was skipped because the index file could not be
            // deleted.
            if (indexFile.exists()) {
                ok = indexFile.delete();
            }
            if (ok && reportFilesDir.exists()) {
                ok &= IOUtil.deleteRecursively(reportFilesDir);
            }
            ok = reportFilesDir.mkdirs();
            if (!ok) {
                throw new IOException("Could not re-create report directory"); //$NON-NLS-1$
            }
            // The tooltip scripts are copied only when the tool-tip setting is on; writeHeader
            // references wz_tooltip.js under the same condition.
            if (project.getPresentationModel().getReportSettings().getBoolean("general.tool.tip")) { //$NON-NLS-1$
                copyFromResource("tip_centerwindow.js", "report"); //$NON-NLS-1$ //$NON-NLS-2$
                copyFromResource("tip_followscroll.js", "report"); //$NON-NLS-1$ //$NON-NLS-2$
                copyFromResource("wz_tooltip.js", "report");//$NON-NLS-1$ //$NON-NLS-2$
            }
            // Each project image is copied under the name createSafeFileName(name, true) gives.
            // getIMGString applies the same call, so the image links match the copied files.
            for (File file : project.getImagesHome().listFiles()) {
                File target = new File(reportFilesDir, IOUtil.createSafeFileName(file.getName(), true));
                IOUtil.copyFile(file, target);
            }
            if (project.getPresentationModel().getReportSettings().getBoolean("general.image")) { //$NON-NLS-1$
                // copyFromResource keeps only the last path segment, so the logo lands directly in
                // reportFilesDir.
                String logoPath = Resources.getStringPreference("report.logo"); //$NON-NLS-1$
                copyFromResource(logoPath);
            }
            // append removes newlines and tabs, so the stylesheet ends up mostly on one line; the
            // CSS text has no '<' or '>' to trigger the inserted line breaks. The writer is closed
            // before the field is reassigned to the index page.
            writer = createFileWriter(new File(reportFilesDir, "style.css")); //$NON-NLS-1$
            writeStyleSheet();
            writer.close();
            writer = createTidyWriter(indexFile);
            // filteredModel and matrixPositions are rebuilt each run from the presentation tree
            // model, honouring the empty-cell and disabled-block settings; writeInteractionMatrix
            // reads filteredModel.
            filteredModel = ReportUtil.createTreeConnectionModel(
            		project.getPresentationModel().getTreeConnectionModel(),
                    getSetting("interaction.matrix.show.empty.cells"), //$NON-NLS-1$
                    getSetting("interaction.matrix.show.disabled") //$NON-NLS-1$
            );
            matrixPositions = ReportUtil.getMatrixPositions(filteredModel);
            generate();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException | RuntimeException e) {
                    Resources.log("Failed to close report writer", e); //$NON-NLS-1$
                }
            }
            monitor.notifyFinished();
            // The fields are cleared so the finished run does not keep the project, directory or
            // monitor; writer keeps its last value.
            this.project = null;
            this.reportFilesDir = null;
            this.monitor = null;
        }
    }

    /**
     * Renders the report into memory through a StringWriter. Only project and writer are set here;
     * sectionNames, monitor, reportFilesDir and divide keep whatever values they hold. Any
     * exception is logged and yields an empty string. StringWriter.close has no effect, so
     * toString still returns the text after generate closes the writer.
     */
    public String generate(EcolegoProject project) {
        this.project = project;
        writer = new StringWriter();
        try {
            generate();
            return writer.toString();
        } catch (Exception e) {
            Resources.log("Failed to generate report", e); //$NON-NLS-1$
            e.printStackTrace();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Subclass hook that lists the report sections in order; the base returns null.
     */
    protected List<String> getSectionNames() {
        return null;
    }

    /**
     * Computed for each run from filteredModel for use by subclasses; this class does not read it.
     */
    protected Map<IBlock, ReportUtil.MatrixPosition> matrixPositions;
    protected DefaultTreeConnectionModel filteredModel;

    /**
     * Reserves progress 0 to 5 for setup and splits 5 to 100 into equal slots of width dp for
     * subsystems and sections. For example, with 3 subsystems and 4 sections dp = 95/6 ≈ 15.83, so
     * slot 0 covers 5 to 20 and slot 1 covers 20 to 36, after the int truncation.
     */
    protected void generate() throws IOException {
        List<ISubSystem> full = project.getDataModel().getFinder().getFullSubSystemHierarchy();
        int nSubs = full.size();
        int nSections = sectionNames.size();

        int start = 5;
        int end = 100;

        double dp = (double) (end - start) / ((double) nSubs + (double) nSections - 1);

        int p = 0;

        // parent is the caller's monitor. Each slot gets a child DefaultProgressSupport built from
        // parent and the slot's from/to bounds, and the field is pointed at it so writers report
        // into that slot.
        IProgressSupport parent = monitor;

        monitor = new DefaultProgressSupport(parent, 0, start);

    	checkInterrupted();
        // Divided mode: the index page holds the header, title, table of contents and footer, and
        // is closed before the other pages are written. Each included section or subsystem then
        // gets its own TidyWriter file next to index.html, named getAnchorId(...) + ".html", which
        // matches the links built by getPageFor and getReference(String, String).
        if (divide) {
            writeHeader();
            writeTitle();
            writeTOC();
            writeFooter();
            writer.close();
            // p advances once per subsystem, even for excluded ones, and once more after every
            // section, whether included or not, so each slot position depends only on list order.
            for (int s = 0; s < nSections; s++) {
                String name = sectionNames.get(s);
                if (isHeaderIncluded(name)) {
                    if (SUB_SYSTEMS_NAME.equals(name)) {
                        for (int i = 0; i < full.size(); i++) {
                        	checkInterrupted();
                            int from = (int) (start + p * dp);
                            int to = (int) (start + (p + 1) * dp);
                            monitor = new DefaultProgressSupport(parent, from, to);
                            ISubSystem sub = full.get(i);
                            System.out.println("Subsystem:" + sub); //$NON-NLS-1$
                            if (isSubSystemIncluded(sub)) {
                                // Pages go into reportFilesDir's parent so that the "./files/..."
                                // relative links written by writeHeader and getIMGString resolve.
                                writer = createTidyWriter(new File(reportFilesDir.getParentFile(), getAnchorId(sub) + ".html")); //$NON-NLS-1$
                                writeHeader();
                                writeSubSystem(sub);
                                writeFooter();
                                writer.close();
                            }
                            p++;
                        }
                    } else {
                    	checkInterrupted();
                        int from = (int) (start + p * dp);
                        int to = (int) (start + (p + 1) * dp);
                        monitor = new DefaultProgressSupport(parent, from, to);

                        System.out.println("Section:" + name); //$NON-NLS-1$

                        // Each page gets its own header and footer, because the Tidy output is a
                        // complete document per file.
                        writer = createTidyWriter(new File(reportFilesDir.getParentFile(), getAnchorId(name) + ".html")); //$NON-NLS-1$

                        writeHeader();
                        writeSection(name);
                        writeFooter();
                        writer.close();
                    }
                }
                p++;
            }
            // The caller's monitor is restored so the final notifyFinished reaches it directly.
            monitor = parent;
        } else {
            // Single-page mode: everything goes to one writer. p advances only inside included
            // sections, once per subsystem or once per other section. monitor is left on the last
            // slot's child, so the final notifyFinished goes to that child.
            writeHeader();
            writeTitle();
            writeTOC();
            for (int s = 0; s < nSections; s++) {
            	checkInterrupted();
                String name = sectionNames.get(s);
                if (isHeaderIncluded(name)) {
                    if (SUB_SYSTEMS_NAME.equals(name)) {
                        for (int i = 0; i < full.size(); i++) {
                        	checkInterrupted();
                            ISubSystem sub = full.get(i);
                            if (isSubSystemIncluded(sub)) {
                                int from = (int) (start + p * dp);
                                int to = (int) (start + (p + 1) * dp);
                                monitor = new DefaultProgressSupport(parent, from, to);

                                System.out.println("Subsystem:" + sub); //$NON-NLS-1$

                                writeSubSystem(sub);
                            }
                            p++;
                        }
                    } else {
                        int from = (int) (start + p * dp);
                        int to = (int) (start + (p + 1) * dp);
                        monitor = new DefaultProgressSupport(parent, from, to);
                        writeSection(name);

                        p++;
                    }
                }
            }
            // Closing here runs Tidy on the whole page when writer is a TidyWriter.
            writeFooter();
            writer.close();
        }
        monitor.notifyFinished();
    }

    /**
     * Subclass hook for one subsystem's content; the base writes nothing. writeTitle and
     * writeSection below are likewise empty hooks.
     */
    protected void writeSubSystem(ISubSystem sub) throws IOException {
        
    }

    protected void writeTitle() throws IOException {

	}

	protected void writeSection(String sectionName) throws IOException {

	}

    /**
     * Builds the stylesheet from the report settings. Font sizes are written as px from
     * Font.getSize. Derived sizes follow the base size: with a base of 12, footnote markers get
     * 8px and footnote text 10px, and small text gets max(4, 10) = 10px; with a base of 5, small
     * text is clamped to 4px.
     */
    protected void writeStyleSheet() throws IOException {
        ReportSettings reportSettings = project.getPresentationModel().getReportSettings();
        Font generalAppearanceFont = (Font) reportSettings.getSetting("general.colorsandfonts.font"); //$NON-NLS-1$
        Font h1Font = (Font) reportSettings.getSetting("general.colorsandfonts.h1.font"); //$NON-NLS-1$
        Font h2Font = (Font) reportSettings.getSetting("general.colorsandfonts.h2.font"); //$NON-NLS-1$
        Font h3Font = (Font) reportSettings.getSetting("general.colorsandfonts.h3.font"); //$NON-NLS-1$
        Font aFont = (Font) reportSettings.getSetting("general.colorsandfonts.link.font"); //$NON-NLS-1$

        Color generalAppearanceColor = (Color) reportSettings.getSetting("general.colorsandfonts.color"); //$NON-NLS-1$
        Color headerAppearanceColor = (Color) reportSettings.getSetting("general.colorsandfonts.header.color"); //$NON-NLS-1$
        Color aColor = (Color) reportSettings.getSetting("general.colorsandfonts.link.color"); //$NON-NLS-1$
        Color aHoverColor = (Color) reportSettings.getSetting("general.colorsandfonts.link.hover.color"); //$NON-NLS-1$
        Color aHoverBackgroundColor = (Color) reportSettings
                .getSetting("general.colorsandfonts.link.hover.background.color"); //$NON-NLS-1$

        // The chapter setting drives h2 page-break-before ("always" or "auto"). The table setting
        // gives "avoid" or "auto" for page-break-before on the interaction matrix, block
        // descriptions and summary tables.
        String pageBreakChapters = reportSettings.getBoolean("general.page-break.chapter").booleanValue() ? "always" : "auto"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String pageBreakTables = reportSettings.getBoolean("general.page-break.table").booleanValue() ? "avoid" : "auto"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // One long rule string is passed through append, which removes its newlines and tabs. When
        // header numbers are on, TOC lists lose their bullets because the numbers are already in
        // the entry text.
        append("body { \n" + //$NON-NLS-1$
                "	font-family:\"" + generalAppearanceFont.getFamily() + "\";\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "	font-size: " + generalAppearanceFont.getSize() + "px;\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "	font-weight: " + (generalAppearanceFont.isBold() ? "bold" : "normal") + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "	font-style: " + (generalAppearanceFont.isItalic() ? "italic" : "normal") + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "	color: " + color2RGBString(generalAppearanceColor) + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "} \n" + //$NON-NLS-1$
                "\n" + //$NON-NLS-1$
                "	.footnotes li { color: #f90; font-size: "+ (generalAppearanceFont.getSize() - 4) +  "px; vertical-align: text-bottom;}\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "	.footnotes li span { color: #444;  font-size: "+ (generalAppearanceFont.getSize() - 2) + "px; vertical-align: text-top;}\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                " \n" + //$NON-NLS-1$
                "sub, sup {\n" + //$NON-NLS-1$
                "	font-size: " + generalAppearanceFont.getSize() + "px;\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "} \n" + //$NON-NLS-1$

                "tiny {\n" + //$NON-NLS-1$
                "	font-size: " + "1px;\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "} \n" + //$NON-NLS-1$
                ".toc li, ul{\n" + //$NON-NLS-1$
                "	list-style-type: " + (getSetting("general.header.numbers") ? "none" : "disc") + ";" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "   list-style-position: inside;" + //$NON-NLS-1$
                "   margin-left: 0; " + //$NON-NLS-1$
                "   padding-left: 5px; " + //$NON-NLS-1$
                "   padding-top: 0px; " + //$NON-NLS-1$
                "   padding-bottom: 0px; " + //$NON-NLS-1$
                "} \n" + //$NON-NLS-1$
                "td.nobr {\n" + //$NON-NLS-1$
                "word-wrap: break-word;" + //$NON-NLS-1$
                "} \n" + //$NON-NLS-1$
                ".nobr {\n" + //$NON-NLS-1$
                "word-wrap: break-word;" + //$NON-NLS-1$
                "} \n" + //$NON-NLS-1$
                "div.smalltext {" + //$NON-NLS-1$
                "	  font-size: " + (Math.max(4, generalAppearanceFont.getSize() - 2)) + "px;\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "}\n" + //$NON-NLS-1$
                "div.fatred {\n" + //$NON-NLS-1$
                "	color: red;\n" + //$NON-NLS-1$
                "	font-weight: bold;\n" + //$NON-NLS-1$
                "	width: 100%;\n" + //$NON-NLS-1$
                "}	\n" + //$NON-NLS-1$
                "div.copyrighttext {\n" + //$NON-NLS-1$
                "	font-size: " + (Math.max(4, generalAppearanceFont.getSize() - 2)) + "px;\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "	color: rgb(102,102,102);\n" + //$NON-NLS-1$
                "}\n" + //$NON-NLS-1$
                "div.small {\n" + //$NON-NLS-1$
                "	font-size: " + (Math.max(4, generalAppearanceFont.getSize() - 2)) + "px;\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "}\n" + //$NON-NLS-1$
                ".interactionmatrix { " + //$NON-NLS-1$
                "   page-break-before: " + pageBreakTables + ";" + //$NON-NLS-1$ //$NON-NLS-2$
                "}" + //$NON-NLS-1$
                ".interactionmatrix table { " + //$NON-NLS-1$
                "	border-top: 1px;" + //$NON-NLS-1$
                "	border-right: 1px;" + //$NON-NLS-1$
                "	border-bottom: 1px;" + //$NON-NLS-1$
                "	border-left: 1px;" + //$NON-NLS-1$
                "	border-color: #AAAAAA;" + //$NON-NLS-1$
                "   border-style: solid; " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".interactionmatrix table tr td { " + //$NON-NLS-1$
                "   padding: 5px; " + //$NON-NLS-1$
                "	border-top: 0px;" + //$NON-NLS-1$
                "	border-right: 1px;" + //$NON-NLS-1$
                "	border-bottom: 1px; " + //$NON-NLS-1$
                "	border-left: 0px;" + //$NON-NLS-1$
                "	border-color: #AAAAAA;" + //$NON-NLS-1$
                "   text-align: center; " + //$NON-NLS-1$
                "   border-style: solid; " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".interactionmatrix table tr { " + //$NON-NLS-1$
                "   padding: 0px;" + //$NON-NLS-1$
                "   margin: auto;" + //$NON-NLS-1$
                "   vertical-align: middle; " + //$NON-NLS-1$
                "   height: 100%; " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".interactionmatrix table tr td table tr td {" + //$NON-NLS-1$
                "   padding: 5px; " + //$NON-NLS-1$
                "	border-top: 0px;" + //$NON-NLS-1$
                "	border-right: 0px;" + //$NON-NLS-1$
                "	border-bottom: 1px; " + //$NON-NLS-1$
                "	border-left: 0px;" + //$NON-NLS-1$
                "   border-style: solid;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".interactionmatrix table tr td table {" + //$NON-NLS-1$
                "   border: 0px; " + //$NON-NLS-1$
                "   height: 100%;" + //$NON-NLS-1$
                "}\n" +
                "td.matrixruler {" +
                "  background-color: rgb( 240,240,240 );" +
                "}" +
                "table.table {" + //$NON-NLS-1$
                "	border-width: 0px 0px 0px 0px; " + //$NON-NLS-1$
                "	border-spacing: 1px; " + //$NON-NLS-1$
                "	border-style: outset; " + //$NON-NLS-1$
                "	border-color: black ; " + //$NON-NLS-1$
                "	border-collapse: separate; " + //$NON-NLS-1$
                "	background-color: white; " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "table.table td { " + //$NON-NLS-1$
                "	vertical-align:top; " + //$NON-NLS-1$
                "   padding: 0px 0px 3px 0px;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "" + //$NON-NLS-1$
                "td.subtitle { " + //$NON-NLS-1$
                "	background-color: rgb(250,250,250);" + //$NON-NLS-1$
                "	border-bottom: solid gray 1px;  " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "td.indexlists { " + //$NON-NLS-1$
                "	background-color: rgb(250,250,210);  " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "td.connection { " + //$NON-NLS-1$
                "	background-color: rgb(240,240,240); " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "td.disabled { " + //$NON-NLS-1$
                "	background-color: rgb(140,140,140); " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".image { " + //$NON-NLS-1$
                "	width: 75px;" + //$NON-NLS-1$
                "	height: 75px;" + //$NON-NLS-1$
                "   text-align: right;" + //$NON-NLS-1$
                "   vertical-align: top;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".blockdescription { " + //$NON-NLS-1$
                "   page-break-before: " + pageBreakTables + ";" + //$NON-NLS-1$ //$NON-NLS-2$
                "   margin-bottom: 10px;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".blockheader { " + //$NON-NLS-1$
                "   border-bottom: solid #c3c3c3 1px;" + //$NON-NLS-1$
                "	font-size: " + (generalAppearanceFont.getSize() + 2) + "px;" + //$NON-NLS-1$ //$NON-NLS-2$
                "}" + //$NON-NLS-1$
                ".blockheader td {" + //$NON-NLS-1$
                "	padding: 3px;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".where {" + //$NON-NLS-1$
                "   font-style: italic; " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".where td { " + //$NON-NLS-1$
                "	text-align: left; " + //$NON-NLS-1$
                "	padding: 3px;" + //$NON-NLS-1$
                "	vertical-align: top; " + //$NON-NLS-1$
                "   font-weight: normal; " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".summary { " + //$NON-NLS-1$
                "	white-space: normal;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".summary table { " + //$NON-NLS-1$
                "   page-break-before: " + pageBreakTables + ";" + //$NON-NLS-1$ //$NON-NLS-2$
                "	border-width: 0px;" + //$NON-NLS-1$
                "	border-spacing: 0px;" + //$NON-NLS-1$
                "	border-style: none;" + //$NON-NLS-1$
                "	border-collapse: collapse;" + //$NON-NLS-1$
                "	background-color: white;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".summary td,th { " + //$NON-NLS-1$
                "   border-left-width: 0px; " + //$NON-NLS-1$
                "   border-right-width: 0px; " + //$NON-NLS-1$
                "   border-style: solid; " + //$NON-NLS-1$
                "	border-color: #c3c3c3;" + //$NON-NLS-1$
                "	text-align: left; " + //$NON-NLS-1$
                "	padding: 3px;" + //$NON-NLS-1$
                "	vertical-align: top; " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".summary td { " + //$NON-NLS-1$
                "	border-bottom-width: 1px;" + //$NON-NLS-1$
                "	border-top-width: 0px;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                ".summary th{ " + //$NON-NLS-1$
                "	border-bottom-width: 1px;" + //$NON-NLS-1$
                "	border-top-width: 0px;" + //$NON-NLS-1$
                "	background-color:#eeeeee;" + //$NON-NLS-1$
                "   padding-top: 3px;" + //$NON-NLS-1$
                "   padding-bottom: 3px;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "th.propertyheader { " + //$NON-NLS-1$
                "   width: 20%;" + //$NON-NLS-1$
                "	border-width: 0px;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "th.propertyvalue { " + //$NON-NLS-1$
                "   width: 80%;" + //$NON-NLS-1$
                "	border-width: 0px;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "td.propertyvalue, td.propertyheader {" + //$NON-NLS-1$
                "padding:2px;" + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "td.propertyheader { " + //$NON-NLS-1$
                "   vertical-align: top; " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "table.footnote { " + //$NON-NLS-1$
                "margin-top: 5px;" +
            	"font: 0.75em italic; " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "table.footnote td sup{ " + //$NON-NLS-1$
            	"font: 0.6em italic; " + //$NON-NLS-1$
                "}" + //$NON-NLS-1$
                "table.footnote td { " + //$NON-NLS-1$
                "   border-style: none; " + //$NON-NLS-1$
                "	border-width: 0px;" + //$NON-NLS-1$
                "}"); //$NON-NLS-1$

        // One rule per data-object type: a td class named after the simple class name (see
        // getStyle) with that type's default colour. For example, a class a.b.Foo yields td.Foo.
        for (Iterator<Class<?>> i = DataObjectFactory.getTypeClasses().iterator(); i.hasNext();) {
            Class<?> clazz = i.next();
            String styleClass = getStyle(clazz);
            Color color = DataObjectFactory.getDefaultColor(clazz);
            append("td." + styleClass + " { "); //$NON-NLS-1$ //$NON-NLS-2$
            append("	background-color: "+color2RGBString(color)+";\n");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            append("}\n");//$NON-NLS-1$
        }
        // The @page and #footer rules use -fs- prefixed properties and the page and pages
        // counters. They move the footer div written by writeHeader, when appendXMLheader is set,
        // to the page bottom and fill its pagenumber and pagecount spans.
        append("h2 {\n" + //$NON-NLS-1$
                "   page-break-before:" + pageBreakChapters + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "}\n" + //$NON-NLS-1$
                "h1, h2, h3 { \n" + //$NON-NLS-1$
                "	color: " + color2RGBString(headerAppearanceColor) + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "} \n" + //$NON-NLS-1$
                "h2 { \n" + //$NON-NLS-1$
                "	border-bottom: 2px solid rgb(102,102,102);" + //$NON-NLS-1$
                "} \n" + //$NON-NLS-1$
                "a { \n" + //$NON-NLS-1$
                "	text-decoration:  none;\n" + //$NON-NLS-1$
                "	color: " + color2RGBString(headerAppearanceColor) + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "} \n" + //$NON-NLS-1$
                "a:link{ \n" + //$NON-NLS-1$
                "	font-weight: " + (aFont.isBold() ? "bold" : "normal") + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "	font-style: " + (aFont.isItalic() ? "italic" : "normal") + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "	font-family:" + "\"" + aFont.getFamily() + "\";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "	font-size: " + aFont.getSize() + "px;\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "	color: " + color2RGBString(aColor) + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "} \n" + //$NON-NLS-1$
                "a:link:hover { \n" + //$NON-NLS-1$
                "	color: " + color2RGBString(aHoverColor) + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "	background-color: " + color2RGBString(aHoverBackgroundColor) + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "} \n" + //$NON-NLS-1$
                "h1, h2, h3 {\n" + //$NON-NLS-1$
                "	margin: 0;\n" + //$NON-NLS-1$
                "	margin-bottom: 10px;\n" + //$NON-NLS-1$
                "	padding: 0;\n" + //$NON-NLS-1$
                "}\n" + //$NON-NLS-1$
                "h1 { \n" + //$NON-NLS-1$
                "	font-family:" + "\"" + h1Font.getFamily() + "\";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "	font-size: " + h1Font.getSize() + "px;\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "	font-weight: " + (h1Font.isBold() ? "bold" : "normal") + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "	font-style: " + (h1Font.isItalic() ? "italic" : "normal") + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "} \n" + //$NON-NLS-1$
                "h2 { \n" + //$NON-NLS-1$
                "	font-family:" + "\"" + h2Font.getFamily() + "\";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "	font-size: " + h2Font.getSize() + "px;\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "	font-weight: " + (h2Font.isBold() ? "bold" : "normal") + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "	font-style: " + (h2Font.isItalic() ? "italic" : "normal") + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "} \n" + //$NON-NLS-1$
                "h3 { \n" + //$NON-NLS-1$
                "	font-family:" + "\"" + h3Font.getFamily() + "\";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "	font-size: " + h3Font.getSize() + "px;\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "	font-weight: " + (h3Font.isBold() ? "bold" : "normal") + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "	font-style: " + (h3Font.isItalic() ? "italic" : "normal") + ";\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "\n" + //$NON-NLS-1$
                "} \n" + //$NON-NLS-1$
                "@page {  \n" + //$NON-NLS-1$
                "	-fs-flow-bottom: \"footer\"; \n" + //$NON-NLS-1$
                "   size: letter;\n" + //$NON-NLS-1$
                "} \n" + //$NON-NLS-1$
                "#footer { \n" + //$NON-NLS-1$
                "	font-size: 90%; font-style: italic;  \n" + //$NON-NLS-1$
                "	position: absolute; top: 0; left: 0; \n" + //$NON-NLS-1$
                "	-fs-move-to-flow: \"footer\"; \n" + //$NON-NLS-1$
                "} \n\n" + //$NON-NLS-1$
                "#pagenumber:before { \n" + //$NON-NLS-1$
                "	content: counter(page);\n" + //$NON-NLS-1$
                "} \n\n" + //$NON-NLS-1$
                "#pagecount:before { \n" + //$NON-NLS-1$
                "	content: counter(pages);\n" + //$NON-NLS-1$
                "} \n" + //$NON-NLS-1$
                "		 \n"); //$NON-NLS-1$

    }

    /**
     * Closes the body and html elements opened by writeHeader, so each page needs exactly one
     * header and one footer call.
     */
    protected void writeFooter() throws IOException {
        append("<br/>"); //$NON-NLS-1$
        append("<table border=\"0\" cellspacing=\"0\" width=\"100%\"><tr><td align=\"right\">\n"); //$NON-NLS-1$
        append("<div class=\"copyrighttext\">"); //$NON-NLS-1$
        append(EcolegoLabels.COPYRIGHT);
        append("</div>\n"); //$NON-NLS-1$
        append("</td></tr></table>\n"); //$NON-NLS-1$
        append("</body>\n</html>\n"); //$NON-NLS-1$
    }

    /**
     * The stylesheet link is relative ("./" + directory name + "/style.css"), so pages must sit in
     * reportFilesDir's parent. With appendXMLheader the link is restricted to print media, and the
     * header also writes the XML declaration and the page-number footer div.
     */
    protected void writeHeader() throws IOException {
    	if (appendXMLheader) {
    		append("<?xml version=\"1.0\" encoding=\"Cp1252\"?>\n"); //$NON-NLS-1$
    	}
        append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n"); //$NON-NLS-1$
        append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">\n"); //$NON-NLS-1$
        append("<head>\n"); //$NON-NLS-1$
        append("<title>\n"); //$NON-NLS-1$
        append(EcolegoMessages.getString("AbstractReportGenerator.ReportTitle")); //$NON-NLS-1$
        append("</title>\n"); //$NON-NLS-1$
        if (appendXMLheader) {
            append("<link rel=\"stylesheet\" href=\"./" + reportFilesDir.getName() + "/style.css\" type=\"text/css\" media=\"print\" />\n"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            append("<link rel=\"stylesheet\" href=\"./" + reportFilesDir.getName() + "/style.css\" type=\"text/css\" />\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        append("</head>\n"); //$NON-NLS-1$
        append("<body>\n");
        if (project.getPresentationModel().getReportSettings().getBoolean("general.tool.tip")) { //$NON-NLS-1$
            append("<script type=\"text/javascript\" src=\"./" + reportFilesDir.getName() + "/wz_tooltip.js\"></script>\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (appendXMLheader) {
            append("<div id=\"footer\" style=\"\">"); //$NON-NLS-1$
            // The localised message is used as a format string that receives the page-number and
            // page-count span elements as its two arguments.
            append(String.format(EcolegoMessages.getString("AbstractReportGenerator.PageNumber"), "<span id=\"pagenumber\"/>", "<span id=\"pagecount\"/>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            append("</div>\n"); //$NON-NLS-1$
        }
    }

    /**
     * Drops newline, carriage return and tab characters, and puts a line separator plus indent
     * spaces before every '<' and after every '>'. "</" and "/>" lower indent and any other '<'
     * raises it. Tracing "<b>x</b>" from indent 0: indent rises to 1 after "<b", "x" comes out on
     * a line padded by one space, and "</" brings indent back to 0.
     */
    public void append(String text) throws IOException {
        if (text != null) {
            StringBuilder buffer = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // Newlines in text are lost here, so visible line breaks must already be <br/>
                // tags; makeHTMLSafe and fixComment produce them.
                if (c == '\n' || c == '\r' || c == '\t') {
                    continue;
                }
                if (c == '<') {
                    buffer.append(StringUtil.getLineSeparator());
                    buffer.append(StringUtil.createString(' ', indent));
                }
                buffer.append(c);
                if (c == '>') {
                    buffer.append(StringUtil.getLineSeparator());
                    buffer.append(StringUtil.createString(' ', indent));
                }
                // The check needs a following character, so a '<' at the very end of the text does
                // not change indent. Tags split across several calls, such as "<div" followed
                // later by ">", still count once at their '<'.
                if (i < text.length() - 1) {
                    if ((c == '/' && text.charAt(i + 1) == '>') || (c == '<' && text.charAt(i + 1) == '/')) {
                        indent--;
                    } else if (c == '<') {
                        indent++;
                    }
                }
                
            }
            writer.append(buffer.toString());
        } else {
            // Null text writes nothing and only prints a line to standard output.
            System.out.println("Blast"); //$NON-NLS-1$
        }
    }

    protected void beginDiv() throws IOException {
        beginDiv(null);
    }

    protected void beginDiv(String clazz) throws IOException {
        beginDiv(clazz, null);
    }

    /**
     * Class and style values are inserted without escaping. The tag opens and closes across
     * separate append calls, which append's indent tracking handles.
     */
    protected void beginDiv(String clazz, String style) throws IOException {
        append("<div"); //$NON-NLS-1$
        if (clazz != null) {
            append(" class=\"" + clazz + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (style != null) {
            append(" style=\"" + style + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        append(">"); //$NON-NLS-1$
    }

    protected void beginTable() throws IOException {
        beginTable(null);
    }
    
    protected void beginTable(String clazz) throws IOException {
        beginTable(clazz, null);
    }

    protected void beginTable(String clazz, String style) throws IOException {
        beginTable(clazz, style, "100%"); //$NON-NLS-1$
    }

    /**
     * The overloads default width to "100%"; a null width omits the attribute. Cell spacing and
     * padding are always 0. endTable closes the element.
     */
    protected void beginTable(String clazz, String style, String width) throws IOException {
        append("<table"); //$NON-NLS-1$
        if (width != null) {
            append(" width=\""); //$NON-NLS-1$
            append(width);
            append("\""); //$NON-NLS-1$
        }
        append(" cellspacing=\"0\" cellpadding=\"0\" "); //$NON-NLS-1$
        if (clazz != null) {
            append(" class=\"" + clazz + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (style != null) {
            append(" style=\"" + style + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        append(">"); //$NON-NLS-1$
    }

    /**
     * Ignores alpha. For example, Color(255,128,0) gives "rgb(255,128,0)".
     */
    protected String color2RGBString(Color color) {
        return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
    }

    /**
     * Copies a classpath resource into reportFilesDir under its last path segment. For example,
     * "x/y/logo.png" becomes reportFilesDir/logo.png; a path without a slash gives lastIndexOf -1,
     * so the whole string is kept.
     */
    void copyFromResource(String path) throws IOException {
        InputStream fis = Resources.getResourceAsStream(path);
        String name = path.substring(path.lastIndexOf("/")+1); //$NON-NLS-1$
        File file = new File(reportFilesDir, name);
        IOUtil.copyToFile(fis, file);
    }

    /**
     * Resolves name under the subpath folder of the application's resources package.
     */
    void copyFromResource(String name, String subpath) throws IOException {
        copyFromResource("se/belbezo/ecolego/resources/" + subpath + "/" + name); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Uses the Cp1252 encoding that writeHeader also declares in the XML declaration.
     */
    protected Writer createFileWriter(File file) throws UnsupportedEncodingException, FileNotFoundException {
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "Cp1252")); //$NON-NLS-1$
    }

    /**
     * Overridable factory; every page writer in generateFiles and generate comes from here.
     */
    protected Writer createTidyWriter(File file) throws IOException {
        return new TidyWriter(file);
    }

    protected void endDiv() throws IOException {
        append("</div>"); //$NON-NLS-1$
    }

    protected void endTable() throws IOException {
        append("</table>"); //$NON-NLS-1$
    }

    /**
     * Returns an empty string for a null equation or null tokens. Valid equations have their
     * tokens adjusted to the Java condition-operator form and passed to parseConditions, whose
     * return value is not used; the adjusted list is what gets rendered. Invalid equations are
     * rendered from their raw tokens.
     */
    protected String equation2ReferenceString(Equation eq) throws IOException {
        if (eq == null || eq.getTokens() == null) {
            return ""; //$NON-NLS-1$
        }else {
            List<Object> tokens;
            if (eq.isValid()) {
                tokens = ClassWriterUtil.adjustToJavaConditionOperator(eq.getTokens());
                InformationTextGenerator.parseConditions(tokens);
            } else {
            	tokens = eq.getTokens();
            }
            StringBuilder buffer = new StringBuilder();
            writeEquationConditions(buffer, tokens);
            return buffer.toString();
        }
    }

    private void writeEquationConditions(StringBuilder buffer, List<Object> tokens) {
        writeEquationConditions(0, buffer, tokens);
    }

    /**
     * Renders tokens into HTML recursively. A Condition becomes "if cond", an indented
     * then-branch, "else", an indented else-branch and "end", with a break before any Condition
     * that is not the first token. Inventory references become links, multiplication becomes a
     * spaced middle dot, other operators are padded with spaces, a comma is followed by a space,
     * and all remaining text is HTML-quoted.
     */
    @SuppressWarnings("unchecked")
	private void writeEquationConditions(int indent, StringBuilder buffer, List<Object> conditions) {
        for (int i = 0; i < conditions.size(); i++) {
            Object token = conditions.get(i);
            if (token instanceof InformationTextGenerator.Condition) {
                if (i > 0) {
                    newLine(buffer, indent);
                }
                InformationTextGenerator.Condition condition = (InformationTextGenerator.Condition) token;
                buffer.append("if ");
                writeEquationConditions(indent, buffer, condition.getIfStatement());
                // indent is a local parameter, so each increment is undone before the next keyword
                // and callers are unaffected. For example, "if x then 1 else 2" at depth 0 puts
                // "1" and "2" after four &nbsp; each.
                indent++;
                newLine(buffer, indent);
                writeEquationConditions(indent, buffer, condition.getThenStatement());
                indent--;
                newLine(buffer, indent);
                buffer.append("else");
                indent++;
                newLine(buffer, indent);
                writeEquationConditions(indent, buffer, condition.getElseStatement());
                indent--;
                newLine(buffer, indent);
                buffer.append("end");
                newLine(buffer, indent);
            } else if (token instanceof InventoryReference) {
                InventoryReference ir = (InventoryReference) token;
                buffer.append(getReference(ir));
            } else if (token instanceof IFunction) {
                buffer.append(HTMLUtil.quoteCharacters(token.toString()));
            } else if (token == OperatorSource.MULT) {
				buffer.append(" &middot; "); //$NON-NLS-1$
			} else if (token instanceof Operator) {
                buffer.append(" ").append(HTMLUtil.quoteCharacters(token.toString())).append(" ");
            } else if (token == OperatorSource.COMMA) {
            	buffer.append(HTMLUtil.quoteCharacters(token.toString())).append(" ");
            } else {
                buffer.append(HTMLUtil.quoteCharacters(token.toString()));
            }
        }
    }

    /**
     * Each level indents by four non-breaking spaces. For example, indent 2 gives 8 &nbsp; after
     * the break.
     */
    private void newLine(StringBuilder buffer, int indent) {
        buffer.append("<br></br>");
        for (int i = 0; i < indent*4; i++) {
            buffer.append("&nbsp;");
        }
    }

	/**
	 * Normalises both "<br>" and "</br>" to "<br/>", then turns newlines into "<br/>"; other
	 * markup passes through. For example, "a<br>b\nc" becomes "a<br/>b<br/>c", and null becomes an
	 * empty string.
	 */
	public String fixComment(String comment) {
		if (comment == null) {
			return ""; //$NON-NLS-1$
		}
		comment = comment.replace("<br>", "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$
		comment = comment.replace("</br>", "<br/>");
		return makeHTMLSafe(comment);
	}

    /**
     * Data objects are tested first and become links. Equations are rendered through
     * equation2ReferenceString, units become HTML, distributions are spaced, and booleans become
     * the Yes/No labels. Any other object falls back to makeHTMLSafe, which only converts
     * newlines.
     */
    public String format(Object o) throws IOException {
    	if (o instanceof IDataObject) {
    		return getReference((IDataObject) o);
    	}
		if (o instanceof Equation) {
			return equation2ReferenceString((Equation) o);
		} else if (o instanceof Number) {
			// Number.equals also compares the boxed type, so the double sentinel matches only a
			// Double, the int one only an Integer and the long one only a Long; a match shows the
			// AUTO label.
			if (o.equals(IMetadataConstants.D_AUTO) || o.equals(IMetadataConstants.I_AUTO) || o.equals(IMetadataConstants.L_AUTO)) {
				return EcolegoLabels.AUTO;
			}
			return o.toString();
		} else if (o instanceof IUnit) {
			return formatUnit((IUnit) o);
		} else if (o instanceof PDF) {
			return formatPDF((PDF) o);
		} else if (o instanceof Boolean) {
			return (((Boolean) o).booleanValue() ? EcolegoLabels.YES : EcolegoLabels.NO);
		} else if (o == null) {
			return ""; //$NON-NLS-1$
		}
		return makeHTMLSafe(o);
	}

    /**
     * Adds a space after each ',', '(' and ';' of the distribution's text, which gives line-break
     * points. For example, "Normal(0,1)" becomes "Normal( 0, 1)".
     */
    protected String formatPDF(PDF pdf) {
    	if (pdf == null) {
    		return ""; //$NON-NLS-1$
    	}
    	StringBuilder builder = new StringBuilder();
    	String s = pdf.toString();
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		builder.append(c);
    		if (c == ',' || c == '(' || c == ';') {
    			builder.append(' ');
    		}
    	}
    	return builder.toString();
    }
    
    /**
     * A null unit gives an empty string; otherwise the unit name is converted to HTML.
     */
    protected String formatUnit(IUnit timeUnit) {
		return (timeUnit != null) ? UnitFactory.createHTML(timeUnit.getName(), false) : ""; //$NON-NLS-1$
	}

	/**
	 * The anchor text is a string as given, or the symbol for subsystems and data objects. Any
	 * other type throws IllegalArgumentException.
	 */
	public String getAnchor(Object o) {
        String id = getAnchorId(o);
        String text;
        if (o instanceof String) {
            text = o.toString();
        } else if (o instanceof ISubSystem) {
            ISubSystem sub = (ISubSystem) o;
            text = getSymbol(sub);
        } else if (o instanceof IDataObject) {
            text = getSymbol(o);
        } else {
            throw new IllegalArgumentException();
        }
        return getAnchor(id, text);
    }

    /**
     * Neither id nor text is escaped; callers pass values that are already prepared.
     */
    public String getAnchor(String id, String text) {
        return new StringBuilder("<a name=\"").append(id).append("\">").append(text).append("</a>").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Strings have spaces replaced by underscores, the root subsystem becomes "Model_overview",
     * and other data objects use their id. The result goes through createSafeFileName because in
     * divided mode the same ids name the page files. For example, "Model description" becomes
     * "Model_description" before that step.
     */
    public String getAnchorId(Object o) {
        String id;
        if (o instanceof String) {
            id = ((String) o).replace(' ', '_');
        } else if (o instanceof ISubSystem) {
            ISubSystem sub = (ISubSystem) o;
            id = sub.isRoot() ? "Model_overview" : sub.getId(); //$NON-NLS-1$
        } else if (o instanceof IIndex) {
            IIndex i = (IIndex) o;
            // Assumes an index's parent is an index list of the domain type; another parent type
            // throws ClassCastException.
            EcolegoIndexList indexList = (EcolegoIndexList) i.getParent();
            EcolegoIndexListModel model = project.getDataModel().getIndexListModel();
            // Indices of a mapped list anchor to the list itself. Indices of lists rooted in one
            // of the four "all" lists anchor to their own id string, and any other index anchors
            // to its toString. Each branch returns through a recursive call, which applies the
            // safe-file-name step.
            if (indexList.isMapped()) {
                return getAnchorId(indexList);
            } else if (indexList.getRootIndexList() == model.getAllCompartmentsIndexList()
                    || indexList.getRootIndexList() == model.getAllMaterialIndexList()
                    || indexList.getRootIndexList() == model.getAllTransfersIndexList()
                    || indexList.getRootIndexList() == model.getAllScenariosIndexList()) {
                return getAnchorId(i.getId());
            }
            return getAnchorId(o.toString());
        } else if (o instanceof IDataObject) {
            id = ((IDataObject) o).getId();
        } else {
            // Unrecognised types get an empty id.
            id = ""; //$NON-NLS-1$
        }
        return IOUtil.createSafeFileName(id, false);
    }

    public String getBackgroundImgStyle(String fileName) throws IOException {
        String path = "file:///" + new File(reportFilesDir, fileName).getCanonicalPath().replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
        return new StringBuilder()
                .append("background-image: url('").append(path).append("');") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append("background-height: 75px;") //$NON-NLS-1$
                .append("background-width: 75px; ") //$NON-NLS-1$
                .append("background-attachment: fixed; ") //$NON-NLS-1$
                .append("background-position: center; ") //$NON-NLS-1$
                .append("background-repeat: no-repeat;") //$NON-NLS-1$
                .toString();
    }

    /**
     * Default filter that includes every subsystem; generate and writeSubSystemTOC both consult
     * it, so subclasses can prune pages and TOC entries together.
     */
    protected boolean isSubSystemIncluded(ISubSystem sub) {
        return true;
    }

    /**
     * Collects the subsystem's data objects except nested subsystems and casts each one to IBlock.
     */
    protected List<IBlock> getBlocksToInclude(ISubSystem sub) {
        List<IBlock> blocks = new ArrayList<>();
        DataObjectFinder finder = project.getDataModel().getFinder();
        for (IDataObject block : finder.getBySubSystem(sub)) {
            if (!(block instanceof ISubSystem)) {
                blocks.add((IBlock) block);
            }
        }
        return blocks;
    }

    /**
     * Get sorted list of blocks in this sub-system.
     */
	protected List<IBlock> getBlocksForSubSystem(ISubSystem sub) {
		// The list is sorted by name first, and that order stands when the orderby setting is
		// exactly "Alphabetically". Any other value, including null, switches to matrix order
		// whenever the subsystem has a tree node.
		List<IBlock> blocks = getBlocksToInclude(sub);
		Collections.sort(blocks, DomainUtil.DATA_OBJECT_NAME_COMPARATOR);
		String orderBy = getString("model-description.orderby");
		if (!"Alphabetically".equals(orderBy)) {
			MatrixTreeConnectionModel treeModel = project.getPresentationModel().getTreeConnectionModel();
			DefaultMutableTreeNode subSystemNode = treeModel.getTreeNodeFactory().getNodeForValue(sub);
			// A subsystem without a node in the connection tree keeps name order.
			if (subSystemNode != null) {
				List<IBlock> diagonal = new ArrayList<>();
				// The diagonal holds the node's children in tree order, limited to blocks in the
				// included list.
				for (int i = 0; i < subSystemNode.getChildCount(); i++) {
					Object userObject = ((DefaultMutableTreeNode)subSystemNode.getChildAt(i)).getUserObject();
					if (blocks.contains(userObject)) {
						diagonal.add((IBlock) userObject);
					}
				}
				// blocksCache is the pool of unplaced blocks in name order. Each diagonal block in
				// turn pulls itself out and then, depth first, the blocks it refers to or connects
				// to; leftovers are appended in name order. For example, with blocks A, B, C, D,
				// diagonal [C, A] and C referring to D, the result is C, D, A, B.
				List<IBlock> blocksCache = new LinkedList<>(blocks);
				blocks.clear();
				for (IBlock diagonalBlock : diagonal) {
					addBlocksReferencedBy(diagonalBlock, blocks, blocksCache);
				}
				blocks.addAll(blocksCache);
			}
		}
		return blocks;
	}

	/**
	 * Membership in blocksCache doubles as the visited check, so each block is placed once and
	 * reference cycles end. Referenced objects that are not in the pool are skipped. The TreeSet
	 * orders references by their natural ordering, and every reference is cast to IBlock.
	 */
	private void addBlocksReferencedBy(IBlock block, List<IBlock> blocks, List<IBlock> blocksCache) {
		DataObjectFinder finder = project.getDataModel().getFinder();
		if (blocksCache.contains(block)) {
			blocks.add(block);
			blocksCache.remove(block);
			Set<IDataObject> referencesFromBlock = new TreeSet<>();
			if (block instanceof EntryDataObject<?>) {
				referencesFromBlock.addAll(finder.getObjectsReferredBy((EntryDataObject<?>) block));
			}
			if (block instanceof IComponent) {
				referencesFromBlock.addAll(finder.getConnections((IComponent) block));
			}
			for (IDataObject ref : referencesFromBlock) {
				addBlocksReferencedBy((IBlock) ref, blocks, blocksCache);
			}
		}
	}

    /**
     * Prefixes the header number when numbering is on. The number is fixed on first request, so
     * writeTOC, which creates headerNumberGenerator and runs before the sections, sets the
     * numbering order, and later section headers get the same numbers.
     */
    protected String getHeaderName(Object o) {
        String name = getSymbol(o);
        if (getSetting("general.header.numbers")) { //$NON-NLS-1$
            String number = headerNumberGenerator.getNumber(o);
            return number + " " + name; //$NON-NLS-1$
        }
        return name;
    }

    /**
     * Returns an empty string when there is no block or block images are turned off. The file name
     * goes through createSafeFileName(name, true), as in the image copy in generateFiles, so the
     * link matches the copied file.
     */
    public String getIMGString(IBlock block) throws IOException {
        if (block == null || !getSetting("blocks.image")) { //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        }
        return getIMGString(IOUtil.createSafeFileName(block.getImageFileName(), true), 75, 75);
    }

    /**
     * Wraps a scaled img in a link to the full image. Both paths are relative to a page in
     * reportFilesDir's parent.
     */
    public String getIMGString(String fileName, int width, int height) throws IOException {
        StringBuilder builder = new StringBuilder();
        builder.append("<a href=\"./").append(reportFilesDir.getName()).append("/").append(fileName).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        builder.append("<img"); //$NON-NLS-1$
        builder.append(" width=\"").append(width).append("\""); //$NON-NLS-1$ //$NON-NLS-3$
        builder.append(" height=\"").append(height).append("\""); //$NON-NLS-1$ //$NON-NLS-3$
        builder.append(" border=\"0\" src=\"./" + reportFilesDir.getName() + "/" + fileName + "\"");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        builder.append("alt=\"").append(fileName).append("\" /></a>"); //$NON-NLS-1$ //$NON-NLS-3$
        return builder.toString();
    }

    /**
     * Returns each inventory referenced by the equations once, in first-seen order, cast to
     * EntryDataObject.
     */
    protected List<EntryDataObject<?>> getObjectsInEquations(List<Equation> equations) {
        List<EntryDataObject<?>> edos = new ArrayList<>();
        for (Equation equation : equations) {
            for (Object token : equation.getTokens()) {
                if (token instanceof InventoryReference) {
                    EntryDataObject<?> edo = (EntryDataObject<?>) ((InventoryReference) token).getInventory();
                    if (!edos.contains(edo)) {
                        edos.add(edo);
                    }
                }
            }
        }
        return edos;
    }
    
    /**
     * Divided mode only: a subsystem links to its own page, and any other object to its parent
     * subsystem's page, or to the model root's page when it has no parent. In single-page mode it
     * returns an empty string, so links become same-page fragments.
     */
    public String getPageFor(IDataObject edo) {
    	if (divide) {
            if (edo instanceof ISubSystem) {
                return getAnchorId(edo) + ".html"; //$NON-NLS-1$
            }
            ISubSystem parent = edo.getSubSystem();
            if (parent == null) {
            	DataModel dataModel = DataModel.getDataModel(edo);
            	// Without a data model the parent stays null, and the only trace is a line on
            	// standard output.
            	if (dataModel == null) {
                    System.out.println("Blast"); //$NON-NLS-1$
            	} else {
                	parent = dataModel.getRootSubSystem();
            	}
            }
			return getAnchorId(parent) + ".html"; //$NON-NLS-1$
        } else {
    		return ""; //$NON-NLS-1$
        }
    }

    public String getReference(IDataObject edo) {
        // Compared by identity with the default index sentinel, which is shown as the DEFAULT
        // label without a link.
        if (edo == InformationTextGenerator.DEFAULT_INDEX[0]) {
            return EcolegoLabels.DEFAULT;
        } 
        String text = getSymbol(edo);
        return getReference(text, edo);
    }
    
    public String getReference(String text, IDataObject edo) {
    	return getReference(text, edo, null);
    }

    /**
     * Builds "page#id" with an optional inline style; text is not escaped. For example, in divided
     * mode a block with id "b7" in subsystem "S1" links to "S1.html#b7".
     */
    public String getReference(String text, IDataObject edo, String style) {
    	String page = getPageFor(edo);
    	String id = getAnchorId(edo);
    	StringBuilder builder = new StringBuilder();
    	builder.append("<a href=\"").append(page).append("#").append(id).append("\"");
    	if (style != null) {
    		builder.append(" style=\"").append(style).append("\"");
    	}
        builder.append(">").append(text).append("</a>");
    	return builder.toString();
    }

    /**
     * Renders the inventory link followed by one "[index link]" per index, unless all indices are
     * null; for example "X[i1][i2]". Each index is resolved through getReference(IDataObject).
     */
    public String getReference(InventoryReference ir) {
        StringBuilder text = new StringBuilder();
        text.append(getReference((IDataObject) ir.getInventory()));
        if (!ir.allIndicesNull()) {
            for (Object index : ir.getIndices()) {
                text.append("[").append(getReference((IIndex) index)).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return text.toString();
    }

    /**
     * Links to a whole page in divided mode, where sections get their own file named after the id,
     * and to a fragment in single-page mode. writeTOC uses this for plain sections.
     */
    public String getReference(String id, String text) throws IOException {
        if (divide) {
            return new StringBuilder("<a href=\"").append(id).append(".html\">").append(text).append("</a>").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            return new StringBuilder("<a href=\"#").append(id).append("\">").append(text).append("</a>").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Copies the collection before sorting by name, so the argument is left unchanged. The entries
     * are joined with ", ", and an empty collection gives an empty string.
     */
    public String getReferences(Collection<? extends IDataObject> dataObjects) {
        StringBuilder refs = new StringBuilder();
        List<IDataObject> list = new ArrayList<>(dataObjects);
        Collections.sort(list, DomainUtil.DATA_OBJECT_NAME_COMPARATOR);
        for (Iterator<IDataObject> i = list.iterator(); i.hasNext();) {
            refs.append(getReference(i.next()));
            if (i.hasNext()) {
                refs.append(", "); //$NON-NLS-1$
            }
        }
        return refs.toString();
    }

    /**
     * Uses the block's default colour rather than its chosen colour; a null block gives an empty
     * string.
     */
    public String getRGBColor(IBlock block) throws IOException {
        if (block == null) {
            return ""; //$NON-NLS-1$
        }
        return "rgb(" + block.getDefaultBlockColor().getRed() + "," + block.getDefaultBlockColor().getGreen() + "," + block.getDefaultBlockColor().getBlue() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * The Boolean setting is unboxed into the return value.
     */
    protected boolean getSetting(String setting) {
        return project.getPresentationModel().getReportSettings().getBoolean(setting);
    }

    protected String getString(String setting) {
        return project.getPresentationModel().getReportSettings().getString(setting);
    }

    /**
     * Takes the text after the last dot of the binary name, so a nested class keeps its "$":
     * a.b.Outer$Inner gives "Outer$Inner".
     */
    protected String getStyle(Class clazz) {
        return clazz.getName().substring(clazz.getName().lastIndexOf('.')+1);
    }

    /**
     * Uses the full name when it is non-empty, else the name, with underscores turned into spaces;
     * for example, "Soil_layer" becomes "Soil layer".
     */
    protected String getFullName(IDataObject edo) {
        String text = !StringUtil.isEmpty(edo.getFullName()) ? edo.getFullName() : edo.getName();
        return text.replace('_', ' ');
    }

    /**
     * A string is returned as it is, and the root subsystem shows the model-description label.
     * Other objects show their symbol or plain name depending on the use-symbols setting. Anything
     * that is not a String or IDataObject throws ClassCastException here.
     */
    protected String getSymbol(Object edo) {
        if (edo instanceof String) {
            return edo.toString();
        } else if (edo instanceof ISubSystem && ((ISubSystem) edo).isRoot()) {
            return MODEL_DESCRIPTION_NAME;
        } else if (getSetting("general.use.symbols")) {
            return InformationTextGenerator.createSymbol((IDataObject) edo, true);
        } else {
            return ((IDataObject) edo).getName();
        }
    }

    /**
     * Only in single-page mode with tool tips on. The image HTML has its double quotes turned into
     * &quot;, and the description has double quotes and apostrophes escaped for the JavaScript
     * string. The final pass turns every '<' and '>' into entities, so append finds no tags inside
     * the attribute and inserts no line breaks there.
     */
    protected String getToolTip(IBlock block) throws IOException {
        if (getSetting("general.tool.tip") && !divide) {
            String typeName = DataObjectFactory.getTypeName(block);
            return ("onmouseover=\"Tip('<table width=100%><tr><td valign=top>" + EcolegoLabels.TYPE //$NON-NLS-1$ //$NON-NLS-2$
                    + "</td><td valign=top>" + typeName + "</td><td rowspan=2 align=right valign=top>" + getIMGString(block).replace("\"", "&quot;") + "</td></tr><tr><td valign=top>" + EcolegoLabels.DESCRIPTION + ("</td><td valign=top>" + fixComment(block.getDescription()).replace("\"", "&quot;").replace("'", "\\'") + "</td></tr></table>',TITLE,'" + block.getName() + "',SHADOW,true,BGCOLOR,'white',WIDTH,-400)\" onmouseout=\"UnTip()\"")) //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$   //$NON-NLS-6$  //$NON-NLS-7$  //$NON-NLS-8$  //$NON-NLS-9$  //$NON-NLS-10$  //$NON-NLS-11$  //$NON-NLS-12$  //$NON-NLS-13$  //$NON-NLS-14$  //$NON-NLS-15$
                    .replace("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$
                    .replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * The result starts with a space so it can be placed right after a tag name. It is empty in
     * divided mode or when tool tips are off.
     */
    protected String getToolTip(String str) {
        if (getSetting("general.tool.tip") && !divide) {
            // The text sits inside a JavaScript string literal in a double-quoted attribute.
            // Double quotes become &quot; and single quotes become \'. "<br>" is normalised before
            // '<' is escaped, so line breaks survive as escaped "<br/>".
            String out = " onmouseover=\"Tip('" + str.replace("\"", "&quot;").replace("<br>", "<br/>").replace("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    .replace(">", "&gt;").replace("'", "\\'") + "',SHADOW,true)\" onmouseout=\"UnTip()\""; //$NON-NLS-1$ //$NON-NLS-2$
            return out;
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Same escaping as the single-argument form for the body, plus a TITLE argument. The header
     * only has its quotes and apostrophes escaped.
     */
    protected String getToolTip(String header, String str) {
        if (getSetting("general.tool.tip") && !divide) {
            String out = " onmouseover=\"Tip('" + str.replace("\"", "&quot;").replace("<br>", "<br/>").replace("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    .replace(">", "&gt;").replace("'", "\\'") + "',TITLE,'" + header.replace("\"", "&quot;").replace("'", "\\'") + "',SHADOW,true)\" onmouseout=\"UnTip()\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            return out;
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * generate and writeTOC loop over sectionNames themselves, so in this class the check filters
     * nothing unless a subclass overrides it.
     */
    public boolean isHeaderIncluded(String header) {
        return sectionNames.contains(header);
    }

    /**
     * Uses the symbol's own HTML rendering; a null symbol gives an empty string.
     */
    protected String makeHTMLSafe(ISymbol symbol) {
        if (symbol == null) {
            return ""; //$NON-NLS-1$
        }
        return symbol.toHTML(false);
    }

    /**
     * The overload is chosen by static type, so a symbol passed as Object uses toString here
     * instead of toHTML.
     */
    protected String makeHTMLSafe(Object object) {
        if (object == null) {
            return ""; //$NON-NLS-1$
        }
        return makeHTMLSafe(object.toString());
    }

    /**
     * Only newlines are replaced; no entity escaping is done, so markup in the string passes
     * through.
     */
    protected String makeHTMLSafe(String str) {
        if (str == null) {
            return ""; //$NON-NLS-1$
        }
        return replaceLineBreaks(str);
    }

    /**
     * Null becomes &nbsp; so table cells keep their height. Only the double and int AUTO sentinels
     * are matched here, while format also matches the long one.
     */
    protected String noAuto(Object number) {
        if (number == null) {
            return "&nbsp;"; //$NON-NLS-1$
        }
        if (IMetadataConstants.D_AUTO.equals(number) || IMetadataConstants.I_AUTO.equals(number)) {
            return EcolegoLabels.AUTO;
        }
        return number.toString();
    }

    /**
     * Null becomes an empty string; any other object uses its toString.
     */
    protected String notNull(Object str) {
        if (str == null) {
            return ""; //$NON-NLS-1$
        }
        return str.toString();
    }

    /**
     * Maps a flag to the localised Yes or No label.
     */
    protected String onoff(boolean b) {
        if (b) {
            return EcolegoLabels.YES;
        }
        return EcolegoLabels.NO;
    }

	/**
	 * Only "\n" is replaced. A "\r\n" pair leaves "\r" before the "<br/>", and append drops it
	 * when the text is written.
	 */
	public String replaceLineBreaks(String text) {
		return text.replace("\n", "<br/>");
	}

	/**
	 * DecimalFormat.format(Object) throws for arguments it cannot format, such as a non-number;
	 * any exception gives an empty string.
	 */
	protected Object safeFormat(Object tmp, DecimalFormat df) {
        try {
            return df.format(tmp);
        } catch (Exception e) {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Counts the steps up to the root: the root is 0 and its direct children are 1.
     */
    protected int subDepth(ISubSystem sub) {
        if (sub.isRoot())
            return 0;
        return 1 + subDepth(sub.getSubSystem());
    }

    /**
     * Runs only when the matrix setting is on and the subsystem has a node with children in
     * filteredModel. A first pass measures, for each row index i, the widest word among the
     * diagonal block of row i and every connection block in row i. A second pass writes an
     * (n+1)×(n+1) table whose last row and last column are numbered rulers.
     */
    protected void writeInteractionMatrix(ISubSystem sub) throws IOException {
        if (getSetting("interaction.matrix.enabled")) {
            DefaultMutableTreeNode root = filteredModel.getFactory().getNodeForValue(sub);
            if (root != null && root.getChildCount() > 0) {
                append("<h3>\n"); //$NON-NLS-1$
                append(EcolegoMessages.getString("AbstractReportGenerator.InteractionMatrixHeader")); //$NON-NLS-1$
                append("</h3>\n"); //$NON-NLS-1$
                int[] maxWidthPerColumn = new int[root.getChildCount()];
                // A 1×1 image only supplies a Graphics from which FontMetrics for the link font
                // can be read.
                Graphics g = GUIUtil.CONFIGURATION.createCompatibleImage(1, 1).getGraphics();
                ReportSettings reportSettings = project.getPresentationModel().getReportSettings();
                Font aFont = (Font) reportSettings.getSetting("general.colorsandfonts.link.font"); //$NON-NLS-1$
                FontMetrics fm = g.getFontMetrics(aFont);
                for (int i = 0; i < root.getChildCount(); i++) {
                    for (int j = 0; j < root.getChildCount(); j++) {
                        if (i == j) {
                            DefaultMutableTreeNode diagonal = (DefaultMutableTreeNode) root.getChildAt(i);
                            if (diagonal.getUserObject() != null) {
                                IBlock block = (IBlock) diagonal.getUserObject();
                                // Only the widest single word counts, because cells can wrap at
                                // spaces.
                                int width = calculateWidth(fm, getFullName(block));
                                if (width > maxWidthPerColumn[i]) {
                                    maxWidthPerColumn[i] = width;
                                }
                            }
                        } else {
                            DefaultMutableTreeNode source = (DefaultMutableTreeNode) root.getChildAt(i);
                            DefaultMutableTreeNode target = (DefaultMutableTreeNode) root.getChildAt(j);
                            if (source != null && target != null) {
                                Object[] offDiagonal = filteredModel.getConnections(source, target);
                                if (offDiagonal != null && offDiagonal.length > 0) {
                                    for (int p = 0; p < offDiagonal.length; p++) {
                                        DefaultMutableTreeNode con = (DefaultMutableTreeNode) offDiagonal[p];
                                        IBlock block = (IBlock) con.getUserObject();
                                        int width = calculateWidth(fm, getFullName(block));
                                        if (width > maxWidthPerColumn[i]) {
                                            maxWidthPerColumn[i] = width;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The layout allows 600px minus 12px per column. For example, 5 columns leave
                // 540px; measured widths summing to 900px give a scale of 0.6, so a 12px font
                // becomes 7px, applied to the matrix div and every link.
                int totalWidth = 600;
                int insets = 12*root.getChildCount();
                int width = totalWidth - insets;
                int calculatedWidth = ArrayUtil.sum(maxWidthPerColumn);
                String style = null;
                if (calculatedWidth > width) {
                    float scale = width/(float)calculatedWidth;
                    int size = (int) (aFont.getSize() * scale);
                    style = "font-size: " + size + "px;";
                }
                beginDiv("interactionmatrix", style);
                // The table tooltip holds the footnote message with a subsystem link; getToolTip
                // escapes its markup into entities.
                append("<table cellspacing=\"0\" cellpadding=\"0\"" //$NON-NLS-1$
                        + getToolTip(String.format(EcolegoMessages.getString("AbstractReportGenerator.InteractionMatrixFootnote"), getReference(sub))) + ">"); //$NON-NLS-1$ //$NON-NLS-2$
                for (int i = 0; i <= root.getChildCount(); i++) {
                    append("<tr>"); //$NON-NLS-1$
                    for (int j = 0; j <= root.getChildCount(); j++) {
                    	// The bottom-right corner is blank, the bottom row shows 1-based column
                    	// numbers, and the right column shows 1-based row numbers.
                    	if (i == root.getChildCount() && j == root.getChildCount()) {
                    		append("<td class=\"matrixruler\">&nbsp;</td>");
                    	} else if (i == root.getChildCount()) {
                    		append("<td class=\"matrixruler\">"+(j+1)+"</td>");
                    	} else if (j == root.getChildCount()) {
                    		append("<td class=\"matrixruler\">"+(i+1)+"</td>");
                    	} else {
                    		boolean cellEmpty = true;
                    		if (i == j) {
                    			DefaultMutableTreeNode diagonal = (DefaultMutableTreeNode) root.getChildAt(i);
                    			if (diagonal.getUserObject() != null) {
                    				IBlock block = (IBlock) diagonal.getUserObject();
                    				StringBuilder td = new StringBuilder();
                    				td.append("<td style=\"");
                    				// Subsystem blocks on the diagonal get a thick black border
                    				// and no padding.
                    				if (block instanceof ISubSystem) {
                    					td.append("border: 2px solid black;padding:0px;");
                    				} else {
                    					td.append("padding:2px;");
                    				}
                    				// Uses the block's own colour when it is visible, otherwise
                    				// the default colour of its type.
                    				if (block.isColorVisible()) {
                    					td.append("background-color:"+color2RGBString(block.getColor())+";");
                    				} else {
                    					td.append("background-color:"+color2RGBString(DataObjectFactory.getDefaultColor(block.getClass()))+";");
                    				}
                    				td.append("\">");
                    				td.append(getReference(getFullName(block), block, style));
                    				// An asterisk marks blocks that are not implicitly enabled.
                    				if (!block.isImplicitlyEnabled()) {
                    					td.append("<div class=\"small\">*</div>");
                    				}
                    				td.append("</td>");
                    				append(td.toString());
                    			} else {
                    				// A diagonal node without a block is drawn as a grey filler
                    				// cell.
                    				append("<td style=\"background-color: #aaaaaa;\">&nbsp;</td>");
                    			}
                    		} else {
                    			DefaultMutableTreeNode source = (DefaultMutableTreeNode) root.getChildAt(i);
                    			DefaultMutableTreeNode target = (DefaultMutableTreeNode) root.getChildAt(j);
                    			if (source != null && target != null) {
                    				Object[] offDiagonal = filteredModel.getConnections(source, target);
                    				// The connections are stacked in an inner table, one row each;
                    				// the last row drops its bottom border so it sits flush with
                    				// the outer border.
                    				if (offDiagonal != null && offDiagonal.length > 0) {
                    					cellEmpty = false;
                    					append("<td style=\"padding:2px;vertical-align:top;height:100%;\">");
                    					beginTable(null, "margin:0px;height:100%;border:1px solid black;");
                    					for (int p = 0; p < offDiagonal.length; p++) {
                    						DefaultMutableTreeNode con = (DefaultMutableTreeNode) offDiagonal[p];
                    						IBlock block = (IBlock) con.getUserObject();
                    						append("<tr align=\"center\" style=\"height:100%;\">");
                    						append("<td " + getToolTip(block) + " style=\"height:100%;");
                    						if (block.isColorVisible()) {
                    							append("background-color:" + color2RGBString(block.getColor()) + ";");
                    						} else {
                    							append("background-color:" + color2RGBString(DataObjectFactory.getDefaultColor(block.getClass())) + ";");
                    						}
                    						if (p == offDiagonal.length-1) {
                    							append("border-bottom: 0px;");
                    						}
                    						append("\">");
                    						append(getReference(getFullName(block), block, style));
                    						if (!block.isImplicitlyEnabled()) {
                    							append("<div class=\"small\">*</div>");
                    						}
                    						append("</td>"); //$NON-NLS-1$
                    						append("</tr>"); //$NON-NLS-1$
                    					}
                    					append("</table>");
                    					append("</td>");
                    				}
                    			}
                    			// cellEmpty stays true when the pair has no connections, and a
                    			// blank cell keeps the grid square.
                    			if (cellEmpty) {
                    				append("<td>&nbsp;</td>");
                    			}
                    		}
                    	}
                    }
                    append("</tr>\n"); //$NON-NLS-1$
                }
                append("</table>\n"); //$NON-NLS-1$
                append("</div>");
                append("<br/>\n"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Returns the pixel width of the widest space-separated word, or 0 for a null or empty name.
     */
    private int calculateWidth(FontMetrics fm, String name) {
        int maxWidth = 0;
        if (!StringUtil.isEmpty(name)) {
            for (String s : name.split(" ")) {
                int width = SwingUtilities.computeStringWidth(fm, s);
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        }
        return maxWidth;
    }

	/**
	 * The table of contents header gets no number. Other headers take their number from the same
	 * generator as the TOC, so the numbers match, and the anchor id comes from getAnchorId.
	 */
	protected void writeSectionHeader(Object sectionName) throws IOException {
        append("<h2>\n"); //$NON-NLS-1$
        if (!sectionName.equals(TABLE_OF_CONTENTS_NAME)) {
            if (getSetting("general.header.numbers")) { //$NON-NLS-1$
                append(headerNumberGenerator.getNumber(sectionName));
                append(". "); //$NON-NLS-1$
            }
        }
        append(getAnchor(sectionName));
        append("</h2>\n"); //$NON-NLS-1$
    }

    /**
     * Creates a fresh number generator, so numbering restarts and follows TOC order. It must run
     * before any section header is written. The subsystem entry's <li> wraps the tree that
     * writeSubSystemTOC opens with its own <li>.
     */
    protected void writeTOC() throws IOException {
    	headerNumberGenerator = new HeaderNumberGenerator();
		append("<h3>\n"); //$NON-NLS-1$
    	append(getAnchor(TABLE_OF_CONTENTS_NAME));
    	append("</h3>\n"); //$NON-NLS-1$
    	append("<div class=\"toc\">");
    	append("<ul>");
    	for (String name : sectionNames) {
    		append("<li>");
    		if (name.equals(SUB_SYSTEMS_NAME)) {
    			writeSubSystemTOC();
    		} else {
    			append(getReference(getAnchorId(name), getHeaderName(name)));
    		}
    		append("</li>");
    	}
    	append("</ul>");
    	append("</div>");
    	append(""); //$NON-NLS-1$
    	append("<br/>\n"); //$NON-NLS-1$
    }

    /**
     * Starts the subsystem tree at the model's root subsystem.
     */
    public void writeSubSystemTOC() throws IOException {
        writeSubSystemTOC(project.getDataModel().getFinder().getRootSubSystem());
    }

    /**
     * Numbers this subsystem at the current level, then pushes a level only when it has child
     * subsystems. Excluded children are skipped before getNumber, so the numbers stay contiguous.
     * For example, with sections [A, subsystems, B], A is 1, the root is 2 with children 2.1 and
     * 2.2, and B is 3.
     */
    public void writeSubSystemTOC(ISubSystem root) throws IOException {
        append("<li>"); //$NON-NLS-1$
        DataObjectFinder finder = project.getDataModel().getFinder();
        StringBuilder buffer = new StringBuilder();
        if (getSetting("general.header.numbers")) {
        	buffer.append(headerNumberGenerator.getNumber(root));
        	buffer.append(". ");
        }
        // The root shows the model-description label; others show their full name when it is
        // non-empty, else their name.
        if (root.isRoot()) {
        	buffer.append(MODEL_DESCRIPTION_NAME);
        } else if (!StringUtil.isEmpty(root.getFullName())) {
        	buffer.append(root.getFullName());
        } else {
        	buffer.append(root.getName());
        }
        append(getReference(buffer.toString(), root)); //$NON-NLS-1$
        List<ISubSystem> subs = finder.getSubSystems(root);
        if (subs.size() > 0) {
        	headerNumberGenerator.increaseIndent();
        	append("<ul>");
        	for (ISubSystem sub : subs) {
        		if (isSubSystemIncluded(sub)) {
        			writeSubSystemTOC(sub);
        		}
        	}
        	append("</ul>");
        	headerNumberGenerator.decreaseIndent();
        }
        append("</li>");
    }

    /**
     * The tooltip takes its title and body from the metadata, and the value is rendered through
     * format, so numbers equal to an AUTO sentinel show the AUTO label.
     */
    protected void writeProperty(String condition, FunctionParameterMetadata<?> setting, Object value) throws IOException {
        String toolTip = getToolTip(setting.getName(), setting.getDescription());
        String text = format(value);
		writeProperty(condition, setting.getName(), text, toolTip);
    }
    

    /**
     * Shows the flag as the Yes or No label.
     */
    protected void writeProperty(String condition, String name, boolean value) throws IOException {
        writeProperty(condition, name, onoff(value));
    }

    /**
     * Shows the data object as a link.
     */
    protected void writeProperty(String condition, String name, IDataObject value) throws IOException {
        writeProperty(condition, name, getReference(value));
    }
    
    /**
     * Renders the symbol through its own HTML.
     */
    protected void writeProperty(String condition, String name, ISymbol value) throws IOException {
        writeProperty(condition, name, makeHTMLSafe(value));
    }

    /**
     * The category is rendered through its toString.
     */
    protected void writeProperty(String condition, String name, ICategory value) throws IOException {
        writeProperty(condition, name, makeHTMLSafe(value));
    }

    protected void writeProperty(String condition, String name, String value) throws IOException {
        writeProperty(condition, name, value, null);
	}

    /**
     * A null condition always writes; otherwise the named boolean setting decides. format is
     * applied again, which for a String only converts newlines, so HTML built earlier is kept. An
     * empty value writes no row and leaves rowCounter unchanged. name is written without escaping.
     */
    protected void writeProperty(String condition, String name, String value, String tooltip) throws IOException {
		if (condition == null || getSetting(condition)) {
			value = format(value);
            if (!StringUtil.isEmpty(value)) {
                rowCounter.increment();
                if (tooltip != null) {
                    append("<tr "); //$NON-NLS-1$
                    append(tooltip);
                    append(">"); //$NON-NLS-1$
                } else {
                    append("<tr>"); //$NON-NLS-1$
                }
                append("<td class=\"propertyheader\">"); //$NON-NLS-1$
                append(name);
                append("&nbsp;</td>"); //$NON-NLS-1$
                append("<td class=\"propertyvalue\">"); //$NON-NLS-1$
                append(value);
                append("</td>"); //$NON-NLS-1$
                append("</tr>\n"); //$NON-NLS-1$
            }
        }
	}

	/**
	 * Column widths of 20% and 80% match the propertyheader and propertyvalue widths in the
	 * stylesheet.
	 */
	protected void writePropertyTableHeader() throws IOException {
	        append("<col width=\"20%\"/>"); 
	        append("<col width=\"80%\"/>"); 
	}

    /**
     * Replaced with a new counter at the start of each generateFiles run.
     */
    protected RowCounter rowCounter;
	/**
	 * Set by writeTOC; getHeaderName, writeSectionHeader and writeSubSystemTOC need it whenever
	 * header numbers are on.
	 */
	protected HeaderNumberGenerator headerNumberGenerator;
}
