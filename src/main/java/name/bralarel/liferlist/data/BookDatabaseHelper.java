/*
 * Opens and creates the SQLite file that holds the book data. It has a books table with per-book
 * fields plus a sort number, and an analytics table of day and page-count pairs. The constructor
 * assembles the CREATE statements from the names the companion exposes, and onCreate runs them
 * when the file is first created. onUpgrade applies no schema change, and the integer state codes
 * declared here are the values BookContract writes into the state column.
 */
package name.bralarel.liferlist.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BookDatabaseHelper extends SQLiteOpenHelper {

    /**
     * This is filled in the constructor, before SQLiteOpenHelper can call onCreate, which happens
     * only when the database file is first opened.
     */
    private final String[] createStatements;

    public static String tableName = "books";
    public static String idColumn = "_id";
    private static String authorColumn = "author";
    private static String nameColumn = "name";
    private static String imageIdColumn = "imageId";
    public static String pageCountColumn = "pageCount";
    public static String progressColumn = "progress";
    public static String stateColumn = "state";
    private static String ratingColumn = "rating";
    private static String ordNumColumn = "ordNum";

    public static String analyticsTable = "analytics";
    public static String dayColumn = "day";
    public static String pagesCountColumn = "pagesCount";

    /**
     * These codes are stored in the state column; putUnreadState, putInProgressState and
     * putReadState in BookContract write these three values.
     */
    public static int stateUnread = 1;
    public static int stateInProgress = 2;
    public static int stateRead = 3;

    public static final Companion companion = new Companion();
    public BookDatabaseHelper(Context context) {
        // The file name books.db is passed with schema version 1. Raising the version would send
        // existing databases through onUpgrade, which changes nothing.
        super(context, "books.db", null, 1);

        // Columns typed long get NUMERIC affinity in SQLite, because the type name contains none
        // of INT, CHAR, TEXT, BLOB, REAL or FLOA. The analytics table has no key or unique
        // constraint, so several rows may share one day.
        createStatements = new String[] {
                "CREATE TABLE " + companion.getTableName() + " (\n"
                + companion.getIdColumn() + " integer primary key autoincrement,\n"
                + companion.getAuthorColumn() + " text,\n"
                + companion.getNameColumn() + " text,\n"
                + companion.getImageIdColumn() + " long,\n"
                + companion.getPageCountColumn() + " long,\n"
                + companion.getProgressColumn() + " long,\n"
                + companion.getStateColumn() + " long,\n"
                + companion.getRatingColumn() + " real,\n"
                + companion.getOrdNumColumn() + " real\n"
                + ");",

                "CREATE TABLE " + companion.getAnalyticsTable() + " (\n"
                + companion.getDayColumn() + " integer,\n"
                + companion.getPagesCountColumn() + " integer\n"
                + ");"
        };
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        assert sqLiteDatabase != null : "Assertion failed";
        // The statements run in array order, books table first. A failing statement throws
        // SQLException and the remaining ones are not run.
        for (String createStatement : createStatements) {
            sqLiteDatabase.execSQL(createStatement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        assert sqLiteDatabase != null : "Assertion failed";
        // No migrations; only the database itself is required
        if (sqLiteDatabase == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Exposes the static table names, column names and state codes through instance getters. The
     * constructor's CREATE statements read every name through it.
     */
    public static final class Companion {

        private Companion() {
        }

        public String getTableName() {
            return tableName;
        }

        public String getIdColumn() {
            return idColumn;
        }

        public String getAuthorColumn() {
            return authorColumn;
        }

        public String getNameColumn() {
            return nameColumn;
        }

        public String getImageIdColumn() {
            return imageIdColumn;
        }

        public String getPageCountColumn() {
            return pageCountColumn;
        }

        public String getProgressColumn() {
            return progressColumn;
        }

        public String getStateColumn() {
            return stateColumn;
        }

        public String getRatingColumn() {
            return ratingColumn;
        }

        public String getOrdNumColumn() {
            return ordNumColumn;
        }

        public String getAnalyticsTable() {
            return analyticsTable;
        }

        public String getDayColumn() {
            return dayColumn;
        }

        public String getPagesCountColumn() {
            return pagesCountColumn;
        }

        public int getStateUnread() {
            return stateUnread;
        }

        public int getStateInProgress() {
            return stateInProgress;
        }

        public int getStateRead() {
            return stateRead;
        }
    }
}
