/*
 * Holds one note between two users and makes it Parcelable. The partner getters compare senderDBID
 * with the signed-in user's index in MainUserCtrl.m_UserInfo to choose the other side, so that
 * field must be set before they are called.
 */
package com.selvara.baekseok_board.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvara.baekseok_board.activity.login.MainUserCtrl;

public class NoteDTO implements Parcelable {
    public enum NoteFields {
        noteID, artistID, senderDBID, receiverDBID, senderName, receiverName, senderImgUrl, receiverImgUrl, content, sendTime, status, delete
    }

    /**
     * status holds one of these codes; isRead tests it for equality with READ rather than as a
     * bit, so 4 is read and 1, 2 or -1 are not.
     */
    public static final int ERROR = -1, UNREAD = 1, SENT = 2, READ = 4;
    public long noteID;
    public String artistID;
    public int senderDBID, receiverDBID;
    public String senderName, receiverName;
    public String senderImgUrl, receiverImgUrl;
    public String content;
    public String sendTime;
    public int status;
    public boolean isDelete;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in declaration order and NoteDTO(Parcel) reads them back in the same order;
     * isDelete travels as a byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(noteID);
        dest.writeString(artistID);
        dest.writeInt(senderDBID);
        dest.writeInt(receiverDBID);
        dest.writeString(senderName);
        dest.writeString(receiverName);
        dest.writeString(senderImgUrl);
        dest.writeString(receiverImgUrl);
        dest.writeString(content);
        dest.writeString(sendTime);
        dest.writeInt(status);
        dest.writeByte((byte) (isDelete ? 1 : 0));
    }

    /**
     * Used by CREATOR; the no-argument constructor instead gives an empty note with status 0,
     * which matches none of the status codes.
     */
    protected NoteDTO(Parcel in) {
        noteID = in.readLong();
        artistID = in.readString();
        senderDBID = in.readInt();
        receiverDBID = in.readInt();
        senderName = in.readString();
        receiverName = in.readString();
        senderImgUrl = in.readString();
        receiverImgUrl = in.readString();
        content = in.readString();
        sendTime = in.readString();
        status = in.readInt();
        isDelete = in.readByte() != 0;
    }

    public NoteDTO() {
    }

    public static final Creator<NoteDTO> CREATOR = new Creator<NoteDTO>() {
        @Override
        public NoteDTO createFromParcel(Parcel in) {
            return new NoteDTO(in);
        }

        @Override
        public NoteDTO[] newArray(int size) {
            return new NoteDTO[size];
        }
    };

    /**
     * If the current user sent the note, the receiver is the partner, otherwise the sender; user 5
     * with senderDBID 5 and receiverDBID 9 gets 9.
     */
    public int getPartnerID() {
        return (senderDBID == MainUserCtrl.m_UserInfo.userIndex) ? receiverDBID : senderDBID;
    }

    public String getPartnerName() {
        return senderDBID == MainUserCtrl.m_UserInfo.userIndex ? receiverName
                : senderName;
    }

    public String getPartnerImgUrl() {
        return senderDBID == MainUserCtrl.m_UserInfo.userIndex ? receiverImgUrl
                : senderImgUrl;
    }

    @Override
    public String toString() {
        return "NoteDTO [noteID=" + noteID + ", artistID=" + artistID
                + ", senderDBID=" + senderDBID + ", receiverDBID="
                + receiverDBID + ", senderName=" + senderName
                + ", receiverName=" + receiverName + ", senderImgUrl="
                + senderImgUrl + ", receiverImgUrl=" + receiverImgUrl
                + ", content=" + content + ", sendTime=" + sendTime
                + ", status=" + status + ", delete=" + isDelete + "]";
    }

    public boolean isRead() {
        return status == NoteDTO.READ;
    }
}
