/*
 * Shows a list of strings on a wheel picker inside a dialog, with the wheel starting at a given
 * index. Tapping OK passes the wheel's current index to the listener and closes the dialog.
 * Tapping the root area closes it without a callback. onCreate reads cyclic only once, so
 * setCyclic has to be called before the dialog is first shown.
 */
package com.dallalor.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.contrarywind.view.WheelView;
import com.dallalor.core.R;
import com.dallalor.core.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelItemDialog extends Dialog implements View.OnClickListener {

    List<String> items;
    int checkPositin;
    OnSelectListener listener;
    boolean cyclic=false;
    /**
     * Assigned in onCreate and read in onClick, so it is only used after the views exist.
     */
    WheelView wheel_wiew;
    
    public WheelItemDialog(Context context,List<String> items,int checkPositin,OnSelectListener listener) {
        super(context, R.style.translucentDialog);
        this.items=items;
        this.checkPositin=checkPositin;
        this.listener=listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel_item);
        
        ViewGroup rootView = findViewById(R.id.dialog_root);
        View tvOk = findViewById(R.id.tv_ok);
        rootView.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        
        wheel_wiew=findViewById(R.id.wheel_wiew);
        wheel_wiew.setCyclic(cyclic);
        wheel_wiew.setDividerType(WheelView.DividerType.FILL);
        int color = getContext().getResources().getColor(R.color.divider);
        wheel_wiew.setDividerColor(color);
        wheel_wiew.setLineSpacingMultiplier(2.0f);
        wheel_wiew.setAdapter(new ArrayWheelAdapter<>(items));
        // The index is passed to the wheel as given, with no range check against items.
        wheel_wiew.setCurrentItem(checkPositin);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_root) {
            dismiss();
        } else if (id == R.id.tv_ok) {
            // The listener is optional. The index is read from the wheel rather than from
            // checkPositin, so it reflects any scrolling.
            if (listener != null) listener.onSelect(wheel_wiew.getCurrentItem());
            dismiss();
        }
    }

    public interface OnSelectListener {
        /**
         * Receives an index into the items list the dialog was built with.
         */
        void onSelect(int checkPositon);
    }
}
