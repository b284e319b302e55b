/*
 * Describes one reaction to a message: its type, message and parent indexes, target user and
 * category. Each MessageReactionType carries a fixed int in value, G_Like 2001 and Share 4001.
 */
package com.selvara.baekseok_board.db;

public class MessageReactionDTO {
	public enum ReactionCategory {
		Board
	}

	public enum MessageReactionType {
		G_Like(2001), Share(4001);

		public int value;

		private MessageReactionType(int value) { this.value = value; }
	}

	public MessageReactionType messageReactionType;
	public long messageIndex, parentIndex;
	public int targetUserIndex;
	public ReactionCategory reactionCategory;

	@Override
	public String toString() {
		return "MessageReactionDTO [messageReactionType="
				+ messageReactionType + ", messageIndex=" + messageIndex
				+ ", parentIndex=" + parentIndex + ", targetUserIndex="
				+ targetUserIndex + ", reactionCategory=" + reactionCategory
				+ "]";
	}
}
