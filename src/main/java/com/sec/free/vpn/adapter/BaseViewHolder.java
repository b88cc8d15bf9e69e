/*
 * A base row holder for BaseListAdapter: subclasses fill the view in bind and reach the host
 * Activity through a weak reference.
 */
package com.sec.free.vpn.adapter;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder
{
    public WeakReference<Activity> activityRef;

    public abstract void bind(ListItem itemObj, int position);
    public BaseViewHolder(WeakReference<Activity> activity, View view) {
        super(view);
        this.activityRef = activity;
    }

    public Activity getActivity() {
        // Returns null when no reference was given or the Activity has been collected.
        return this.activityRef == null ? null : this.activityRef.get();
    }

}
