/*
 * Binds friend request entries to rows: the requester's name and reason, then either 接受/拒绝 buttons
 * while the entry's state is INVITED or a label for a settled state. A button tap posts the
 * requester's serverUserId to the accept or refuse endpoint. On code 200 the entry's state is
 * updated and saved to the in-memory store, and the list is redrawn, which swaps the buttons for
 * the label. Errors only produce a toast, and only while the fragment is attached.
 */
package com.tordarix.guanggai.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.hjq.base.ApiServices;
import com.hjq.base.HttpData;
import com.tordarix.guanggai.R;
import com.tordarix.guanggai.chat.database.FriendRecommendEntry;
import com.tordarix.guanggai.chat.entity.FriendInvitation;
import com.tordarix.mvp.iview.FriendServiceApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Friend requests: who asked, and 接受/拒绝 while the request waits; the answer goes to the server
 * and is kept in the entry.
 */
public class FriendRecommendAdapter extends BaseAdapter {

    /**
     * Used only to get a context for toasts; a detached fragment has none, and the toast is then
     * skipped.
     */
    private final Fragment mFragment;
    private final List<FriendRecommendEntry> mList;
    /**
     * Screen width in pixels; each name is capped at half of it.
     */
    private final int mWidth;

    public FriendRecommendAdapter(Fragment fragment, List<FriendRecommendEntry> list, float density, int width) {
        mFragment = fragment;
        mList = list;
        mWidth = width;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FriendRecommendEntry getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_recommend, parent, false);
        }
        final FriendRecommendEntry entry = mList.get(position);
        TextView name = convertView.findViewById(R.id.tv_item_name);
        name.setMaxWidth(mWidth / 2);
        name.setText(entry.displayName);
        ((TextView) convertView.findViewById(R.id.tv_item_reason)).setText(entry.reason);
        // Only INVITED counts as waiting. Any other state hides both buttons and shows the label.
        boolean waiting = FriendInvitation.INVITED.getValue().equals(entry.state);
        TextView state = convertView.findViewById(R.id.tv_item_state);
        state.setVisibility(waiting ? View.GONE : View.VISIBLE);
        if (FriendInvitation.ACCEPTED.getValue().equals(entry.state)) {
            state.setText("已添加");
        } else if (FriendInvitation.REFUSED.getValue().equals(entry.state)) {
            state.setText("已拒绝");
        } else if (FriendInvitation.BE_REFUSED.getValue().equals(entry.state)) {
            state.setText("被拒绝");
        }
        View accept = convertView.findViewById(R.id.btn_item_accept);
        View refuse = convertView.findViewById(R.id.btn_item_refuse);
        accept.setVisibility(waiting ? View.VISIBLE : View.GONE);
        refuse.setVisibility(waiting ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind because rows are recycled: a reused row must act for its
        // current entry, not the one it showed before.
        accept.setOnClickListener(v -> answer(entry, true));
        refuse.setOnClickListener(v -> answer(entry, false));
        return convertView;
    }

    private void answer(final FriendRecommendEntry entry, final boolean accept) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", entry.serverUserId);
        FriendServiceApi api = ApiServices.getInstance().create(FriendServiceApi.class);
        // Both calls send the same map, whose only key, userId, holds the requester's server id.
        Observable<HttpData<Object>> call = accept ? api.acceptFriend(map) : api.refuseFriend(map);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Example: accepting an "invited" entry sets it to "accepted", so after
                    // notifyDataSetChanged its row shows 已添加 and no buttons. A non-200 reply
                    // leaves the state unchanged and keeps the buttons for another try.
                    if (data.getCode() == 200) {
                        entry.state = (accept ? FriendInvitation.ACCEPTED : FriendInvitation.REFUSED).getValue();
                        // save adds the entry to the store only if that instance is not there yet,
                        // so saving it again changes nothing.
                        entry.save();
                        notifyDataSetChanged();
                    } else {
                        toast(data.getMessage());
                    }
                }, throwable -> toast(throwable.getMessage()));
    }

    private void toast(String text) {
        if (mFragment.getContext() != null && text != null) {
            Toast.makeText(mFragment.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
