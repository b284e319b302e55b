/*
 * Manages a loading row that holds a spinning image and a label. The row is inflated and added to
 * a ListView, or to a pull-to-refresh list's inner ListView, as a header or footer, or it is built
 * from views the caller already has. startRefresh and endRefresh show and hide the row with a
 * rotate animation. setText and emptyList stop the spin and show only a message. The
 * isShowEmptyView flag decides whether visibility is switched on the whole row or only on its
 * image and label.
 */
package com.selvara.baekseok_board.sharedMethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvara.baekseok_board.R;

public class AutoRefreshHelper {

    ImageView ivLoading;

    TextView tvLoading;

    View vLoadingRoot;

    boolean isShowEmptyView = true;

    Animation rotate;

    public enum Pos {
        Header, Footer,
    }

    /**
     * Uses the caller's views without adding them to a list, and tvLoading stays null here. With
     * isShowEmptyView false, setVisible then changes nothing.
     */
    public AutoRefreshHelper(Context context, ImageView ivLoading, View vLoadingRoot) {
        this.ivLoading = ivLoading;
        this.vLoadingRoot = vLoadingRoot;

        rotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
    }

    /**
     * A null position adds the row as a footer.
     */
    public AutoRefreshHelper(Context context, ListView lv) {
        setLoadingView(context, lv, null);
    }

    public AutoRefreshHelper(Context context, ListView lv, Pos headerFooterorNull) {
        setLoadingView(context, lv, headerFooterorNull);
    }

    /**
     * The row goes on the inner ListView that getRefreshableView returns.
     */
    public AutoRefreshHelper(Context context, PullToRefreshListView ptrlv) {
        setLoadingView(context, ptrlv.getRefreshableView(), null);
    }

    public AutoRefreshHelper(Context context, PullToRefreshListView ptrlv, Pos headerFooterorNull) {
        setLoadingView(context, ptrlv.getRefreshableView(), headerFooterorNull);
    }

    /**
     * Resets visibility for the chosen mode. True hides the root and shows the image and label, so
     * later setVisible calls toggle the root. False does the reverse. vLoadingRoot and ivLoading
     * must not be null here.
     */
    public void setShowEmptyView(boolean isShowEmptyView) {
        this.isShowEmptyView = isShowEmptyView;
        if (isShowEmptyView) {
            vLoadingRoot.setVisibility(View.GONE);

            if (tvLoading != null) tvLoading.setVisibility(View.VISIBLE);
            ivLoading.setVisibility(View.VISIBLE);

        } else {
            vLoadingRoot.setVisibility(View.VISIBLE);

            if (tvLoading != null) tvLoading.setVisibility(View.GONE);
            ivLoading.setVisibility(View.GONE);
        }
    }
    /**
     * Any value other than Pos.Header, including null and Footer, adds the row as a footer.
     */
    private void setLoadingView(Context context, ListView lv, Pos headerFooter) {
        if (headerFooter == Pos.Header) {
            lv.addHeaderView(initViewAndValues(context));
        } else {
            lv.addFooterView(initViewAndValues(context));
        }
    }

    private void setVisible(int visibility) {
        if (isShowEmptyView) {
            if (vLoadingRoot != null) {
                vLoadingRoot.setVisibility(visibility);
            }
        } else {
            // Both views are needed, because this mode toggles the image and label together.
            if (ivLoading != null && tvLoading != null) {
                ivLoading.setVisibility(visibility);
                tvLoading.setVisibility(visibility);
            }
        }
    }

    @SuppressLint("InflateParams")
    private View initViewAndValues(Context context) {
        // LayoutInflater를 통해 xml layout에서 view로 메모리 객체화.
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; addHeaderView or addFooterView attaches it later, which is
        // why the lint warning is suppressed.
        vLoadingRoot = vi.inflate(R.layout.listitem_loading, null);

        ivLoading = vLoadingRoot.findViewById(R.id.ivLoading);
        tvLoading = vLoadingRoot.findViewById(R.id.tvLoading);
        rotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);

        // The row starts hidden until startRefresh is called.
        setVisible(View.GONE);

        return vLoadingRoot;
    }

    public void startRefresh() {
        if (vLoadingRoot != null && ivLoading != null) {
            if (rotate != null) {
                setVisible(View.VISIBLE);
                // The animation starts only after the views have been made visible.
                ivLoading.startAnimation(rotate);

                if (tvLoading != null) {
                    tvLoading.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);
                }
            }

        }
    }

    public void endRefresh() {
        if (vLoadingRoot != null) {
            if (ivLoading != null) {
                // The spin stops before the views are hidden.
                ivLoading.clearAnimation();
                setVisible(View.GONE);
            }
        }
    }

    public void setText(int strResId) {
        if (vLoadingRoot != null) {
            if (ivLoading != null) {
                ivLoading.clearAnimation();
                // The root is shown directly rather than through setVisible, so the message
                // appears in either mode.
                vLoadingRoot.setVisibility(View.VISIBLE);

                ivLoading.setVisibility(View.GONE);

                if (tvLoading != null) {
                    tvLoading.setVisibility(View.VISIBLE);
                    tvLoading.setText(strResId);
                }
            }
        }
    }

    /**
     * Works like setText with the emptying string.
     */
    public void emptyList() {
        if (vLoadingRoot != null) {
            if (ivLoading != null) {
                ivLoading.clearAnimation();
                vLoadingRoot.setVisibility(View.VISIBLE);

                ivLoading.setVisibility(View.GONE);

                if (tvLoading != null) {
                    tvLoading.setVisibility(View.VISIBLE);
                    tvLoading.setText(R.string.emptying);
                }
            }
        }
    }

}
