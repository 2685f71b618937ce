/*
 * Backs a list of ItemInfo apps with label, formatted version line, icon and an uninstall button,
 * with odd rows shaded. The caller's list is kept by reference, so removeItem and changes made
 * through getItems affect it directly. Rows are recycled through an AppUninstallHolder stored in
 * the view tag. A tap on a row's button goes to an UninstallClickListener, which records that app
 * as selectedItem before starting the system uninstall screen.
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

public final class AppUninstallAdapter extends BaseAdapter {
    /**
     * Set by UninstallClickListener to the app whose button was tapped last; null until the first
     * tap.
     */
    ItemInfo selectedItem;
    Context context;
    private List items;

    public AppUninstallAdapter(Context context, List apps) {
        this.items = apps;
        this.context = context;
    }

    public final ItemInfo getSelectedItem() {
        return this.selectedItem;
    }

    /**
     * List.remove(Object) removes the first equal element; with no match nothing changes but the
     * view is still refreshed.
     */
    public final void removeItem(ItemInfo app) {
        this.items.remove(app);
        notifyDataSetChanged();
    }

    public final List getItems() {
        return this.items;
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
        AppUninstallHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_item_4_appuninstall_layout, null);
            holder = new AppUninstallHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_uninstall_item_appname_textview);
            holder.versionView = (TextView) convertView.findViewById(R.id.app_uninstall_item_appversion_textview);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_uninstall_item_icon_imageview);
            holder.uninstallButton = (Button) convertView.findViewById(R.id.app_uninstall_item_uninstall_button);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.app_uninstall_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (AppUninstallHolder) convertView.getTag();
        }
        ItemInfo app = (ItemInfo) this.items.get(position);
        holder.nameView.setText(app.getLabel());
        // The description is the argument of the app_version_name format string, not shown on its
        // own.
        holder.versionView.setText(this.context.getString(R.string.app_version_name, app.getDescription()));
        holder.icon.setImageDrawable(app.getIcon());
        // Odd positions are shaded, even ones transparent; both branches run so a recycled row
        // drops its old color.
        if (position % 2 != 0) {
            holder.layout.setBackgroundColor(this.context.getResources().getColor(R.color.gradient_item_background));
        } else {
            holder.layout.setBackgroundColor(this.context.getResources().getColor(android.R.color.transparent));
        }
        // A new listener per bind ties the button to this position's app, not the one a recycled
        // row showed before.
        holder.uninstallButton.setOnClickListener(new UninstallClickListener(this, app));
        return convertView;
    }
}
