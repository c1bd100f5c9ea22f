/*
 * Inflates one overlay page into the given container, hidden at first, and switches it between a
 * loading section and a shared empty/error section as setLoadState is called; SUCCESS hides the
 * page again. The error image, text and button are kept in fields so they survive state changes.
 * Their setters store the values and redraw only while the page is already in ERROR; otherwise the
 * values take effect on the next switch to ERROR. showEmptyOrError picks EMPTY or ERROR from the
 * network state.
 */
package com.dallalor.core.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalor.core.R;
import com.dallalor.core.util.NetworkUtil;
import com.dallalor.core.util.UIUtil;

/**
 * Covers a container with a loading, empty or error page. The empty and error page share the
 * view {@code R.id.tv_empty_error}, which BaseActivity/BaseFragment wire to refreshData().
 */
public class LoadPageHolder {

    public enum LoadState {
        LOADING, SUCCESS, EMPTY, ERROR
    }

    private final View pageView;
    private final View loadingView;
    private final View emptyErrorView;
    private final ImageView ivEmptyError;
    private final TextView tvEmptyError;
    private final TextView tvErrorButton;
    /**
     * The image the layout was inflated with, kept so that EMPTY, and an ERROR without a custom
     * image, can restore it after errorImgRes has replaced it.
     */
    private final android.graphics.drawable.Drawable defaultImg;

    /**
     * Starts as SUCCESS to match the page being GONE after construction.
     */
    private LoadState loadState = LoadState.SUCCESS;
    private boolean backgroundClickEnable = true;

    private int errorImgRes;
    private String errorText;
    private String errorButtonText;
    private View.OnClickListener errorButtonListener;

    public LoadPageHolder(ViewGroup container) {
        this(container, null);
    }

    /**
     * @param keepViews views of the container to keep above the page; every caller passes none
     */
    public LoadPageHolder(ViewGroup container, View[] keepViews) {
        pageView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.layout_load_page_holder, container, false);
        loadingView = pageView.findViewById(R.id.ll_load_page_loading);
        emptyErrorView = pageView.findViewById(R.id.ll_load_page_empty_error);
        ivEmptyError = pageView.findViewById(R.id.iv_empty_error);
        tvEmptyError = pageView.findViewById(R.id.tv_empty_error);
        tvErrorButton = pageView.findViewById(R.id.tv_error_button);
        defaultImg = ivEmptyError.getDrawable();

        // A 16dp elevation draws the page above siblings with lower elevation, and the null
        // outline provider keeps it from casting a shadow.
        float z = UIUtil.dp2px(container.getContext(), 16);
        pageView.setElevation(z);
        pageView.setOutlineProvider(null);
        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the page acts like a tap on the empty/error text, but only
                // while that text is shown and background clicks are enabled.
                if (backgroundClickEnable && (loadState == LoadState.EMPTY || loadState == LoadState.ERROR)) {
                    tvEmptyError.performClick();
                }
            }
        });
        pageView.setVisibility(View.GONE);
        container.addView(pageView);
    }

    public LoadState getLoadState() {
        return loadState;
    }

    public void setLoadState(LoadState state) {
        loadState = state;
        switch (state) {
            case LOADING:
                showPage(true);
                break;
            case EMPTY:
                showPage(false);
                ivEmptyError.setImageDrawable(defaultImg);
                tvEmptyError.setText(R.string.load_page_empty);
                // EMPTY never shows the action button, even when an error button listener is set.
                tvErrorButton.setVisibility(View.GONE);
                break;
            case ERROR:
                showPage(false);
                if (errorImgRes != 0) {
                    ivEmptyError.setImageResource(errorImgRes);
                } else {
                    ivEmptyError.setImageDrawable(defaultImg);
                }
                if (errorText != null) {
                    tvEmptyError.setText(errorText);
                } else {
                    tvEmptyError.setText(R.string.load_page_error);
                }
                // The button is shown only when a listener is set; setErrorButtonClickListener
                // with a null listener hides it again.
                if (errorButtonListener != null) {
                    tvErrorButton.setText(errorButtonText);
                    tvErrorButton.setOnClickListener(errorButtonListener);
                    tvErrorButton.setVisibility(View.VISIBLE);
                } else {
                    tvErrorButton.setVisibility(View.GONE);
                }
                break;
            // SUCCESS lands here and hides the whole page.
            default:
                pageView.setVisibility(View.GONE);
                break;
        }
    }

    private void showPage(boolean loading) {
        pageView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        emptyErrorView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public void showEmptyOrError() {
        // With a network the page shows EMPTY; without one it shows ERROR with whatever custom
        // image, text and button were set.
        if (NetworkUtil.isNetworkAvailable()) {
            setLoadState(LoadState.EMPTY);
        } else {
            setLoadState(LoadState.ERROR);
        }
    }

    public void setBackgroundClickEnable(boolean enable) {
        backgroundClickEnable = enable;
    }

    public void setErrorViewImg(int drawableRes) {
        errorImgRes = drawableRes;
        refreshError();
    }

    public void setErrorViewText(String text) {
        errorText = text;
        refreshError();
    }

    public void setErrorButtonClickListener(String text, View.OnClickListener listener) {
        errorButtonText = text;
        errorButtonListener = listener;
        refreshError();
    }

    private void refreshError() {
        // Re-entering ERROR redraws the page with the new values; in any other state nothing
        // visible changes now.
        if (loadState == LoadState.ERROR) {
            setLoadState(LoadState.ERROR);
        }
    }
}
