package se.belbezo.facilialib.resources;

import java.util.ListResourceBundle;

/**
 * Library defaults of the preferences that the library and the applications read but that no
 * application bundle defines. An application's DefaultsBundle sets this one as its parent and
 * overrides rows by key. Values keep their Java types.
 */
public class DefaultsBundle extends ListResourceBundle
{
	private final Object[][] contents = {
		{ "units.classic", false },
		{ "library.svn.host", "" },
		{ "library.svn.path", "" },
		{ "library.svn.user", "" },
		{ "library.svn.password", "" },
		{ "db.project", "" },
		{ "db.server.username", "" },
		{ "db.server.password", "" },
		{ "nuclidedb.recent", "" },
	};

	@Override
	public Object[][] getContents()
	{
		return contents;
	}
}
