package se.belbezo.ecolego.ui.component;

/**
 * Interface to be implemented by components containing a text field that
 * is supposed to contain a name.
 *
 */
public interface INameText {
}
