/*
 * Builds the popup menu for one comment from the comment menu resource. The base class inflates
 * the menu, calls initMenu here and then wires up clicks. The delete item is shown only when the
 * comment's author id equals the id of the user read from UserTable.
 */
package com.dordenex.happy.laugh.ui.menu;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;

public class CommentMenuDialog extends MenuDialogImpl {

	private CommentEntity commentEntity;
	private BasicFragment fragment;
	private UserTable ut;
	
	public CommentMenuDialog(BasicFragment fragment,CommentEntity commentEntity,View view) {
		super(fragment);
		this.commentEntity = commentEntity;
		this.fragment = fragment;
		ut = new UserTable(fragment.getActivity());
		// This call has to come last because initMenu reads commentEntity and ut, which must
		// already be assigned.
		onCreateDialog(view);
	}

	@Override
	protected int onCreateMenu() {
		return R.menu.action_comment;
	}

	@Override
	protected void initMenu(PopupMenu mPopupMenu) {
        // If comparing the ids throws, the stack trace is printed and the delete item keeps the
        // visibility set in the menu resource.
        try {
			if (commentEntity != null) {
				// 评论作者是当前登录用户
				if (commentEntity.getUser() != null && commentEntity.getUser().getId().equals(ut.get().getId())) {
					mPopupMenu.getMenu().findItem(R.id.menu_delete).setVisible(true);
				} else {
					mPopupMenu.getMenu().findItem(R.id.menu_delete).setVisible(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
