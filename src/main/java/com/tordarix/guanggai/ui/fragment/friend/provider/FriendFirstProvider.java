/*
 * Binds the first-level rows of a two-level friend tree, showing each group's title, circle
 * background, member count and an arrow that points right when the group is collapsed and down
 * when it is expanded. Position 0 clears the cached new-friend count and opens the verification
 * message screen. Position 1 opens the group screen. A row click toggles expansion and passes
 * payload 110, which the payload convert matches to animate the arrow instead of rebinding the
 * whole row.
 */
package com.tordarix.guanggai.ui.fragment.friend.provider;

import android.content.Intent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.pay.RxBus;
import com.hjq.base.utils.SharePreferenceManager;
import com.tordarix.guanggai.R;
import com.tordarix.guanggai.chat.activity.GroupActivity;
import com.tordarix.guanggai.chat.activity.VerificationMessageActivity;
import com.tordarix.guanggai.chat.application.JGApplication;
import com.tordarix.guanggai.ui.fragment.friend.provider.tree.FriendFirstNode;

import java.util.Iterator;
import java.util.List;

/**
 * 第一级的实现类
 */

public class FriendFirstProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_node_first;
    }


    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {

        //把内容显示出来
        FriendFirstNode entity = (FriendFirstNode) data;
        helper.setText(R.id.title, entity.getTitle());

        helper.setBackgroundResource(R.id.v_circle, entity.getDrawableRes());
        // The badge is hidden, the count and arrow shown and the row's own click listener dropped,
        // on every bind so a recycled holder never keeps another row's state; only the position 0
        // and 1 branches set them again.
        helper.setGone(R.id.friend_verification_num,true);
        helper.setGone(R.id.title_num, false);
        helper.setGone(R.id.iv, false);
        helper.getView(R.id.ll_fist).setOnClickListener(null);
        helper.getView(R.id.ll_fist).setClickable(false);
        if (helper.getPosition() == 1) {
            helper.setGone(R.id.iv, true);
            helper.setGone(R.id.title_num, true);
            helper.getView(R.id.ll_fist).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.setClass(context, GroupActivity.class);
                    context.startActivity(it);

                }
            });

        }
        if (helper.getPosition() == 0) {
            //新朋友 这里需要展示验证消息数量
            helper.setGone(R.id.title_num, true);
            // The badge is shown only while the cached new-friend count is above zero, so a count
            // of 0 keeps the badge hidden by the reset above.
            if (SharePreferenceManager.getCachedNewFriendNum() > 0) {
                View view = helper.getView(R.id.friend_verification_num);
                view.setVisibility(View.VISIBLE);
                int num = SharePreferenceManager.getCachedNewFriendNum();
            }
            helper.setGone(R.id.iv, true);
            //跳转到验证消息界面
            helper.getView(R.id.ll_fist).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is zeroed first, so the next bind of this row leaves the badge
                    // hidden. The two pending static collections are then emptied, and a
                    // "clearPoint" action is posted on RxBus for its subscribers before the
                    // verification screen opens.
                    SharePreferenceManager.setCachedNewFriendNum(0);
                    JGApplication.forAddIntoGroup.clear();
                    JGApplication.forAddFriend.clear();
                    RxBus.Companion.getDefault().post(new Intent().putExtra("actionType", "clearPoint"));
                    Intent it = new Intent();
                    it.setClass(context, VerificationMessageActivity.class);
                    context.startActivity(it);
                }
            });
        }
        // The arrow image is set on every bind, including rows where the branches above hid it.
        helper.setImageResource(R.id.iv, R.drawable.icon_arrow);


        //数字显示
        if (entity != null && entity.getChildNode() != null && entity.getChildNode().size() > 0) {
            helper.setText(R.id.title_num, "(" + entity.getChildNode().size() + "人)");

        } else {
            helper.setText(R.id.title_num, "");
        }

        // A normal bind snaps the arrow to the angle for the current state without animating, so
        // rows scrolled into view never replay the turn.
        setArrowSpin(helper, data, false);
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode data, int position) {
        // Animates, notifies, and sends payload 110 with the change so that only the arrow is
        // updated by the payload convert below.
        getAdapter().expandOrCollapse(position, true, true, 110);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, BaseNode data, @NonNull List<?> payloads) {
        // Payloads other than the Integer 110 are ignored, so this bind leaves the title, count
        // and click handlers as they were.
        for (Iterator<?> it = payloads.iterator(); it.hasNext(); ) {
            Object payload = it.next();
            if (payload instanceof Integer && (int) payload == 110) {
                setArrowSpin(helper, data, true);
            }
        }
    }

    /**
     * Reads the node's expanded flag at call time, so after a toggle the arrow turns to the new
     * state: expanded gives 0 degrees and collapsed gives 90, over 200 ms with deceleration when
     * animated.
     */
    public void setArrowSpin(BaseViewHolder helper, BaseNode data, boolean isAnimate) {
        FriendFirstNode entity = (FriendFirstNode) data;
        ImageView imageView = helper.getView(R.id.iv);

        if (entity.isExpanded()) {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(0).start();
            } else {
                imageView.setRotation(0);
            }
        } else {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator()).rotation(90).start();

            } else {
                imageView.setRotation(90);
            }
        }
    }
}
