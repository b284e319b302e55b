/*
 * Keeps the app's single signed-in user and its login state in static fields that every caller
 * shares, and runs automatic login and logout against the server. A singleton, built on first use,
 * loads the stored user from the database. startAutoLogin or retryLogin starts a daemon
 * AutoLoginThread, and logout starts a LogoutThread. Each thread makes its network call off the
 * UI, then posts its result through the shared handler, where state changes, database updates,
 * listener callbacks and menu refreshes happen. loginSuccess, clearUserInfo and UserInfoUpdate are
 * the places that rewrite m_UserInfo and its stored copies.
 */
package com.selvara.baekseok_board.activity.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.db.DBHandler;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.slidingmenu.SlidingMenuHelper;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.L;
import com.selvara.baekseok_board.utils.NetworkUtil;
import com.selvara.baekseok_board.utils.StringUtil;

public class MainUserCtrl extends FragmentActivity {

    private static MainUserCtrl _instance = null;
    /**
     * Static, so the threads and every caller see the same user object. Login, logout and database
     * reloads replace it whole; only UserInfoUpdate edits single fields.
     */
    public static UserInfoDTO m_UserInfo = new UserInfoDTO();
    /**
     * Starts as FAILED, so before any auto login logonCheck reports a connection failure and
     * startAutoLogin is allowed to run.
     */
    public static LoginState mLoginState = LoginState.FAILED;

    String TAG = this.getClass().getCanonicalName();
    public static final String userinfoSpFile = "UserInfo";

    private MainUserCtrl(Context context) {
        // DB에서 유저정보 불러오기
        m_UserInfo = DBHandler.getInstance(context).getUser(context);
    }


    /**
     * Builds the instance on the first call only. Later calls ignore their context and return the
     * same object, whose constructor already replaced m_UserInfo with the database copy.
     */
    public static MainUserCtrl getInstance(Context context) {
        if (_instance == null) {
            _instance = new MainUserCtrl(context);
        }
        return _instance;
    }

    public class AutoLoginThread extends Thread {
        FragmentActivity activity;
        MainUserListener listener;

        // Auto Login에 대한 성공 여부를 받아오는 리스너이 역활을 한다.
        public AutoLoginThread(FragmentActivity activity, MainUserListener listener) {
            setDaemon(true);
            this.activity = activity;
            // Set on the calling thread before start(), so a startAutoLogin or retryLogin call
            // made right after sees LOGING and does not launch a second thread.
            mLoginState = LoginState.LOGING;
            this.listener = listener;
        }

        @Override
        public void run() {
            String resultStr;
            // Runs on the worker thread. Network and database work happen here, and every effect
            // the UI sees is deferred to the handler post below.
            if (NetworkUtil.isConnected(activity)) {
                m_UserInfo = DBHandler.getInstance(activity).getUser(activity);
                if (m_UserInfo == null || m_UserInfo.name == null) {
                    // 유저정보를 불러와서 최소한의 정보도 없는 경우에는 아얘 정보가 잘못된것으로 처리 한다.
                    mLoginState = LoginState.INVALID;
                } else {
                    JSonParser jp = new JSonParser(activity);
                    resultStr = jp.autoLogin(activity, m_UserInfo);

                    // Maps the server reply: "success" gives LOGINED, "fail" gives FAILED, any
                    // other text gives INVALID, and a failed download or a null reply gives
                    // FAILED. Only an unexpected answer leads to the stored user being wiped.
                    if (JSonParser.isSuccessDownloadHtml && resultStr != null) {
                        if (resultStr.equals("success")) {
                            mLoginState = LoginState.LOGINED;
                        } else if (resultStr.equals("fail")) {
                            mLoginState = LoginState.FAILED;
                        } else {
                            mLoginState = LoginState.INVALID;
                        }
                    } else {
                        mLoginState = LoginState.FAILED;
                    }
                }
            } else {
                L.p("autoLogin Fail!");
                mLoginState = LoginState.FAILED;
                handler.sendEmptyMessage(1002);
            }
            // Reached on every path, including the no-network branch, so the outcome is always
            // handled on the handler's thread rather than on this worker.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (mLoginState) {
                        case LOGINED:
                            // A LOGINED reply with a missing or empty name is demoted to FAILED
                            // and skips loginSuccess, yet OnLogin_Completed below is still called
                            // in both sub-cases.
                            if (m_UserInfo.name == null || m_UserInfo.name.equals("")) {
                                mLoginState = LoginState.FAILED;
                            } else {
                                loginSuccess(activity, m_UserInfo, false);
                            }
                            if (listener != null) {
                                listener.OnLogin_Completed();
                            }
                            break;
                        case FAILED:
                            if (listener != null) {
                                listener.OnLogin_Fail();
                            }
                            break;
                        case INVALID:
                            // Drops both the in-memory user and the database row before the
                            // listener hears of the invalid login.
                            clearUserInfo(activity);
                            if (listener != null) {
                                listener.OnLogin_Invalidate();
                            }
                            break;
                        default:
                            break;
                    }
                    L.p("login status = " + mLoginState);
                    // Runs after every outcome so the menu's profile area reflects the new state.
                    SlidingMenuHelper.getInstance().refreshUserProfile();
                }
            });

        }


    }

    public class LogoutThread extends Thread {
        Context context;
        boolean isSuccess = false;
        Runnable afterwork;
        /**
         * Field initializers run before the constructor body, so this captures the state from
         * before LOGOUTING is set, and a failed logout can restore it.
         */
        LoginState before = mLoginState;

        public LogoutThread(Context context, Runnable afterwork) {
            setDaemon(true);
            this.context = context;
            mLoginState = LoginState.LOGOUTING;
            this.afterwork = afterwork;
            DialogUtils.getInstance().showProgressDialog(context, R.string.loading);
        }

        @Override
        public void run() {
            if (NetworkUtil.isConnected(context)) {

                JSonParser jp = new JSonParser(context);
                // isSuccess is written on the worker and read in the posted runnable. A failed
                // download overrides a true result from logout.
                isSuccess = jp.logout(context, m_UserInfo);

                if (!JSonParser.isSuccessDownloadHtml) {
                    isSuccess = false;
                }

            } else {
                isSuccess = false;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a confirmed logout clears the user and runs afterwork. afterwork is
                    // posted rather than run inline, so it executes after this runnable finishes
                    // and the progress dialog has been dismissed.
                    if (isSuccess) {
                        clearUserInfo(context);
                        mLoginState = LoginState.LOGOUT;
                        DialogUtils.getInstance().showToast(context, R.string.logoutComplete);
                        handler.post(afterwork);
                    } else {
                        mLoginState = before;  //로그아웃전의 상태로 복귀
                        DialogUtils.getInstance().showToast(context, R.string.connectFail);
                    }
                    DialogUtils.getInstance().dismissProgressDialog();
                }
            });
        }
    }

    ;

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that built this
     * instance; both worker threads post their results here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1001:
                    DialogUtils.getInstance().dismissProgressDialog();
                    break;
            }
        }
    };


    // 로그온시 버튼을 클릭하면 화면에 토스트를 뿌려주고 팅긴다.
    public boolean logonCheck(FragmentActivity activity) {
        // LOGINED is the only state that returns true. LOGOUTING and any other unlisted state fall
        // to the final false without a toast.
        switch (mLoginState) {
            case FAILED:
                String msg = activity.getString(R.string.connectFail) + "\n" + activity.getString(R.string.tryAgain);
                DialogUtils.getInstance().showToast(activity, msg);
                return false;
            case INVALID:
            case LOGOUT:
                DialogUtils.getInstance().showToast(activity, R.string.needLogin);
                return false;
            case LOGINED:
                return true;
            case LOGING:
                DialogUtils.getInstance().showToast(activity, R.string.loging);
                return false;
        }
        return false;
    }


    public boolean isLogon() {
        return mLoginState.isLogoned();
    }

    // 로그인 실패 시 자동 로그인을 다시 시도한다.
    public void retryLogin(FragmentActivity activity) {
        // Skips the call while a login is running or already done. FAILED, INVALID, LOGOUT and
        // LOGOUTING all allow a new attempt, here with no listener.
        if (mLoginState != LoginState.LOGING && mLoginState != LoginState.LOGINED) {
            new AutoLoginThread(activity, null).start();
        }
    }

    /**
     * Same guard as retryLogin, but the given listener receives the outcome.
     */
    public void startAutoLogin(FragmentActivity activity, MainUserListener listener) {
        if (mLoginState != LoginState.LOGING && mLoginState != LoginState.LOGINED) {
            new AutoLoginThread(activity, listener).start();
        }
    }

    private void clearUserInfo(Context context) {
        m_UserInfo = new UserInfoDTO();
        DBHandler.getInstance(context).deleteUserInfo(context);
    }


    public void loginSuccess(FragmentActivity activity, UserInfoDTO userinfo, boolean isShowToast) {
        m_UserInfo = userinfo;
        DBHandler.getInstance(activity).deleteUserInfo(activity); // 모든 계정 삭제한다. 복수 로그인 지원 안함.
        DBHandler.getInstance(activity).insertUser(activity, userinfo); // DB안에 테이블의 있는 유저정보 최신 정보로 갱신한다.
        // A manual login through this method also sets LOGINED, which stops startAutoLogin and
        // retryLogin from running until the state changes.
        mLoginState = LoginState.LOGINED;
        SlidingMenuHelper.getInstance().refreshView(activity, true, SlidingMenuHelper.NewsType.Whisper);
        if (isShowToast)
            DialogUtils.getInstance().showToast(activity, R.string.loginComplete);
    }

    public void logout(Context context, Runnable afterwork) {
        new LogoutThread(context, afterwork).start();
    }

    /**
     * Runs all three checks without stopping, and each failure overwrites the message, so the last
     * failing check wins. For example, a 16-character id that also contains a filtered word shows
     * tooLongID. Ids of 15 characters pass the length check and 16 fail. The message view is
     * hidden first so an earlier error disappears when the id passes.
     */
    public boolean userIDValidCheck(Context context, String userid, TextView tvInvaildInfo) {
        boolean isSuccess = true;
        tvInvaildInfo.setVisibility(View.GONE);
        if (!StringUtil.isValidId(userid, context)) {
            tvInvaildInfo.setVisibility(View.VISIBLE);
            tvInvaildInfo.setText(R.string.invalidID);
            isSuccess = false;
        }
        if (StringUtil.isFilterID(userid, context)) {
            tvInvaildInfo.setVisibility(View.VISIBLE);
            tvInvaildInfo.setText(R.string.includeFilterID);
            isSuccess = false;
        }
        if (userid.length() > 15) {
            tvInvaildInfo.setVisibility(View.VISIBLE);
            tvInvaildInfo.setText(R.string.tooLongID);
            isSuccess = false;
        }
        return isSuccess;
    }


    /**
     * Called on the handler's thread after an auto login: Completed for LOGINED, Fail for FAILED,
     * Invalidate for INVALID.
     */
    public interface MainUserListener {
        public void OnLogin_Completed();

        public void OnLogin_Fail();

        public void OnLogin_Invalidate();
    }


    /**
     * Writes one user field, chosen by category, both to the SharedPreferences file userinfoSpFile
     * and to the static m_UserInfo. An unknown category changes nothing but still commits. A null
     * context skips everything, including the in-memory update.
     */
    public static void UserInfoUpdate(Context context, String category, String pram) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(userinfoSpFile, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            if (category.equals("userIndex")) {
                int userIndex = 0;
                // 문자열을 정수로 바꾸는 시도, 실패하면 0으로 저장
                try {
                    // For example, "42" stores 42, while "4x" or null stores 0.
                    userIndex = Integer.parseInt(pram);
                } catch (Exception e) {
                }
                editor.putInt(category, userIndex);
                m_UserInfo.userIndex = userIndex;
            } else if (category.equals("name")) {
                editor.putString("name", pram);
                m_UserInfo.name = pram;
            } else if (category.equals("password")) {
                editor.putString("password", pram);
                m_UserInfo.password = pram;
            } else if (category.equals("email")) {
                editor.putString("email", pram);
                m_UserInfo.email = pram;
            } else if (category.equals("imgUrl")) {
                editor.putString("imgUrl", pram);
                m_UserInfo.imgUrl = pram;
            } else if (category.equals("sessionID")) {
                editor.putString("sessionID", pram);
                m_UserInfo.sessionID = pram;
            }
            // commit() writes synchronously, blocking the caller until the file is saved.
            editor.commit();
        }
    }
}
