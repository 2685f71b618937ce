/*
 * Shows boot-start groups in two sections: checked groups under an enabled header, then unchecked
 * groups under a disabled header, e.g. [enabled header, A, B, disabled header, C]. Headers are
 * GroupInfo entries with sort 1 or 2. addItem creates a header when its section gets a first
 * group, and BootstartHandler removes it when the section empties. The counts and header flags
 * must match the list exactly, because both classes compute insert and remove indexes from them. A
 * tap on a group's button runs through BootstartToggleListener, a background BootstartToggleTask
 * and BootstartHandler, which moves the group to the other section.
 */
package com.valrerix.assistivetouch.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.model.GroupInfo;

import java.util.List;

public final class BootstartAdapter extends BaseAdapter {
    /**
     * Number of unchecked group rows, header excluded; addItem raises it and BootstartHandler
     * lowers it.
     */
    int disabledCount;
    // true while the "disabled" section header still has to be inserted
    boolean disabledHeaderMissing = true;
    /**
     * Number of checked group rows, header excluded; with the enabled header at 0 it is also the
     * index of the last enabled group.
     */
    int enabledCount;
    // true while the "enabled" section header still has to be inserted
    boolean enabledHeaderMissing = true;
    /**
     * Built with the adapter, so its messages run on the looper of the thread that constructs the
     * adapter.
     */
    Handler handler = new BootstartHandler(this);
    Context context;
    List items;
    ProgressDialog progressDialog;
    /**
     * Written by the BootstartToggleTask thread and read by BootstartHandler. The value 1 means
     * success.
     */
    int resultCode;
    /**
     * selectedItem and selectedPosition are set by BootstartToggleListener before the task starts,
     * and BootstartHandler reads them when it applies the result.
     */
    GroupInfo selectedItem;
    int selectedPosition;

    public BootstartAdapter(Context context, List groups) {
        this.items = groups;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        BootstartHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_item_4_bootstartapp_layout, null);
            holder = new BootstartHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.bootstart_manager_item_appname_textview);
            holder.icon = (ImageView) convertView.findViewById(R.id.bootstart_manager_item_icon_imageview);
            holder.toggleButton = (Button) convertView.findViewById(R.id.bootstart_manager_item_enable_button);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.bootstart_manager_item_layout);
            holder.titleView = (TextView) convertView.findViewById(R.id.bootstart_manager_item_title_textview);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.bootstart_manager_item_content_layout);
            convertView.setTag(holder);
        } else {
            holder = (BootstartHolder) convertView.getTag();
        }
        GroupInfo item = (GroupInfo) this.items.get(position);
        // Sort 2 and sort 1 are section headers. They show only the title. Any other sort is a
        // group row.
        if (item.getSort() == 2) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(R.string.bootstart_app_manager_item_title_disable);
        } else if (item.getSort() == 1) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(R.string.bootstart_app_manager_item_title_enable);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
            holder.nameView.setText(item.getLabel());
            holder.icon.setImageDrawable(item.getIcon());
            // The stripe follows the absolute position, headers included.
            if (position % 2 != 0) {
                holder.layout.setBackgroundColor(this.context.getResources().getColor(R.color.gradient_item_background));
            } else {
                holder.layout.setBackgroundColor(this.context.getResources().getColor(android.R.color.transparent));
            }
            // A checked group offers the disallow label and an unchecked one the allow label.
            if (item.isChecked()) {
                holder.toggleButton.setText(R.string.small_button_disallow_string);
            } else {
                holder.toggleButton.setText(R.string.small_button_allow_string);
            }
            holder.toggleButton.setOnClickListener(new BootstartToggleListener(this, item, position));
        }
        return convertView;
    }

    /**
     * Expects a list built only through this method and a group whose sort is neither 1 nor 2;
     * otherwise getView would draw the group as a header.
     */
    public final void addItem(GroupInfo group) {
        GroupInfo head;
        if (group.isChecked()) {
            this.enabledCount++;
            // The first checked group puts the enabled header at 0, ahead of any disabled section.
            if (this.enabledHeaderMissing) {
                head = new GroupInfo();
                head.setSort(1);
                this.items.add(0, head);
                this.enabledHeaderMissing = false;
            }
            // Checked groups go to index 1, just below the header, so the newest appears first.
            this.items.add(1, group);
        } else {
            this.disabledCount++;
            if (this.disabledHeaderMissing) {
                head = new GroupInfo();
                head.setSort(2);
                // The disabled header goes right after the last enabled group: with [enabled
                // header, A, B] and enabledCount 2, size 3 exceeds 2, so it lands at 3; with an
                // empty list and enabledCount 0 it lands at 0.
                if (this.items.size() > this.enabledCount) {
                    this.items.add(this.enabledCount + 1, head);
                } else {
                    this.items.add(this.enabledCount, head);
                }
                this.disabledHeaderMissing = false;
            }
            // Unchecked groups are appended, so the oldest appears first in that section.
            this.items.add(group);
        }
        notifyDataSetChanged();
    }
}
