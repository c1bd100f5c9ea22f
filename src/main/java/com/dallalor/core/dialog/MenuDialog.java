/*
 * List dialog inflated from dialog_menu, with an optional title above a ListView.
 * DialogMenuAdapter turns each string in mDataList into a dialog_menu_item TextView and adds a
 * start-side icon when mIconList has an entry at that index. onCreate attaches the item click
 * listener once, so setOnItemClickListener must come before the first show. setDataList works only
 * after onCreate, because that is where listView is assigned. A touch reaching linear_outside
 * dismisses while canceledOnTouchOutside is true.
 */
package com.dallalor.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalor.core.R;

import java.util.List;

/**
 * 列表弹窗
 */
public class MenuDialog extends BaseDialog {
    private ListView listView;
    private AdapterView.OnItemClickListener onItemClickListener;
    private List<String> mDataList;
    /**
     * Icon resource ids matched to rows by index; null, or a list shorter than mDataList, leaves
     * the extra rows without icons.
     */
    private List<Integer> mIconList;
    private LayoutInflater mLayoutInflater;
    private String title;
    /**
     * 文字内容对齐方式
     */
    private int mItemGravity;
    /**
     * Used only when the title is non-empty.
     */
    private int mTitleGravity;

    private boolean canceledOnTouchOutside = true;

    public MenuDialog(Context context, List<String> dataList, String title) {
        // No icons, and both gravities default to left alignment, centred vertically.
        this(context, dataList, null, title, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    public MenuDialog(Context context, List<String> dataList, List<Integer> iconList, String title, int itemGravity, int titleGravity) {
        super(context, R.style.translucentDialog);

        mDataList = dataList;
        mIconList = iconList;
        mLayoutInflater = LayoutInflater.from(context);
        this.title = title;
        this.mItemGravity = itemGravity;
        this.mTitleGravity = titleGravity;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menu);
        listView = (ListView) findViewById(R.id.listview_dialog_menu);
        TextView textView = findViewById(R.id.tv_dialog_title);
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
            findViewById(R.id.dialog_title_line).setVisibility(View.VISIBLE);
            textView.setGravity(mTitleGravity);
        } else {
            // GONE removes the title space entirely, unlike MessageDialog and ChooseDialog, which
            // keep 15dp.
            textView.setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        listView.setAdapter(new DialogMenuAdapter());
        // Copies the listener stored at this moment, so a listener set after onCreate never
        // reaches the list.
        listView.setOnItemClickListener(onItemClickListener);
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                return false;
            }
        });
    }


    /**
     * Needs listView from onCreate; setting a new adapter makes the list redraw from the
     * replacement data.
     */
    public void setDataList(List<String> dataList) {
        mDataList = dataList;
        listView.setAdapter(new DialogMenuAdapter());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean bool) {
        this.canceledOnTouchOutside = bool;
    }

    private class DialogMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // mDataList must be non-null here; there is no null check as in
            // BottomSelectBaseDialog.
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call, ignoring convertView; the layout's root must be
            // a TextView for this cast to work.
            TextView itemView = (TextView) mLayoutInflater.inflate(R.layout.dialog_menu_item, null);
            itemView.setText(mDataList.get(position));
            if (null != mIconList && mIconList.size() > position) {
                // Relative placement puts the icon at the start side (left in LTR, right in RTL);
                // 0 leaves the other sides empty.
                itemView.setCompoundDrawablesRelativeWithIntrinsicBounds(mIconList.get(position), 0, 0, 0);
            }
            itemView.setGravity(mItemGravity);

            return itemView;
        }
    }
}
