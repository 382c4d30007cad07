/*
 * Shows a list of strings, one per empty_listitem row. A tap on a row sends its position and
 * string to the optional listener.
 */
package com.dordenex.ui.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordenex.happy.laugh.R;

import java.util.List;

/**
 * One text row per string; a tap reports its position and value.
 */
public class StringRecyclerViewAdapter extends RecyclerView.Adapter<StringRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private List<String> values;
    /**
     * While this is null, taps do nothing.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position, String value);
    }

    public StringRecyclerViewAdapter(Context context, List<String> values) {
        this.context = context;
        this.values = values;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent's layout params but not attached, since RecyclerView
        // attaches them itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.empty_listitem, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv.setText(values.get(position));
        // The position is fixed at bind time, while the string is read from the list when the tap
        // happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemClick(position, values.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The string list must be non-null.
        return values.size();
    }

    /**
     * Holds the TextView found once when the row is created, so binds skip the lookup.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.value);
        }
    }
}
