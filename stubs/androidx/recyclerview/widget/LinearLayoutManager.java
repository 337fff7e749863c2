// Plain stand-in, a small working replacement, for AndroidX LinearLayoutManager (vertical): the
// item views one below the other.
package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    void layOut(LinearLayout content, List<RecyclerView.ViewHolder> holders) {
        for (RecyclerView.ViewHolder holder : holders) {
            content.addView(holder.itemView);
        }
    }
}
