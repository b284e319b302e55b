/*
 * Common message fields shared by MessageDTO; every new instance starts with messageType Board,
 * whose value is 0.
 */
package com.selvara.baekseok_board.db;

public class MessageBaseDTO {
	public enum MessageType {
		Board(0);

		public int value;

		private MessageType(int value) { this.value = value; }
	}

    public long num;
    public int userIndex;
    public String upImgUrl;
    public String content;
	public String name, registTime;
    public MessageType messageType;
    public long parentNum;

	public MessageBaseDTO() {
		messageType = MessageType.Board;
	}
}
