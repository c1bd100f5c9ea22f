/*
 * Builds a bottom-anchored pick list entirely in code, with no layout file for the frame. onCreate
 * wraps a rounded ListView and a separate cancel row in a full-screen vertical LinearLayout whose
 * bottom gravity pushes them down. ItemAdapter draws one row per string, giving the row at
 * checkPostion the theme main colour and a visible check icon. Tapping a row dismisses and then
 * passes its position to the DialogCallBack. A touch that reaches the outer layout dismisses only
 * while canceledOnTouchOutside is true. The constructors are package-private, so callers go
 * through DialogImpl.
 */
package com.dallalor.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalor.core.R;

import java.util.List;

/**
 * 底部选择卡
 */
public class BottomSelectBaseDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Row labels; getCount treats null as zero rows.
     */
    private List<String> mItemList;

    private DialogCallBack mCallBack;

    /**
     * Text colour for every row except checkPostion; the shorter constructors pass 0xff333333.
     */
    private int mItemColor;

    /**
     * Index of the checked row; the three-argument constructor passes -1, which matches no row, so
     * no check icon shows.
     */
    private int checkPostion;

    /**
     * Read once from R.color.main_color at construction.
     */
    private int checkColor;

    /**
     * Read only by the outer layout's touch listener in onCreate.
     */
    private boolean canceledOnTouchOutside = true;

    private int dividerColor = 0xffe5e5e5;

    /**
     * Built in onCreate before setAdapter, so it is set when getView first runs; each row is 50dp
     * tall.
     */
    private AbsListView.LayoutParams mItemParams;


    BottomSelectBaseDialog(Context context, List<String> itemList, DialogCallBack callback, int itemColor, int checkPostion) {
        super(context, R.style.bottomDialog);
        mItemList = itemList;
        mCallBack = callback;
        mItemColor = itemColor;
        this.checkPostion = checkPostion;
        checkColor = context.getResources().getColor(R.color.main_color);
    }

    BottomSelectBaseDialog(Context context, List<String> itemList, DialogCallBack callback) {
        // Chains to -1 as checkPostion, then to 0xff333333 as item colour.
        this(context, itemList, callback, -1);
    }

    BottomSelectBaseDialog(Context context, List<String> itemList, DialogCallBack callback, int checkPostion) {
        this(context, itemList, callback, 0xff333333, checkPostion);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above the window draws its own system bar backgrounds with a transparent
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        // At density 2.0 the 50dp row height is 100px.
        mItemParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(50));
        LinearLayout outside = new LinearLayout(getContext());
        outside.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        outside.setOrientation(LinearLayout.VERTICAL);
        outside.setGravity(Gravity.BOTTOM);
        outside.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                // Returning false leaves the touch unconsumed, so it keeps its normal dispatch
                // after the dismiss.
                return false;
            }
        });
        LinearLayout main = new LinearLayout(getContext());
        main.setOrientation(LinearLayout.VERTICAL);

        ListView listView = new ListView(getContext());
        listView.setDivider(new ColorDrawable(dividerColor));
        // The int cast truncates: 0.5dp is 1px at density 3.0 (1.5 cut down); below density 2.0
        // the divider keeps 1px.
        listView.setDividerHeight(Math.max(1, dipToPx(0.5f)));
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener(this);
        listView.setBackgroundResource(R.drawable.shape_white_dialog_round_bg);
        // The same margin pads the outer block on left, right and bottom and the list on left and
        // right.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        main.setPadding(padding, 0, padding, padding);
        listView.setPadding(padding, 0, padding, 0);

        // The cancel row closes the dialog through onClick, whatever canceledOnTouchOutside says,
        // and no callback is sent.
        TextView cancel = new TextView(getContext());
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(0xff333333);
        cancel.setText("取消");
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(36));
        cancelParams.topMargin = dipToPx(23);
        cancel.setLayoutParams(cancelParams);
        cancel.setBackgroundResource(R.drawable.shape_white_dialog_round_bg);
        cancel.setOnClickListener(this);


        // The list is added first, so the cancel row sits below it, separated by its 23dp top
        // margin.
        main.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        main.addView(cancel);
        //适配虚拟按钮
        main.setFitsSystemWindows(true);
        outside.addView(main);
        setContentView(outside);

    }


    /**
     * Renders labels from mItemList; getView inflates a fresh row on every call and ignores
     * convertView.
     */
    private class ItemAdapter extends BaseAdapter {

        LayoutInflater mInflater = LayoutInflater.from(getContext());

        @Override
        public int getCount() {
            if (mItemList != null) {
                return mItemList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated without a parent, so the row's layout params are set explicitly on the next
            // line.
            convertView = mInflater.inflate(R.layout.layout_bottom_dialog_select_item, null);
            convertView.setLayoutParams(mItemParams);
            TextView text = convertView.findViewById(R.id.tv_item);
            convertView.setBackgroundResource(R.color.real_white);
            text.setText(mItemList.get(position));
            ImageView check = convertView.findViewById(R.id.iv_check);
            if (position == checkPostion) {
                text.setTextColor(checkColor);
                check.setVisibility(View.VISIBLE);
            } else {
                text.setTextColor(mItemColor);
                // INVISIBLE rather than GONE keeps the icon's space, so unchecked and checked rows
                // stay aligned.
                check.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * The int cast truncates: 50dp at density 2.75 gives 137.5, returned as 137.
     */
    private int dipToPx(float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, getContext().getResources().getDisplayMetrics());
    }


    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses before the callback; positions start at 0, so they never collide with the YES
        // (-1) and CANCEL (-2) codes from IDialog.
        dismiss();
        if (null != mCallBack) {
            mCallBack.onClick(position);
        }

    }

    @Override
    public void setCanceledOnTouchOutside(boolean bool) {
        this.canceledOnTouchOutside = bool;
    }
}
