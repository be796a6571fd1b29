/*
 * Builds the picker's whole view in code: a header with a close button, a tab row, an indicator
 * strip, and a ListView fed by one ArrayAdapter of names. mLists holds the rows of each level,
 * mSelected holds the picked index in each, and mLevel is the level on screen. onItemPicked
 * updates these and asks loadChildren for the next level through AddressDictManager. It then calls
 * showLevel, which redraws the tabs and the list from that state alone. Three listeners hear about
 * closing, about every pick and about the final choice.
 */
package com.tordarix.guanggai.ui.activity.selectaddress.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tordarix.guanggai.ui.activity.selectaddress.bean.City;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.County;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Province;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Street;
import com.tordarix.guanggai.ui.activity.selectaddress.db.manager.AddressDictManager;
import com.tordarix.mvp.iview.Village;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Five-level region picker (省、市、区县、街道、村) over address.db: a tab row for the levels picked so
 * far and one list for the current level. Picking an entry loads the next level; the choice is
 * reported when a village is picked or a level has no children.
 */
public class AddressSelector {

    public interface OnDialogCloseListener {
        void dialogclose();
    }

    public interface onSelectorAreaPositionListener {
        void selectorAreaPosition(int provincePosition, int cityPosition, int countyPosition,
                                  int streetPosition, int villagePosition);
    }

    /**
     * Province, city, county, street and village; mTabs, mLists and mSelected are all indexed 0 to
     * LEVELS-1.
     */
    private static final int LEVELS = 5;

    private final Context mContext;
    private final AddressDictManager mManager;
    private final LinearLayout mView;
    private final TextView[] mTabs = new TextView[LEVELS];
    private final View mIndicator;
    private final ArrayAdapter<String> mAdapter;

    /** Rows of each level (Province, City, County, Street or Village) */
    private final List<List<?>> mLists = new ArrayList<>();
    /**
     * -1 means nothing is picked at that level; picked() turns it into null.
     */
    private final int[] mSelected = {-1, -1, -1, -1, -1};
    /**
     * Level whose list is in the adapter; getView reads mSelected[mLevel] to colour the picked
     * row.
     */
    private int mLevel;

    private float mTextSize = 14;
    private int mSelectedColor = Color.parseColor("#FF9800");
    private int mUnSelectedColor = Color.parseColor("#333333");

    private OnAddressSelectedListener mListener;
    private OnDialogCloseListener mCloseListener;
    private onSelectorAreaPositionListener mPositionListener;

    public AddressSelector(Context context) {
        mContext = context;
        mManager = new AddressDictManager(context);
        // Filling every level with an empty list first lets mLists.get and mLists.set work by
        // index before anything is loaded.
        for (int i = 0; i < LEVELS; i++) {
            mLists.add(Collections.emptyList());
        }

        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = newText("所在地区");
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LinearLayout.LayoutParams(0, dp(44), 1));
        TextView close = newText("×");
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(v -> {
            if (mCloseListener != null) {
                mCloseListener.dialogclose();
            }
        });
        header.addView(close, new LinearLayout.LayoutParams(dp(44), dp(44)));
        mView.addView(header);

        LinearLayout tabs = new LinearLayout(context);
        for (int i = 0; i < LEVELS; i++) {
            final int level = i;
            mTabs[i] = newText("");
            mTabs[i].setPadding(dp(8), dp(8), dp(8), dp(8));
            mTabs[i].setOnClickListener(v -> showLevel(level));
            tabs.addView(mTabs[i]);
        }
        mView.addView(tabs);
        mIndicator = new View(context);
        mIndicator.setBackgroundColor(mSelectedColor);
        mView.addView(mIndicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(2)));

        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
                // Only the row picked at the level on screen is highlighted; when mSelected is -1,
                // no row matches.
                view.setTextColor(position == mSelected[mLevel] ? mSelectedColor : mUnSelectedColor);
                return view;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemPicked(position));
        mView.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Provinces are loaded at construction, so the view opens on level 0 with its list ready.
        mLists.set(0, mManager.getProvinceList());
        showLevel(0);
    }

    public View getView() {
        return mView;
    }

    private void onItemPicked(int position) {
        int level = mLevel;
        mSelected[level] = position;
        // A new pick makes every deeper choice stale. For example, picking province 3 after a full
        // path leaves mSelected as {3,-1,-1,-1,-1} and empties levels 1 to 4, which also hides
        // their tabs.
        for (int i = level + 1; i < LEVELS; i++) {
            mSelected[i] = -1;
            mLists.set(i, Collections.emptyList());
        }
        // Fires on every pick, before the next level is loaded, with -1 for levels not yet picked.
        if (mPositionListener != null) {
            mPositionListener.selectorAreaPosition(mSelected[0], mSelected[1], mSelected[2], mSelected[3], mSelected[4]);
        }
        // At level 4 (village) there is no child level, so a pick there always ends the selection.
        List<?> children = level + 1 < LEVELS ? loadChildren(level, mLists.get(level).get(position)) : Collections.emptyList();
        // Having no children ends the path. For example, a county with no streets redraws level 2
        // and reports province, city and county, with street and village null. Otherwise the next
        // level opens.
        if (children.isEmpty()) {
            showLevel(level);
            if (mListener != null) {
                mListener.onAddressSelected((Province) picked(0), (City) picked(1), (County) picked(2),
                        (Street) picked(3), (Village) picked(4));
            }
        } else {
            mLists.set(level + 1, children);
            showLevel(level + 1);
        }
    }

    /**
     * level is the level of parent. Each case casts parent to that level's bean and passes its id,
     * so parent must come from mLists.get(level).
     */
    private List<?> loadChildren(int level, Object parent) {
        switch (level) {
            case 0:
                return mManager.getCityList(((Province) parent).id);
            case 1:
                return mManager.getCountyList(((City) parent).id);
            case 2:
                return mManager.getStreetList(((County) parent).id);
            default:
                return mManager.villageList(((Street) parent).id);
        }
    }

    private Object picked(int level) {
        return mSelected[level] < 0 ? null : mLists.get(level).get(mSelected[level]);
    }

    /**
     * Any item that is not one of the four beans is cast to Village, so any other type throws
     * ClassCastException.
     */
    private static String nameOf(Object item) {
        if (item instanceof Province) return ((Province) item).name;
        if (item instanceof City) return ((City) item).name;
        if (item instanceof County) return ((County) item).name;
        if (item instanceof Street) return ((Street) item).name;
        return ((Village) item).name;
    }

    /** Shows the list of one level; a tab shows the picked name, or 请选择 for the open level. */
    private void showLevel(int level) {
        mLevel = level;
        for (int i = 0; i < LEVELS; i++) {
            // Level 0 always shows. A deeper tab shows only once its list has rows, so levels not
            // yet reached have no tab to click.
            boolean visible = i == 0 || !mLists.get(i).isEmpty();
            mTabs[i].setVisibility(visible ? View.VISIBLE : View.GONE);
            Object item = picked(i);
            mTabs[i].setText(item == null ? "请选择" : nameOf(item));
            mTabs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            mTabs[i].setTextColor(i == level ? mSelectedColor : mUnSelectedColor);
        }
        List<String> names = new ArrayList<>();
        for (Object item : mLists.get(level)) {
            names.add(nameOf(item));
        }
        // clear and addAll both change the adapter's backing list, and ArrayAdapter notifies the
        // ListView after each change.
        mAdapter.clear();
        mAdapter.addAll(names);
    }

    private TextView newText(String text) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextColor(mUnSelectedColor);
        return view;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.625, dp(2) is 5.25 + 0.5 = 5.75, which is cut
        // to 5.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        mListener = listener;
    }

    public void setOnDialogCloseListener(OnDialogCloseListener listener) {
        mCloseListener = listener;
    }

    public void setSelectorAreaPositionListener(onSelectorAreaPositionListener listener) {
        mPositionListener = listener;
    }

    /**
     * The new size applies at once, because showLevel redraws the tabs and rebuilds the list rows.
     */
    public void setTextSize(float sp) {
        mTextSize = sp;
        showLevel(mLevel);
    }

    /**
     * Takes a color resource id, not a color value, unlike the defaults parsed from strings above.
     */
    public void setIndicatorBackgroundColor(int colorRes) {
        mIndicator.setBackgroundColor(ContextCompat.getColor(mContext, colorRes));
    }

    /**
     * colorRes is resolved through ContextCompat. The indicator strip keeps its own colour, which
     * only setIndicatorBackgroundColor changes.
     */
    public void setTextSelectedColor(int colorRes) {
        mSelectedColor = ContextCompat.getColor(mContext, colorRes);
        showLevel(mLevel);
    }

    public void setTextUnSelectedColor(int colorRes) {
        mUnSelectedColor = ContextCompat.getColor(mContext, colorRes);
        showLevel(mLevel);
    }
}
