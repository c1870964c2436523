package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's list row holder: root is the row's view.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public final View root;

    public BaseViewHolder(View view) {
        super(view);
        this.root = view;
    }
}
