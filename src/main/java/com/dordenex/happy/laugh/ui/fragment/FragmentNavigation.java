/*
 * Switches the content area to a single fragment: it shows the container with the given id, hides
 * the view pager, and commits a replace transaction under the given tag.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dordenex.happy.laugh.R;

public class FragmentNavigation {

    /**
     * Fragment切换
     * @param basicAct
     * @param fragment
     * @param id
     * @param tags
     */
    public static void replace(SherlockFragmentActivity basicAct, Fragment fragment, int id, String tags) {
        
        basicAct.findViewById(id).setVisibility(View.VISIBLE);
        basicAct.findViewById(R.id.viewpager).setVisibility(View.GONE);
        FragmentManager fragmentManager = basicAct.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // commit() only schedules the transaction, so the new fragment is attached after this
        // method returns.
        ft.replace(id, fragment, tags);
        ft.commit();

    }
}
