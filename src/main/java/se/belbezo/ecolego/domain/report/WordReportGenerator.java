/*
 * Builds a Word report from model blocks. Every public write leads to writeImpl. Subsystems are
 * first expanded into their reportable blocks plus the same-namespace parameters their equations
 * reference. Each supported block is then appended to one main document part by its
 * ReportWriterFactory writer, and the result is saved. reportFile holds the first target: a later
 * write to that same file loads the saved report and appends, while any other file starts blank.
 */
package se.belbezo.ecolego.domain.report;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import jakarta.xml.bind.JAXBException;

import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.exceptions.InvalidFormatException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.Document;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.report.writers.IReportWriter;
import se.belbezo.ecolego.domain.report.writers.ReportWriterFactory;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.util.DefaultProgressSupport;

public class WordReportGenerator {
  
  /**
   * Set by the first createDocument call and never changed afterwards.
   */
  private File reportFile;
  
  private final IProgressSupport progressSupport;
  
  public WordReportGenerator(){
    this(null);
  }
  
  /**
   * A null support becomes IProgressSupport.NULL_SUPPORT, so notify calls need no null checks.
   */
  public WordReportGenerator(IProgressSupport progressSupport){
    if(progressSupport == null){
      progressSupport = IProgressSupport.NULL_SUPPORT;
    }
    this.progressSupport = progressSupport;
  }
  
  public void write(File file, ISubSystem subSystem) throws WordGenerationException {
    write( file, Arrays.<IDataObject>asList(subSystem) );
  }
  
  /**
   * Entry data objects are kept as they are, subsystems are replaced by their expanded blocks, and
   * anything else is dropped. The LinkedHashSet keeps first-seen order and drops a block reached
   * twice.
   */
  public void write( File file, Collection<IDataObject> dataObjects ) throws WordGenerationException {
    Set<EntryDataObject<?>> expanded = new LinkedHashSet<>();
    for (IDataObject d : dataObjects) {
      if (d instanceof EntryDataObject) {
        expanded.add((EntryDataObject<?>) d);
      } else if (d instanceof ISubSystem) {
        expanded.addAll(expand((ISubSystem) d));
      }
    }
    
    writeImpl(file, expanded);
  }
  
  /**
   * Assumes the subsystem's parent is a BlockModel whose parent is the DataModel.
   */
  List<EntryDataObject<?>> expand( ISubSystem subSystem ) {
    DataModel model = ((BlockModel) subSystem.getParent()).getParent();
    List<IDataObject> subSystemBlocks = model.getFinder().getBySubSystem( subSystem );
    subSystemBlocks = subSystemBlocks.stream().sorted(( b1, b2 ) -> compareNames(b1, b2)).collect( Collectors.toList());
    
    Set<EntryDataObject<?>> subSystemBlocksAndReferences = createOrderedBlocksSet(subSystemBlocks);
    
    return new ArrayList<EntryDataObject<?>>(subSystemBlocksAndReferences);
  }

  /**
   * Order: the first compartment, then the sorted blocks, with each block's new supported
   * references placed right after it. Example: sorted A, B, C where A references C gives A, C, B.
   * A block is listed only when its used-index iterator yields at least one combination.
   */
  private Set<EntryDataObject<?>> createOrderedBlocksSet( List<IDataObject> subSystemBlocks ) {
    Set<EntryDataObject<?>> orderedBlocks = new LinkedHashSet<>();
    setCompartmentAsFirst(subSystemBlocks);
    for (IDataObject o : subSystemBlocks) {
      if (!ReportWriterFactory.isSupported(o)) {
        continue;
      }
      EntryDataObject<?> block = (EntryDataObject<?>) o;
      Iterator<Object[]> i = DomainUtil.iterator(block).excludeNonUsed().build();
      while (i.hasNext()) {
        orderedBlocks.add( block );
        Object[] indices = i.next();
        ValueContainerEntry expressionEntry = block.get(indices);
        if(expressionEntry == null) {
          continue;
        }
        
        for(Equation equation : DataObjectFinder.getEquations(expressionEntry)){
          addEquationReferences(orderedBlocks, block, equation);
        }
      }
    }
    return orderedBlocks;
  }

  /**
   * Moves only the first compartment in sorted order to the front, changing the list in place.
   */
  private void setCompartmentAsFirst( List<IDataObject> subSystemBlocks ) {
    Optional<IDataObject> firstReportCompartment = subSystemBlocks.stream().filter(block -> block instanceof Compartment).findFirst();
    
    if(firstReportCompartment.isPresent()) {
      subSystemBlocks.remove(firstReportCompartment.get());
      subSystemBlocks.add(0, firstReportCompartment.get());
    }
  }

  /**
   * Keeps supported references whose namespace is the owner's very object (==), so parameters from
   * other namespaces are not pulled in.
   */
  private void addEquationReferences( Set<EntryDataObject<?>> orderedBlocks, EntryDataObject<?> owner , Equation equation ) {
    List<EntryDataObject<?>> parameters = DataObjectFinder.getReferencesFrom(equation);
    parameters = parameters.stream().filter(ReportWriterFactory::isSupported).filter(p -> (p.getNamespace() == owner.getNamespace())).collect(Collectors.toList());
    orderedBlocks.addAll(parameters);
  }
  
  @Deprecated
  private boolean reportWriterBlock(IDataObject o) {
    return ReportWriterFactory.getWriters().keySet().contains(o.getClass());
  }
  
  /**
   * Uses the full name, or the name when the full name is null, lower-cased on both sides, so
   * "Alpha" sorts before "beta".
   */
  private int compareNames(IDataObject firstBlock, IDataObject secondBlock) {
    String name1 = firstBlock.getFullName() != null ? firstBlock.getFullName().toLowerCase() : firstBlock.getName().toLowerCase();
    String name2 = secondBlock.getFullName() != null ? secondBlock.getFullName().toLowerCase() : secondBlock.getName().toLowerCase();
    
    return name1.compareTo(name2);
  }
  
  public void write(File file, EntryDataObject<?> block) throws WordGenerationException {
    writeImpl(file, Arrays.asList(block));
  }
  
  public void write(File file, List<EntryDataObject<?>> blocks)
      throws WordGenerationException {
    writeImpl(file, blocks);
  }

  /**
   * Progress reports 10 at the start, then per-block percentages through a DefaultProgressSupport
   * built with bounds 20 and 80, then 80 before saving. Four blocks give 0, 25, 50 and 75.
   * Unsupported blocks are skipped but still counted, and an empty collection still saves a
   * document.
   */
  private void writeImpl(File file, Collection<EntryDataObject<?>> blocks) throws WordGenerationException {
    progressSupport.notifyProgress(10, "Initializing document...");
    MainDocumentPart document = null;
    
    try {
      document = createDocument(file);
    } catch (Docx4JException e) {
      throw new WordGenerationException(String.format("Cannot load report file %s", file), e);
    }
    
    DefaultProgressSupport writingSupport = new DefaultProgressSupport(progressSupport, 20, 80);
    
    int i = 0;
    for (EntryDataObject<?> edo: blocks) {
      writingSupport.notifyProgress((i * 100) / blocks.size(), String.format("Exporting %s", edo.getName()));
      if(ReportWriterFactory.isSupported(edo)) {
        IReportWriter writer = ReportWriterFactory.getWriter(edo);
        writer.write(document, edo);
      }
      i++;
    }
    
    progressSupport.notifyProgress(80, String.format("Writing to disk..."));
    storeDocument(file, document);
    progressSupport.notifyFinished();
  }
  
  /**
   * On the first call, returns a blank document and records the file. For the same file again,
   * loads the saved report from disk, so an earlier write must have stored it. For any other file,
   * returns a blank document. File.equals compares pathnames, so two spellings of one path count
   * as different files.
   */
  private MainDocumentPart createDocument(File file) throws Docx4JException {
    WordprocessingMLPackage wordPackage = null;
    try {
      wordPackage = WordprocessingMLPackage.createPackage();
    } catch (InvalidFormatException ex) {
      ex.printStackTrace();
    }
    
    if (reportFile == null) {
      reportFile = new File(file.getPath());
      return wordPackage.getMainDocumentPart();
    } else if (reportFile.equals(file)) {
      return WordprocessingMLPackage.load(reportFile).getMainDocumentPart();
    } else {
      return wordPackage.getMainDocumentPart();
    }
  }
  
  /**
   * Copies the main part's XML into a newly created package and saves that package.
   */
  private void storeDocument(File file, MainDocumentPart document)
      throws WordGenerationException {
    try {
      WordprocessingMLPackage wordPackage = WordprocessingMLPackage.createPackage();
      wordPackage.getMainDocumentPart().setJaxbElement((Document) XmlUtils.unmarshalString(document.getXML()));
      wordPackage.save(file);
      
    } catch (Docx4JException | JAXBException ex) {
      throw new WordGenerationException(String.format("Cannot save report file %s", file), ex);
    }
  }
  
  /**
   * Adds a "Heading3" paragraph reading "Equation" and then the converted MathML, under the same
   * append-or-blank rule as write.
   */
  public void writeMML(File file, String mml) throws WordGenerationException, Docx4JException {
    MainDocumentPart document = createDocument(file);

    document.getContent().add(WordConvertUtil.createParagraphWithProperties("Equation", "Heading3"));
    
    WordConvertUtil.insertMML(document, mml);
    storeDocument(file, document);
  }
}
