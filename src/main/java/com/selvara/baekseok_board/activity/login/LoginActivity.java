/*
 * Sign-up screen that also opens the login dialog. The sign-up button is enabled only while email,
 * password and name all pass their checks. Pressing it checks the name, sends the new user to the
 * server on a worker thread and, on success, logs the account in through MainUserCtrl and
 * finishes; errors go to tvInvalidInfo. The login dialog opens on first creation and from the
 * login button, and back from the find-password dialog returns to it.
 */
package com.selvara.baekseok_board.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.NetworkUtil;
import com.selvara.baekseok_board.utils.StringUtil;

/**
 * Login (Fm_dlg_Login, from which Fm_dlg_FindPasswd opens) and sign-up with the terms shown below the
 * form; a new account is logged in at once.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {

    private EditText etJoinEmail, etJoinPassword, etJoinName;
    private TextView tvInvalidInfo;
    private Button butSignUp;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etJoinEmail = findViewById(R.id.etJoinEmail);
        etJoinPassword = findViewById(R.id.etJoinPassword);
        etJoinName = findViewById(R.id.etJoinName);
        tvInvalidInfo = findViewById(R.id.tvInvalidInfo);
        butSignUp = findViewById(R.id.butSignUp);
        butSignUp.setEnabled(false);
        butSignUp.setOnClickListener(this);
        findViewById(R.id.butLogin).setOnClickListener(this);
        // One watcher is shared by all three fields, so each edit rechecks the whole form, not
        // just the field that changed.
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Needs a valid email, a password of at least 6 characters (5 keeps the button
                // off) and a name that is not blank after trimming; the password itself is not
                // trimmed.
                butSignUp.setEnabled(StringUtil.isValidEmail(etJoinEmail.getText().toString())
                        && etJoinPassword.length() >= 6 && etJoinName.getText().toString().trim().length() > 0);
            }

            public void afterTextChanged(Editable s) {
            }
        };
        etJoinEmail.addTextChangedListener(watcher);
        etJoinPassword.addTextChangedListener(watcher);
        etJoinName.addTextChangedListener(watcher);
        // Only on first creation: after a recreation the fragment manager restores the terms
        // fragment and any open dialog, so adding them again would duplicate them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flTerms, new Fm_PrivacyPolicy()).commit();
            showLogin();
        }
    }

    private void showLogin() {
        new Fm_dlg_Login().show(getSupportFragmentManager(), "Login");
    }

    public void loginSuccess(UserInfoDTO userInfo) {
        // Hands the new user to MainUserCtrl first, then closes this screen.
        MainUserCtrl.getInstance(this).loginSuccess(this, userInfo, true);
        finish();
    }

    /**
     * Fm_dlg_FindPasswd's OK button comes here: back from the found password to the login dialog.
     */
    @Override
    public void onBackPressed() {
        // Found by the tag the find-password dialog is shown under; null when it is not open.
        DialogFragment findPasswd = (DialogFragment) getSupportFragmentManager().findFragmentByTag("FindPasswd");
        if (findPasswd != null) {
            findPasswd.dismiss();
            showLogin();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butLogin) {
            showLogin();
        } else if (v.getId() == R.id.butSignUp) {
            final UserInfoDTO userInfo = new UserInfoDTO();
            userInfo.email = etJoinEmail.getText().toString();
            userInfo.password = etJoinPassword.getText().toString();
            userInfo.name = etJoinName.getText().toString();
            // When the name check fails it puts its own message in tvInvalidInfo, so nothing else
            // is shown here.
            if (!MainUserCtrl.getInstance(this).userIDValidCheck(this, userInfo.name, tvInvalidInfo))
                return;
            DialogUtils.getInstance().showProgressDialog(this, R.string.loading);
            new Thread() {
                @Override
                public void run() {
                    // 0 means success; any other value is the string resource to show.
                    int invalidInfoStrID = 0;
                    if (!NetworkUtil.isConnected(LoginActivity.this)) {
                        invalidInfoStrID = R.string.NeedInternet;
                    } else {
                        String result = new JSonParser(LoginActivity.this).insertUser(LoginActivity.this, userInfo);
                        // A static flag on JSonParser tells whether the request reached the
                        // server. A reachable server that does not answer "success" gets
                        // unKnownErr.
                        if (!JSonParser.isSuccessDownloadHtml)
                            invalidInfoStrID = R.string.connectFail;
                        else if (!"success".equals(result))
                            invalidInfoStrID = R.string.unKnownErr;
                    }
                    final int strID = invalidInfoStrID;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.getInstance().dismissProgressDialog();
                            if (strID == 0) {
                                // Sign-up doubles as login: the same userInfo just sent to the
                                // server is passed on to loginSuccess.
                                loginSuccess(userInfo);
                            } else {
                                tvInvalidInfo.setVisibility(View.VISIBLE);
                                tvInvalidInfo.setText(strID);
                            }
                        }
                    });
                }
            }.start();
        }
    }
}
