/*
 * Binds the second-level rows, one friend each, by writing the friend's nickname and attaching a
 * click listener that opens a profile screen. The listener passes the user id as targetId,
 * fromContact set to true, and a targetAppKey. The screen is chosen by the parent row's position.
 * The three public fields record the friend most recently bound under each parent position. A row
 * click collapses the row if it is expanded, otherwise it expands the row and collapses the
 * others.
 */
package com.tordarix.guanggai.ui.fragment.friend.provider;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.Friend2Data;
import com.tordarix.guanggai.R;
import com.tordarix.guanggai.chat.activity.FriendInfoActivity;
import com.tordarix.guanggai.ui.fragment.friend.provider.tree.FriendSecondNode;
import com.tordarix.library_chat.ChatUserInfoActivity;

/**
 * 第二级的provider
 */
public class FriendSecondProvider extends BaseNodeProvider {

    /**
     * This field and the two below are shared by every row and are overwritten on each bind, so
     * they hold the last friend bound under that parent, not the friend tapped. The listeners
     * therefore read the row's own entity.friendData.
     */
    public Friend2Data friendListBean;
    public Friend2Data intimateBean;
    public Friend2Data familyBean;

    @Override
    public int getItemViewType() {

        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_node_second;
    }


    @Override
    public void convert(BaseViewHolder baseViewHolder, BaseNode data) {
        FriendSecondNode entity = (FriendSecondNode) data;
        // The first-level row's position picks the screen: 2 opens the chat user info screen, and 3
        // and 4 open the friend info screen. Any other position sets neither the text nor a click
        // listener.
        if (entity.getParentPos() == 2) {
            friendListBean = entity.friendData;
            // With no friend data the title is not written, so the row keeps whatever text its
            // layout or an earlier bind left.
            if (friendListBean != null) {
                baseViewHolder.setText(R.id.title, friendListBean.getNickName());
            }
            baseViewHolder.getView(R.id.ll_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on a row without friend data returns before any Intent is built, so no
                    // screen opens.
                    if (entity.friendData == null) {
                        return;
                    }
                    // The extras are put onto the Intent before the activity starts, so the
                    // receiving screen finds targetId and fromContact set to true already present.
                    Intent intent = new Intent(context, ChatUserInfoActivity.class);
                    intent.putExtra("fromContact", true);
                    intent.putExtra("targetId", entity.friendData.getUserId()); // 添加targetId
                    intent.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
                    context.startActivity(intent);
                }
            });
        } else if (entity.getParentPos() == 3) {
            // Unlike the position 2 branch, this reads the nickname without a null check, so this
            // branch expects friendData to be set.
            intimateBean = entity.friendData;
            baseViewHolder.setText(R.id.title, intimateBean.getNickName());
            baseViewHolder.getView(R.id.ll_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, FriendInfoActivity.class);
                    intent.putExtra("fromContact", true);
                    intent.putExtra("targetId", entity.friendData.getUserId()); // 添加targetId
                    intent.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
                    context.startActivity(intent);
                }
            });


        } else if (entity.getParentPos() == 4) {
            familyBean = entity.friendData;
            baseViewHolder.setText(R.id.title, familyBean.getNickName());
            baseViewHolder.getView(R.id.ll_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, FriendInfoActivity.class);
                    intent.putExtra("fromContact", true);
                    intent.putExtra("targetId", entity.friendData.getUserId()); // 添加targetId
                    intent.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
                    context.startActivity(intent);
                }
            });

        }
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode data, int position) {
        // Node clicks toggle by the node's own flag. collapse folds this node, while
        // expandAndCollapseOther opens it and folds its siblings, so at most one is open among
        // them.
        FriendSecondNode entity = (FriendSecondNode) data;
        if (entity.isExpanded()) {
            getAdapter().collapse(position);

        } else {
            getAdapter().expandAndCollapseOther(position);
        }
    }
}
