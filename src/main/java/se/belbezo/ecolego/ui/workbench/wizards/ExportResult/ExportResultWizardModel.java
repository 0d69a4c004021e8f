/*
 * Holds the state shared by the export-results wizard's pages: the card names and current card,
 * the chosen format, the selected outputs, the target file, the HDF data-size option and the
 * navigation flags. Presenters write into it through the setters, and most setters publish the
 * change through one PropertyChangeSupport, so other presenters react by subscribing with the
 * when... methods. Changing the current card first resets the exported flag and then announces the
 * card, which is how each presenter sets up its page. export() hands the final selection to
 * ResultExporter.
 */
package se.belbezo.ecolego.ui.workbench.wizards.ExportResult;

import com.google.common.collect.ImmutableSet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.writers.hdf.Ecolego2HDF;
import se.belbezo.ecolego.ui.workbench.wizard.IWizardModel;
import se.belbezo.ecolego.ui.workbench.wizard.InfoPanelData;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.GenericFileFilter;

public class ExportResultWizardModel implements IWizardModel {

  /**
   * Property names used with PropertyChangeSupport; the selected outputs and the file use the
   * literal names "selected-results" and "file" instead, so their setters and the matching when...
   * methods must keep the same strings.
   */
  private static final String PROPERTY_INFO_PANEL_DATA = "infoPanelData";
  private static final String PROPERTY_FILE_FORMAT = "fileFormat";
  private static final String PROPERTY_CAN_GO_FORWARD = "canGoForward";
  private static final String PROPERTY_CAN_GO_BACKWARD = "canGoBackward";
  private static final String PROPERTY_CAN_FINISH = "canFinish";
  private static final String PROPERTY_CAN_CANCEL = "canCancel";
  private static final String PROPERTY_CURRENT_CARD = "currentCard";
  private static final String PROPERTY_EXPORTED = "exported";
  private static final String PROPERTY_RELEASED = "released";

  // Wizard navigation
  private List<String> cards;
  private String currentCard;

  // Export selection
  private FileFilter fileFormat;
  /**
   * Fixed order of the formats offered on the format page; it matches the filter order FileView
   * gives its browse panel.
   */
  private final FileFilter[] allFormats;
  private Collection<OutputReference> selectedOutputs;
  private File selectedFile;
  private Ecolego2HDF.Processing dataSize;

  // Boolean values
  private boolean canGoForward;
  private boolean canGoBackward;
  private boolean canFinish;
  /**
   * Cancel starts enabled, while the other navigation flags start false.
   */
  private boolean canCancel = true;
  private boolean exported;

  // Events
  private final PropertyChangeSupport support = new PropertyChangeSupport(this);

  // Infopanels
  private InfoPanelData infoPanelData;

  public ExportResultWizardModel() {
    // Card names are appended as presenters are constructed, so getCardNames follows presenter
    // construction order.
    cards = new LinkedList<String>();
    allFormats = new GenericFileFilter[]{FileChooserUtil.ECOLEGO_RESULT_FILTER, FileChooserUtil.EXCEL_FILTER_EXTENDED,
        FileChooserUtil.ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER,
        FileChooserUtil.HDF5_FILTER};
    selectedOutputs = new HashSet<OutputReference>();
    dataSize = Ecolego2HDF.Processing.ALL;
  }

  @Override
  public void setCurrentCard(String card) {
    // The exported flag is cleared before the card event, so the progress page's exported listener
    // turns finish off and cancel on before any card listener runs; the reset fires only if the
    // flag was true.
    setExported(false);
    String oldCard = currentCard;
    currentCard = card;
    support.firePropertyChange(PROPERTY_CURRENT_CARD, oldCard, currentCard);
  }

  public void addCardName(String name) {
    cards.add(name);
  }

  @Override
  public List<String> getCardNames() {
    return cards;
  }

  @Override
  public String getCurrentCard() {
    return currentCard;
  }

  public void setInfoPanelData(InfoPanelData infoPanelData) {
    InfoPanelData oldInfoPanelData = this.infoPanelData;
    this.infoPanelData = infoPanelData;
    support.firePropertyChange(PROPERTY_INFO_PANEL_DATA, oldInfoPanelData, this.infoPanelData);
  }

  public InfoPanelData getInfoPanelData() {
    return infoPanelData;
  }

  public FileFilter[] getAllFormats() {
    return allFormats;
  }

  public void setFileFormat(FileFilter format) {
    FileFilter oldFileFormat = fileFormat;
    this.fileFormat = format;
    // For HDF5, each selected output is replaced by a reference rebuilt from only its context id
    // and output id, and collecting into a set merges any that become equal. This fires the
    // selected-outputs event before the format event, with fileFormat already updated, so
    // listeners of either event see the new format.
    if (FileChooserUtil.HDF5_FILTER.equals(fileFormat)) {
      setSelectedOutputs(this.selectedOutputs.stream()
          .map(out -> out = OutputReference.create(out.getContextId(), out.getOutputId()))
          .collect(Collectors.toSet()));
    }
    support.firePropertyChange(PROPERTY_FILE_FORMAT, oldFileFormat, this.fileFormat);
  }

  public FileFilter getFileFormat() {
    return fileFormat;
  }

  public void setSelectedOutputs(Collection<OutputReference> references) {
    // The old value is a copy because the live set is replaced below; PropertyChangeSupport skips
    // the event when old and new sets are equal, so setting the same outputs again notifies
    // nobody.
    Collection<OutputReference> oldSelectedOutputs = new HashSet<OutputReference>();
    oldSelectedOutputs.addAll(selectedOutputs);
    selectedOutputs = new HashSet<OutputReference>();
    // Null counts as an empty selection, and the caller's collection is copied, so later changes
    // to it do not reach the model.
    this.selectedOutputs.addAll(references != null ? references : ImmutableSet.of());
    support.firePropertyChange("selected-results", oldSelectedOutputs, this.selectedOutputs);
  }

  public Collection<OutputReference> getSelectedOutputs() {
    return selectedOutputs;
  }

  /**
   * True when at least one selected output's context is probabilistic according to the current
   * project's result model; an empty selection gives false. The project lookup runs on every call,
   * when the method reference is formed.
   */
  public boolean isProbabilistic() {
    return selectedOutputs.stream()
        .map(OutputReference::getContextId)
        .filter(Util.getProject().getSimulationModel().getResultModel()::isProbabilistic)
        .findFirst()
        .isPresent();
  }

  public void setSelectedFile(File file) {
    File oldSelectedFile = this.selectedFile;
    this.selectedFile = file;
    support.firePropertyChange("file", oldSelectedFile, this.selectedFile);
  }

  public File getSelectedFile() {
    return selectedFile;
  }

  public void setDataSize(Ecolego2HDF.Processing dataSize) {
    // Stored without a change event, so no listener learns of it.
    this.dataSize = dataSize;
  }

  public Ecolego2HDF.Processing getDataSize() {
    return dataSize;
  }

  @Override
  public void setCanGoForward(boolean canGoForward) {
    boolean oldCanGoForward = this.canGoForward;
    this.canGoForward = canGoForward;
    support.firePropertyChange(PROPERTY_CAN_GO_FORWARD, oldCanGoForward, this.canGoForward);
  }

  @Override
  public void setCanGoBackward(boolean canGoBackward) {
    boolean oldCanGoBackward = this.canGoBackward;
    this.canGoBackward = canGoBackward;
    support.firePropertyChange(PROPERTY_CAN_GO_BACKWARD, oldCanGoBackward, this.canGoBackward);
  }

  @Override
  public void setCanFinish(boolean canFinish) {
    boolean oldCanFinish = this.canFinish;
    this.canFinish = canFinish;
    support.firePropertyChange(PROPERTY_CAN_FINISH, oldCanFinish, this.canFinish);
  }

  @Override
  public void setCanCancel(boolean canCancel) {
    boolean oldCanCancel = this.canCancel;
    this.canCancel = canCancel;
    support.firePropertyChange(PROPERTY_CAN_CANCEL, oldCanCancel, this.canCancel);
  }

  /**
   * Boolean events fire only when the value actually changes.
   */
  public void setExported(boolean exported) {
    boolean oldExported = this.exported;
    this.exported = exported;
    support.firePropertyChange(PROPERTY_EXPORTED, oldExported, this.exported);
  }

  /**
   * ProgressPresenter calls this inside its background worker, and any exception thrown here
   * reaches that worker's done() through get().
   */
  public void export() throws Exception {
    ResultExporter.exportSimulationResult(selectedOutputs, selectedFile, dataSize);
  }

  @Override
  public void release() {
    // Empties the output set in place, then fires the released event, which always fires because
    // false and true differ; ProgressPresenter cancels its worker on it.
    selectedFile = null;
    selectedOutputs.clear();
    support.firePropertyChange(PROPERTY_RELEASED, false, true);
  }

  @Override
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    support.addPropertyChangeListener(propertyName, listener);
  }

  public void whenFileFormatChanges(PropertyChangeListener listener) {
    addPropertyChangeListener(PROPERTY_FILE_FORMAT, listener);
  }

  public void whenSelectedOutputsChange(PropertyChangeListener listener) {
    addPropertyChangeListener("selected-results", listener);
  }

  public void whenSelectedFileChanges(PropertyChangeListener listener) {
    addPropertyChangeListener("file", listener);
  }

  public void whenInfoPanelDataChanges(PropertyChangeListener listener) {
    addPropertyChangeListener(PROPERTY_INFO_PANEL_DATA, listener);
  }

  public void whenCanGoForwardChanges(PropertyChangeListener listener) {
    addPropertyChangeListener(PROPERTY_CAN_GO_FORWARD, listener);
  }

  public void whenCanGoBackwardChanges(PropertyChangeListener listener) {
    addPropertyChangeListener(PROPERTY_CAN_GO_BACKWARD, listener);
  }

  public void whenCanFihishChanges(PropertyChangeListener listener) {
    addPropertyChangeListener(PROPERTY_CAN_FINISH, listener);
  }

  public void whenCanCancelChanges(PropertyChangeListener listener) {
    addPropertyChangeListener(PROPERTY_CAN_CANCEL, listener);
  }

  public void whenExportedChanges(PropertyChangeListener listener) {
    addPropertyChangeListener(PROPERTY_EXPORTED, listener);
  }

  public void whenModelReleases(PropertyChangeListener listener) {
    addPropertyChangeListener(PROPERTY_RELEASED, listener);
  }

  public void whenCurrentCardChanges(PropertyChangeListener listener) {
    addPropertyChangeListener(PROPERTY_CURRENT_CARD, listener);
  }
}
