/*
 * Builds the status menu for a reposted status. After the base class inflates the status menu
 * resource, initMenu hides unfavorite, favorite, delete, share and comment, and forces view to be
 * visible.
 */
package com.dordenex.happy.laugh.ui.menu;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;

public class RepostStatusMenuDialog  extends MenuDialogImpl{
	
	private StatusEntity statusEntity;
	private BasicFragment fragment;
	private UserTable ut;
	
	public RepostStatusMenuDialog(BasicFragment fragment,StatusEntity statusEntity,View view) {
		super(fragment);
		this.statusEntity = statusEntity;
		this.fragment = fragment;
		ut = new UserTable(fragment.getActivity());
		// initMenu here reads neither statusEntity nor ut, so the menu is the same for every
		// status.
		onCreateDialog(view);
	}

	@Override
	protected int onCreateMenu() {
		return R.menu.action_status;
	}

	@Override
	protected void initMenu(PopupMenu mPopupMenu) {
		mPopupMenu.getMenu().findItem(R.id.menu_unfavorite).setVisible(false);
		mPopupMenu.getMenu().findItem(R.id.menu_favorite).setVisible(false);
		mPopupMenu.getMenu().findItem(R.id.menu_delete).setVisible(false);
		mPopupMenu.getMenu().findItem(R.id.menu_share).setVisible(false);
		mPopupMenu.getMenu().findItem(R.id.menu_comment).setVisible(false);

		// View is the only item this class makes visible; any other items keep their visibility
		// from the resource.
		mPopupMenu.getMenu().findItem(R.id.menu_view).setVisible(true);
	}
}
