/*
 * A login dialog whose submit button is enabled only when both the email and the password entries
 * in arrIsValid are true. Each field's watcher updates its entry and icon. Submitting builds a
 * UserInfoDTO and starts AppLoginThread, which shows a progress dialog, calls JSonParser.login and
 * posts one runnable. That runnable shows any error, hands a successful user to
 * LoginActivity.loginSuccess, stores the result in MainUserCtrl.mLoginState and closes both the
 * progress dialog and this dialog. The lost-password link closes this dialog and opens
 * Fm_dlg_FindPasswd, and a valid device email from UserEmailFetcher is prefilled.
 */
package com.selvara.baekseok_board.activity.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.NetworkUtil;
import com.selvara.baekseok_board.utils.StringUtil;
import com.selvara.baekseok_board.utils.UserEmailFetcher;
import com.selvara.baekseok_board.utils.ViewUtil;

import java.util.Arrays;

public class Fm_dlg_Login extends DialogFragment implements View.OnClickListener {

    String TAG = getClass().getCanonicalName();

    private EditText etEmail;
    private EditText etPassword;
    private Button butLoginSubmit;
    private TextView tvLostPassword;


    /**
     * Carries the login thread's result runnable and the delayed re-enable of the submit button in
     * onClick.
     */
    Handler handler = new Handler();

    /**
     * Index constants into arrIsValid; PASSWORD + 1 gives its length of 2.
     */
    private int EMAIL = 0;
    private int PASSWORD = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Elements of a new Boolean array start as null, and unboxing null in isResigteAbleTest
        // would throw NullPointerException, so both flags are set to false before any watcher can
        // run.
        Arrays.fill(arrIsValid, Boolean.FALSE);
        View view = inflater.inflate(R.layout.fm_dlg_login, null);
        initViews(view);
        return view;
    }

    public void initViews(View v) {


        tvLostPassword = v.findViewById(R.id.tvLostPassword);
        tvLostPassword.setOnClickListener(this);

        ViewUtil.setHtmlText(getActivity(), tvLostPassword, R.string.lostPassword_html);

        butLoginSubmit = v.findViewById(R.id.butLoginSubmit);
        // Stays disabled until both watchers have marked their fields valid.
        butLoginSubmit.setEnabled(false);
        butLoginSubmit.setOnClickListener(this);

        etEmail = v.findViewById(R.id.etEmail);
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }



            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Unlike the find-password dialog, the icon is reset on every keystroke; a valid
                // email sets its flag and rechecks both, and an invalid one disables the button at
                // once.
                boolean isVaild = StringUtil.isValidEmail(charSequence.toString());
                if (isVaild) {
                    etEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, getCheckedIcon(), null);
                    arrIsValid[EMAIL] = true;
                    isResigteAbleTest();
                } else {
                    etEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, getMinusIcon(), null);
                    arrIsValid[EMAIL] = false;
                    butLoginSubmit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The email watcher is registered above, so the append below fires it and sets the flag
        // and icon just as typing would; prefill happens only when the fetched value is non-null,
        // not the literal "null", and a valid email.
        String email = UserEmailFetcher.getEmail( getActivity() );

        if (email != null && !email.equals("null")) {
            if (StringUtil.isValidEmail(email)) {
                etEmail.append(email);
            }
        }

        etPassword = v.findViewById(R.id.etPassword);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Six or more characters count as valid: "abc12" (5) keeps the button disabled,
                // and "abc123" (6) sets the flag and rechecks both fields.
                if (charSequence.length() >= 6) {
                    etPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, getCheckedIcon(), null);
                    arrIsValid[PASSWORD] = true;
                    isResigteAbleTest();
                } else {
                    etPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, getMinusIcon(), null);
                    arrIsValid[PASSWORD] = false;
                    butLoginSubmit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    private class AppLoginThread extends Thread {
        Context context;
        UserInfoDTO userInfo;
        /**
         * Starts as FAILED and becomes LOGINED only when the server replies "success".
         */
        LoginState loginState = LoginState.FAILED;
        int invailInfoStrID = 0;

        public AppLoginThread(final Context context, UserInfoDTO userInfo) {
            // The progress dialog appears on the calling thread before the worker starts, and is
            // dismissed in the posted runnable.
            DialogUtils.getInstance().showProgressDialog(context, R.string.loading);
            this.context = context;
            this.userInfo = userInfo;
        }

        @Override
        public void run() {
            // No connection gives NeedInternet, a failed download gives connectFail, and any reply
            // other than "success" gives loginFail.
            if (NetworkUtil.isConnected(context)) {
                JSonParser parser = new JSonParser(context);
                String result = parser.login(context, userInfo);
                if (JSonParser.isSuccessDownloadHtml) {
                    if (result.equals("success")) {
                        loginState = LoginState.LOGINED;
                    } else {
                        invailInfoStrID = R.string.loginFail;
                        loginState = LoginState.FAILED;
                    }
                } else {
                    invailInfoStrID = R.string.connectFail;
                    loginState = LoginState.FAILED;
                }

            } else {
                invailInfoStrID = R.string.NeedInternet;
                loginState = LoginState.FAILED;
            }
            // All UI work happens in this one runnable on the handler's thread: errors are shown
            // first, then the success hand-off, then both dialogs are dismissed in every outcome.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (userInfo != null) {
                        if (invailInfoStrID != 0) // 실패했을 경우.
                            showInvaildInfo(invailInfoStrID);

                        if (loginState == LoginState.LOGINED) {
                            // LoginActivity receives the same DTO that was sent to the server.
                            getRealActivity().loginSuccess(userInfo);
                        } else {
                            MainUserCtrl.mLoginState = loginState;
                        }
                    } else {
                        MainUserCtrl.mLoginState = loginState;
                    }

                    MainUserCtrl.mLoginState = loginState; // 총 변수로 설정한다.
                    DialogUtils.getInstance().dismissProgressDialog();
                    getDialog().dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Every click disables submit for 500 ms and then restores its earlier state, so a quick
        // double tap cannot start two login threads.
        boolean wasEnabled = butLoginSubmit.isEnabled();
        butLoginSubmit.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                butLoginSubmit.setEnabled(wasEnabled);
            }
        }, 500);
        switch (view.getId()) {
            case R.id.butLoginSubmit:
                appLogin();
                break;
            case R.id.tvLostPassword:
                dismiss();
                // This dialog is dismissed before the find-password dialog is shown on the same
                // fragment manager.
                new Fm_dlg_FindPasswd().show(getFragmentManager(), "FindPasswd");
                break;
        }
    }

    /**
     * 앱 서버에 로그인한다
     */
    private void appLogin() {
        // The email and the password are taken exactly as typed, without trimming.
        UserInfoDTO userInfoDTO = new UserInfoDTO();
        userInfoDTO.email = etEmail.getText().toString();
        String passwd = etPassword.getText().toString();
        if (passwd == null){
            tvInvaildInfo.setText(R.string.invalidPasswd);
            tvInvaildInfo.setVisibility(View.VISIBLE);
        } else {
            userInfoDTO.password = passwd;
            // The thread gets the host activity as its context for the network check, the parser
            // and the progress dialog.
            new AppLoginThread(getActivity(), userInfoDTO).start();
        }
    }

    /**
     * Casts the host, so the dialog only works when shown from a LoginActivity.
     */
    public LoginActivity getRealActivity() {
        return (LoginActivity) getActivity();
    }

    private TextView tvInvaildInfo;


    /**
     * 확인할수없는 정보를 표시힌다.
     */
    private void showInvaildInfo(int stringID) {
        // Falls back to a toast when the error text view has not been bound.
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
     * The initializer runs after EMAIL and PASSWORD are set, since fields initialize in textual
     * order, so the length is 2; its elements stay null until onCreateView fills them.
     */
    private Boolean[] arrIsValid = new Boolean[PASSWORD + 1];

    /**
     * Enables submit only when every flag is true; for example {true, false} leaves it disabled,
     * while {true, true} enables it.
     */
    private void isResigteAbleTest() {
        boolean isAble = true;
        for (Boolean b : arrIsValid)
            if (!b) {
                isAble = false;
                break;
            }

        if (isAble) {
            butLoginSubmit.setEnabled(true);
        } else {
            butLoginSubmit.setEnabled(false);
        }
    }

    Drawable icon_check;
    Drawable icon_minus;

    /**
     * Lazily loaded once and shared by both fields' watchers.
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
}
