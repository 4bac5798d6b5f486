/*
 * Holds the value classes TabIcon and TabTitle, which describe what a tab shows. Each is filled
 * only through its nested Builder, which writes the private fields directly and returns one
 * instance from build(). Callers read the values through getters.
 */
package com.dratetia.garbageclassification.ui.widget.virtualTabLayout;

import android.graphics.Color;

/**
 * A tab of VerticalTabLayout, with the icon and title it shows.
 */
public interface ITabView {

    /**
     * Icon of a tab: URLs for the selected and normal state, and the resource shown until they load.
     */
    class TabIcon {
        private String selectedUrl;
        private String normalUrl;
        private int iconRes;
        /**
         * Builder writes only the URLs and the placeholder, so these keep their starting values:
         * -1 for width and height, 0 for margin.
         */
        private int iconWidth = -1;
        private int iconHeight = -1;
        private int margin;

        public String getIconUrl() {
            // The selected URL wins whenever it is set; the normal URL is returned only when the
            // selected one is null.
            return selectedUrl != null ? selectedUrl : normalUrl;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getIconWidth() {
            return iconWidth;
        }

        public int getIconHeight() {
            return iconHeight;
        }

        public int getMargin() {
            return margin;
        }

        public static class Builder {
            /**
             * build() returns this same object each time, so setters called after build() change
             * the icon already handed out.
             */
            private final TabIcon icon = new TabIcon();

            public Builder setIconUrls(String selected, String normal) {
                icon.selectedUrl = selected;
                icon.normalUrl = normal;
                return this;
            }

            public Builder setPlaceholder(int iconRes) {
                icon.iconRes = iconRes;
                return this;
            }

            public TabIcon build() {
                return icon;
            }
        }
    }

    /**
     * Title of a tab: text, its size in sp, and its colours when selected and not.
     */
    class TabTitle {
        /**
         * Defaults are empty text, black when selected, gray when not, and size 14. Builder can
         * change the text and colours only.
         */
        private String content = "";
        private int colorSelected = Color.BLACK;
        private int colorNormal = Color.GRAY;
        private int titleTextSize = 14;

        public String getContent() {
            return content;
        }

        public int getColorSelected() {
            return colorSelected;
        }

        public int getColorNormal() {
            return colorNormal;
        }

        public int getTitleTextSize() {
            return titleTextSize;
        }

        public static class Builder {
            /**
             * As with TabIcon, every build() call of this Builder returns the same TabTitle.
             */
            private final TabTitle title = new TabTitle();

            public Builder setText(String text) {
                title.content = text;
                return this;
            }

            public Builder setTextColor(int selected, int normal) {
                title.colorSelected = selected;
                title.colorNormal = normal;
                return this;
            }

            public TabTitle build() {
                return title;
            }
        }
    }
}
