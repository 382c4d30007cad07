/*
 * Builds the comment menu with the delete and view items hidden. It takes no comment or user, so
 * the menu is the same every time, and clicks still reach the fragment through the base class.
 */
package com.dordenex.happy.laugh.ui.menu;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;

public class StatusCommentMenuDialog extends MenuDialogImpl {

	public StatusCommentMenuDialog(BasicFragment fragment,View view) {
		super(fragment);
		onCreateDialog(view);
	}

	@Override
	protected int onCreateMenu() {
		return R.menu.action_comment;
	}

	@Override
	protected void initMenu(PopupMenu mPopupMenu) {

		// 隐藏删除和查看
		mPopupMenu.getMenu().findItem(R.id.menu_delete).setVisible(false);
		mPopupMenu.getMenu().findItem(R.id.menu_view).setVisible(false);


	}

}
