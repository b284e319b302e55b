/*
 * Each constant overrides three abstract getters to give its own string, drawable and color
 * resource ids, which AdapGNB reads when drawing menu rows. All five constants return the same
 * theme color. The number passed to the constructor is kept in a public field, separate from the
 * constant's ordinal.
 */
package com.selvara.baekseok_board.slidingmenu;

import com.selvara.baekseok_board.R;

public enum GnbItem {
    Board(0) {
        @Override
        public int getStringId() {
            return R.string.board;
        }

        @Override
        public int getIconId() {
            return R.drawable.icon_chat;
        }

        @Override
        public int getColorId() {
            return R.color.themecolor;
        }
    },

    ShopList(1) {
        @Override
        public int getStringId() {
            return R.string.shop_info;
        }

        @Override
        public int getIconId() {
            return R.drawable.icon_rice;
        }

        @Override
        public int getColorId() {
            return R.color.themecolor;
        }
    },

    InfoList(2) {
        @Override
        public int getStringId() {
            return R.string.hoseo_info;
        }

        @Override
        public int getIconId() {
            return R.drawable.icon_university;
        }

        @Override
        public int getColorId() {
            return R.color.themecolor;
        }
    },

    /**
     * Setting shares the value 2 with InfoList, so value alone does not tell these two apart.
     * Their ordinals, 2 and 3, do.
     */
    Setting(2) {
        @Override
        public int getStringId() {
            return R.string.setting;
        }

        @Override
        public int getIconId() {
            return R.drawable.icon_setting;
        }

        @Override
        public int getColorId() {
            return R.color.themecolor;
        }
    },

    ContactUs(3) {
        @Override
        public int getStringId() {
            return R.string.contactUs;
        }

        @Override
        public int getIconId() {
            return R.drawable.icon_contactus;
        }

        @Override
        public int getColorId() {
            return R.color.themecolor;
        }
    };


    /**
     * Only the constructor sets it here. Across the constants it runs from 0 to 3.
     */
    public int value;

    GnbItem(int value) {
        this.value = value;
    }

    /**
     * Returns the string resource id used as the row label. The other two getters return the row
     * icon and the color flag background.
     */
    abstract public int getStringId();

    abstract public int getIconId();

    abstract public int getColorId();
}
