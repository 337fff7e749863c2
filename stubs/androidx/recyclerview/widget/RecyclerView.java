// Plain stand-in, a small working replacement, for AndroidX RecyclerView: a vertically scrolling
// view that, once it is measured after its adapter, layout manager, decorations or data changed,
// creates and binds one view holder per item (no recycling) and lets the layout manager place the
// item views in a vertical LinearLayout. Each decoration's item offsets become extra margins around
// its item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds every item view inside one vertical LinearLayout held by a ScrollView. AndroidX's
 * RecyclerView extends ViewGroup and reuses item views as they scroll, while this one rebuilds all
 * of them whenever it goes stale. Setters and notifyDataSetChanged only mark it stale; the rebuild
 * runs on the next onMeasure.
 */
public class RecyclerView extends ScrollView {

    public static final int NO_POSITION = -1;

    private final LinearLayout content;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private boolean stale;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        markStale();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
        }
        markStale();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        markStale();
    }

    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    void markStale() {
        stale = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (stale) {
            stale = false;
            fill();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void fill() {
        holders.clear();
        content.removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        Adapter a = adapter;
        int count = a.getItemCount();
        for (int i = 0; i < count; i++) {
            // Always view type 0: AndroidX passes the adapter's getItemViewType(position), which
            // this stub's Adapter does not have.
            ViewHolder holder = a.onCreateViewHolder(this, 0);
            holder.position = i;
            holders.add(holder);
        }
        layoutManager.layOut(content, holders);
        for (ViewHolder holder : holders) {
            a.onBindViewHolder(holder, holder.position);
        }
        Rect offsets = new Rect();
        State state = new State();
        for (ViewHolder holder : holders) {
            MarginLayoutParams params = (MarginLayoutParams) holder.itemView.getLayoutParams();
            for (ItemDecoration decoration : decorations) {
                offsets.setEmpty();
                decoration.getItemOffsets(offsets, holder.itemView, this, state);
                params.leftMargin += offsets.left;
                params.topMargin += offsets.top;
                params.rightMargin += offsets.right;
                params.bottomMargin += offsets.bottom;
            }
            holder.itemView.setLayoutParams(params);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> recyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : recyclerViews) {
                recyclerView.markStale();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    /** Places the item views; the two managers here lay out vertically. */
    public abstract static class LayoutManager {

        abstract void layOut(LinearLayout content, List<ViewHolder> holders);
    }

    public abstract static class ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }
}
