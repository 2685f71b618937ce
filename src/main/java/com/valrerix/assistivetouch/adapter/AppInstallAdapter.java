/*
 * Backs a list of AppInfo rows that show name, summary, icon and an install button, with odd rows
 * shaded. The adapter keeps the caller's list by reference, so removeItem and any change made
 * through getItems alter that list too. getView reuses recycled rows through an AppInstallHolder
 * kept in the row's tag, and each bind attaches a new InstallClickListener for that row's app.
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
import com.valrerix.assistivetouch.model.AppInfo;

import java.util.List;

public final class AppInstallAdapter extends BaseAdapter {
    /**
     * Returned by getSelectedItem; no method of this class assigns it.
     */
    AppInfo selectedItem;
    Context context;
    private List items;

    public AppInstallAdapter(Context context, List apps) {
        this.items = apps;
        this.context = context;
    }

    public final AppInfo getSelectedItem() {
        return this.selectedItem;
    }

    /**
     * List.remove(Object) drops the first element equal to app; if none matches, the list is
     * unchanged but observers are still notified.
     */
    public final void removeItem(AppInfo app) {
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
        AppInstallHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its views
        // are looked up once and stored in the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_item_4_appinstall_layout, null);
            holder = new AppInstallHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_install_item_appname_textview);
            holder.versionView = (TextView) convertView.findViewById(R.id.app_install_item_appversion_textview);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_install_item_icon_imageview);
            holder.installButton = (Button) convertView.findViewById(R.id.app_install_item_install_button);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.app_install_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (AppInstallHolder) convertView.getTag();
        }
        AppInfo app = (AppInfo) this.items.get(position);
        holder.nameView.setText(app.getName());
        holder.versionView.setText(app.getSummary());
        holder.icon.setImageDrawable(app.getIcon());
        // Position 3 is shaded and position 4 is transparent; both branches set a color because a
        // recycled row keeps its previous one.
        if (position % 2 != 0) {
            holder.layout.setBackgroundColor(this.context.getResources().getColor(R.color.gradient_item_background));
        } else {
            holder.layout.setBackgroundColor(this.context.getResources().getColor(android.R.color.transparent));
        }
        // The listener is replaced on every bind so a recycled row never acts on the app it showed
        // before.
        holder.installButton.setOnClickListener(new InstallClickListener(this, app));
        return convertView;
    }
}
