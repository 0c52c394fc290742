/*
 * Holds one book's row id, author, name, current page, page count and rating. Every field is final
 * and set only in the constructor, so an instance cannot change after it is built.
 */
package name.bralarel.liferlist.model;

public final class Book {
  private final long id;
  private final String author;
  private final String name;
  private final int currentPage;
  private final int pages;
  private final float rating;

  public final long getId() {
    return this.id;
  }

  public final String getAuthor() {
    return this.author;
  }

  public final String getName() {
    return this.name;
  }

  public final int getCurrentPage() {
    return this.currentPage;
  }

  public final int getPages() {
    return this.pages;
  }

  public final float getRating() {
    return this.rating;
  }

  /**
   * Stores each argument as given, in declaration order; every getter returns its field unchanged.
   */
  public Book(long id, String author, String name, int currentPage, int pages, float rating) {
    super();
    this.id = id;
    this.author = author;
    this.name = name;
    this.currentPage = currentPage;
    this.pages = pages;
    this.rating = rating;
  }
}
