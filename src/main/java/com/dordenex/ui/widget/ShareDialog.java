/*
 * Wraps a bottom sheet dialog with five share buttons. Each tap reports a fixed index to the item
 * listener and then dismisses the sheet. The cancel and dismiss callbacks both call the close
 * listener, and a cancel is also followed by a dismiss, so one closing can reach close more than
 * once. Both listeners are read when events fire, so they may be set before or after construction.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;

import com.dordenex.happy.laugh.R;

public class ShareDialog implements View.OnClickListener {
    private BottomSheetDialog dialog;
    private BottomSheetDialogOnItemClickListener onItemClickListener;
    private BottomSheetDialogCloseListener mBottomSheetDialogCloseListener;

    @Override
    public void onClick(View v) {
        // Index mapping: friend 1, moments 2, favorite 3, more 4, copy link 5. Unknown ids and a
        // missing listener report nothing.
        if (onItemClickListener != null) {
            switch (v.getId()) {
                case R.id.share_wx_friend://微信好友
                    onItemClickListener.onItemClick(1);
                    break;
                case R.id.share_wx_moments://微信朋友圈
                    onItemClickListener.onItemClick(2);
                    break;
                case R.id.share_wx_favirate://微信收藏
                    onItemClickListener.onItemClick(3);
                    break;
                case R.id.share_copylink://复制链接
                    onItemClickListener.onItemClick(5);
                    break;
                case R.id.share_more://更多
                    onItemClickListener.onItemClick(4);
                    break;
                default:
                    break;
            }
        }

        // Runs for every tap, even without a listener, and the dismissal in turn triggers the
        // close listener.
        dialog.dismiss();
    }

    /**
     * 对话框关闭监听
     */
    public interface BottomSheetDialogCloseListener {
        /**
         * Called from both the cancel and dismiss callbacks; implementations should tolerate
         * repeated calls.
         */
        void close();
    }

    /**
     * 点击监听
     */
    public interface BottomSheetDialogOnItemClickListener {
        /**
         * Receives the indexes 1 to 5 assigned in onClick.
         */
        void onItemClick(int index);
    }

    /**
     * 设置点击监听
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(BottomSheetDialogOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置关闭监听
     *
     * @param bottomSheetDialogCloseListener
     */
    public void setBottomSheetDialogCloseListener(BottomSheetDialogCloseListener bottomSheetDialogCloseListener) {
        this.mBottomSheetDialogCloseListener = bottomSheetDialogCloseListener;
    }

    public ShareDialog(Context context) {
        dialog = new BottomSheetDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        // Forces the sheet's local night mode off, so it stays in day styling whatever the app's
        // mode.
        dialog.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);//取消夜间模式

        // Inflated without a parent; setContentView attaches it to the sheet.
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_dialog, null, false);
        contentView.findViewById(R.id.share_wx_friend).setOnClickListener(this);
        contentView.findViewById(R.id.share_wx_favirate).setOnClickListener(this);
        contentView.findViewById(R.id.share_wx_moments).setOnClickListener(this);
        contentView.findViewById(R.id.share_more).setOnClickListener(this);
        contentView.findViewById(R.id.share_copylink).setOnClickListener(this);

        dialog.setContentView(contentView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mBottomSheetDialogCloseListener != null)
                    mBottomSheetDialogCloseListener.close();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mBottomSheetDialogCloseListener != null)
                    mBottomSheetDialogCloseListener.close();
            }
        });

    }

    /**
     * 显示底部对话框
     */
    public void show() {
        // Guards against showing an already visible sheet again.
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }
}
