/*
 * Binds comment messages to rows of a list and lets their authors, or the admin, delete them. Rows
 * are inflated once and reused through a ViewHolder kept in each row's tag. Drawing a row near the
 * end of the list asks the owning fragment to load more. Deletion goes through the MoreDialog
 * confirmation, and only its success callback removes the item and adjusts the fragment's reply
 * count.
 */
package com.selvara.baekseok_board.activity.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.base.Fm_MessageDetailBase;
import com.selvara.baekseok_board.base.TimeLineBaseActivity;
import com.selvara.baekseok_board.base.UserPageHelper;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.sharedMethod.AUIL_Options;
import com.selvara.baekseok_board.utils.DateUtil;
import com.selvara.baekseok_board.utils.LocalUtil;
import com.selvara.baekseok_board.utils.LocalValues;
import com.selvara.baekseok_board.utils.ViewUtil;

import java.util.ArrayList;

public class MessageDetailAdapter extends BaseAdapter {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Holds plain Objects, but getView only renders MessageDTO items. add, addAll, clear and
     * setList do not notify the ListView, so callers must call notifyDataSetChanged themselves
     * after changing the list.
     */
    public ArrayList<Object> list;
    private Fm_MessageDetailBase fm;
    private TimeLineBaseActivity activity;
    public MessageDTO mainMsg;

    public MessageDetailAdapter(TimeLineBaseActivity activity,
                                Fm_MessageDetailBase fm) {
        super();
        this.fm = fm;
        this.activity = activity;
        list = new ArrayList<Object>();
    }

    public void add(Object dto) {
        list.add(dto);
    }

    public ArrayList<Object> getList() {
        return list;
    }

    public void setList(ArrayList<Object> list) {
        this.list = list;
    }

    public void clear() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns null instead of throwing for a position outside the list, such as position 5 on a
     * 3-item list.
     */
    @Override
    public Object getItem(int position) {
        Object obj = null;
        try {
            obj = list.get(position);
        } catch (Exception ignored) {

        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Before binding, calls fm.startAutoRefresh when this row is among the last nine positions,
     * unless a refresh is already running or the fragment has marked the comments as fully loaded.
     * With 30 items, positions 21 to 29 qualify. With fewer than 10 items every position
     * qualifies, because getCount() - 10 is negative.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // 스크롤 다운
        if (position > getCount() - 10
                && !fm.isAutoRefreshing
                && !fm.isCommentEndOfList)
            fm.startAutoRefresh();

        ViewHolder holder;
        // row가 화면에서 처음표시되는것인지 판단. 전에 한번출력 되었던것은 convertView( row )가 만들어져서 view로
        // 전달됨.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // row를 인플레이트 하여 리스트의 row를 얻고
            view = inflater
                    .inflate(R.layout.listitem_comment, parent, false);
            // row에 있는 뷰들을 검색하여 변수에 연결

            holder = new ViewHolder();
            holder.rlListItemComment = view.findViewById(R.id.rlListItemComment);
            holder.ivUser = view.findViewById(R.id.ivUser);
            holder.tvUserID = view.findViewById(R.id.tvUserID);
            holder.tvRegistTime = view.findViewById(R.id.tvRegistTime);
            holder.tvBoardContent = view.findViewById(R.id.tvBoardContent);
            holder.butDeleteMessage = view.findViewById(R.id.butDeleteMessage);
            holder.butMore = view.findViewById(R.id.butMore);

            // holder를 row에 연결
            view.setTag(holder);

        } else {
            // row가 재활용되는 경우 row에 연결된 holder를 가져온다.
            holder = (ViewHolder) view.getTag();

        }
        // A null item or one that is not a MessageDTO leaves dto_comment null, and then all of the
        // binding below is skipped.
        Object obj = getItem(position);
        MessageDTO dto_comment = null;
        if (obj != null && obj instanceof MessageDTO) {
            dto_comment = (MessageDTO) obj;
        }

        // row의 holder에서 각각의 데이터를 설정
        if (holder != null && dto_comment != null) {

            // A message with a null name hides its whole row. Rows are recycled, so a named
            // message must set the row VISIBLE again, or it would stay hidden after the row once
            // showed a nameless one.
            if (dto_comment.name != null) {
                holder.rlListItemComment.setVisibility(View.VISIBLE);
                holder.tvUserID.setText(dto_comment.name);
                final MessageDTO dto = dto_comment;
                holder.tvUserID.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fm.addBubble(dto.name);
                    }
                });
                String registTime = dto_comment.registTime;
                registTime = DateUtil.calculateRegTimeToNowAtGmt(registTime, activity);
                if (registTime != null) {
                    holder.tvRegistTime.setText(registTime);
                }
                ViewUtil.checkBubbleText(activity, holder.tvBoardContent, dto_comment.content, R.color.bubbleColor);


                int commentUserIndex = dto_comment.userIndex;

                UserPageHelper.setIvUserClickListener(holder.ivUser, dto_comment, activity);
                // && binds tighter than ||, so this reads (own comment and index not 0) or
                // (current user is the admin index). A comment index of 0 never matches the
                // current user, while the admin gets the delete button on every row.
                if (commentUserIndex != 0 && commentUserIndex == MainUserCtrl.m_UserInfo.userIndex || MainUserCtrl.m_UserInfo.userIndex == LocalValues.ADMIN_INDEX) { //댓글 작성자 본인이거나 userIndex가 1인 경우
                    holder.tvUserID.setTextColor(activity.getResources().getColor(R.color.myPostName));
                    holder.butMore.setVisibility(View.GONE);
                    holder.butDeleteMessage.setVisibility(View.VISIBLE);
                    holder.butDeleteMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMessage(dto);
                        }
                    });

                } else {
                    // Both buttons are hidden here so that a recycled row does not keep the delete
                    // button from an own-comment message it showed before.
                    holder.tvUserID.setTextColor(activity.getResources().getColor(R.color.boardComment));
                    holder.butMore.setVisibility(View.GONE);
                    holder.butDeleteMessage.setVisibility(View.GONE);
                    holder.butMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.showHelper.moreDialog
                                    .showMoreDialog(MoreDialog.MoreTypeBoard.Comment,
                                            dto,
                                            activity.getRedrawManager(),
                                            new MoreDialog.MoreDialogListener() {

                                                @Override
                                                public void OnDelete() {
                                                }
                                            });
                        }
                    });
                }


                // Resets the image to the empty-profile drawable first, so a recycled row does not
                // keep the previous user's picture when this message has no image URL or while the
                // new one loads.
                holder.ivUser.setImageResource(R.drawable.icon_profile_img_empty);
                String upImgUrl = dto_comment.upImgUrl;
                if (upImgUrl != null) {
                    String url = LocalUtil.getFullProfileImgPath(
                            dto_comment.upImgUrl, LocalUtil.Size.Medium);
                    imageLoader.displayImage(url, holder.ivUser,
                            AUIL_Options.getUserProfileCircleOptions());
                }
            } else {
                holder.rlListItemComment.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Opens the MyComment confirmation. The list changes only in OnDelete, which MoreDialog calls
     * after the delete request reports success.
     */
    public void deleteMessage(final MessageDTO messageDTO) {
        activity.showHelper.moreDialog.showMoreDialog(MoreDialog.MoreTypeBoard.MyComment,
                messageDTO, activity.getRedrawManager(),
                new MoreDialog.MoreDialogListener() {

                    @Override
                    public void OnDelete() {
                        // 삭제작업(list에서 제거)

                        list.remove(messageDTO);
                        // list.remove(Object) drops the first element equal to messageDTO, and
                        // notifying redraws the rows against the shorter list. A nonzero parentNum
                        // marks a reply, so only then is the fragment's reply count lowered by
                        // one.
                        MessageDetailAdapter.this.notifyDataSetChanged();

                        // 만일 삭제된게 답글일경우
                        if (messageDTO.parentNum != 0)
                            fm.addReplyCount(-1);

                    }
                });
    }

    public void addAll(ArrayList<Object> arrMessageList) {
        list.addAll(arrMessageList);
    }

    /**
     *
     * row의 컴포넌트를 보관하는 클래스
     */
    public class ViewHolder {
        RelativeLayout rlListItemComment;
        ImageView ivUser;
        TextView tvUserID;
        TextView tvRegistTime;
        TextView tvBoardContent;
        FrameLayout butDeleteMessage;
        FrameLayout butMore;

    }
}
