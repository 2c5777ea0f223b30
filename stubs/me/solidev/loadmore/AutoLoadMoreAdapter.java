/*
 * Stand-in for the auto-loadmore library's AutoLoadMoreAdapter (me.solidev.loadmore), written from
 * this app's callers (InboxFragment, ArchiveFragment, SearchActivity): wraps a RecyclerView adapter
 * and adds one footer row after its rows. In the load-more state (the initial one, or after
 * showLoadMore()) the footer shows the config's loadingView, and when a scroll of the list comes to
 * rest at its end (footer visible) the listener's onLoadMore() is called once, until finishLoading().
 * showLoadComplete() shows the loadFinishView and stops loading; disable() removes the footer.
 * Changes of the wrapped adapter are passed on.
 */
package me.solidev.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoLoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadListener {
        void onRetry();

        void onLoadMore();
    }

    private static final int TYPE_LOADING = Integer.MIN_VALUE + 1, TYPE_FINISH = Integer.MIN_VALUE + 2;
    private static final int STATE_LOAD_MORE = 0, STATE_COMPLETE = 1, STATE_DISABLED = 2;

    private final Context context;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private AutoLoadMoreConfig config;
    private OnLoadListener listener;
    private int state = STATE_LOAD_MORE;
    private boolean loading;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            // as the library: only when a scroll comes to rest at the end, not on layout passes
            if (newState != RecyclerView.SCROLL_STATE_IDLE || rv.getChildCount() == 0) return;
            if (state != STATE_LOAD_MORE || loading || listener == null || !atEnd(rv)) return;
            loading = true;
            // not from inside the RecyclerView's layout/scroll pass
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onLoadMore();
                }
            });
        }
    };

    @SuppressWarnings("rawtypes")
    public AutoLoadMoreAdapter(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.inner = adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    public void setConfig(AutoLoadMoreConfig config) {
        this.config = config;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void showLoadMore() {
        setState(STATE_LOAD_MORE);
    }

    public void showLoadComplete() {
        loading = false;
        setState(STATE_COMPLETE);
    }

    public void disable() {
        loading = false;
        setState(STATE_DISABLED);
    }

    /** The page asked for has arrived (or failed): the next end of list may load again. */
    public void finishLoading() {
        loading = false;
    }

    private void setState(int s) {
        if (state == s) return;
        state = s;
        notifyDataSetChanged();
    }

    private boolean atEnd(RecyclerView rv) {
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= getItemCount() - 1;
        }
        return !rv.canScrollVertically(1);
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (state == STATE_DISABLED ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < inner.getItemCount()) return inner.getItemViewType(position);
        return state == STATE_COMPLETE ? TYPE_FINISH : TYPE_LOADING;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_LOADING && viewType != TYPE_FINISH) {
            return inner.onCreateViewHolder(parent, viewType);
        }
        Context c = context != null ? context : parent.getContext();
        int layout = config == null ? 0 : viewType == TYPE_LOADING ? config.loadingView : config.loadFinishView;
        View footer;
        if (layout != 0) {
            footer = LayoutInflater.from(c).inflate(layout, parent, false);
        } else if (viewType == TYPE_LOADING) {
            footer = new ProgressBar(c);
        } else {
            TextView t = new TextView(c);
            t.setText("No more");
            footer = t;
        }
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < inner.getItemCount()) inner.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        rv.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        rv.removeOnScrollListener(scrollListener);
    }
}
