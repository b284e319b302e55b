/*
 * Lists the users who liked a message, fetched one page at a time. newInstance or setDefaultValues
 * records the message and marks a reset, and onActivityCreated then clears the rows, builds a
 * fresh page descriptor and loads the first page. Later pages load when the list is scrolled to
 * its last row. Each request runs on a worker thread and is applied on the main thread, while
 * isLoading and isEndOfList keep at most one request in flight and stop paging after a short or
 * failed page.
 */
package com.selvara.baekseok_board.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.userpage.UserPageActivity;
import com.selvara.baekseok_board.base.Fragment_ForReplace;
import com.selvara.baekseok_board.base.TimeLineBaseActivity;
import com.selvara.baekseok_board.db.LikeUserDTO;
import com.selvara.baekseok_board.db.LikeUserPageDTO;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.sharedMethod.AUIL_Options;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.LocalUtil;
import com.selvara.baekseok_board.utils.NetworkUtil;
import com.selvara.baekseok_board.values.Values;

import java.util.ArrayList;

/**
 * The users who liked a message, paged as the list scrolls to its end; a row opens that user's page.
 */
public class Fm_LikeUserList extends Fragment_ForReplace<TimeLineBaseActivity> {

    public enum LikeUserCategory { Board }

    private long messageIndex;
    private LikeUserCategory category;
    /**
     * Current paging state, replaced by a new object on each reset; loadPage compares against it
     * to tell stale replies from current ones.
     */
    private LikeUserPageDTO pageDTO;
    /**
     * isLoading blocks overlapping requests; isEndOfList stops paging after a page shorter than
     * displayCount or after a failed request.
     */
    private boolean isLoading, isEndOfList;
    private ArrayAdapter<LikeUserDTO> adapter;
    private Handler handler = new Handler();

    public Fm_LikeUserList() {
        super(R.layout.fm_like_user_list);
    }

    public static Fm_LikeUserList newInstance(long messageIndex, LikeUserCategory category) {
        Fm_LikeUserList fm = new Fm_LikeUserList();
        fm.setDefaultValues(messageIndex, category);
        return fm;
    }

    public void setDefaultValues(long messageIndex, LikeUserCategory category) {
        this.messageIndex = messageIndex;
        this.category = category;
        // The actual reset waits for onActivityCreated, where the adapter exists.
        isReset = true;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        ListView lvLikeUser = v.findViewById(R.id.lvLikeUser);
        adapter = new ArrayAdapter<LikeUserDTO>(getActivity(), 0, new ArrayList<LikeUserDTO>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled; a row is inflated only when the list offers none to reuse.
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_like_user, parent, false);
                LikeUserDTO dto = getItem(position);
                ((TextView) convertView.findViewById(R.id.tvName)).setText(dto.name);
                ImageLoader.getInstance().displayImage(LocalUtil.getFullProfileImgPath(dto.imgUrl, LocalUtil.Size.Small),
                        (ImageView) convertView.findViewById(R.id.ivUser), AUIL_Options.getUserProfileCircleOptions());
                return convertView;
            }
        };
        lvLikeUser.setAdapter(adapter);
        lvLikeUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LikeUserDTO dto = adapter.getItem(position);
                UserPageActivity.startUserPage(getActivity(), dto.userIndex, dto.imgUrl, dto.name, true);
            }
        });
        lvLikeUser.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible: for example, first row 5 with 10 visible and
                // 15 in total gives 15 >= 15 and loads. The totalItemCount > 0 guard keeps an
                // empty list from triggering a load, so only onActivityCreated asks for the first
                // page. onScroll fires repeatedly, and loadPage's flags drop the repeats.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
                    loadPage();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a new or re-targeted fragment reloads; coming back to an already-loaded one keeps
        // its rows and paging position.
        if (isReset) {
            isReset = false;
            adapter.clear();
            pageDTO = new LikeUserPageDTO();
            pageDTO.index = messageIndex;
            pageDTO.category = category;
            pageDTO.displayCount = Values.HistoryDisplayCount;
            isLoading = false;
            isEndOfList = false;
            loadPage();
        }
    }

    private void loadPage() {
        // Drops the many scroll callbacks that arrive while a page is in flight or after the end
        // is reached.
        if (isLoading || isEndOfList)
            return;
        isLoading = true;
        // The page object and context are captured now so that the worker and the reply use the
        // values in force when this request started.
        final LikeUserPageDTO page = pageDTO;
        final Context context = getActivity();
        DialogUtils.getInstance().showProgressDialog(context, R.string.loading);
        new Thread() {
            @Override
            public void run() {
                final ArrayList<LikeUserDTO> list = new ArrayList<LikeUserDTO>();
                final String result = NetworkUtil.isConnected(context) ? new JSonParser(context).getLikeUserList(page, list) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.getInstance().dismissProgressDialog();
                        // If a reset replaced pageDTO in the meantime, this reply is dropped, and
                        // isLoading stays as the reset left it.
                        if (page != pageDTO)
                            return; // another message was opened meanwhile
                        isLoading = false;
                        if (result == null || "fail".equals(result)) {
                            // A failure ends paging, so further scrolling does not retry; only a
                            // reset loads again.
                            isEndOfList = true;
                            DialogUtils.getInstance().showToast(context, result == null ? R.string.NeedInternet : R.string.loadFail);
                            return;
                        }
                        // Only the first non-empty page sets pivotTime, from its first row's
                        // regDate; later pages leave it as it is.
                        if (page.startPoint == 0 && !list.isEmpty())
                            page.pivotTime = list.get(0).regDate;
                        // startPoint advances by the rows received. With displayCount 20, pages of
                        // 20 and then 7 move it 0→20→27, and the 7-row page sets isEndOfList.
                        page.startPoint += list.size();
                        isEndOfList = list.size() < page.displayCount;
                        adapter.addAll(list);
                    }
                });
            }
        }.start();
    }
}
