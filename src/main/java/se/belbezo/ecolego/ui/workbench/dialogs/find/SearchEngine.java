/*
 * Scans every data object of every workspace project, runs each given query on it and keeps the
 * objects where at least one query matched. SearchWindow turns each checked factory from
 * availableCriteria into a query and collects stream() into its table model. The object list is
 * gathered eagerly when stream() is called, while queries are evaluated lazily as the caller
 * consumes the stream.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * Applies a set of queries to all objects of the projects in the workspace
 * and streams the objects that have at least one match.
 */
public class SearchEngine {
	public static final SearchQueryFactory NAME = new NameSearchQueryFactory();
	public static final SearchQueryFactory FULL_NAME = new
			PropertySearchQueryFactory(IDataObject.FULL_NAME);
	public static final SearchQueryFactory SUB_SYSTEM = new SubSystemSearchQueryFactory();
	public static final SearchQueryFactory DESCRIPTION =
			new PropertySearchQueryFactory(IDataObject.DESCRIPTION);
	public static final SearchQueryFactory TAGS = new
			PropertySearchQueryFactory(IDataObject.TAGS);
	public static final SearchQueryFactory CATEGORY = new
			PropertySearchQueryFactory(IDataObject.CATEGORY);
	public static final SearchQueryFactory UNIT = new UnitSearchQueryFactory();
	public static final SearchQueryFactory EQUATION = new EquationSearchQueryFactory();

	/**
	 * Fixed-size list from Arrays.asList, so entries cannot be added or removed; SearchWindow
	 * sorts a copy for display, so this order is not what the user sees.
	 */
	public static final List<SearchQueryFactory> availableCriteria =
			Arrays.asList(NAME, FULL_NAME, SUB_SYSTEM, DESCRIPTION, TAGS, CATEGORY, EQUATION, UNIT);

	private final Pattern pattern;
	private final List<SearchQuery> queries;

	public static List<SearchQueryFactory> getAvailableCriteria() {
		return availableCriteria;
	}

	/**
	 * Records every query's result, matching or not, so the table can show each criterion's text
	 * even in columns that did not match.
	 */
	private SearchResultContainer search(IDataObject d) {
		SearchResultContainer container = new SearchResultContainer(d);
		for (SearchQuery c : queries) {
			container.addResult(c.apply(d));
		}
		return container;
	}

	public SearchEngine(Pattern pattern, List<SearchQuery> queries) {
		this.pattern = pattern;
		this.queries = queries;
	}

	/**
	 * With an empty query list no container ever has a match, so the stream is empty.
	 */
	public Stream<SearchResultContainer> stream() {
		Stream<IDataObject> stream = setupStream();
		return stream.map(this::search).filter(SearchResultContainer::hasMatches);
	}

	private Stream<IDataObject> setupStream() {
		List<IDataObject> objects = new ArrayList<>();
		// The project count is re-read on each pass, and each project is cast to EcolegoProject,
		// so a project of another type throws ClassCastException.
		for (int i = 0; i < Workspace.getWorkspace().getNumberOfProjects(); i++) {
			EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().getProject(i);
			// Objects are appended project by project, so results keep workspace project order.
			objects.addAll(project.getDataModel().getFinder().getAllObjects());
		}
		return objects.stream();
	}
}
