/*
 * Builds the menu for a status from the status menu resource, setting item visibility from the
 * StatusEntity before the base class wires up the popup or dialog. View appears only when the
 * status embeds a retweeted status. Exactly one of favorite and unfavorite appears, following
 * isFavorited. Delete appears only for the author. With a null status, only view is set, and it is
 * hidden.
 */
package com.dordenex.happy.laugh.ui.menu;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;

public class StatusMenuDialog extends MenuDialogImpl {

	private StatusEntity statusEntity;
	private BasicFragment fragment;
	private UserTable ut;
	
	public StatusMenuDialog(BasicFragment fragment,StatusEntity statusEntity,View view) {
		super(fragment);
		this.statusEntity = statusEntity;
		this.fragment = fragment;
		ut = new UserTable(fragment.getActivity());
		// This has to come after the fields are assigned because initMenu reads statusEntity and
		// ut.
		onCreateDialog(view);
	}

	@Override
	protected int onCreateMenu() {
		return R.menu.action_status;
	}

	@Override
	protected void initMenu(PopupMenu mPopupMenu) {
        // 如果有转发微博
        if (statusEntity != null && statusEntity.getRetweeted_status() != null) {
            mPopupMenu.getMenu().findItem(R.id.menu_view).setVisible(true);
        } else {
            mPopupMenu.getMenu().findItem(R.id.menu_view).setVisible(false);
        }

        if (statusEntity != null) {
            // 是否已经收藏过了
            if (statusEntity.isFavorited()) {
                mPopupMenu.getMenu().findItem(R.id.menu_unfavorite).setVisible(true);
                mPopupMenu.getMenu().findItem(R.id.menu_favorite).setVisible(false);
            } else {
                mPopupMenu.getMenu().findItem(R.id.menu_favorite).setVisible(true);
                mPopupMenu.getMenu().findItem(R.id.menu_unfavorite).setVisible(false);
            }

            // Compares the status user's id with the id from UserTable; a status without a user
            // never shows delete.
            if (statusEntity.getUser() != null && statusEntity.getUser().getId().equals(ut.get().getId())) {
                mPopupMenu.getMenu().findItem(R.id.menu_delete).setVisible(true);
            } else {
                mPopupMenu.getMenu().findItem(R.id.menu_delete).setVisible(false);
            }
        }
	}

}
