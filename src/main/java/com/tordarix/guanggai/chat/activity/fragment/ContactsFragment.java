/*
 * Builds the contacts screen and keeps local contact records in step with messaging-SDK events.
 * Server results come back through a presenter into successAction, which either toggles the
 * new-request badge or fills the adapter with a tree built by getEntity. initView wires the views,
 * adapter and ContactsController and registers this object for SDK events, and onDestroy
 * unregisters it. onResume refreshes the friend list and refills the shared static group and
 * friend lists on JGApplication. The onEvent handlers write invitations, friends and refusals into
 * local entries and raise the badge count cached in SharePreferenceManager.
 */
package com.tordarix.guanggai.chat.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.event.GroupApprovalRefuseEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.hjq.base.ApiServices;
import com.hjq.base.Event;
import com.hjq.base.EventType;
import com.hjq.base.HttpData;
import com.hjq.base.utils.SharePreferenceManager;
import com.tordarix.guanggai.R;
import com.tordarix.guanggai.chat.activity.CommonScanActivity;
import com.tordarix.guanggai.chat.application.JGApplication;
import com.tordarix.guanggai.chat.controller.ContactsController;
import com.tordarix.guanggai.chat.database.FriendEntry;
import com.tordarix.guanggai.chat.database.FriendRecommendEntry;
import com.tordarix.guanggai.chat.database.GroupApplyEntry;
import com.tordarix.guanggai.chat.database.RefuseGroupEntry;
import com.tordarix.guanggai.chat.database.UserEntry;
import com.tordarix.guanggai.chat.entity.FriendInvitation;
import com.tordarix.guanggai.chat.entity.GroupApplyInvitation;
import com.tordarix.guanggai.chat.utils.ThreadUtil;
import com.tordarix.guanggai.chat.utils.pinyin.HanziToPinyin;
import com.tordarix.guanggai.chat.view.ContactsView;
import com.tordarix.guanggai.ui.fragment.friend.provider.FriendsAdapter;
import com.tordarix.guanggai.ui.fragment.friend.provider.tree.FriendFirstNode;
import com.tordarix.guanggai.ui.fragment.friend.provider.tree.FriendSecondNode;
import com.tordarix.mvp.ipresent.FriendPresent;
import com.tordarix.mvp.iview.AllFriendData;
import com.tordarix.mvp.iview.FriendServiceApi;
import com.tordarix.mvp.iview.FriendView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * fragment of contacts
 */
public class ContactsFragment extends BaseFragment implements FriendView {

    /**
     * Set to the host activity in initView; SDK callbacks use it to reach the UI thread, and the
     * scan button uses it to start an activity.
     */
    public Activity mContext;
    public ContactsView mContactsView;
    public ContactsController mContactsController;
    public View mRootView;
    /**
     * Badge looked up in the activity's layout rather than this fragment's. It is shown while
     * requests or invitations are pending and hidden when the server reports none.
     */
    public TextView mAllContactNumber;
    @BindView(R.id.rcy_list_friend)
    RecyclerView rcyListFriend;
    /**
     * Fed the list of FriendFirstNode headers that getEntity builds.
     */
    public FriendsAdapter mAdapter;

    /**
     * Parallel to title: index i gives the icon and title of header row i. getEntity loops over
     * imgs.length and reads title[i], so both arrays must stay the same length (five).
     */
    int[] imgs = new int[]{R.drawable.verification
            , R.drawable.group
            , R.drawable.home_ztl
            , R.drawable.home_qmd
            , R.drawable.home_group
    };
    String[] title = new String[]{"验证消息"
            , "群聊"
            , "任务好友"
            , "亲密好友"
            , "家庭成员"

    };

    /**
     * Created in initView and again in loadData. Its results come back through successAction or
     * failedAction with an action string.
     */
    private FriendPresent friendPresent;

    /**
     * A code other than 200 only shows the message as a toast. For "friendReqList", a non-empty
     * list shows the badge and caches a count of 1, whatever its size: three pending requests
     * still store 1.
     */
    @Override
    public void successAction(HttpData data, String action) {
        if (data.getCode() == 200) {
            switch (action) {
                case "friendReqList":
                    if (((List) data.getData()).size() > 0) {
                        mAllContactNumber.setVisibility(View.VISIBLE);
                        SharePreferenceManager.setCachedNewFriendNum(1);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();

                        }
                    } else {
                        mAllContactNumber.setVisibility(View.GONE);

                    }
                    break;
                default:
                    // Every action other than "friendReqList" is cast to AllFriendData. A new
                    // presenter action with another result type needs its own case above this
                    // line.
                    mAdapter.setList(getEntity((AllFriendData) data.getData()));
            }

        } else {
            toast(data.getMessage());
        }

    }

    /**
     * Failures change nothing, so the list and the badge keep their last state.
     */
    @Override
    public void failedAction(String errMessage, String action) {

    }

    @Override
    protected int getLayoutId() {
        // The layout must hold rcy_list_friend, contacts_view and iv_scan, which are bound or
        // looked up in initView.
        return R.layout.fragment_contacts;
    }

    /**
     * Nothing is loaded here; loading happens in initView, onResume and loadData.
     */
    @Override
    protected void initData() {
    }

    /**
     * The request list is fetched twice here. The presenter's result lands in successAction, and
     * the direct call below handles its own. Only the direct subscription is kept in
     * friendReqListDisposable. Errors leave the badge as it was.
     */
    public void loadData() {
        // Replaces the presenter from initView and shares the same mDisposable with it.
        friendPresent= new FriendPresent(this, mDisposable);
        friendPresent.friendReqList();

        // The request runs on the io scheduler and the result is observed on the main thread, so
        // the badge and adapter are touched on the UI thread.
        friendReqListDisposable = ApiServices.getInstance().create(FriendServiceApi.class)
                .friendReqList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {


                    if (data.getData().size() > 0) {
                        mAllContactNumber.setVisibility(View.VISIBLE);
                        SharePreferenceManager.setCachedNewFriendNum(1);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();

                        }
                    } else {
                        mAllContactNumber.setVisibility(View.GONE);

                    }

                }, throwable -> {


                });

    }

    /**
     * Disposed in onDestroyView so the callback in loadData stops being delivered once the views
     * are gone; it stays null if loadData was never called.
     */
    private Disposable friendReqListDisposable;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (friendReqListDisposable != null) {
            friendReqListDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // rcyListFriend is null until view binding has run. getAllFriends returns through the
        // default branch of successAction.
        if (rcyListFriend != null) {
            friendPresent.getAllFriends();


        }
        // Redraws the local contact list held by ContactsView and reloads it through the
        // controller.
        mContactsView.showContact();
        mContactsController.refreshContact();

        // The shared list is emptied at once and then refilled one group at a time as each
        // group-info callback returns, so it grows in steps rather than being replaced in one go.
        JGApplication.mGroupInfoList.clear();
        // The ID lookup is started from a worker thread; each ID it returns then triggers its own
        // group-info request.
        ThreadUtil.runInThread(new Runnable() {
            @Override
            public void run() {
                JMessageClient.getGroupIDList(new GetGroupIDListCallback() {
                    @Override
                    public void gotResult(int status, String desc, List<Long> groupList) {
                        // Status 0 means success in these SDK callbacks; on any other status the
                        // list stays empty.
                        if (status == 0) {
                            for (Long groupID : groupList ) {
                                JMessageClient.getGroupInfo(groupID, new GetGroupInfoCallback() {
                                    @Override
                                    public void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo) {
                                        // A group whose info lookup fails is skipped, so the list
                                        // can hold fewer entries than there are IDs.
                                        if (responseCode == 0) {
                                            JGApplication.mGroupInfoList.add(groupInfo);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
        // The field can be null until the first successful fetch, hence the check before clearing.
        if (JGApplication.mFriendInfoList != null) {
            JGApplication.mFriendInfoList.clear();
        }
        ContactManager.getFriendList(new GetUserInfoListCallback() {
            @Override
            public void gotResult(int status, String desc, List<UserInfo> userInfoList) {
                if (status == 0) {
                    // On success the whole list is replaced by the SDK's result; on failure it
                    // stays as cleared above.
                    JGApplication.mFriendInfoList = userInfoList;
                }
            }

        });
    }

    @Override
    protected void initView() {
        // Created first so that onResume can call getAllFriends on it.
        friendPresent = new FriendPresent(this, mDisposable);

        // Registers this object so the SDK delivers events to the onEvent methods below; onDestroy
        // undoes it.
        JMessageClient.registerEventReceiver(this);
        mContext = getActivity();
        // Hides the left view of the title bar on this screen.
        getTitleBar().getLeftView().setVisibility(View.INVISIBLE);
        // 扫一扫: a user's QR code (their profile card) adds them as a friend
        findViewById(R.id.iv_scan).setOnClickListener(v -> startActivity(new Intent(mContext, CommonScanActivity.class)));

        // getView is non-null only after the fragment view has been created, which initView relies
        // on.
        mRootView = getView();
        mContactsView = mRootView.findViewById(R.id.contacts_view);
        rcyListFriend.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FriendsAdapter();
        rcyListFriend.setAdapter(mAdapter);
        mAllContactNumber = getActivity().findViewById(R.id.all_contact_number);
        // Must run before the controller is built; mRatio and mDensity come from the base
        // fragment.
        mContactsView.initModule(mRatio, mDensity);
        // The controller acts as click, list and side-bar touch listener for the contacts view.
        mContactsController = new ContactsController(mContactsView, getActivity());
        mContactsView.setOnClickListener(mContactsController);
        mContactsView.setListener(mContactsController);
        mContactsView.setSideBarTouchListener(mContactsController);

        // Loads the contacts shown before any event arrives.
        mContactsController.initContacts();
        // This lookup only logs the number of friends returned; it changes no state.
        ContactManager.getFriendList(new GetUserInfoListCallback() {
            @Override
            public void gotResult(int status, String desc, List<UserInfo> userInfoList) {
                // A failed lookup (no network) brings no list.
                if (status != 0) {
                    return;
                }
                Log.i("getFriendList", "" + userInfoList.size()
                );

                Log.i("getFriendList", "" + userInfoList.size()

                );
            }
        });


    }

    @Override
    public boolean isStatusBarEnabled() {

        // Returns the opposite of the base class setting.
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onDestroy() {
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();

    }

    // 联系人的一些改变
    public void onEvent(ContactNotifyEvent event) {
        Log.i("ABABABABAB", event.getType().name());
        // The signed-in user's entry keys every local lookup and save in this handler.
        final UserEntry user = JGApplication.getUserEntry();
        final String reason = event.getReason();
        final String username = event.getFromUsername();
        final String appKey = event.getfromUserAppKey();
        Log.i("ABABABABAB", "reason" + reason + "username" + username + "appKey" + appKey);
        // On an accepted invite the friend is saved once, the recommendation entry is marked
        // accepted and a single conversation is made if none exists. The friend save waits for the
        // user-info callback, while the entry update and conversation step run at once.
        if (event.getType() == ContactNotifyEvent.Type.invite_accepted) {
            //确认过对方同意后，保存好友并刷新联系人
            JMessageClient.getUserInfo(username, appKey, new GetUserInfoCallback() {
                @Override
                public void gotResult(int status, String desc, UserInfo userInfo) {
                    if (status == 0) {
                        String name = userInfo.getNickname();
                        // The nickname is preferred and the username is used when it is empty. The
                        // result is both the display name and the source of the index letter from
                        // getLetter.
                        if (TextUtils.isEmpty(name)) {
                            name = userInfo.getUserName();
                        }
                        //如果已经有这个好友了，就不往数据库中加入，防止重复
                        if (FriendEntry.getFriend(user, username, appKey) == null) {

                            final FriendEntry friend = new FriendEntry(userInfo.getUserID(),
                                    username,
                                    userInfo.getNotename(),
                                    userInfo.getNickname(),
                                    appKey,
                                    userInfo.getAvatar(),
                                    name, getLetter(name), user);
                            friend.save();
                            // The refresh is posted to the UI thread because the controller
                            // updates views.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mContactsController.refresh(friend);
                                }
                            });
                        }
                    }
                }
            });
            //更新数据库
            FriendRecommendEntry entry = FriendRecommendEntry.getEntry(user, username, appKey);
            // There is no entry when the invite was never recorded here; then nothing is updated.
            if (entry != null) {
                entry.state = FriendInvitation.ACCEPTED.getValue();
                entry.save();
            }
            //创建会话
            Conversation conversation = JMessageClient.getSingleConversation(username);
            // The createConversation event is posted only when the conversation is new, so an
            // existing one is not announced again.
            if (conversation == null) {
                conversation = Conversation.createSingleConversation(username);
                EventBus.getDefault().post(new Event.Builder()
                        .setType(EventType.createConversation)
                        .setConversation(conversation).build());
            }

        } else if (event.getType() == ContactNotifyEvent.Type.invite_declined) {
            // Removing the name lets a later invite from the same user be recorded again.
            JGApplication.forAddFriend.remove(username);
            //更新数据库，显示被拒绝
            FriendRecommendEntry entry = FriendRecommendEntry.getEntry(user, username, appKey);
            if (entry != null) {
                entry.state = FriendInvitation.BE_REFUSED.getValue();
                entry.reason = reason;
                entry.save();
            }
        } else if (event.getType() == ContactNotifyEvent.Type.invite_received) {
            // The size check and the add in both branches amount to "skip if already present, else
            // add". The name is added before the user-info fetch, so if that fetch fails, later
            // invites from the same user are still skipped until a decline or deletion removes it.
            if (JGApplication.forAddFriend.size() > 0) {
                if (JGApplication.forAddFriend.contains(username)) {
                    return;
                }
                JGApplication.forAddFriend.add(username);

            } else {
                JGApplication.forAddFriend.add(username);
            }
            JMessageClient.getUserInfo(username, appKey, new GetUserInfoCallback() {
                @Override
                public void gotResult(int status, String desc, UserInfo userInfo) {
                    if (status == 0) {
                        String name = userInfo.getNickname();
                        if (TextUtils.isEmpty(name)) {
                            name = userInfo.getUserName();
                        }
                        //接受到的邀请，先判断数据库中是否存在，如果存在重新处理，不存在重新创建
                        FriendRecommendEntry entry = FriendRecommendEntry.getEntry(user, username, appKey);
                        // A new entry is built when none exists; an existing one is set back to
                        // INVITED with the new reason.
                        if (entry == null) {
                            // The avatar path is read from the local avatar file only when the
                            // user has an avatar set; it stays null until that file is downloaded.
                            if (userInfo.getAvatar() != null) {
                                String path = userInfo.getAvatarFile() == null ? null : userInfo.getAvatarFile().getPath();
                                entry = new FriendRecommendEntry(userInfo.getUserID(),
                                        username,
                                        userInfo.getNotename(),
                                        userInfo.getNickname(),
                                        appKey,
                                        path,
                                        name,
                                        reason,
                                        FriendInvitation.INVITED.getValue(),
                                        user, 0, "");
                            } else {
                                entry = new FriendRecommendEntry(userInfo.getUserID(),
                                        username,
                                        userInfo.getNotename(),
                                        userInfo.getNickname(),
                                        appKey,
                                        null,
                                        username,
                                        reason,
                                        FriendInvitation.INVITED.getValue(),
                                        user, 0, "");
                            }
                        } else {
                            entry.state = FriendInvitation.INVITED.getValue();
                            entry.reason = reason;
                        }
                        entry.save();
                        //显示未读数量
                        int newFriend = SharePreferenceManager.getCachedNewFriendNum() + 1;
                        mContactsView.showNewFriends(newFriend);
                        mAllContactNumber.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                        SharePreferenceManager.setCachedNewFriendNum(newFriend);
                    }
                }
            });
        } else if (event.getType() == ContactNotifyEvent.Type.contact_deleted) {
            // Removes the user from the invite-tracking set, deletes the local friend if there is
            // one, and reloads the contacts in every case.
            JGApplication.forAddFriend.remove(username);
            FriendEntry friendEntry = FriendEntry.getFriend(user, username, appKey);
            if (friendEntry != null) {
                friendEntry.delete();
            }
            mContactsController.refreshContact();
        }
    }


    /**
     * Handles only the addFriend type; any other type is ignored.
     */
    public void onEventMainThread(Event event) {
        final EventType type = event.getType();
        switch (type) {
            case addFriend:
                //添加好友，写入数据库
                FriendRecommendEntry entry = FriendRecommendEntry.getEntry(event.getFriendId());
                // The stored recommendation is looked up by friend id and copied field by field
                // into a FriendEntry, unless that friend already exists.
                if (entry != null) {
                    FriendEntry friend = FriendEntry.getFriend(entry.user, entry.username, entry.appKey);
                    if (friend == null) {
                        friend = new FriendEntry(entry.uid,
                                entry.username,
                                entry.noteName,
                                entry.nickName,
                                entry.appKey,
                                entry.avatar,
                                entry.displayName,
                                getLetter(entry.displayName), entry.user);
                        friend.save();
                        mContactsController.refresh(friend);
                    }
                }
                break;
        }
    }

    /**
     * Fetches the sender's info and then the approval user list, uses only the first user, records
     * one GroupApplyEntry and raises the badge count. Each user name is handled once, tracked
     * through forAddIntoGroup; an invite records the inviter and invitee with a final flag of 0,
     * and any other type records the applicant with 1.
     */
    @SuppressWarnings("unused")

    public void onEvent(final GroupApprovalEvent event) {

        final UserEntry user = JGApplication.getUserEntry();
        // 申请加群事件
        final GroupApprovalEvent.Type type = event.getType();
        final long gid = event.getGid();
        event.getFromUserInfo(new GetUserInfoCallback() {

            @Override
            public void gotResult(int status, String desc, final UserInfo fromUserInfo) {
                if (status == 0) {
                    event.getApprovalUserInfoList(new GetUserInfoListCallback() {

                        @Override
                        public void gotResult(int status, String desc,
                                              List<UserInfo> userInfoList) {
                            if (status == 0) {
                                if (JGApplication.forAddIntoGroup.size() > 0) {
                                    // get(0) assumes the approval list returned on success has at
                                    // least one user.
                                    if (JGApplication.forAddIntoGroup.contains(userInfoList.get(0).getUserName())) {
                                        return;
                                    }
                                }
                                JGApplication.forAddIntoGroup.add(userInfoList.get(0).getUserName());
                                final GroupApplyEntry entry;
                                if (type.equals(GroupApprovalEvent.Type.invited_into_group)) {
                                    // An existing entry for the same user pair is deleted first,
                                    // so at most one is stored per pair; invites are keyed by the
                                    // invitee.
                                    GroupApplyEntry groupApply = GroupApplyEntry.getEntry(user, userInfoList.get(0).getUserName(), userInfoList.get(0).getAppKey());
                                    if (groupApply != null) {
                                        groupApply.delete();
                                    }
                                    if (userInfoList.get(0).getAvatarFile() != null) {
                                        entry = new GroupApplyEntry(fromUserInfo.getUserName(), userInfoList.get(0).getUserName(),
                                                fromUserInfo.getAppKey(), userInfoList.get(0).getAvatarFile().getPath(), fromUserInfo.getDisplayName(),
                                                userInfoList.get(0).getDisplayName(), null, GroupApplyInvitation.INVITED.getValue(),
                                                GsonUtils.toJson(event), "" + gid, user, 0, 0);
                                    } else {
                                        entry = new GroupApplyEntry(fromUserInfo.getUserName(), userInfoList.get(0).getUserName(),
                                                fromUserInfo.getAppKey(), null, fromUserInfo.getDisplayName(),
                                                userInfoList.get(0).getDisplayName(), null, GroupApplyInvitation.INVITED.getValue(),
                                                GsonUtils.toJson(event), "" + gid, user, 0, 0);
                                    }
                                } else {
                                    // For the other types the old entry is keyed by the sender
                                    // instead.
                                    GroupApplyEntry groupApply = GroupApplyEntry.getEntry(user, fromUserInfo.getUserName(), fromUserInfo.getAppKey());
                                    if (groupApply != null) {
                                        groupApply.delete();
                                    }
                                    if (userInfoList.get(0).getAvatarFile() != null) {
                                        entry = new GroupApplyEntry(userInfoList.get(0).getUserName(), userInfoList.get(0).getUserName(),
                                                userInfoList.get(0).getAppKey(), userInfoList.get(0).getAvatarFile().getPath(), userInfoList.get(0).getDisplayName(),
                                                userInfoList.get(0).getDisplayName(), event.getReason(), GroupApplyInvitation.INVITED.getValue(),
                                                GsonUtils.toJson(event), "" + gid, user, 0, 1);
                                    } else {
                                        entry = new GroupApplyEntry(userInfoList.get(0).getUserName(), userInfoList.get(0).getUserName(),
                                                userInfoList.get(0).getAppKey(), null, fromUserInfo.getDisplayName(),
                                                userInfoList.get(0).getDisplayName(), event.getReason(), GroupApplyInvitation.INVITED.getValue(),
                                                GsonUtils.toJson(event), "" + gid, user, 0, 1);
                                    }
                                }
                                // The entry is stored before the badge is raised, so the count
                                // never runs ahead of saved entries.
                                entry.save();

                                // Same increment as for friend invites: a cached 2 shows and
                                // stores 3.
                                final int newFriend = SharePreferenceManager.getCachedNewFriendNum() + 1;
                                mContactsView.showNewFriends(newFriend);
                                mAllContactNumber.setVisibility(View.VISIBLE);
                                SharePreferenceManager.setCachedNewFriendNum(newFriend);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the first user in the refused list, replaces any earlier RefuseGroupEntry for that user
     * and stores the group id as a string.
     */
    public void onEvent(final GroupApprovalRefuseEvent event) {
        final UserEntry user = JGApplication.getUserEntry();
        final long gid = event.getGid();
        event.getToUserInfoList(new GetUserInfoListCallback() {
            @Override
            public void gotResult(int status, String desc, List<UserInfo> userInfoList) {
                if (status == 0) {
                    String displayName = userInfoList.get(0).getDisplayName();
                    String username = userInfoList.get(0).getUserName();
                    String appKey = userInfoList.get(0).getAppKey();
                    String avatar = null;
                    // The avatar path stays null when no local avatar file exists.
                    if (userInfoList.get(0).getAvatarFile() != null) {
                        avatar = userInfoList.get(0).getAvatarFile().getPath();
                    }
                    RefuseGroupEntry refuseGroupEntry = RefuseGroupEntry.getEntry(user, username, appKey);
                    if (refuseGroupEntry != null) {
                        refuseGroupEntry.delete();
                    }
                    RefuseGroupEntry entry = new RefuseGroupEntry(user, username, displayName, gid + "", appKey, avatar);
                    entry.save();
                }
            }
        });
    }

    /**
     * Joins pinyin tokens' target text and other tokens' source text, then returns the upper-cased
     * first character if it is A to Z and "#" otherwise. For example "tom" gives "T", "123" gives
     * "#" and an empty name gives "#".
     */
    public String getLetter(String displayName) {
        List<HanziToPinyin.Token> list = HanziToPinyin.getInstance().get(displayName);
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (HanziToPinyin.Token token : list) {
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        String tmp = sb.toString();
        if (tmp.length() > 0) {
            String pingyin = tmp.substring(0, 1).toUpperCase();
            if (pingyin.matches("[A-Z]")) {
                return pingyin.toUpperCase();
            }
        }
        return "#";
    }

    /**
     * Makes one header node per entry of imgs, each tagged with its index. Indices 2, 3 and 4 take
     * children from getAdditionalProp1, 2 and 3, skipping null items; indices 0 and 1 get an empty
     * child list. For example, [a, null, b] in prop1 gives header 2 two children.
     */
    public List<BaseNode> getEntity(AllFriendData data) {
        List<BaseNode> list = new ArrayList<>();
        for (int i = 0; i < imgs.length; i++) {
            List<BaseNode> child = new ArrayList<>();
            if (i != 0 && i != 1) {
                if (i == 2) {
                    for (int j = 0; j < data.getAdditionalProp1().size(); j++) {
                        if (data.getAdditionalProp1().get(j) != null) {
                            List<BaseNode> child2 = new ArrayList<>();
                            child.add(new FriendSecondNode(i, data.getAdditionalProp1().get(j)));

                        }
                    }
                }
                if (i == 3) {
                    for (int j = 0; j < data.getAdditionalProp2().size(); j++) {
                        if (data.getAdditionalProp2().get(j) != null) {
                            List<BaseNode> child2 = new ArrayList<>();
                            child.add(new FriendSecondNode(i, data.getAdditionalProp2().get(j)));

                        }
                    }

                }
                if (i == 4) {
                    for (int j = 0; j < data.getAdditionalProp3().size(); j++) {
                        if (data.getAdditionalProp3().get(j) != null) {
                            List<BaseNode> child2 = new ArrayList<>();
                            child.add(new FriendSecondNode(i, data.getAdditionalProp3().get(j)));

                        }
                    }
                }

            }
            // The index i is passed both to the header and to each child, so both carry their
            // row's position in imgs and title.
            FriendFirstNode item = new FriendFirstNode(child, imgs[i], title[i], i);
            list.add(item);


        }
        return list;
    }
}
