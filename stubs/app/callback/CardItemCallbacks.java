// Stand-in for the vendor UI kit's card-list adapter callbacks (card effect switch, data and attach events),
// which the kit's card RecyclerView calls on its adapter.
package app.callback;

public interface CardItemCallbacks {
    void onDataSetChanged();

    void enableEffect();

    void disableEffect();

    boolean isEffectActive();

    void onAttached();

    void onDetached();
}
