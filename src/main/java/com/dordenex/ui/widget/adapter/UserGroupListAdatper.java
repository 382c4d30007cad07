/*
 * Lists the user's groups and lets each one be opened, renamed or deleted, with edits and
 * deletions sent to the remote groups API. Delete and edit clicks queue a task through
 * AsyncTaskUtil with one of two message codes. The queued work comes back through execute, which
 * calls delete or update to post the request. Those methods report results through mHandler, so
 * handleMessage changes the shared groups list, saves it with UserGroupTable and refreshes the
 * rows on the handler's thread. The same two codes link addTask, execute, sendMessage and
 * handleMessage, so they must stay distinct and in step.
 */
package com.dordenex.ui.widget.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.GroupMemberActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.UserGroupTable;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import java.util.HashMap;
import java.util.List;

/**
 * userGroups list adapter
 */
public class UserGroupListAdatper extends RecyclerView.Adapter implements Handler.Callback, BasicUIEvent {
    private BasicActivity context;
    private List<UserGroupEntity> groups;
    /**
     * Message codes shared by the task queue and the handler; their values only need to differ
     * from each other.
     */
    private final int group_delete = 65557;
    private final int group_update = 65558;
    private Handler mHandler;
    public UserGroupListAdatper(BasicActivity context, List<UserGroupEntity> groups) {
        this.context = context;
        this.groups = groups;
        // Handler(Callback) binds to the Looper of the thread running the constructor, and
        // handleMessage runs on that thread.
        mHandler = new Handler(this);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.grouplist_item, parent, false);
        return new ViewHolder(headerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.position = position;
        // Rows past the end of the list are left unbound, and their listeners are not set.
        if (groups.size() > position) {
            final UserGroupEntity entity = groups.get(position);
            if (entity!=null) {
                holder.tvName.setText(entity.getName());
                holder.tvCount.setText(entity.getMember_count() + context.getString(R.string.member));
                String userAvatar = entity.getProfile_image_url();
                ImageDownloader.getInstance().displayUserAvatar(context, userAvatar, holder.ivProfile, 48);
            }
            // The delete and edit listeners capture the entity bound at this moment, while the row
            // click below looks the entity up again by holder.position when clicked.
            holder.ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContextThemeWrapper mcontext = new ContextThemeWrapper(context, R.style.Base_AlertDialog_AppCompat_Light);
                    AlertDialog.Builder alert = new AlertDialog.Builder(mcontext);
                    alert.setMessage(context.getString(R.string.delete_group_confirm));
                    alert.setPositiveButton(context.getString(R.string.confirm_yes), new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // On confirmation the captured entity is queued with the
                                    // group_delete code; the list is not changed until the handler
                                    // receives the server's answer.
                                    AsyncTaskUtil.addTask(UserGroupListAdatper.this, context, group_delete, entity, true);
                                }
                            });
                    alert.setNegativeButton(context.getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    alert.show();
                }
            });
            holder.ibEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAddGroupAction(entity);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // holder.position is read at click time, so a recycled row opens the group it
                    // currently shows.
                    final UserGroupEntity entity = groups.get(holder.position);
                    if (entity!=null) {
                        Intent intent = new Intent(context, GroupMemberActivity.class);
                        // The group's string id is passed to GroupMemberActivity under the
                        // "list_id" key.
                        intent.putExtra("list_id", entity.getIdstr());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Unlike the repost adapter, there is no footer row, so the count is exactly the list
        // size.
        return groups.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton ibDelete, ibEdit;
        TextView tvName, tvCount;
        StatusImageView ivProfile;

        //report the position for onclick listener
        public int position;
        public ViewHolder(View v) {
            super(v);
            ibDelete = (ImageButton) v.findViewById(R.id.item_delete);
            ibEdit = (ImageButton) v.findViewById(R.id.item_edit);
            tvName = (TextView) v.findViewById(R.id.group_name);
            ivProfile = (StatusImageView) v.findViewById(R.id.group_image);
            tvCount = (TextView) v.findViewById(R.id.group_count);
        }
    }

    public List<UserGroupEntity> getAll() {
        // Returns the live list, not a copy; changes through it affect the rows.
        return groups;
    }

    @Override
    public void execute(int message, Object response) {
        // The response is cast to UserGroupEntity for both codes, so a task queued with either
        // code must carry one. Any other code is ignored.
        switch (message) {
            case group_delete:
                UserGroupEntity entity = (UserGroupEntity) response;
                delete(entity);
                break;
            case group_update:
                UserGroupEntity groupEntity = (UserGroupEntity) response;
                update(groupEntity);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case group_delete:
                context.showMsg(context.getString(R.string.op_success));
                // The group leaves the list here, on the thread the rows are bound on.
                groups.remove(msg.obj);
                // After removal, the whole remaining list is written back to the table.
                new UserGroupTable(context).saveAll(groups);
                notifyDataSetChanged();
                break;
            case group_update:
                // A non-null obj means update parsed a server reply. The list already holds the
                // edited name and description, because doAddGroupAction changed the entity before
                // queueing, so saving the list stores the edit.
                try {
                    if (msg.obj!=null) {
                        UserGroupTable ugt = new UserGroupTable(context);
                        ugt.saveAll(groups);
                        context.showMsg(context.getString(R.string.op_success));
                        notifyDataSetChanged();
                    } else {
                        // The edit failed: the rows go back to the saved groups.
                        groups.clear();
                        // This reload also undoes the in-memory name and description changes that
                        // doAddGroupAction made before the request.
                        groups.addAll(new UserGroupTable(context).get());
                        context.showMsg(context.getString(R.string.op_error));
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing
        // here.
        return false;
    }

    private void delete(UserGroupEntity entity) {
        try {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            // The token is read on each call, and the current user's uid is sent along with the
            // group id.
            paramsMap.put("access_token", AccessTokenKeeper.readAccessToken(context).getToken());
            paramsMap.put("list_id", entity.getIdstr());
            paramsMap.put("uid", AppContext.getInstance().getUid());
            String result = HttpUtils.doPost("https://api.weibo.com/2/friendships/groups/destroy.json", paramsMap, null);
            // A group message is sent only when the reply is non-blank and parses into a non-null
            // entity. The original entity, not the parsed one, is sent, so handleMessage can
            // remove it from the list. In every other case nothing is sent and the list stays as
            // it is.
            if (StringUtil.isNotBlank(result)) {
                Gson gson = new Gson();
                UserGroupEntity groupEntity = gson.fromJson(result, UserGroupEntity.class);
                if (groupEntity!=null) {
                    mHandler.sendMessage(Message.obtain(mHandler, group_delete, entity));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void update(UserGroupEntity entity) {
        try {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("name", entity.getName());
            paramsMap.put("list_id", entity.getIdstr());
            // A blank description is left out of the request rather than sent empty.
            if (StringUtil.isNotBlank(entity.getDescription())) {
                paramsMap.put("description", entity.getDescription());
            }
            paramsMap.put("access_token", AccessTokenKeeper.readAccessToken(context).getToken());
            String result = HttpUtils.doPost("https://api.weibo.com/2/friendships/groups/update.json", paramsMap, null);
            if (StringUtil.isNotBlank(result)) {
                Gson gson = new Gson();
                UserGroupEntity groupEntity = gson.fromJson(result, UserGroupEntity.class);
                // The parsed reply travels as msg.obj, and its being non-null is what
                // handleMessage treats as success.
                if (groupEntity!=null) {
                    Message msg = Message.obtain(mHandler, group_update, groupEntity);
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a blank reply, a null parse or any exception. The empty message carries a
        // null obj, which tells handleMessage to reload the list from the table.
        mHandler.sendEmptyMessage(group_update);
    }

    private void doAddGroupAction(final UserGroupEntity entity) {
        String text = null;
        if (entity!=null) {
            // The title stays null when no entity is given, so the dialog then shows no title.
            text = context.getString(R.string.edit_group);
        }
        View customView = LayoutInflater.from(context).inflate(R.layout.updategroup_layout, null);
        final EditText etTitle = (EditText) customView.findViewById(R.id.group_title);
        if (entity!=null && StringUtil.isNotBlank(entity.getName())) {
            etTitle.setText(entity.getName());
        }
        final EditText etDescription = (EditText) customView.findViewById(R.id.item_description);
        if (entity!=null && StringUtil.isNotBlank(entity.getDescription())) {
            etDescription.setText(entity.getDescription());
        }
        new AlertDialog.Builder(context).setTitle(text).setView(customView).setPositiveButton(
                context.getString(R.string.confirm_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String groupName = etTitle.getText().toString();
                        String groupDescription = etDescription.getText().toString();
                        // A blank name closes the dialog without any message or request. The name
                        // is limited to 16 and the description to 140, as measured by
                        // Utils.getStringLength, and going over either limit shows a tip instead
                        // of saving.
                        if (!StringUtil.isBlank(groupName)) {
                            if (Utils.getStringLength(groupName)>16) {
                                context.showMsg(context.getString(R.string.group_name_tips));
                            } else if (Utils.getStringLength(groupDescription)>140) {
                                context.showMsg(context.getString(R.string.group_description_tips));
                            } else {
                                // The entity is changed in place before the request, so the row
                                // shows the new values once it is refreshed. A blank description
                                // keeps the old one, so clearing the field does not clear the
                                // description. With no entity, nothing is queued.
                                if (entity!=null) {
                                    entity.setName(groupName);
                                    if (StringUtil.isNotBlank(groupDescription)) {
                                        entity.setDescription(groupDescription);
                                    }
                                    AsyncTaskUtil.addTask(UserGroupListAdatper.this, context, group_update, entity, true);
                                }
                            }
                        }
                    }
                }).setNegativeButton(context.getString(R.string.confirm_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //cancel.
                    }
                }).create().show();
    }
}
