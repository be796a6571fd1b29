/*
 * Shows the current user's incoming friend requests in a list. Each resume creates a presenter
 * that fetches the request list and reports back through successAction, which turns each returned
 * record into a FriendRecommendEntry and binds a fresh adapter to the list view. When a screen
 * opened from here returns result code 2, the chosen row's entry is marked accepted or refused and
 * saved. initView must run before a response arrives, since successAction uses the list view it
 * looks up.
 */
package com.tordarix.guanggai.chat.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.hjq.base.Friend2Data;
import com.hjq.base.HttpData;
import com.tordarix.guanggai.R;
import com.tordarix.guanggai.chat.adapter.FriendRecommendAdapter;
import com.tordarix.guanggai.chat.application.JGApplication;
import com.tordarix.guanggai.chat.database.FriendRecommendEntry;
import com.tordarix.guanggai.chat.database.UserEntry;
import com.tordarix.guanggai.chat.entity.FriendInvitation;
import com.tordarix.guanggai.chat.model.Constants;
import com.tordarix.mvp.ipresent.FriendPresent;
import com.tordarix.mvp.iview.FriendView;

import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends BaseFragment implements FriendView {

    public FriendRecommendAdapter mAdapter;
    public List<FriendRecommendEntry> mList;
    public ListView mListView;
    public Activity mContext;
    @Override
    protected int getLayoutId() {
        return R.layout.verification_friend;
    }

    @Override
    public void initData() {

    }
    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 carries a decision; position indexes mList, so mList must already
        // have been filled by successAction.
        if (resultCode == 2) {
            int position = data.getIntExtra("position", -1);
            // btn_state: 2 = accepted, 1 = refused
            int state = data.getIntExtra("btn_state", -1);
            FriendRecommendEntry entry = mList.get(position);
            // Any other btn_state, including the -1 default, leaves the entry unchanged and
            // unsaved.
            if (state == 2) {
                entry.state = FriendInvitation.ACCEPTED.getValue();
                entry.save();
            } else if (state == 1) {
                entry.state = FriendInvitation.REFUSED.getValue();
                entry.save();
            }
        }
    }

    public void onResume() {
        super.onResume();
        // A new presenter is made on every resume, so the list is refetched each time the fragment
        // returns to view.
        FriendPresent friendPresent = new FriendPresent(this, mDisposable);
        friendPresent.friendReqList();

    }

    @Override
    protected void initView() {
        mContext = getActivity();
        mListView = getView().findViewById(R.id.friend_recommend_list_view);
    }

    @Override
    public void successAction(HttpData data, String action) {
        List<Friend2Data> arrays = (List<Friend2Data>) data.getData();
        // mList is rebuilt from scratch on each response, replacing earlier entries.
        mList = new ArrayList<>();
        UserEntry userEntry = JGApplication.getUserEntry();
        FriendRecommendEntry entry;
        for (int i = 0; i < arrays.size(); i++) {
            // The nickname fills six text fields. The user id is parsed as a long and also passed
            // as text. Every entry starts in state Constants.ACCECPTFRIEND with the current user's
            // appKey.
            entry = new FriendRecommendEntry(Long.parseLong(arrays.get(i).getUserId()), arrays.get(i).getNickName(), arrays.get(i).getNickName()
                    , arrays.get(i).getNickName(), userEntry.appKey, arrays.get(i).getNickName(), arrays.get(i).getNickName(), arrays.get(i).getNickName()
                    , Constants.ACCECPTFRIEND, new UserEntry(arrays.get(i).getUserId(), userEntry.appKey), 0, arrays.get(i).getUserId());

            mList.add(entry);

        }
        mAdapter = new FriendRecommendAdapter(this, mList, mDensity, mWidth);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Failures are ignored, so the previous list stays on screen.
     */
    @Override
    public void failedAction(String errMessage, String action) {

    }

}
