package se.belbezo.ecolego.ui.component;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * HTMLEditorKit which keeps its own StyleSheet instead of using the shared default one.
 */
public class CustomHTMLEditorKit
    extends HTMLEditorKit {
  
  /**
   * Null until a sheet is set or getStyleSheet is first called.
   */
  private StyleSheet styles;

  public CustomHTMLEditorKit() {
    super();
  }
  
  /**
   * Sets the StyleSheet to use for HTML rendering.
   * 
   * This override simply remembers the StyleSheet that is set here so that it can be 
   * returned without modification in getStyleSheet below.
   */
  public void setStyleSheet(StyleSheet styleSheet) {
    this.styles = styleSheet;
  }
  
  /**
   * Fetches the StyleSheet to use for HTML rendering.
   * 
   * This override returns the last StyleSheet set by calling setStyleSheet above without 
   * any modifications. If no StyleSheet has been set a new StyleSheet that includes the 
   * rules of the default implementation is returned.
   */
  public StyleSheet getStyleSheet() {
    // Without a prior set, this stores and keeps returning an own sheet built on the shared default
    // sheet. Edits to that own sheet do not reach other kits.
    if (styles == null) {
      styles = new StyleSheet();
      styles.addStyleSheet(super.getStyleSheet());
    }
    return styles;
  }
}
