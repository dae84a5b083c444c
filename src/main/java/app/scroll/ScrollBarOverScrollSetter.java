/*
 * Declares one setter that hands an OverScrollListener to an implementing class.
 */
package app.scroll;

public interface ScrollBarOverScrollSetter {
    void setViewOverScrollListenerForScrollBar(OverScrollListener overScrollListener);
}
