package se.belbezo.forfun.resources;

/**
 * Action properties of 4FUN, found through the package prefix "se.belbezo.forfun". It has no keys
 * of its own: all come from the player ButtonBundle and, through its parent, the Ecolego one.
 */
public class ButtonBundle extends se.belbezo.player.resources.ButtonBundle {
}
