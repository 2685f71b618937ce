/*
 * Lists ItemInfo apps with label, icon and a remove button, shading odd rows. It uses the same row
 * layout as ProcessAddAdapter, recycled through a ProcessRemoveHolder in the view tag. Each bind
 * attaches a ProcessRemoveListener with the app and its current position, and that listener
 * deletes the row from items, which is the caller's list kept by reference.
 */
package com.valrerix.assistivetouch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.model.ItemInfo;

import java.util.List;

public final class ProcessRemoveAdapter extends BaseAdapter {
    Context context;
    List items;

    public ProcessRemoveAdapter(Context context, List apps) {
        this.items = apps;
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
        ProcessRemoveHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_item_4_process_manager_layout, null);
            holder = new ProcessRemoveHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.process_manager_item_appname_textview);
            holder.icon = (ImageView) convertView.findViewById(R.id.process_manager_item_icon_imageview);
            holder.button = (Button) convertView.findViewById(R.id.process_manager_item_button);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.process_manager_item_layout);
            // Set once at inflation since every row here shows the same remove label.
            holder.button.setText(R.string.small_button_remove_string);
            convertView.setTag(holder);
        } else {
            holder = (ProcessRemoveHolder) convertView.getTag();
        }
        ItemInfo app = (ItemInfo) this.items.get(position);
        holder.nameView.setText(app.getLabel());
        holder.icon.setImageDrawable(app.getIcon());
        // Odd positions shaded, even transparent; both are set so recycled rows lose their
        // previous color.
        if (position % 2 != 0) {
            holder.layout.setBackgroundColor(this.context.getResources().getColor(R.color.gradient_item_background));
        } else {
            holder.layout.setBackgroundColor(this.context.getResources().getColor(android.R.color.transparent));
        }
        // A fresh listener per bind keeps the position right after earlier removals move rows up.
        holder.button.setOnClickListener(new ProcessRemoveListener(this, app, position));
        return convertView;
    }
}
