package se.belbezo.newdb.domain.excel;

/**
 * Export options of database workbooks, stored in the export options under "include",
 * "header-filter" and "alternate-background".
 */
public interface IExcelDatabaseConstants {

	enum Include {
		ALL, DEFINITIONS_ONLY
	}

	enum HeaderFilter {
		NONE, DEFINITION, VALUE
	}

	enum AlternateBackground {
		NONE, INSTANCES, ENTRIES, ROWS
	}
}
