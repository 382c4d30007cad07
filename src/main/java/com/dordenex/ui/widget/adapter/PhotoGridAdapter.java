/*
 * Backs a photo-picker grid in which each PhotoItem becomes a cell. Each cell's image is loaded
 * through ImageDownloader at 200 by 200 with a light background color, and a selected item, where
 * isSelected returns 1, gets a selection mark and a dark tint. Cells are recycled with a
 * ViewHolder kept in the view's tag.
 */
package com.dordenex.ui.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.utils.PhotoItem;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {

    private BasicActivity context;
    /**
     * Shared with the caller; getView reads each item's current selection state every time a cell
     * is drawn.
     */
    private ArrayList<PhotoItem> imagePathList = null;

    public PhotoGridAdapter(BasicActivity context, ArrayList<PhotoItem> imagePathList){
        this.context = context;
        this.imagePathList = imagePathList;
    }

    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return imagePathList == null ? 0 : imagePathList.size();
    }

    public Object getItem(int position) {
        return imagePathList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A new cell inflates the layout and stores its views in a holder; recycled cells take the
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mPhotoView = (StatusImageView) convertView.findViewById(R.id.photo_item_image);
            viewHolder.mItemSelected = (ImageView) convertView.findViewById(R.id.photo_item_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final PhotoItem item = imagePathList.get(position);
        // Both branches set the mark and the filter, which clears the tint and mark left by a
        // recycled cell that was selected.
        if(item.isSelected() == 1){
            viewHolder.mItemSelected.setVisibility(View.VISIBLE);
            //增加阴影效果
            viewHolder.mPhotoView.setColorFilter(context.getResources().getColor(R.color.dark));
        }else{
            viewHolder.mItemSelected.setVisibility(View.GONE);
            viewHolder.mPhotoView.setColorFilter(null);
        }

        //使用imageloader加载图片
        ImageDownloader.getInstance().displayImage(
                context,
                item.getPhotoPath(),
                viewHolder.mPhotoView,
                200,
                200,
                R.color.background_light);
        return convertView;
    }

    private class ViewHolder {
        StatusImageView mPhotoView;
        ImageView mItemSelected;
    }
}
