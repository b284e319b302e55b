/*
 * Login lifecycle states; only LOGINED counts as logged in.
 */
package com.selvara.baekseok_board.activity.login;

public enum LoginState {
    LOGINED, LOGING, FAILED, INVALID, LOGOUT, LOGOUTING;

    public boolean isLogoned() {
        return this == LOGINED;
    }
}
