package app.scrollbar;

import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

/**
 * Implemented by code that must react whenever a scrollbar view updates.
 */
public interface ScrollbarListener {
    /**
     * Listener callback interface
     *
     * @param scrollbar the object for which the callback is being made.
     */
    void onScrollbarUpdate(HwScrollbarView scrollbar);
}
