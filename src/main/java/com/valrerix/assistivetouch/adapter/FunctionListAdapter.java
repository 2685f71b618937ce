/*
 * Renders ConfigItem entries as label rows or function rows, and lets a caller swap entries and
 * mark one row as selected. An entry whose value is "text" becomes a label row. Any other entry
 * becomes a function row named by its key and shaded when its position equals the shared selected
 * position. Rows with a null value also show a right arrow when the key matches either of two
 * expand-mode strings. getView inflates a new view on every call and never reuses convertView.
 */
package com.valrerix.assistivetouch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.model.ConfigItem;

import java.util.Collections;
import java.util.List;

public final class FunctionListAdapter extends BaseAdapter {
    /**
     * Static, so all instances share one selection; -1 means none, and each new adapter resets it
     * to -1.
     */
    private static int selectedPosition;
    private Context context;
    private List items;

    public FunctionListAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
        selectedPosition = -1;
    }

    public static void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public final List getItems() {
        return this.items;
    }

    /**
     * Swaps rather than shifts. Swapping 2 and 5 exchanges those two items and leaves 3 and 4 in
     * place. Only these two bounds are checked, so other out-of-range values make Collections.swap
     * throw.
     */
    public final void swapItems(int oldPosition, int newPosition) {
        if (newPosition < getCount() && oldPosition >= 0) {
            Collections.swap(this.items, oldPosition, newPosition);
            notifyDataSetChanged();
        }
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
        View view;
        ConfigItem item = (ConfigItem) this.items.get(position);
        if (item.getValue() != null) {
            if (item.getValue().equals("text")) {
                view = View.inflate(this.context, R.layout.listview_noti_view, null);
                TextView textView = (TextView) view.findViewById(R.id.listview_noti_textview);
                // Only positions 5 and 11 get text here; a label row elsewhere keeps whatever text
                // the layout defines.
                if (position == 5) {
                    textView.setText(this.context.getText(R.string.home_page_listview_firstscreen_string));
                }
                if (position == 11) {
                    textView.setText(this.context.getText(R.string.home_page_listview_secondscreen_string));
                }
            } else {
                view = View.inflate(this.context, R.layout.listview_item_4_functionlistview, null);
                ((TextView) view.findViewById(R.id.listview_item_4_function_name_listview)).setText(item.getKey());
                // Only the row at selectedPosition is shaded: with selectedPosition 4, row 4 gets
                // the drag color and row 3 stays transparent.
                if (selectedPosition == -1 || selectedPosition != position) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    view.setBackgroundColor(this.context.getResources().getColor(R.color.drag_item_cache_background_color));
                }
            }
        } else {
            view = View.inflate(this.context, R.layout.listview_item_4_functionlistview, null);
            ((TextView) view.findViewById(R.id.listview_item_4_function_name_listview)).setText(item.getKey());
            // Null-value entries need a non-null key, since equals is called on it here.
            if (item.getKey().equals(this.context.getString(R.string.expand_mode_string_02))) {
                view.findViewById(R.id.drag_list_item_right_arrow_image).setVisibility(View.VISIBLE);
            } else if (item.getKey().equals(this.context.getString(R.string.expand_mode_string_00))) {
                view.findViewById(R.id.drag_list_item_right_arrow_image).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.drag_list_item_right_arrow_image).setVisibility(View.GONE);
            }
            if (selectedPosition == -1 || selectedPosition != position) {
                view.setBackgroundColor(Color.TRANSPARENT);
            } else {
                view.setBackgroundColor(this.context.getResources().getColor(R.color.drag_item_cache_background_color));
            }
        }
        return view;
    }
}
