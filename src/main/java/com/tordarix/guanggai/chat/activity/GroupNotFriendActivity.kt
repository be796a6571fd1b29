package com.tordarix.guanggai.chat.activity

/**
 * A user who is not yet a friend (e.g. a video's author), by serverUserId: the profile and 加为好友.
 */
class GroupNotFriendActivity : SearchFriendInfoActivity()
