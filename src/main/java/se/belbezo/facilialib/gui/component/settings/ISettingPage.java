package se.belbezo.facilialib.gui.component.settings;

import java.util.List;

import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * A page of settings: its own settings, groups of settings shown on the page and sub-pages.
 */
public interface ISettingPage<T extends FunctionParameterMetadata<?>> extends ISettingContainer<T> {

	List<? extends ISettingContainer<T>> getGroups();

	List<? extends ISettingPage<T>> getPages();
}
