/*
 * Extends the base message with image, link and counter fields and makes it Parcelable, so it can
 * be passed between Android components; toShareString builds plain text from the name and content.
 */
package com.selvara.baekseok_board.db;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public class MessageDTO extends MessageBaseDTO implements Parcelable {
	public int imageIndex;
	public String imageLink, url;
	public boolean hasFrame;
    public int replyCount, likeCount, shareCount;

    public MessageDTO() {
		super();
	}

	@Override
	public String toString() {
		return "MessageDTO [imageLink=" + imageLink + ", imageIndex="
				+ imageIndex + ", hasFrame=" + hasFrame + ", userIndex="
				+ userIndex + ", name=" + name + ", registTime=" + registTime
				+ ", parentNum=" + parentNum + ",content=" + content + ", replyCount = " + replyCount +", url="
				+ url + ", likeCount=" + likeCount + ", shareCount=" + shareCount + ", upImgUrl=" + upImgUrl + ", num="
				+ num + ", parentNum=" + parentNum + ", messageType=" + messageType + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in MessageDTO(Parcel) field for field; a new field
	 * has to go at the same position in both, or every later value is read from the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userIndex);
		dest.writeString(upImgUrl);
		dest.writeString(name);
		dest.writeString(registTime);
		dest.writeString(content);
		dest.writeLong(parentNum);
		dest.writeString(imageLink);
		dest.writeInt(imageIndex);
		dest.writeLong(num);
		dest.writeString(url);
		dest.writeInt(replyCount);
		dest.writeInt(likeCount);
        dest.writeInt(shareCount);
		// hasFrame goes out as one byte, 1 or 0, and any nonzero byte reads back as true.
		dest.writeByte((byte) (hasFrame ? 1 : 0));
	}

	/**
	 * messageType is not in the parcel; the implicit super() call sets it to Board again.
	 */
	protected MessageDTO(Parcel in) {
		userIndex = in.readInt();
		upImgUrl = in.readString();
		name = in.readString();
		registTime = in.readString();
		content = in.readString();
		parentNum = in.readLong();
		imageLink = in.readString();
		imageIndex = in.readInt();
		num = in.readLong();
		url = in.readString();
		replyCount = in.readInt();
		likeCount = in.readInt();
        shareCount = in.readInt();
		hasFrame = in.readByte() != 0;
	}

	public static final Parcelable.Creator<MessageDTO> CREATOR = new Parcelable.Creator<MessageDTO>() {
		@Override
		public MessageDTO createFromParcel(Parcel in) {
			return new MessageDTO(in);
		}

		@Override
		public MessageDTO[] newArray(int size) {
			return new MessageDTO[size];
		}
	};

	/**
	 * Returns the name, a newline and the content; a null field shows up as the text "null".
	 */
	public String toShareString(Activity activity) {
		String ret = "";
        ret += name + "\n";
        ret += content;
		return ret;
	}
}
