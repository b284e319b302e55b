/*
 * Holds a user's account and session fields and is Serializable; the fixed serialVersionUID keeps
 * saved or sent instances readable while it stays the same. NAME is the class name, and loginType
 * defaults to App.
 */
package com.selvara.baekseok_board.db;

import java.io.Serializable;

public class UserInfoDTO implements Serializable {
    public enum LoginType {
        Facebook, App, GooglePlus, Kakao
    }

    static final long serialVersionUID = 6382809344305935586L;

    public static final String NAME = UserInfoDTO.class.getName();

    public int userIndex;
    public String name, password, email, imgUrl, sessionID;
    public LoginType loginType = LoginType.App;
    public String regDate;

    @Override
    public String toString() {
        return "UserInfoDTO [userIndex=" + userIndex + ", name=" + name
                + ", password=" + password + ", email=" + email + ", imgUrl="
                + imgUrl + ", sessionID=" + sessionID + "loginType=" + loginType + ", regDate=" + regDate + "]";
    }
}
