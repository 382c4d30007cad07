/*
 * Shows the photos attached in NewActivity as a RecyclerView, one item per PhotoItem, where an
 * item with an empty path acts as the add-picture slot. Binding sets a remove button, an order
 * badge and the image. Tapping the add slot sends CHOOSE_IMAGE_DIALOG to NewActivity.mHandler, and
 * tapping a photo opens it in an external viewer. The remove button deletes the item from the
 * shared list and calls NewActivity.initPicture(true) to rebuild, so the context passed in must be
 * a NewActivity.
 */
package com.dordenex.ui.widget.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.NewActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.utils.PhotoItem;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 照片选择adapter
 * @see PhotoGridAdapter
 */
public class PhotoRecyclerAdapter extends RecyclerView.Adapter{

    private BasicActivity context;
    private ArrayList<PhotoItem> imagePathList = null;
    SharedPreferencesUtil spUtil = null;
    /**
     * Message code sent to NewActivity.mHandler when the add slot is tapped.
     */
    private final int CHOOSE_IMAGE_DIALOG = 107;
    /**
     * Badge drawables looked up by position in setPhotoIndex, so position 0 shows pic1.
     */
    private int[] indexPics = new int[]{R.drawable.pic1,R.drawable.pic2,R.drawable.pic3
                                        ,R.drawable.pic4,R.drawable.pic5,R.drawable.pic6
                                        ,R.drawable.pic7,R.drawable.pic8,R.drawable.pic9};

    public PhotoRecyclerAdapter(BasicActivity context, ArrayList<PhotoItem> imagePathList){
        this.context = context;
        this.imagePathList = imagePathList;
        spUtil = SharedPreferencesUtil.newInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.photorecyclerview_item_layout,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder mViewHolder = (ViewHolder)holder;
        final PhotoItem item = imagePathList.get(position);

        // The cancel icon is resolved from a theme attribute on every bind.
        mViewHolder.mActionButton.setImageDrawable(Utils.getDrawableByAttr(context,R.attr.item_cancel));
        setFabParams(mViewHolder,position);
        setPhotoIndex(mViewHolder, position);

        // An empty path marks the add slot, which shows the add-picture icon instead of loading a
        // file.
        if("".equals(imagePathList.get(position).getPhotoPath())){
            mViewHolder.mPhotoView.setImageDrawable(Utils.getDrawableByAttr(context,R.attr.item_add_pic));
        }else {
            //使用imageloader加载图片
            ImageDownloader.getInstance().displayImage(
                    context,
                    item.getPhotoPath(),
                    mViewHolder.mPhotoView,
                    200,
                    200,
                    R.color.background_light);
        }

        mViewHolder.mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is re-read at click time from the list at the bound position.
                String value = imagePathList.get(position).getPhotoPath();
                if("".equals(value)){
                    NewActivity.mHandler.sendEmptyMessage(CHOOSE_IMAGE_DIALOG);
                }else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    File file = new File(value);
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    // The extension is the text after the last dot, so "a/b.jpg" gives "jpg". A
                    // name with no dot gives -1 + 1 = 0, so the whole name is used.
                    String extension=file.getName().substring(file.getName().lastIndexOf(".")+1);
                    String type = myMime.getMimeTypeFromExtension(extension);
                    // From API 24 on, the file is passed as a content Uri from FileProvider with
                    // authority packageName + ".provider", and read permission is granted. Earlier
                    // versions pass a plain file Uri and add FLAG_ACTIVITY_NEW_TASK.
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);//通过FileProvider创建一个content类型的Uri
                        intent.setDataAndType(contentUri, type);
                    }else{
                        Uri uri = Uri.fromFile(file);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, type);
                    }
                    context.startActivity(intent);
                }
            }
        });

        // Removes the bound item by identity rather than by position, then leaves the rebuild to
        // NewActivity.initPicture; this adapter does not notify itself.
        mViewHolder.mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移除图片
                imagePathList.remove(item);
                //更新list
                ((NewActivity)context).initPicture(true);
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return imagePathList == null ? 0 : imagePathList.size();
    }


    /**
     * 设置fab相关属性
     */
    private void setFabParams(ViewHolder holder,int position) {
        // Night mode overrides the stored fab color with the dark theme color, and the ripple is
        // derived from whichever color wins.
        int fabColor = spUtil.getFabColorPreference();
        if (spUtil.getNightMode()) {
            fabColor = context.getResources().getColor(R.color.dark_theme);
        }
        holder.mActionButton.setBackgroundTintList(ColorStateList.valueOf(fabColor));
        holder.mActionButton.setRippleColor(Utils.getPrimaryColor(context,fabColor));

        //为空隐藏fab
        if ("".equals(imagePathList.get(position).getPhotoPath())) {
            // The remove button is hidden on the add slot and shown on every real photo.
            holder.mActionButton
                    .setVisibility(View.GONE);
        } else {
            holder.mActionButton
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置图片序号
     */
    private void setPhotoIndex(ViewHolder holder,int position){
        // Badges appear only on real photos, and only when there are more than two items. For
        // example, one photo plus the add slot shows none, while two photos plus the slot show
        // pic1 and pic2.
        if(!"".equals(imagePathList.get(position).getPhotoPath()) && getItemCount() > 2){
            holder.mPhotoIndex.setVisibility(View.VISIBLE);
            if(position < indexPics.length){
                holder.mPhotoIndex.setImageDrawable(context.getResources().getDrawable(indexPics[position]));
            }
        }else {
            holder.mPhotoIndex.setVisibility(View.GONE);
        }
    }

    /**
     * The remove button is the view with id photo_item_select, and the order badge is pic_index.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        StatusImageView mPhotoView;
        FloatingActionButton mActionButton;
        ImageView mPhotoIndex;

        public ViewHolder(View itemView) {
            super(itemView);
            mPhotoView = (StatusImageView) itemView.findViewById(R.id.photo_item_image);
            mActionButton = (FloatingActionButton) itemView.findViewById(R.id.photo_item_select);
            mPhotoIndex = (ImageView) itemView.findViewById(R.id.pic_index);
        }
    }
}
