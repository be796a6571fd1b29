/*
 * Lists the signed-in user's IM conversations by target id and opens ChatActivity for the tapped
 * one. refresh rebuilds the list from JMessageClient each time the page resumes. MainController
 * also calls it when the messages tab is clicked, so it can run before the view exists.
 */
package com.tordarix.guanggai.chat.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tordarix.guanggai.R;
import com.tordarix.guanggai.chat.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

/**
 * 消息: the signed-in user's IM conversations; a tap opens the chat.
 */
public class ConversationListFragment extends BaseFragment {

    private ListView mListView;
    private View mEmptyView;
    /**
     * Target ids of the conversations in list order; each one serves as both the row text and the
     * chat title.
     */
    private final List<String> mTargets = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation_list;
    }

    @Override
    protected void initView() {
        // The left view keeps its space because it is INVISIBLE rather than GONE.
        getTitleBar().getLeftView().setVisibility(View.INVISIBLE);
        mListView = findViewById(R.id.lv_conversation);
        mEmptyView = findViewById(R.id.tv_conversation_empty);
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, mTargets);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(requireContext(), ChatActivity.class)
                        .putExtra("targetId", mTargets.get(position))
                        .putExtra("conv_title", mTargets.get(position))));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        // getView() is null before the view is created and after it is destroyed, and the views
        // and adapter are only assigned in initView.
        if (getView() == null) {
            return;
        }
        mTargets.clear();
        // With no IM user signed in, the list stays empty and the empty view shows.
        if (JMessageClient.getMyInfo() != null) {
            for (Conversation conversation : JMessageClient.getConversationList()) {
                mTargets.add(conversation.getTargetId());
            }
        }
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mTargets.isEmpty() ? View.VISIBLE : View.GONE);
        mListView.setVisibility(mTargets.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
