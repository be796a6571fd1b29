/*
 * A leaf node in the friend tree that carries one friend's data and the position of its
 * first-level row. FriendSecondProvider reads that position to pick which profile screen a tap
 * opens.
 */
package com.tordarix.guanggai.ui.fragment.friend.provider.tree;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.hjq.base.Friend2Data;

import java.util.List;

/**
 * 第二级类的内容
 */
public class FriendSecondNode extends BaseExpandNode {

    /**
     * The position of its first-level row (2, 3 or 4 in the provider).
     */
    public int parentPos;

    public int getParentPos() {
        return parentPos;
    }

    /**
     * Both fields are plain public values set here, and the node always starts collapsed.
     */
    public FriendSecondNode(int parentPos, Friend2Data friendData) {
        this.parentPos = parentPos;
        this.friendData = friendData;
        setExpanded(false);
    }

    public Friend2Data friendData;

//这里没有第三级
    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
