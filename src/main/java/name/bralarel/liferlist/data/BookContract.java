/*
 * Defines the content-provider contract for books: the column names that callers read, the
 * projections that group them, the content URIs under one authority, and helpers that write a
 * reading state into ContentValues. The URIs and projections are built from the same static fields
 * that the nested companion exposes. The state codes come from BookDatabaseHelper's companion, so
 * both classes must agree on them.
 */
package name.bralarel.liferlist.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public final class BookContract {
    /**
     * This is declared before the projections because their initializers call through it. Static
     * fields initialize in textual order, so moving this line below them would leave it null
     * during class setup.
     */
    public static final Companion companion = new Companion();

    private static String authority = "name.bralarel.liferlist";

    public static String idColumn = "_id";
    public static String authorColumn = "author";
    public static String nameColumn = "name";
    public static String progressColumn = "progress";
    public static String pageCountColumn = "pageCount";
    public static String ratingColumn = "rating";
    /**
     * The array is built once at class load from the column fields' values at that moment, so
     * reassigning those non-final fields later does not change it. The order is id, author, name,
     * pageCount, progress, rating, and a cursor built from it uses that same index order.
     */
    public static final String[] bookProjection = new String[] {
            BookContract.companion.getIdColumn(),
            BookContract.companion.getAuthorColumn(),
            BookContract.companion.getNameColumn(),
            BookContract.companion.getPageCountColumn(),
            BookContract.companion.getProgressColumn(),
            BookContract.companion.getRatingColumn()
    };

    public static String dayColumn = "day";
    public static String pagesCountColumn = "pagesCount";
    public static final String[] dayAndPagesProjection = new String[] {
            BookContract.companion.getDayColumn(),
            BookContract.companion.getPagesCountColumn()
    };

    public static final class Companion {

        private Companion() {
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

        public String getProgressColumn() {
            return progressColumn;
        }

        public String getPageCountColumn() {
            return pageCountColumn;
        }

        public String getRatingColumn() {
            return ratingColumn;
        }

        /**
         * Returns the same shared array on every call, not a copy.
         */
        public String[] getBookProjection() {
            return bookProjection;
        }

        public String getDayColumn() {
            return dayColumn;
        }

        public String getPagesCountColumn() {
            return pagesCountColumn;
        }

        public String[] getDayAndPagesProjection() {
            return dayAndPagesProjection;
        }

        /**
         * Each call parses a new Uri from the content scheme, the authority and a fixed path, here
         * /books.
         */
        public Uri getBooksUri() {
            return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/books");
        }

        public Uri getReadBooksUri() {
            return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/books/read");
        }

        public Uri getUnreadBooksUri() {
            return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/books/unread");
        }

        public Uri getInProgressBooksUri() {
            return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/books/inProgress");
        }

        public Uri getAnalyticsUri() {
            return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/analytics");
        }

        /**
         * The id is appended as decimal text, so buildBookUri(7) gives the path /books/7.
         */
        public Uri buildBookUri(long id) {
            return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/books/" + id);
        }

        public Uri buildCoverUri(long id) {
            return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/books/cover/" + id);
        }

        /**
         * Takes the second path segment of the given book Uri as the id. A book Uri with path
         * /books/42 has segments "books" and "42", which gives /books/cover/42. A Uri with fewer
         * than two segments makes get(1) throw IndexOutOfBoundsException, and a non-numeric
         * segment is copied through unchanged.
         */
        public Uri buildCoverUriFromBook(Uri book) {
            return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/books/cover/" + book.getPathSegments().get(1));
        }

        /**
         * Writes the in-progress code into the state column of the given values, replacing any
         * state already there. It returns the same object so calls can be chained, and the unread
         * and read variants below work the same way.
         */
        public ContentValues putInProgressState(ContentValues values) {
            values.put(BookDatabaseHelper.companion.getStateColumn(), BookDatabaseHelper.companion.getStateInProgress());
            return values;
        }

        public ContentValues putUnreadState(ContentValues values) {
            values.put(BookDatabaseHelper.companion.getStateColumn(), BookDatabaseHelper.companion.getStateUnread());
            return values;
        }

        public ContentValues putReadState(ContentValues values) {
            values.put(BookDatabaseHelper.companion.getStateColumn(), BookDatabaseHelper.companion.getStateRead());
            return values;
        }
    }

}
