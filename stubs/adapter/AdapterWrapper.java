// Stand-in for the vendor UI kit's adapter-wrapper contract: an adapter that wraps another one hands it out.
package adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface AdapterWrapper {
    RecyclerView.Adapter getWrappedAdapter();
}
