/*
 * Builds the drawer's fixed list of three items: download, system and unlaunchable. Each has a
 * localized title, an icon and a third value equal to its position in the list, from 0 to 2.
 */
package com.solsavia.appshare.navigation;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsavia.appshare.R;

import java.util.ArrayList;

public class NavigationItems {

    public static ArrayList createItems(SharedPreferences prefs, Context context){
        // A new list is made on each call, and the adapter that receives it keeps it as its own.
        ArrayList items = new ArrayList();

        items.add(new NavigationItem(
                context.getString(R.string.navigation_item_download),
                R.drawable.ic_navigation_item_download,
                0));
        items.add(new NavigationItem(
                context.getString(R.string.navigation_item_system),
                R.drawable.ic_navigation_item_system,
                1));
        items.add(new NavigationItem(
                context.getString(R.string.navigation_item_unlaunchable),
                R.drawable.ic_navigation_item_unlaunchable,
                2));
        return items;
    }
}
