// Stand-in for the vendor UI kit's over-scroll listener that a scroll view hands to its scrollbar; nothing in
// the app calls it, so it declares no members.
package app.scroll;

public interface OverScrollListener {
}
