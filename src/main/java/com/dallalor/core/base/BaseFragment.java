/*
 * Provides a common base for fragments that keeps one inflated root view per instance and runs
 * initView, initData and bindEvent only on the first inflation. When isLazyInitData is set,
 * initData moves to lazyInitData, which onActivityCreated, setUserVisibleHint and
 * onHiddenChanged(false) each call; a guard keeps it to one run per instance. The fragment is
 * registered with the event bus from onCreate to onDestroy. It holds at most one progress dialog,
 * dismissed in onDestroyView.
 */
package com.dallalor.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallalor.core.R;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.EventBusManager;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.NetworkUtil;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.core.view.LoadPageHolder;

import java.util.Objects;

public abstract class BaseFragment extends Fragment{
    protected final String TAG = getClass().getSimpleName();
    /**
     * Must be set by a subclass before onViewCreated to move initData out of onViewCreated into
     * lazyInitData.
     */
    protected boolean isLazyInitData;
    protected Activity activity;
    protected LayoutInflater inflater;
    public View view;
    private Dialog progressDialog = null;
    /**
     * Guards lazyInitData so initData runs at most once; it is never reset, even when the root
     * view is reused.
     */
    private boolean isInitData = false;
    /**
     * Mirrors the last setUserVisibleHint value and stays false for fragments that never receive a
     * hint.
     */
    private boolean isVisibleToUser = false;
    /**
     * Set in onViewCreated; lazyInitData waits for it so initData never runs before the view
     * exists.
     */
    private boolean isPrepareView = false;
    /**
     * True only when onCreateView inflated a new root; false when the cached root is returned
     * again.
     */
    private boolean isFirstLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is passed, so the density change applies to the host activity.
        UIUtil.setCusomDensity(getActivity());
        EventBusManager.INSTANCE.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.INSTANCE.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void LogPrint(String mark) {
        LogUtil.writeDebug(">>================" + mark + "===============<<");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated once and kept in view. After onDestroyView the same instance is
        // returned again, and onViewCreated skips the init hooks.
        if (view == null) {
            isFirstLoad = true;
            this.inflater = inflater;
            view = inflater.inflate(getLayoutResId(), container, false);
        } else {//view 不为空则说明被回收了复用了
            isFirstLoad = false;
        }
        return view;
    }

    protected abstract int getLayoutResId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepareView = true;
        // Hooks run only on a fresh inflation, since a reused root already holds its listeners and
        // data.
        if (isFirstLoad) {
            initView();
            if (!isLazyInitData) {
                initData();
            }
            bindEvent();
        }
    }

    protected void initView() {
    }

    protected void initData() {
    }

    public void lazyInitData() {
        // Trace with setFragmentTarget false and no parent fragment: onActivityCreated arrives
        // with the hint still false, yet the second branch runs initData because the view is
        // ready. With setFragmentTarget true the same call waits until setUserVisibleHint(true).
        if (!isLazyInitData) return;
        if (setFragmentTarget()) {
            if (!isInitData && isVisibleToUser && isPrepareView) {
                initData();
                isInitData = true;
            }
        } else {
            if (!isInitData && isVisibleToUser && isPrepareView) {
                initData();
                isInitData = true;
            } else if (!isInitData && getParentFragment() == null && isPrepareView) {
                initData();
                isInitData = true;
            }
        }
    }

    /**
     * Returning true makes lazyInitData require a true visibility hint in every case.
     */
    protected boolean setFragmentTarget() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.writeDebug("onHiddenChanged hidden:" + hidden + ",this:" + this);
        // Only showing the fragment triggers a load; hiding it never undoes initData.
        if (!hidden) {
            lazyInitData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.writeDebug("setUserVisibleHint isVisibleToUser:" + isVisibleToUser + ",this:" + this);
        // The hint can arrive before the view exists, in which case lazyInitData does nothing;
        // onActivityCreated calls it again after onViewCreated has marked the view prepared.
        this.isVisibleToUser = isVisibleToUser;
        lazyInitData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyInitData();
    }

    protected void bindEvent() {
        // Searches the cached root, so onCreateView must have run; the local name shadows the view
        // field.
        View view = this.view.findViewById(R.id.tv_empty_error);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        refreshData();
                    } else {
                        ToastUtil.showNetUnAvailableToast();
                    }
                }
            });
        }
    }

    protected void refreshData() {

    }

    public void setTextData(TextView view, String data) {
        // A null view throws NullPointerException with the given message; null data clears the
        // text instead.
        Objects.requireNonNull(view, "控件为空");
        view.setVisibility(View.VISIBLE);
        if (data != null) {
            view.setText(data);
        } else {
            view.setText("");
        }
    }

    @Override
    public void onDestroyView() {
        // The cached root is detached from its old container so the next onCreateView can return
        // it into a new one, since a view that still has a parent cannot be added elsewhere.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        dismissProgressDialog();
        super.onDestroyView();
    }

    public void showToast(String string) {
        ToastUtil.showToastShort(string);
    }

    public void showProgressDialog() {
        showProgressDialog(getString(R.string.wait_moment));
    }

    public void showProgressDialog(String msg) {
        // While a dialog is showing the call does nothing, so msg is not changed; there is no
        // finishing check here.
        if (progressDialog == null || !progressDialog.isShowing())
            progressDialog = IDialog.getInstance().showProgressDialog(getActivity(), msg);
    }


    /**
     * Valid only while attached, since getActivity() is dereferenced directly.
     */
    public void finish() {
        getActivity().finish();
    }

    public void showProgressDialog(boolean cancelAble) {
        showProgressDialog(getString(R.string.wait_moment), cancelAble);
    }

    public void showProgressDialog(String msg, boolean cancelAble) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = IDialog.getInstance().showProgressDialog(getActivity(), msg);
            // Only back-press cancelling is set; touch-outside behaviour is whatever IDialog gives
            // the dialog.
            progressDialog.setCancelable(cancelAble);
        }
    }

    public void dismissProgressDialog() {
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared so the next show builds a new dialog against the current activity.
            progressDialog = null;
        }
    }

    protected void showEmptyOrError(LoadPageHolder loadPageHolder) {
        if (NetworkUtil.isNetworkAvailable()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);
        }else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR);
        }
    }
}
