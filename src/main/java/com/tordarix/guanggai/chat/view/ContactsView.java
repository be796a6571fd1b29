/*
 * Builds the contact screen in code: a new-friends row on top, then a row holding the contact list
 * and a letter side bar, then an empty-state hint. initModule must run first, because every other
 * method uses the views it creates. The caller supplies the adapter and uses the letter from the
 * side bar to find the list position passed to setSelection. showContact switches between the list
 * and the hint.
 */
package com.tordarix.guanggai.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The IM contact list: a "new friends" row with the request count, the contacts sorted by letter and
 * a letter bar on the side that jumps to a letter.
 */
public class ContactsView extends LinearLayout {

    /**
     * The letters of the side bar, top to bottom. The touch index in setSideBarTouchListener
     * depends on this length of 27.
     */
    public static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private TextView mNewFriendView;
    private ListView mListView;
    private TextView mSideBar;
    private TextView mEmptyView;

    public ContactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Creates all child views. Until it runs the view fields are null, and the setters below would
     * fail.
     */
    public void initModule(float ratio, float density) {
        int padding = (int) (12 * density);
        mNewFriendView = new TextView(getContext());
        mNewFriendView.setPadding(padding, padding, padding, padding);
        mNewFriendView.setTextSize(16);
        mNewFriendView.setTextColor(Color.BLACK);
        // The row starts with the plain label and no count.
        showNewFriends(0);
        addView(mNewFriendView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout body = new LinearLayout(getContext());
        mListView = new ListView(getContext());
        // The list stays hidden until showContact finds it has items.
        mListView.setVisibility(GONE);
        body.addView(mListView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSideBar = new TextView(getContext());
        // The regex puts a newline after every character except the last, so the bar shows one
        // letter per line: A, B, … Z, #.
        mSideBar.setText(LETTERS.replaceAll("(.)(?!$)", "$1\n"));
        mSideBar.setTextSize(10);
        mSideBar.setGravity(Gravity.CENTER);
        mSideBar.setPadding(padding / 2, 0, padding / 2, 0);
        body.addView(mSideBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEmptyView = new TextView(getContext());
        mEmptyView.setText("暂无联系人");
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setPadding(padding, padding, padding, padding);
        mEmptyView.setVisibility(GONE);
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The listener gets clicks on the "new friends" row. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Clicks go to the new-friends row only, not to the whole view.
        mNewFriendView.setOnClickListener(listener);
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setSideBarTouchListener(final OnLetterTouchListener listener) {
        // The touch position is turned into a letter.
        mSideBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch height is mapped linearly onto the 27 letters. On a bar 540 px tall, a
                // touch at y = 100 gives 100 / 540 × 27 ≈ 5, which is F.
                int index = (int) (event.getY() / v.getHeight() * LETTERS.length());
                // A drag above or below the bar gives an index out of range and is ignored.
                if (index >= 0 && index < LETTERS.length()) {
                    listener.onLetterTouched(String.valueOf(LETTERS.charAt(index)));
                }
                // Returning true for every event keeps move events coming, so dragging along the
                // bar keeps reporting letters.
                return true;
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setSelection(int position) {
        mListView.setSelection(position);
    }

    /** Shows the loaded contacts, or the empty hint when there are none. */
    public void showContact() {
        // Must be called again after the adapter or its data changes. No adapter counts as empty.
        boolean empty = mListView.getAdapter() == null || mListView.getAdapter().isEmpty();
        mListView.setVisibility(empty ? GONE : VISIBLE);
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
    }

    public void showNewFriends(int count) {
        // A count of zero or less shows the label without brackets. A count of 3 gives 新的朋友(3).
        mNewFriendView.setText(count > 0 ? "新的朋友(" + count + ")" : "新的朋友");
    }

    public interface OnLetterTouchListener {
        void onLetterTouched(String letter);
    }
}
