/*
 * Declares an id getter and read-write access to a settings string.
 */
package se.belbezo.ecolego.domain;

public interface IExternalModel {
    public String getId();

    public String getSettings();

    public void setSettings(String settings);
}
