/*
 * Serves as the adapter for the contacts view and holds a sorted copy of the signed-in user's
 * friend entries. initContacts loads the list and attaches the adapter once. refreshContact
 * reloads from the store, while refresh adds a single friend without reloading; both redraw and
 * ask the view to show the list. Row taps open ChatActivity with the friend's username as the
 * target, and a touched letter scrolls to the first friend under it.
 */
package com.tordarix.guanggai.chat.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordarix.guanggai.chat.activity.ChatActivity;
import com.tordarix.guanggai.chat.activity.VerificationMessageActivity;
import com.tordarix.guanggai.chat.application.JGApplication;
import com.tordarix.guanggai.chat.database.FriendEntry;
import com.tordarix.guanggai.chat.view.ContactsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fills the IM contact list from the local friend entries and handles its clicks: the "new friends"
 * row opens the requests, a contact opens the chat, the letter bar jumps to the letter.
 */
public class ContactsController extends BaseAdapter implements View.OnClickListener,
        AdapterView.OnItemClickListener, ContactsView.OnLetterTouchListener {

    private final ContactsView mContactsView;
    private final Activity mContext;
    /**
     * Kept sorted by sort(); getView and onLetterTouched rely on friends with the same letter
     * being adjacent.
     */
    private final List<FriendEntry> mList = new ArrayList<>();

    public ContactsController(ContactsView contactsView, Activity context) {
        mContactsView = contactsView;
        mContext = context;
    }

    public void initContacts() {
        load();
        mContactsView.setAdapter(this);
    }

    public void refreshContact() {
        load();
        notifyDataSetChanged();
        mContactsView.showContact();
    }

    public void refresh(FriendEntry friend) {
        // Matching is by instance, since FriendEntry keeps Object's equals; an entry that is
        // already listed is only redrawn.
        if (!mList.contains(friend)) {
            mList.add(friend);
            sort();
        }
        notifyDataSetChanged();
        mContactsView.showContact();
    }

    private void load() {
        mList.clear();
        // With no signed-in IM user, the list stays empty.
        if (JGApplication.getUserEntry() != null) {
            mList.addAll(FriendEntry.getFriends(JGApplication.getUserEntry()));
        }
        sort();
    }

    /** By letter, "#" last, then by name. */
    private void sort() {
        Collections.sort(mList, (a, b) -> {
            int byLetter = key(a.letter).compareTo(key(b.letter));
            return byLetter != 0 ? byLetter : String.valueOf(a.displayName).compareTo(String.valueOf(b.displayName));
        });
    }

    private static String key(String letter) {
        // "#" and a missing letter map to "{", which sorts after every letter A–Z and a–z. For
        // example, letters B, #, A come out as A, B, #. Ties fall back to display name, with a
        // null name comparing as "null".
        return "#".equals(letter) || letter == null ? "{" : letter;
    }

    @Override
    public void onClick(View v) {
        mContext.startActivity(new Intent(mContext, VerificationMessageActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendEntry friend = mList.get(position);
        mContext.startActivity(new Intent(mContext, ChatActivity.class)
                .putExtra("targetId", friend.username)
                .putExtra("conv_title", friend.displayName));
    }

    @Override
    public void onLetterTouched(String letter) {
        for (int i = 0; i < mList.size(); i++) {
            // Picks the first friend with that letter; if there is none, the list does not move.
            if (letter.equals(mList.get(i).letter)) {
                mContactsView.setSelection(i);
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FriendEntry getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
        }
        FriendEntry friend = mList.get(position);
        // The letter shows only on the first row of its run, acting as a section header. For
        // example, rows A, A, B show A, then nothing, then B.
        boolean firstOfLetter = position == 0 || !String.valueOf(friend.letter).equals(mList.get(position - 1).letter);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(friend.displayName);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(firstOfLetter ? friend.letter : "");
        return convertView;
    }
}
