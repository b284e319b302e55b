/*
 * A two-step password recovery dialog driven by an email field. The field's watcher enables the
 * submit button only while the text is a valid email. Submitting starts FindPasswdThread, which
 * shows a progress dialog, asks the server through JSonParser and posts its results back through
 * the handler. On success, step one is hidden and step two shows the masked password from
 * MainUserCtrl.m_UserInfo; on failure, a string id is shown in tvInvaildInfo. Message 1001 closes
 * the progress dialog after the result runnables are queued.
 */
package com.selvara.baekseok_board.activity.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.NetworkUtil;
import com.selvara.baekseok_board.utils.StringUtil;

public class Fm_dlg_FindPasswd extends DialogFragment implements View.OnClickListener {
    String TAG = getClass().getCanonicalName();
    private EditText etEmail;
    private TextView tvInvaildInfo;
    private View butForgotPassSubmit;
    private TextView tvPasswordFound;
    private View butEmailSendedSubmit;
    private LinearLayout llFindPwStep1;
    private LinearLayout llFindPwStep2;

    /**
     * Message 1001 dismisses the progress dialog opened in FindPasswdThread's constructor; the
     * thread sends it after posting its result runnables, so in queue order it runs after them.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1001:
                    DialogUtils.getInstance().dismissProgressDialog();
                    break;
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A window feature must be requested before content is set, which is why this runs here
        // before the inflated view becomes the dialog's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fm_dlg_findpassword, null);
        initViews(view);
        return view;
    }

    public void initViews(View v) {
        llFindPwStep1 = v.findViewById(R.id.llFindPwStep1);
        llFindPwStep2 = v.findViewById(R.id.llFindPwStep2);
        tvPasswordFound = v.findViewById(R.id.tvPasswordFound);
        tvInvaildInfo = v.findViewById(R.id.tvInvalidInfo);
        butForgotPassSubmit = v.findViewById(R.id.butForgotPassSubmit);
        butEmailSendedSubmit = v.findViewById(R.id.butEmailSendedSubmit);
        butForgotPassSubmit.setOnClickListener(this);
        butEmailSendedSubmit.setOnClickListener(this);

        etEmail = v.findViewById(R.id.etEmail);
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Icon and button change only on a transition: a valid email with the button
                // disabled shows the check icon and enables it, and an invalid one with the button
                // enabled shows the minus icon and disables it, so repeated keystrokes in the same
                // state change nothing.
                boolean isVaild = StringUtil.isValidEmail(charSequence.toString());
                if (isVaild) {
                    if (!butForgotPassSubmit.isEnabled()) {
                        etEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, getCheckedIcon(), null);
                        butForgotPassSubmit.setEnabled(true);
                    }
                } else {
                    if (butForgotPassSubmit.isEnabled()) {
                        etEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, getMinusIcon(), null);
                        butForgotPassSubmit.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.butForgotPassSubmit:
                String email = etEmail.getText().toString();
                // An empty or whitespace-only entry shows unKnownErr instead of starting a network
                // request.
                if (email != null && email.trim().length() > 0) {
                    new FindPasswdThread(email).start();
                } else {
                    tvInvaildInfo.setVisibility(View.VISIBLE);
                    tvInvaildInfo.setText(R.string.unKnownErr);
                }
                break;
            case R.id.butEmailSendedSubmit:
                // Closing step two hands back to LoginActivity's back handling.
                getRealActivity().onBackPressed();
                break;
        }
    }

    Drawable icon_check;
    Drawable icon_minus;

    /**
     * Loaded on first use and reused for every later keystroke in this fragment instance.
     */
    public Drawable getCheckedIcon() {
        if (icon_check == null)
            icon_check = getResources().getDrawable(R.drawable.i_valid_ok);
        return icon_check;
    }

    public Drawable getMinusIcon() {
        if (icon_minus == null)
            icon_minus = getResources().getDrawable(R.drawable.i_valid_default);
        return icon_minus;
    }

    /**
     * 확인할수없는 정보를 표시힌다.
     */
    private void showInvaildInfo(int stringID) {
        // Falls back to a toast when the error text view has not been bound yet.
        if (tvInvaildInfo != null) {
            if (!tvInvaildInfo.isShown()) {
                tvInvaildInfo.setVisibility(View.VISIBLE);
            }
            tvInvaildInfo.setText(stringID);
        } else {
            DialogUtils.getInstance().showToast(getActivity(), stringID);
        }
    }

    /**
     * 이메일로 비밀번호를 찾는다.
     */
    private class FindPasswdThread extends Thread {
        /**
         * Captured in the constructor, before start, and used for the connection check, the parser
         * and the progress dialog.
         */
        private Context context;
        /**
         * Zero means no error; run sets it to a string resource id on any failure, and the posted
         * runnable shows it only when it is non-zero.
         */
        int invailInfoStrID = 0;
        String email;

        public FindPasswdThread(String email) {
            context = getActivity();
            this.email = email;
            // Shown on the calling thread before the worker starts; closed later by message 1001.
            DialogUtils.getInstance().showProgressDialog(context, R.string.loading);
        }

        @Override
        public void run() {
            // Three failure cases: no connection gives NeedInternet, a failed download (the static
            // JSonParser.isSuccessDownloadHtml flag false) gives connectFail, and a reply other
            // than "success" gives notFoundEmail.
            if (NetworkUtil.isConnected(context)) {
                JSonParser parser = new JSonParser(context);
                // The success runnable later reads the password from the same
                // MainUserCtrl.m_UserInfo object passed here.
                String result = parser.findPasswd(context, email, MainUserCtrl.m_UserInfo);
                if (JSonParser.isSuccessDownloadHtml) {
                    if (result.equals("success")) {
                        // View changes are posted back to the handler's thread, since views must
                        // not be touched from this worker thread.
                        handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    llFindPwStep1.setVisibility(View.GONE);
                                    llFindPwStep2.setVisibility(View.VISIBLE);
                                    tvPasswordFound.setText(StringUtil.maskWord(MainUserCtrl.m_UserInfo.password));
                                    butEmailSendedSubmit.setEnabled(true);

                                }
                            }
                        );
                    } else {
                        invailInfoStrID = R.string.notFoundEmail;


                    }
                } else {
                    invailInfoStrID = R.string.connectFail;
                }
            } else {
                invailInfoStrID = R.string.NeedInternet;
            }
            // Posted after any success runnable, so on the handler's thread it runs second; it
            // shows nothing when invailInfoStrID stayed 0.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (invailInfoStrID != 0) // 실패했을 경우.
                        showInvaildInfo(invailInfoStrID);
                }
            });
            // Sent last in every path, so the progress dialog closes whatever the outcome.
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * Casts the host, so this dialog must be shown from a LoginActivity or the cast throws
     * ClassCastException.
     */
    private LoginActivity getRealActivity() {
        return ((LoginActivity) getActivity());
    }

}
