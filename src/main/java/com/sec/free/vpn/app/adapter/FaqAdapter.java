/*
 * An ExpandableListView adapter that shows a list of questions, each expanding to a single answer.
 * loadContent fills two parallel string arrays from app resources, choosing either the FAQ set or
 * the VIP set, and it must run before the adapter is asked for counts or views, because the arrays
 * are null until then. Each group and child view is inflated once and then reused, with its
 * TextView cached in the view's tag.
 */
package com.sec.free.vpn.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sec.free.vpn.MyApplication;
import com.sec.free.vpn.R;

public class FaqAdapter extends BaseExpandableListAdapter
{
    public static final int FAQ_TYPE = 1;
    /**
     * Any value other than FAQ_TYPE, not just this one, loads the VIP content.
     */
    public static final int VIP_TYPE = 2;
    /**
     * questions[i] and answers[i] form a pair; both arrays must keep the same length and order,
     * since the child lookups index answers by the group position.
     */
    private String[] questions;
    private String[] answers;

    public void loadContent(int type) {
        if (type == FAQ_TYPE) {
            // Three of these questions are format strings, and the app name is passed as their
            // only argument.
            this.questions = new String[]{MyApplication.Companion.getApplication().getString(R.string.faq_need_vpn),
                    MyApplication.Companion.getApplication().getString(R.string.faq_start_connect),
                    MyApplication.Companion.getApplication().getString(R.string.faq_close_vpn),
                    MyApplication.Companion.getApplication().getString(R.string.faq_failed_connect),
                    MyApplication.Companion.getApplication().getString(R.string.faq_servers_seems),
                    String.format(MyApplication.Companion.getApplication().getString(R.string.faq_safe),
                            MyApplication.Companion.getApplication().getResources().getString(R.string.app_name)),
                    String.format(MyApplication.Companion.getApplication().getString(R.string.faq_protect),
                            MyApplication.Companion.getApplication().getResources().getString(R.string.app_name)),
                    String.format(MyApplication.Companion.getApplication().getString(R.string.faq_many_ads),
                            MyApplication.Companion.getApplication().getResources().getString(R.string.app_name)),
                    MyApplication.Companion.getApplication().getString(R.string.faq_p2p),
                    MyApplication.Companion.getApplication().getString(R.string.faq_add_them)};
            // There are ten answers, in the same order as the ten questions above; only the
            // faq_safe answer has the app name filled in.
            this.answers = new String[]{MyApplication.Companion.getApplication().getString(R.string.faq_need_vpn_summary),
                    MyApplication.Companion.getApplication().getString(R.string.faq_start_connect_summary),
                    MyApplication.Companion.getApplication().getString(R.string.faq_close_vpn_summary),
                    MyApplication.Companion.getApplication().getString(R.string.faq_failed_connect_summary),
                    MyApplication.Companion.getApplication().getString(R.string.faq_servers_seems_summary),
                    String.format(MyApplication.Companion.getApplication().getString(R.string.faq_safe_summary),
                            MyApplication.Companion.getApplication().getResources().getString(R.string.app_name)),
                    MyApplication.Companion.getApplication().getString(R.string.faq_protect_summary),
                    MyApplication.Companion.getApplication().getString(R.string.faq_many_ads_summary),
                    MyApplication.Companion.getApplication().getString(R.string.faq_p2p_summary),
                    MyApplication.Companion.getApplication().getString(R.string.faq_add_them_summary)};
        } else {
            // The VIP content is two question and answer pairs.
            this.questions = new String[]{MyApplication.Companion.getApplication().getString(R.string.vip_q1),
                    MyApplication.Companion.getApplication().getString(R.string.vip_q2)};
            this.answers = new String[]{MyApplication.Companion.getApplication().getString(R.string.vip_a1),
                    MyApplication.Companion.getApplication().getString(R.string.vip_a2)};
        }
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Each group has exactly one child, so childPosition is ignored and the group's answer is
        // returned.
        return this.answers[groupPosition];
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Always 0 in practice, since getChildrenCount is 1.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FaqAdapter.ChildViewHolder holder;
        // A fresh view is inflated only when there is no recycled one; a recycled view already
        // carries its holder in the tag, which avoids another findViewById.
        if (convertView == null) {
            // Inflating with a null root means the layout params declared on the item's root
            // element are not applied from the parent.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item_summary, null);
            holder = new FaqAdapter.ChildViewHolder();
            holder.summaryView = convertView.findViewById(R.id.item_summary);
            convertView.setTag(holder);
        } else {
            holder = (FaqAdapter.ChildViewHolder)convertView.getTag();
        }

        holder.summaryView.setText(this.answers[groupPosition]);
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        // Every question has exactly one answer row.
        return 1;
    }

    public Object getGroup(int groupPosition) {
        return this.questions[groupPosition];
    }

    public int getGroupCount() {
        return this.questions.length;
    }

    public long getGroupId(int groupPosition) {
        // The position doubles as the id, which stays stable only as long as the arrays are not
        // reordered while they are shown.
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FaqAdapter.GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item_title, null);
            holder = new FaqAdapter.GroupViewHolder();
            holder.titleView = convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        } else {
            holder = (FaqAdapter.GroupViewHolder)convertView.getTag();
        }

        holder.titleView.setText(this.questions[groupPosition]);
        return convertView;
    }

    public boolean hasStableIds() {
        // Holds because group ids are positions in a fixed array and child ids are always 0.
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the answer TextView so that a recycled child view skips findViewById.
     */
    class ChildViewHolder {
        public TextView summaryView;

        ChildViewHolder() {
        }
    }

    /**
     * Caches the question TextView in the same way for group views.
     */
    class GroupViewHolder {
        public TextView titleView;

        GroupViewHolder() {
        }
    }

}
