/*
 * Feeds a two-level friend tree to BaseNodeAdapter. The constructor registers one provider per
 * level, and getItemType maps each node's class to the view type number used to pick its provider.
 */
package com.tordarix.guanggai.ui.fragment.friend.provider;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.tordarix.guanggai.ui.fragment.friend.provider.tree.FriendFirstNode;
import com.tordarix.guanggai.ui.fragment.friend.provider.tree.FriendSecondNode;

import java.util.List;

/**
 * 好友列表的树: group rows (FriendFirstNode, type 1) with their friends (FriendSecondNode, type 2).
 */
public class FriendsAdapter extends BaseNodeAdapter {

    public FriendsAdapter() {
        // Starts with a null list, so nothing is shown until data is set.
        super(null);
        addNodeProvider(new FriendFirstProvider());
        addNodeProvider(new FriendSecondProvider());
    }

    @Override
    protected int getItemType(@NonNull List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof FriendFirstNode) {
            return 1;
        } else if (node instanceof FriendSecondNode) {
            return 2;
        }
        // Any other node class falls through to -1.
        return -1;
    }
}
