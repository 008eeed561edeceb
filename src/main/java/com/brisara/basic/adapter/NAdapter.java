/*
 * Holds the row items in mList and makes every list change visible through notifyDataSetChanged().
 * The framework's two-argument onBindViewHolder installs the row click handler first and then
 * calls the subclass's three-argument bind with that position's item. At click time the handler
 * looks up the row's current position and item again, rather than reusing the values from bind
 * time. NViewHolder keeps a per-row cache of child views, so subclasses can fetch the same views
 * by id on every bind without searching the layout tree again.
 */
package com.brisara.basic.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter the screens build on: one row layout (getLayoutId() or the one passed in), rows bound
 * through onBindViewHolder(holder, item, position); a row tap runs onItemInnerClick and then the
 * item click listener with the row's item and position.
 */
public abstract class NAdapter<T> extends RecyclerView.Adapter<NAdapter.NViewHolder> {
    protected Context mContext;
    protected List<T> mList;
    protected RecyclerView mRecyclerView;
    protected OnItemClickListener<T> onItemClickListener;
    protected OnChildClickListener<T> onChildClickListener;
    private int layoutId;

    @SuppressWarnings("unchecked")
    public NAdapter(Context context, OnItemClickListener<?> onItemClickListener) {
        // The wildcard listener is cast unchecked to the element type. No list is passed, so the
        // adapter starts empty, and layout id 0 means the subclass must override getLayoutId().
        this(context, null, 0, (OnItemClickListener<T>) onItemClickListener);
    }

    @SuppressWarnings("unchecked")
    public NAdapter(Context context, int layoutId, OnItemClickListener<?> onItemClickListener) {
        this(context, null, layoutId, (OnItemClickListener<T>) onItemClickListener);
    }

    public NAdapter(Context context, List<T> list, int layoutId, OnItemClickListener<T> onItemClickListener) {
        this.mContext = context;
        // A null list becomes a fresh empty ArrayList, so getItemCount() and get() never meet
        // null. A non-null list is kept by reference, so add, remove and clear also change the
        // caller's list until replaceData swaps it out.
        this.mList = list != null ? list : new ArrayList<T>();
        this.layoutId = layoutId;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Row layout; subclasses that pass no layout id override this.
     */
    public int getLayoutId() {
        return layoutId;
    }

    public abstract void onBindViewHolder(NViewHolder holder, T t, int position);

    /**
     * Called on a row tap before the item click listener.
     */
    public void onItemInnerClick(NViewHolder holder, T t, int position) {
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so subclasses can reach the RecyclerView; this class itself never reads it.
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public NViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params, but not attached, because
        // RecyclerView adds the view itself. With layout id 0 and no override there is no layout
        // to inflate.
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        return new NViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NViewHolder holder, int position) {
        // Captured now so the click handler has an item to fall back on.
        final T t = mList.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position follows moves and removals made after this bind. It is
                // NO_POSITION while the row is being removed or a layout is pending, and then the
                // bind-time position is used instead.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    pos = position;
                }
                // If the list has shrunk, the bind-time item is used. For example, a row bound at
                // 5 is tapped after the list drops to 3 items, so pos 5 is out of range and t is
                // passed.
                T item = pos < mList.size() ? mList.get(pos) : t;
                onItemInnerClick(holder, item, pos);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, item, pos);
                }
            }
        });
        // This runs after the row listener is set, so a subclass that sets its own click listener
        // on itemView here replaces the default one.
        onBindViewHolder(holder, t, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public T getData(int position) {
        return mList.get(position);
    }

    public void replaceData(List<T> data) {
        // The incoming items are copied into a new list, so the adapter stops sharing any list it
        // was given. A null argument leaves the adapter empty.
        mList = new ArrayList<>();
        if (data != null) {
            mList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            // Items are appended to whichever list is currently held, which may still be the
            // caller's list from the constructor.
            mList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void add(T t) {
        mList.add(t);
        notifyDataSetChanged();
    }

    public void remove(T t) {
        // List.remove(Object) matches by equals and removes only the first match; if there is no
        // match, the list stays as it was.
        mList.remove(t);
        notifyDataSetChanged();
    }

    public void clear() {
        // The held list is emptied in place, so a list passed to the constructor is cleared too.
        mList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnChildClickListener(OnChildClickListener<T> onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T t, int position);
    }

    /**
     * A view inside a row was tapped (subclasses call it from their own click handlers).
     */
    public interface OnChildClickListener<T> {
        void onChildClick(NViewHolder holder, View view, T t, int position);
    }

    public static class NViewHolder extends RecyclerView.ViewHolder {
        /**
         * Maps a view id to its view inside this row; an id that was not found is stored as null
         * and looked up again next time.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public NViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked, so asking for the wrong view type fails with
            // ClassCastException where the caller assigns the result.
            return (V) view;
        }

        public NViewHolder setText(int id, CharSequence text) {
            // The id must name a TextView in this row, or the assignment throws.
            TextView textView = getView(id);
            textView.setText(text);
            return this;
        }

        public NViewHolder setVisibility(int id, int visibility) {
            getView(id).setVisibility(visibility);
            return this;
        }

        public NViewHolder setImage(int id, int resId) {
            ImageView imageView = getView(id);
            imageView.setImageResource(resId);
            return this;
        }
    }
}
