/*
 * A RecyclerView adapter base that keeps its own copy of a ListItem list and turns each list
 * change into the matching RecyclerView notifications. Subclasses supply only
 * createItemViewHolder, which receives the view type reported by each item; onBindViewHolder then
 * passes the item and its position to the holder's bind. The Activity is held weakly so that rows
 * can reach it without keeping it alive. Every change to the list should go through setItems,
 * insertItem, removeItemAt, removeItem or replaceItem, because editing the list from getItems
 * directly sends no notification.
 */
package com.sec.free.vpn.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sec.free.vpn.util2.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseViewHolder>
{
    protected List<ListItem> items;
    public WeakReference<Activity> activityRef;
    public static final String TAG = "BaseAdapter";

    public BaseListAdapter(Activity activity, List<ListItem> list) {
        activityRef = new WeakReference<Activity>(activity);
        // The list is copied, so later changes to the caller's list do not reach the adapter; a
        // null list throws NullPointerException here, as the ArrayList copy constructor requires.
        this.items = new ArrayList(list);
    }

    public void setItems(List<ListItem> list) {
        // A null list is ignored and the current rows stay; an empty list clears every row.
        if (list != null) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public abstract BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public List<ListItem> getItems() {
        return this.items;
    }

    public boolean removeItemAt(int position) {
        try {
            // An out-of-range position removes nothing but still returns true; false comes only
            // from an exception.
            if (position >= 0 && this.items.size() - 1 >= position) {
                this.items.remove(position);
                this.notifyItemRemoved(position);
                // After the removal, the row now at this position and the rows after it are
                // rebound, so the position argument passed to bind stays current; removing index 2
                // of 5 rebinds the rows that moved to 2 and 3.
                this.notifyItemChanged(position);
                this.notifyItemRangeChanged(position, this.getItemCount());
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    public boolean insertItem(ListItem item, int position) {
        if(item==null){
            return false;
        }else {
            try {
                // Insertion is refused into an empty list, for an item already present by equals,
                // and at position == size, so appending at the end is not possible; with 3 items,
                // positions 0 to 2 are accepted and 3 is rejected.
                if (this.items != null && this.items.size() != 0 && !this.items.contains(item) && position >= 0 && this.items.size() - 1 >= position) {
                    this.items.add(position, item);
                    this.notifyItemInserted(position);
                    // The rows from position onward are rebound because every later item has moved
                    // down by one.
                    this.notifyItemRangeChanged(position, this.getItemCount());
                    return true;
                }else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item decides its own view type, and that value reaches createItemViewHolder as
        // viewType.
        return this.items.get(position).getViewType();
    }

    public boolean removeItem(ListItem item) {
        if (item==null){
            return false;
        }
        try {
            if (this.items != null && this.items.size() != 0 && this.items.contains(item)) {
                // indexOf finds the first equal item, so of two equal entries only the earlier one
                // is removed.
                int position = this.items.indexOf(item);
                if (position >= 0 && this.items.size() - 1 >= position) {
                    this.items.remove(position);
                    this.notifyItemRemoved(position);
                    this.notifyItemChanged(position);
                    this.notifyItemRangeChanged(position, this.getItemCount());
                }

                return true;
            }else {
                return false;
            }
        } catch (Exception e) {
            AppLog.debug(TAG, "==peng1==" + e.getMessage() + "==" + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    public boolean replaceItem(ListItem oldItem, ListItem newItem) {
        if (oldItem != null && newItem != null) {
            try {
                if (this.items != null && this.items.size() != 0 && this.items.contains(oldItem)) {
                    int position = this.items.indexOf(oldItem);
                    if (position >= 0 && this.items.size() - 1 >= position) {
                        // Removing and re-adding at the same index keeps the row in place, so the
                        // change is reported as a change rather than as a removal and an
                        // insertion.
                        this.items.remove(position);
                        this.items.add(position, newItem);
                        this.notifyItemChanged(position);
                        this.notifyItemRangeChanged(position, this.getItemCount());
                    }

                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position)
    {
        if (baseViewHolder != null) {
            baseViewHolder.bind(this.items.get(position), position);
        }
    }

}
