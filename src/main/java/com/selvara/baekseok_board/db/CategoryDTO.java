/*
 * Pairs a category ID with a CategoryType; DBHandler joins the two into the key of its BB_Info
 * rows, so ID "7" with LAST_VISIT becomes "7_LAST_VISIT".
 */
package com.selvara.baekseok_board.db;

public class CategoryDTO {
    public enum  CategoryType {
        LAST_VISIT,     //마지막 방문
        RECOMMEND_APP   //권장앱정보
    }

    public String categoryID;
    public CategoryType categoryType;

    public CategoryDTO() {
    }

    public CategoryDTO(String categoryID, CategoryType categoryType) {
        this.categoryID = categoryID;
        this.categoryType = categoryType;
    }

    @Override
    public String toString() {
        return "CategoryDTO [categoryID=" + categoryID + ", categoryType="
                + categoryType + "]";
    }
}
