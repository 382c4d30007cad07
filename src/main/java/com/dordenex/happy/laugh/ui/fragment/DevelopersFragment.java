/*
 * Shows a fixed list of two developers in a two-column staggered grid; tapping a card opens that
 * user's profile by screen name. onCreate fills list, and onCreateView then attaches
 * DevelopersAdapter, which reads list and mainActivity directly from the enclosing fragment. The
 * list must therefore exist before binding, which the order onCreate then onCreateView ensures.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenex.happy.laugh.DevelopersActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.ui.widget.GridItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DevelopersFragment extends BasicFragment {
    private DevelopersActivity mainActivity;
    private HotFixRecyclerView mRecylerView;
    private List<Developer> list;

    public static DevelopersFragment newInstance() {
        DevelopersFragment fragment = new DevelopersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DevelopersActivity, or this cast throws ClassCastException.
        mainActivity = (DevelopersActivity) getActivity();
        list = new ArrayList<>();
        Developer dep1 = new Developer();
        dep1.id = 1868240044L;
        dep1.name = "devone";
        dep1.desctiption = "Android开发工程师，Smooth开发者";
        list.add(dep1);

        Developer dep2 = new Developer();
        dep2.id = 2662491337L;
        dep2.name = "devtwo";
        dep2.desctiption = "产品&视觉设计师，Android Coder Beta";
        list.add(dep2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview2, container, false);
        mRecylerView = (HotFixRecyclerView) rootView.findViewById(R.id.scroll);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecylerView.setLayoutManager(layoutManager);
        GridItemDecoration itemDecoration = new GridItemDecoration();
        mRecylerView.addItemDecoration(itemDecoration);
        DevelopersAdapter adapter = new DevelopersAdapter();
        mRecylerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Finds the name, description and avatar views once per inflated row, so binding does not
     * search for them again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDes;
        ImageView ivAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.value);
            tvDes = (TextView) itemView.findViewById(R.id.description);
            ivAvatar = (ImageView) itemView.findViewById(R.id.dep_avatar);
        }
    }

    /**
     * An inner class, so it uses the fragment's list for both the item count and the bound data.
     */
    public class DevelopersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mainActivity).inflate(R.layout.developer_listitem, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Developer dep = list.get(position);
            ((ViewHolder) holder).tvName.setText(dep.name);
            ((ViewHolder) holder).tvDes.setText(dep.desctiption);
            // The avatar is chosen by an exact name match; any other name sets no image in this
            // method.
            if (dep.name.equals("devone")) {
                ((ViewHolder) holder).ivAvatar.setImageResource(R.drawable.dep_avatar);
            } else if (dep.name.equals("devtwo")) {
                ((ViewHolder) holder).ivAvatar.setImageResource(R.drawable.azure21_avatar);
            }
            ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile with 0L as the id and the developer's name, so the name
                    // identifies the user.
                    Utils.goToUserInfo(mainActivity, 0L, dep.name, null);
                }
            });
        }

        @Override
        public long getItemId(int position) {
            // Each item id is simply its position in list.
            return position;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Plain data holder filled field by field in onCreate.
     */
    public class Developer {
        long id;
        String name;
        String desctiption;
    }
}
