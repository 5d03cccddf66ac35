/*
 * Abstract single-selection list adapter: subclasses supply the row layout, the data binding, the
 * click reaction, a default-selection test and how selected and unselected rows look, while this
 * class tracks which row is highlighted. Each bind first paints the row from mLastSelectedIndex,
 * then lets isDefaultSelected claim the highlight until the first click turns that check off. A
 * click moves the index and rebinds both the old and the new row through notifyItemChanged.
 * attachToRecyclerView wires a vertical linear layout and the adapter in one call.
 */
package com.galrabex.kjtiger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> mArrayList;
    /**
     * Position of the highlighted row; NO_POSITION until a default match or a click sets it.
     */
    private int mLastSelectedIndex = RecyclerView.NO_POSITION;
    /**
     * Stays true until the first click, so an initial highlight can come from the data through
     * isDefaultSelected rather than from the user.
     */
    private boolean checkDefault = true;
    private Context mContext;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = ((ItemViewHolder) holder).view;
        final T item = getItem(position);
        onBindData(item, position, view);
        // Views are recycled, so both states are painted explicitly on every bind; otherwise a
        // reused view could keep another row's highlight.
        if (position == mLastSelectedIndex) {
            setSelected(view, position);
        } else {
            setNotSelected(view, position);
        }
        // Checked after the plain index test so a default match wins; if several rows match, the
        // one bound last becomes mLastSelectedIndex.
        if (checkDefault && isDefaultSelected(item, position)) {
            setSelected(view, position);
            mLastSelectedIndex = position;
        }
        // The listener keeps the position from bind time. Example: with row 2 selected, tapping
        // row 5 reports item 5, rebinds row 2 (now unselected) and row 5 (now selected), and
        // leaves the index at 5.
        view.setOnClickListener((View v) -> {
            checkDefault = false;
            onItemClick(item, position);
            notifyItemChanged(mLastSelectedIndex);
            mLastSelectedIndex = position;
            notifyItemChanged(mLastSelectedIndex);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mArrayList != null ? mArrayList.size() : 0;
    }

    public abstract int getLayoutResId();

    public abstract void onBindData(T item, int position, View view);

    public abstract void onItemClick(T item, int position);

    public abstract boolean isDefaultSelected(T item, int position);

    public abstract void setSelected(View view, int pos);

    public abstract void setNotSelected(View view, int pos);

    public GenericRecyclerViewAdapter(Context context, List<T> arrayList) {
        mContext = context;
        mArrayList = arrayList;
    }

    /**
     * Swaps the whole list reference; mLastSelectedIndex and checkDefault are left unchanged.
     */
    public void addItems(ArrayList<T> dataSet) {
        mArrayList = dataSet;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mArrayList.get(position);
    }

    /**
     * A zero change duration makes the rebinds from a click repaint instantly instead of
     * animating.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(this);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        protected View view;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }
}
