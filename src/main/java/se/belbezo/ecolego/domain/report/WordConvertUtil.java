/*
 * Static helpers that turn model text into docx4j content for Word reports. Description text is
 * rewritten into light HTML, with caret exponents as superscripts and underscore suffixes as
 * subscripts, and passed to the docx4j XHTML importer. MathML goes through a bundled XSL
 * stylesheet into Office Math markup, which is spliced into the main document by rewriting its
 * whole XML. writeEquations handles one data object: it builds one row per index combination,
 * folds the most frequent equation into a single leading row, passes each row to the given
 * IEquationWriter, and then describes the objects those equations reference.
 */
package se.belbezo.ecolego.domain.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.xml.bind.JAXBException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.docx4j.XmlUtils;
import org.docx4j.convert.in.xhtml.XHTMLImporterImpl;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.openpackaging.parts.WordprocessingML.NumberingDefinitionsPart;
import org.docx4j.wml.Document;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.PPrBase;
import org.docx4j.wml.R;
import org.docx4j.wml.Text;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.report.writers.EquationDescriptionWriter;
import se.belbezo.ecolego.domain.report.writers.Row;
import se.belbezo.ecolego.domain.report.writers.equation.IEquationWriter;
import se.belbezo.ecolego.domain.util.IndexIteratorBuilder;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

public class WordConvertUtil {
  
  public static List<Object> addHTMLStringToWord(MainDocumentPart document, String htmlDescription) throws WordGenerationException {
    return addHTMLStringToWord( document, htmlDescription, false);
  }

  /**
   * Returns the imported block-level objects without adding them to the document, so the caller
   * decides where they go. The flag skips the exponent and suffix rewriting, and a null html
   * becomes an empty body.
   */
  public static List<Object> addHTMLStringToWord(MainDocumentPart document, String html, boolean isDescriptionOrHeader) throws WordGenerationException {
    html = html == null ? "" : html;
    if(!isDescriptionOrHeader){
      html = convertExponentAndSuffixesToHTML(html);
    }
    // Normalizes break tags so the importer gets well-formed XHTML: the pattern matches "<br>",
    // "</br>" and longer slash runs, and each becomes "<br/>"; an existing "<br/>" is left
    // unchanged.
    String unescaped = "<html><body>" + html.replaceAll("</*br>", "<br/>") + "</body></html>";
    
    try {
      
      // Each call creates a new numbering part, attaches it to the document and loads docx4j's
      // default numbering before the import runs.
      NumberingDefinitionsPart ndp = new NumberingDefinitionsPart();
      document.addTargetPart(ndp);
      ndp.unmarshalDefaultNumbering();
      return new XHTMLImporterImpl((WordprocessingMLPackage) document.getPackage()).convert(unescaped, null);
    } catch(JAXBException|Docx4JException ex) {
      throw new WordGenerationException ( String.format("Cannot add new xml part to document %s", document), ex);
    }
  }

  /**
   * The two rewrites exclude each other: any caret in the text selects superscripting only, so
   * "x_i^2" keeps its underscore.
   */
  private static String convertExponentAndSuffixesToHTML(String htmlDescription) {
    if(htmlDescription.contains("^")){
      return convertExponentToHTML(htmlDescription);
    } else {
      return convertSuffixesToHTML(htmlDescription);
    }
  }
  
  /**
   * The matcher walks the unchanged original while replaceFirst edits the copy; earlier matches
   * have already lost their caret, so replaceFirst hits the occurrence just found. Example:
   * "a^2+b^-3" becomes "a<sup>2</sup>+b<sup>-3</sup>", and a caret without digits stays.
   */
  private static String convertExponentToHTML(String htmlDescription) {
    Matcher m = Pattern.compile("\\^\\-*\\d+").matcher(htmlDescription);
    while(m.find()){
      htmlDescription = htmlDescription.replaceFirst("\\^\\-*\\d+","<sup>" + m.group().substring(1) + "</sup>");
    }
    return htmlDescription;
  }

  /**
   * Everything after the first underscore becomes a comma-separated subscript, so "k_i_j" becomes
   * "k<sub>i, j</sub>". Text without an underscore still gets an empty <sub></sub>, and trailing
   * underscores add nothing because split drops trailing empty parts.
   */
  private static String convertSuffixesToHTML(String htmlDescription) {
    String[] indices = htmlDescription.split("_");
    StringBuilder sb = new StringBuilder();
    for(int j = 1; j < indices.length; j++){
      sb.append(indices[j] + ( j == indices.length-1 ? "" : ", " ));
    }
    return indices[0] + "<sub>" + sb + "</sub>";
  }
  
  /**
   * Input and output bytes both use the platform default charset. The stylesheet stream is closed
   * whether or not the transform succeeds, and a failure is rethrown with the MathML text in the
   * message.
   */
  public static String transformMML2OMML(String mml) throws WordGenerationException {
    
    ByteArrayInputStream bais = new ByteArrayInputStream( mml.getBytes() );
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    TransformerFactory tFactory = TransformerFactory.newInstance();
    InputStream is = Resources.getResourceAsStream("se/belbezo/ecolego/resources/report/MML2OMML.XSL"); 
    
    try {
      Transformer transformer = tFactory.newTransformer ( new StreamSource(is) );
      
      transformer.transform (new StreamSource(bais), new StreamResult(baos) );
    } catch ( TransformerException ex ) {
      throw new WordGenerationException( String.format( "Cannot transform MathML %s to OMML", mml), ex);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch ( IOException ex ) {
          // The stylesheet stream is no longer needed.
        }
      }
    }

    StringBuilder sb = new StringBuilder();
    sb.append(new String(baos.toByteArray()));
    
    // The first 38 characters of the transformer output are always cut off, so the result depends
    // on the output starting with text of exactly that length.
    int lineXMLVersionTagLength = 38;
    return sb.replace(0, lineXMLVersionTagLength, "").toString();
  }
  
  /**
   * Builds a detached paragraph with one plain-text run, with textStyle as the paragraph style id
   * (writeMML passes "Heading3"); the caller must add it to a document.
   */
  public static P createParagraphWithProperties(String paragraphText, String textStyle) {
    ObjectFactory factory = new ObjectFactory();
    P paragraph = factory.createP();

    Text text = factory.createText();
    text.setValue(paragraphText);

    R run = factory.createR();
    run.getContent().add(text);
    paragraph.getContent().add(run);

    PPr pPr = factory.createPPr();
    PPrBase.PStyle pStyle = factory.createPPrBasePStyle();
    pPr.setPStyle(pStyle);

    pStyle.setVal(textStyle);
    paragraph.setPPr(pPr);
    
    return paragraph;
  }

  /**
   * Appends by text surgery: the OMML is wrapped in a paragraph, the main part is serialized, the
   * markup is inserted before every "<w:sectPr" match, and the whole document is unmarshalled
   * again.
   */
  public static void insertMML(MainDocumentPart document, String mml) throws WordGenerationException {
    String omml = transformMML2OMML(mml);
    
    // Each <m:oMath> gets an opening <w:p>, closed after </m:oMath> below; the two replacements
    // must stay paired or the XML becomes unbalanced.
    omml = omml.replaceAll("<m:oMath", "<w:p w:rsidRDefault=\"005A6A79\" w:rsidR=\"005A6A79\"><m:oMath");
    // Asterisks become a character reference, and an escaped "&&" and a doubled &or; become the
    // logical-and and logical-or signs with spaces around them.
    omml = omml.replaceAll("\\*", "&#x22C5;");
    omml = omml.replaceAll("&amp;&amp;", " \u2227 ");
    omml = omml.replaceAll("&or;&or;", " \u2228 ");
    omml = omml.replaceAll("</m:oMath>", "</m:oMath></w:p>");
    
    //"Dirty fix" to add elements to document
    String xml = document.getXML();
    xml = xml.replaceAll("<w:sectPr", omml + "<w:sectPr");

    Document wordDocument = null;
    try {
      wordDocument = (Document) XmlUtils.unmarshalString(xml);
    } catch ( JAXBException e ) {
      throw new WordGenerationException(String.format("Cannot convert input string %s to word document %s", omml, document), e);
    }
    
    // The part now holds freshly unmarshalled objects, so content objects taken from it before
    // this call no longer belong to it.
    document.setJaxbElement(wordDocument);
    
  }
  
  /**
   * Example: four index combinations, three giving equation E and one giving F, produce rows [E
   * without indices, F with its indices]. The reference set starts with edo and keeps first-seen
   * order, and descriptions are written only when some other object is referenced.
   */
  public static void writeEquations(MainDocumentPart document, EntryDataObject<?> edo, BiFunction<EntryDataObject<?>, Object[], Equation> function, IEquationWriter<EntryDataObject<?>> equationWriter) throws WordGenerationException {
    EquationDescriptionWriter equationDescriptionWriter = new EquationDescriptionWriter();
    List<Row> rows = getAllRows(edo, function);
    
    Equation defaultEquation = findDefaultEquation(rows);
    List<Row> defaultRows = findRowsFor(defaultEquation,rows);
    
    // Folding happens only when the default equation covers more than one row. With no rows the
    // default is null, nothing matches and nothing is written.
    if(defaultRows.size() > 1) {
      rows.removeAll(defaultRows);
      rows.add(0, new Row(defaultEquation) );
    }
    
    Set<EntryDataObject<?>> parameters = new LinkedHashSet<>();
    parameters.add(edo);
    
    for(Row row : rows){
      Equation equation = row.getEquation();
      Object[] indices = row.getIndices();
      
      equationWriter.write(document, edo, equation, indices);
      parameters.addAll(DataObjectFinder.getReferencesFrom(equation));
    }
    
    if(parameters.size() > 1){
      equationDescriptionWriter.write(document, new ArrayList<>(parameters)); 
    }
  }
  
  /**
   * Calls function once per index combination in iterator order and keeps only those combinations
   * that yield an equation; writeEquations then reorders the returned mutable list.
   */
  public static List<Row> getAllRows( EntryDataObject<?> edo, BiFunction<EntryDataObject<?>, Object[], Equation> function ) {
    List<Row> rows = new ArrayList<>();
    Iterator<Object[]> i = new IndexIteratorBuilder(edo).build();
    
    while(i.hasNext()){
      Object[] indices = i.next();
      Equation equation = function.apply(edo, indices);
      
      if(equation != null){
        rows.add(new Row(equation, indices));
      }
    }
    
    return rows;
  }
  
  /**
   * The TreeMap maps each count to the first equation seen with that count, so lastEntry gives the
   * most frequent one, and ties go to the earliest. Example: E,F,E,F,G gives {1:G, 2:E} and
   * returns E. Empty input returns null. Collections.frequency rescans the list for each element,
   * so the cost grows quadratically.
   */
  public static Equation findDefaultEquation(List<Row> rows) {
    List<Equation> equations = new ArrayList<>();
    for (Row row : rows) {
      equations.add(row.getEquation());
    }

    NavigableMap<Integer, Equation> countedEquations = new TreeMap<>();
    Set<Equation> uniqueEquations = new HashSet<>();
    for (Equation equation : equations) {
      uniqueEquations.add(equation);
      int frequency = Collections.frequency(equations, equation);
      if (!countedEquations.containsKey(frequency)) {
        countedEquations.put(frequency, equation);
      }
    }
    return !countedEquations.isEmpty() ? countedEquations.lastEntry().getValue() : null;
  }
  
  /**
   * Matches through Equation.equals, returns a new list and leaves rows unchanged.
   */
  public static List<Row> findRowsFor(Equation equation, List<Row> rows){
    List<Row> rowToRemove = new ArrayList<>();
    for(Row row : rows) {
      if(row.getEquation().equals(equation)){
        rowToRemove.add(row);
      }
    }
    return rowToRemove;
  }
  
  /**
   * Manual round trip: reads MathML from a dialog, writes it through WordReportGenerator.writeMML
   * into a temporary .docx, and opens that file.
   */
  public static void main( String[] args ) throws Exception  {
    File file = File.createTempFile("math", ".docx");
    String lightMML = "";
    String mml = Dialogs.showTextAreaMessageDialog(null, "Write some MML please", "MathML", lightMML);
    StringBuilder builder = new StringBuilder();
    // Prefixes every tag name with "mml:" and keeps a closing slash ahead of the prefix, so
    // "<mi>x</mi>" becomes "<mml:mi>x</mml:mi>", matching the namespace declared on the wrapper
    // root.
    for(int i = 0; i < mml.length(); i++) {
      char c = mml.charAt(i);
      builder.append(c);
      if(c == '<') {
        if(mml.charAt(i + 1) == '/') {
          i ++;
          builder.append("/");
        }
        builder.append("mml:");
      }
    }
    
    mml = builder.toString();
    mml = "<mml:math xmlns:mml=\"http://www.w3.org/1998/Math/MathML\" xmlns:m=\"http://schemas.openxmlformats.org/officeDocument/2006/math\">" + mml + "</mml:math>";
    
    WordReportGenerator generator = new WordReportGenerator();
    
    try {
      generator.writeMML(file, mml);
      IOUtil.editDocument(file.getCanonicalFile());
    } catch ( Exception e ) {
      Dialogs.exception(e);
    }
  }
  }
