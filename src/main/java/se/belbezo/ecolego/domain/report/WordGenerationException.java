/*
 * Checked exception for report failures; its only constructor takes a message and a cause.
 */
package se.belbezo.ecolego.domain.report;

@SuppressWarnings("serial")
public class WordGenerationException extends Exception {
  
  public WordGenerationException(String message, Throwable cause) {
    super(message, cause);
  }
  
}
