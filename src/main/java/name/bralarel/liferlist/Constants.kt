/*
 * Fixed, distinct integer ids, because a LoaderManager tells the loaders it runs apart by id.
 */
package name.bralarel.liferlist

/**
 * Loader ids. ProfileFragment runs the first two in its own LoaderManager, CursorDialog the third.
 */
object Constants {
  val currentBookLoaderId = 1
  val readHistoryLoaderId = 2
  val unreadBooksLoaderId = 3
}
