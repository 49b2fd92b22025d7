/*
 * Keeps one shared JDBC connection and turns annotation-cache and feedback calls into SQL text run
 * on it. getInstance builds the connection on first use. The public methods build statements with
 * escape and pass them to execute or executeScalar, which sit on executeQuery. SQL errors are
 * printed and swallowed, so callers see only false or null. Cached bodies go to the cache table by
 * id and feedback goes to the stat table.
 */
package sk.lorbetia.bradezo.pannda;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import sk.lorbetia.bradezo.pannda.annotation.Annotation;

public class Database {
    // Properties------------------------------------------------------------------------
    private static Database database;
    private Connection conn;

    // Enums-----------------------------------------------------------------------------
    public enum StatType {
        /**
         * Constant names are written verbatim into the stat type column by addStat, e.g. isWrong.
         */
        isOK, isWrong, addComment;
    }

    // Constructing----------------------------------------------------------------------
    public static synchronized Database getInstance() {
        // Synchronized so that concurrent first callers open only one connection. If construction
        // fails the field stays null, so this call returns null and the next call tries again.
        if (database == null) {
            try {
                database = new Database(Global.DB_DRIVER, Global.DB_URL,
                        Global.DB_LOGIN, Global.DB_PASSWORD);
            } catch (Exception e) {
                e.printStackTrace();
                database = null;
            }
        }
        return database;
    }

    private Database(String driver, String url, String login,
                     String password) throws InstantiationException,
            IllegalAccessException, ClassNotFoundException, SQLException {
        // Creating an instance loads the driver class so that DriverManager can resolve the URL on
        // the next line.
        Class.forName(driver).newInstance();
        conn = DriverManager.getConnection(url, login, password);
    }

    // Operations-----------------------------------------------------------------------
    private boolean execute(String sql) {
        try {
            Statement stmt = conn.createStatement();
            // Statement.execute returns true only when the first result is a ResultSet, so INSERTs
            // return false on success as well as on a caught error.
            boolean result = stmt.execute(sql);
            stmt.close();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    private ResultSet executeQuery(String sql) {
        try {
            Statement stmt = conn.createStatement();
            // The Statement is left open behind the returned ResultSet; the caller must close it
            // through getStatement(), as executeScalar does.
            return stmt.executeQuery(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Object executeScalar(String sql) {
        try {

            ResultSet set = executeQuery(sql);
            // Only the first column of the first row is read; any further rows are ignored.
            if (set != null && set.next()) {
                Object result = set.getObject(1);
                set.getStatement().close();
                set.close();
                return result;

            } else {
                if (set != null) {
                    // Closing the Statement also closes its ResultSet, so the empty-result path
                    // needs no separate close.
                    set.getStatement().close();
                }
                return null;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void close() {
        try {
            // The static field is not cleared, so later getInstance calls return this instance
            // with its closed connection.
            if (!conn.isClosed()) {
                conn.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Helpers---------------------------------------------------------------------------
    // escapes a value for use inside a quoted MySQL string literal
    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before the quotes are escaped, so the backslashes added for
        // quotes are not doubled again: O'Neil becomes O\'Neil. A null input comes back as null,
        // which StringBuilder appends as the text null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    private String buildCacheInsert(Annotation annotation, String annotationBody, String pageUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO cache (id, body, createdBy, text, url, createdOn) VALUES ('");

        // id
        sb.append(escape(String.valueOf(annotation.getGuid())));
        sb.append("', ");

        // body
        sb.append("'");
        sb.append(escape(annotationBody));
        sb.append("', ");

        // createdBy
        sb.append("'");
        sb.append(escape(annotation.getRecognizedBy()));
        sb.append("', ");

        // text
        sb.append("'");
        sb.append(escape(annotation.getText()));
        sb.append("', ");

        // url
        sb.append("'");
        sb.append(escape(pageUrl));
        sb.append("', ");

        // createdOn
        sb.append("now()");
        // The trailing semicolon lets addToCache join several INSERTs into one string, which needs
        // allowMultiQueries=true in Global.DB_URL.
        sb.append("); ");

        return sb.toString();
    }

    // Operations-----------------------------------------------------------------------
    public void addToCache(Annotation annotation, String body, String pageUrl) {
        addToCache(Arrays.asList(annotation), Arrays.asList(body), pageUrl);
    }

    public void addToCache(List<Annotation> annotations, List<String> annotationBodies, String pageUrl) {
        String sql = "";
        // Bodies are read with the same index, so annotationBodies must be at least as long as
        // annotations or an IndexOutOfBoundsException is thrown. Empty lists still call execute
        // with an empty string.
        for (int i = 0; i < annotations.size(); i++) {
            sql += buildCacheInsert(annotations.get(i), annotationBodies.get(i), pageUrl);
        }
        execute(sql);
    }

    public String getAnnotationBody(String id) {
        String sql = new StringBuilder().append("SELECT body FROM cache ").append("WHERE id='").append(escape(id)).append("'")
                .toString();
        Object result = executeScalar(sql);
        // Null when no row has this id or the query failed; the cast expects the body column to be
        // read as a String.
        if (result != null) {
            return (String) result;
        } else {
            return null;
        }
    }

    public void addStat(String annotationId, StatType statType, String comment) {
        // Values go inside double-quoted literals, which escape also covers. StatType is appended
        // by its name, and a null comment becomes the text null.
        String sql = new StringBuilder().append("INSERT INTO stat (annotation, type, comment, createdOn) VALUES (\"")
                .append(escape(annotationId))
                .append("\", ").append("\"")
                .append(statType)
                .append("\", ").append("\"")
                .append(escape(comment)).append("\", ")
                .append("now()").append("); ")
                .toString();
        execute(sql);
    }
}
