/*
 * Shows one reusable options dialog for a post or comment and, for the user's own messages, sends
 * the delete request. The inflated view, the Dialog and the ViewHolderForMore lookups are built on
 * the first call and reused afterwards, so every call must reset whatever an earlier call changed.
 * A confirmed delete runs on a background thread and posts its outcome through the Handler given
 * to the constructor. That Handler must run on the UI thread, because the outcome code touches
 * views and dialogs. The caller's MoreDialogListener is told only of a successful delete.
 */
package com.selvara.baekseok_board.activity.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.db.MessageBaseDTO;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.utils.DialogUtils;

public class MoreDialog {
    private FragmentActivity mActivity;
    private Dialog moreDlg;
    private Handler mHandler;
    private View moreDlgView;
    private ViewHolderForMore moreView;

    class ViewHolderForMore {
        View llStep1, llStep2;
        View rlAlarmOff;
        TextView tvUserID;
        View butReport, butHidePost, butDeletePost;
        ImageView ivAlarmOffCheck;
        View butConfirm, butCancel;
        TextView tvGuide;
    }

    public MoreDialog(FragmentActivity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Creates the view, the Dialog and the holder only while they are null. The first
     * showCustomDialog call both builds and shows the dialog, and later calls only need show().
     * Each call then forces the confirmation panel llStep2 visible and rewires Cancel to dismiss.
     */
    private void initCommonViews(Activity activity) {
        LayoutInflater factory = LayoutInflater.from(activity);
        if (moreDlgView == null) {
            moreDlgView = factory
                    .inflate(R.layout.dialog_more_for_post, null);
        }

        if (moreDlg == null) {
            moreDlg = DialogUtils.getInstance().showCustomDialog(activity, moreDlgView);
        } else {
            moreDlg.show();
        }

        if (moreView == null) {
            moreView = new ViewHolderForMore();
            moreView.tvUserID = moreDlgView.findViewById(R.id.tvUserID);
            moreView.tvGuide = moreDlgView.findViewById(R.id.tvGuide);
            moreView.llStep1 = moreDlgView.findViewById(R.id.llStep1);
            moreView.llStep2 = moreDlgView.findViewById(R.id.llStep2);
            moreView.butReport = moreDlgView.findViewById(R.id.butReport);
            moreView.butHidePost = moreDlgView.findViewById(R.id.butHidePost);
            moreView.butDeletePost = moreDlgView.findViewById(R.id.butDeletePost);
            moreView.butConfirm = moreDlgView.findViewById(R.id.butConfirm);
            moreView.butCancel = moreDlgView.findViewById(R.id.butCancel);
            moreView.ivAlarmOffCheck = moreDlgView.findViewById(R.id.ivAlarmOffCheck);
            moreView.rlAlarmOff = moreDlgView.findViewById(R.id.rlAlarmOff);
        }

        moreView.llStep1.setVisibility(View.GONE);
        moreView.llStep2.setVisibility(View.VISIBLE);
        moreView.butCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moreDlg.dismiss();
            }
        });
    }

    /**
     * Runs on the handler's thread only after the delete request reports success, before the
     * dialog is dismissed.
     */
    public interface MoreDialogListener {
        void OnDelete();
    }

    public enum MoreTypeBoard {
        Post, MyPost, Comment, MyComment
    }

    /**
     * Does nothing for a null message. Otherwise it shows the dialog titled with the post-setting
     * string, then sets up the buttons for the given type.
     */
    public void showMoreDialog(MoreTypeBoard type,
                               MessageBaseDTO messageBaseDTO, RedrawManager redrawManager,
                               MoreDialogListener listener) {
        if (messageBaseDTO != null) {
            initCommonViews(mActivity);

            moreView.tvUserID.setText(R.string.postSetting);

            // Post and Comment hide the delete button and show the confirmation panel with its
            // confirm button cleared, so an earlier delete's listener cannot fire for this
            // message. MyPost and MyComment set a new confirm listener for this message.
            switch (type) {
                case MyPost:
                    moreView.butDeletePost.setVisibility(View.VISIBLE);
                    deleteMessage(messageBaseDTO, listener);
                    break;
                case Post:
                case Comment:
                    moreView.butDeletePost.setVisibility(View.GONE);
                    moreView.butConfirm.setOnClickListener(null);
                    break;
                case MyComment:
                    deleteMessage(messageBaseDTO, listener);
                    break;
            }
        }
    }

    public interface RedrawManager {
        void redrawSingRow(MessageBaseDTO messageBaseDTO);

        void notifyAllDataSetChanged();

        void onDeletedMyMessage(MessageBaseDTO dto);

    }

    /**
     * Wires the delete button so that a tap turns the dialog into the delete confirmation for this
     * message.
     */
    private void mySelfButtonSet(final MessageBaseDTO messageDTO, final MoreDialogListener listener) {
        moreView.butDeletePost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteMessage(messageDTO, listener);
            }
        });
    }

    /**
     * Switches the dialog to the confirmation panel with the delete prompt. It also replaces
     * Confirm's listener, so a tap deletes only the message from the latest call. A null message
     * leaves the panel and the listener as they were.
     */
    public void deleteMessage(final MessageBaseDTO messageDTO, final MoreDialogListener listener) {
        if (messageDTO != null) {

            moreView.llStep1.setVisibility(View.GONE);
            moreView.llStep2.setVisibility(View.VISIBLE);

            moreView.tvGuide.setText(R.string.deleteConfirm);

            moreView.butConfirm
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Disabling Confirm stops a second tap from starting a second delete
                            // while the request runs. Both result branches re-enable it, because
                            // the same view serves later dialogs.
                            v.setEnabled(false);
                            DialogUtils.getInstance().showProgressDialog(mActivity, R.string.committing);

                            class DeleteThread extends Thread {
                                private View v;

                                public DeleteThread(View v) {
                                    this.v = v;
                                }

                                /**
                                 * The request runs here, off the UI thread. Its outcome is passed
                                 * back through mHandler because the code that follows changes
                                 * views.
                                 */
                                public void run() {
                                    JSonParser jp = new JSonParser(mActivity);

                                    jp.deleteMessage(messageDTO);

                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The outcome comes from the static
                                            // JSonParser.isSuccessDownloadHtml flag rather than a
                                            // return value. On failure the dialog stays open and a
                                            // toast is shown, so the user can try again. The
                                            // progress dialog is dismissed in both cases.
                                            if (JSonParser.isSuccessDownloadHtml) {
                                                if (listener != null)
                                                    listener.OnDelete();
                                                moreDlg.dismiss();
                                                v.setEnabled(true);
                                            } else {
                                                DialogUtils.getInstance().showToast(mActivity, R.string.NeedInternet);
                                                v.setEnabled(true);
                                            }
                                            DialogUtils.getInstance().dismissProgressDialog();
                                        }
                                    });
                                }
                            }
                            new DeleteThread(v).start();
                        }
                    });
        }
    }
}
