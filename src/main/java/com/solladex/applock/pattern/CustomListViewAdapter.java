/*
 * Binds each Item to an inflated row and toggles locks in the shared Constants.lockedPackages set.
 * Rows read their checkbox state from that set through Item.isLocked, so after
 * processLockedPackages changes it, notifyDataSetChanged redraws them; writing the set to storage
 * is left to Constants.commitChanges.
 */
package com.solladex.applock.pattern;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solladex.applock.pattern.util.Constants;
import com.solladex.applock.pattern.util.Item;

import java.util.ArrayList;

/**
 * Shows each app's icon and name, and whether it is locked.
 */
public class CustomListViewAdapter extends ArrayAdapter<Item> {
    private final int resource;

    public CustomListViewAdapter(Context context, int resource, ArrayList<Item> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated; a recycled one has its icon, name and check all rebound
        // below, so nothing of the old app stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Item item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(item.icon);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(item.name);
        ((CheckBox) convertView.findViewById(R.id.app_locked)).setChecked(item.isLocked());
        return convertView;
    }

    /** Locks the app in that row, or unlocks it when it is locked. */
    public void processLockedPackages(int position) {
        String packageName = getItem(position).packageName;
        // remove returns false when the package wasn't locked, so one call either unlocks it or,
        // failing that, locks it.
        if (!Constants.lockedPackages.remove(packageName)) {
            Constants.lockedPackages.add(packageName);
        }
        notifyDataSetChanged();
    }

    /** The row of the app with that name, or -1. */
    public int getPosition(String name) {
        // A linear scan by display name that returns the first match, so of two apps with the same
        // name only the first row is found.
        for (int position = 0; position < getCount(); position++) {
            if (getItem(position).name.equals(name)) {
                return position;
            }
        }
        return -1;
    }
}
