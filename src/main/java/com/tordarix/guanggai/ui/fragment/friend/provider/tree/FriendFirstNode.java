/*
 * A first-level tree node that holds a group's title, the drawable resource for its circle
 * background, its child friend nodes and a position number. The node starts collapsed, which
 * FriendFirstProvider renders as an arrow turned to 90 degrees.
 */
package com.tordarix.guanggai.ui.fragment.friend.provider.tree;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * 第一级的类
 */
public class FriendFirstNode extends BaseExpandNode {



    public List<BaseNode> childNode;
    public String title;
    public int drawableRes;

    public int pos;

    public int getDrawableRes() {
        return drawableRes;
    }

    public FriendFirstNode(List<BaseNode> childNode, int  drawableRes, String title,int pos) {
        this.childNode = childNode;

        this.title = title;
        this.drawableRes = drawableRes;
        this.pos = pos;
        setExpanded(false);
    }


    public String getTitle() {
        return title;
    }



    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // Returns the stored list as it is. FriendFirstProvider counts it for the "(n人)" label, so
        // a null or empty list gives an empty label.
        return childNode;
    }
}
