/*
 * Base for context menus that appear either as a PopupMenu anchored to a view or as an AlertDialog
 * list, depending on the overflow type read from SharedPreferencesUtil. A subclass constructor
 * calls onCreateDialog, which inflates the subclass's menu, lets initMenu set item visibility and
 * then wires up clicks. show() later displays whichever form was built. Every click ends in
 * onMenuItemClick, which passes the MenuItem on to the fragment.
 */
package com.dordenex.happy.laugh.ui.menu;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;
import com.dordenex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuDialogImpl implements OnMenuItemClickListener{

	private BasicFragment fragment;
	private AlertDialog dialog;
	private PopupMenu mPopupMenu;
	private SharedPreferencesUtil spUtil;
	
	public MenuDialogImpl(BasicFragment fragment) {
		this.fragment = fragment;
		spUtil = new SharedPreferencesUtil(fragment.getActivity());
	}
	
	public void onCreateDialog(View view) {

		ContextThemeWrapper context = new ContextThemeWrapper(fragment.getActivity(), R.style.Widget_AppCompat_Light_ListPopupWindow);
		mPopupMenu = new PopupMenu(context, view);

		mPopupMenu.inflate(onCreateMenu());

     	initMenu(mPopupMenu);
		
		// With type "1", the dialog lists only the titles of items that initMenu left visible, so
		// hidden items cannot be chosen.
		if(spUtil.getOverflowType().equals("1")){
			
			List<String> items = new ArrayList<String>();
			final String[] choics;
			if (mPopupMenu != null) {
				for (int i = 0; i < mPopupMenu.getMenu().size(); i++) {
					MenuItem item = mPopupMenu.getMenu().getItem(i);
					if(item.isVisible())
						items.add(item.getTitle().toString());
				}
	          choics = items.toArray(new String[0]);
			} else {
				choics = new String[1];
			}

	        ContextThemeWrapper context2 = new ContextThemeWrapper(fragment.getActivity(), R.style.Base_AlertDialog_AppCompat_Light);
			ArrayAdapter<String>adapter = new ArrayAdapter<String>(context2,android.R.layout.simple_list_item_1, choics);
			dialog = new AlertDialog.Builder(fragment.getActivity())
			.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The index `which` points into choics, not into the menu, because hidden
					// items were skipped, so the item is looked up again by its title.
					MenuItem item = getMenuItemByTitle(choics[which]);
					if(item!=null)
						onMenuItemClick(item);
				}
			}).create(); 
			
		}else{
			mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					MenuDialogImpl.this.onMenuItemClick(item);
					return true;
				}
			});
		}
	}

	/**
	 * Returns the first item in menu order whose title equals the given text, hidden items
	 * included, or null when no title matches.
	 */
	private MenuItem getMenuItemByTitle(String title){
		for (int i = 0; i < mPopupMenu.getMenu().size(); i++) {
			MenuItem item =  mPopupMenu.getMenu().getItem(i);
			if(item.getTitle().equals(title))
				return item;
		}
		
		return null;
	}
	
	/**
	 * Re-reads the overflow type to decide which form to show, so onCreateDialog must have run
	 * before this or nothing is shown.
	 */
	public void show(){
		if(spUtil.getOverflowType().equals("1")){
			if(dialog!=null)
				dialog.show();
		}else{
			if(mPopupMenu!=null)
	        	mPopupMenu.show();
		}
	}
	
	protected abstract int onCreateMenu();
	
	protected abstract void initMenu(PopupMenu mPopupMenu);
	

	@Override
	public void onMenuItemClick(MenuItem menuItem) {
		// A fragment that does not implement the listener gets no click.
		if(fragment instanceof OnMenuItemClickListener)
			((OnMenuItemClickListener) fragment).onMenuItemClick(menuItem);
	}

}
