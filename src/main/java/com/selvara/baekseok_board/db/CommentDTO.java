package com.selvara.baekseok_board.db;

/**
 * Holds one comment's fields; all are private, so access has to go through this class.
 */
public class CommentDTO {
    private String user_srl;    // ID about user
    private String Date;        // Date about update
    private int status;         // Status
    private String Title;       // Title about Comment
    private String Description; // About comment
    private int you_status;     // Usefull about your Comment
    private int Tag;            // Personal Tag
}
