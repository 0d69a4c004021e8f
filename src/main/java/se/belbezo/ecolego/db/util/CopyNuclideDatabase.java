/*
 * Command-line utility that rebuilds seven nuclide tables in an embedded Derby database and fills
 * them from an ODBC data source. main drives it through the shared singleton: setup opens both
 * connections, create drops and recreates each table and then copies its rows, and destroy closes
 * the connections. Each table is described by the same index in five parallel arrays: tables,
 * fieldNames, primaryKeys, fieldTypes and selectExpression. An entry added to one array must be
 * added at that index in all of them. setup must run before create, because copyTables reads
 * through the source connection that setup opens.
 */
package se.belbezo.ecolego.db.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.MaterialModel;

public class CopyNuclideDatabase {
    private static CopyNuclideDatabase instance = new CopyNuclideDatabase();

    private Connection accessCon;
    private PreparedStatement findDecayStmt;
    private PreparedStatement findAllNuclideStmt;
    private PreparedStatement findNameStmt;

    private DataModel dataModel;
    private MaterialModel model;

    /**
     * Static so that main can hand the Derby connection to create, where it is the copy target.
     */
    private static Connection derbyCon;

    public static CopyNuclideDatabase getInstance() {
        return instance;
    }

    public void setup() throws Exception {
        // Loading the driver class registers it with DriverManager; the ODBC source named Tori is
        // then opened with empty properties.
        Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        Properties prop = new Properties();
        String url = "jdbc:odbc:Tori";
        accessCon = DriverManager.getConnection(url, prop);

        Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
        // create=true makes Derby create the nuclides database on first use instead of failing.
        url = "jdbc:derby:nuclides;create=true";
        derbyCon = DriverManager.getConnection(url);
    }

    public void destroy() throws Exception {
        accessCon.close();
        derbyCon.close();
    }

    public static void main(String[] args) throws Exception {
        try {
            getInstance().setup();
            getInstance().create(derbyCon);
            getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Table names in copy order; index t selects the matching entries in fieldNames, primaryKeys,
     * fieldTypes and selectExpression.
     */
    String[] tables = new String[] { "parents", "parents2", "gammas", "betas", "alphas", "XIntensities", "Xrays" };

    /**
     * Column names used both by CREATE TABLE and to size the INSERT; position 0 of every row is
     * id, which receives the generated running number. Int is quoted so that it is read as a
     * column name rather than the SQL INT keyword.
     */
    String[][] fieldNames = new String[][] {
            { "id", "A", "Z", "Symb", "iZA", "El", "ElStr", "TSek", "JPi", "Abund", "AbundStr", "SnStr", "SpStr" },
            { "id", "iZA", "nMode", "DSID", "Spec", "Mode", "Perc", "PercStr", "QStr" },
            { "id", "IZa", "Eg", "Ig" },
            { "id", "IZa", "Eb", "Ib" },
            { "id", "IZa", "Ea", "Ia" },
            { "id", "iZA", "XCode", "\"Int\"" },
            { "id", "XCode", "Z", "Energy", "Kint", "L1Int", "L2Int", "L3Int" } };
    String[] primaryKeys = new String[] { "iZA", "id", "id", "id", "id", "id", "id" };
    /**
     * Declared column type per field; copyTables also picks the JDBC setter from the prefix
     * Varchar, Integer or Double.
     */
    String[][] fieldTypes = new String[][] {
            { "Integer NOT NULL", "Integer NOT NULL", "Integer NOT NULL", "Varchar(2) NOT NULL", "Integer NOT NULL",
                    "Integer",
                    "Varchar(23)", "Double", "Varchar(37)", "Varchar(28)", "Double", "Varchar(27)", "Varchar(50)",
                    "Varchar(50)" },
            { "Integer NOT NULL", "Integer NOT NULL", "Integer NOT NULL", "Varchar(30)", "Varchar(2)", "Varchar(8)",
                    "Double", "Varchar(50)", "Varchar(50)" },
            { "Integer NOT NULL", "Integer NOT NULL", "Double", "Double" },
            { "Integer NOT NULL", "Integer NOT NULL", "Double", "Double" },
            { "Integer NOT NULL", "Integer NOT NULL", "Double", "Double" },
            { "Integer NOT NULL", "Integer NOT NULL", "Integer NOT NULL", "Double" },
            { "Integer NOT NULL", "Integer NOT NULL", "Integer NOT NULL", "Double", "Double", "Double", "Double",
                    "Double" }, };
   
    /**
     * Source queries, read by position: result column f (1-based) fills field f. Each query must
     * therefore list its columns in the order of fieldNames after id.
     */
    private final String[] selectExpression = new String[] { "SELECT * FROM parents", "SELECT * FROM parents2",
            "SELECT IZa,Eg,Ig FROM gammas", "SELECT IZa,Eb,Ib FROM betas",
            "SELECT IZa,Ea,Ia FROM alphas",
            "SELECT iZA, XCode, Int FROM XIntensities",
            "SELECT XCode, Z, Energy, Kint,L1Int,L2Int,L3Int FROM XRays" };

    public void create(Connection targetCon) throws Exception {
        createTables(targetCon);
        copyTables(targetCon);
    }

    /**
     * Each table is dropped first and any failure is ignored, so a run against a fresh database,
     * where the table does not exist yet, still proceeds.
     */
    private void createTables(Connection targetCon) throws SQLException {
        Statement stat = targetCon.createStatement();
        for (int t = 0; t < tables.length; t++) {
            String table = tables[t];
            try {
                stat.executeUpdate("DROP TABLE " + table);
            } catch (Exception e) {
            }
            StringBuilder sql = new StringBuilder();
            // For gammas this builds "CREATE TABLE gammas ( id Integer NOT NULL, IZa Integer NOT
            // NULL, Eg Double, Ig Double,PRIMARY KEY (id))"; the PRIMARY KEY clause absorbs the
            // comma written after the last column.
            sql.append("CREATE TABLE ").append(table).append(" (");
            for (int f = 0; f < fieldNames[t].length; f++) {
                sql.append(" ").append(fieldNames[t][f]).append(" ");
                sql.append(fieldTypes[t][f]);
                sql.append(",");
            }
            sql.append("PRIMARY KEY (").append(primaryKeys[t]).append("))");
            System.out.println(sql);
            stat.execute(sql.toString());
        }
    }

    private void copyTables(Connection targetCon) throws SQLException {
        Statement query = accessCon.createStatement();

        for (int t = 0; t < tables.length; t++) {
            String table = tables[t];
            // One placeholder is written per field; for example, gammas has four fields and gets
            // VALUES(?,?,?,?).
            StringBuilder sql = new StringBuilder("INSERT INTO " + table + " VALUES(");
            for (int f = 0; f < fieldNames[t].length; f++) {
                sql.append("?");
                if (f < fieldNames[t].length - 1)
                    sql.append(",");
            }
            sql.append(")");
            System.out.println("Insert:" + sql.toString());
            PreparedStatement update = targetCon.prepareStatement(sql.toString());
            sql = new StringBuilder(selectExpression[t]);
            System.out.println("Update:" + sql.toString());
            ResultSet rs = query.executeQuery(sql.toString());
            // The running id restarts at 0 for every table, so ids are unique only within one
            // table.
            int key = 0;
            while (rs.next()) {
                // The first column gets a generated running id, the rest are copied from the source row
                update.setInt(1, key++);
                for (int f = 1; f < fieldNames[t].length; f++) {
                    // The setter follows the declared target type. By JDBC rules, getInt and
                    // getDouble return 0 for a SQL NULL source value, so missing numbers arrive as
                    // 0.
                    if (fieldTypes[t][f].startsWith("Varchar")) {
                        update.setString(f + 1, rs.getString(f));
                    } else if (fieldTypes[t][f].startsWith("Integer")) {
                        update.setInt(f + 1, rs.getInt(f));
                    } else if (fieldTypes[t][f].startsWith("Double")) {
                        update.setDouble(f + 1, rs.getDouble(f));
                    } else {
                        System.out.println(fieldTypes[t][f]);
                    }
                }
                update.executeUpdate();
            }
        }
    }
}
