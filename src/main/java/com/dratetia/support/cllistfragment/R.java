package com.dratetia.support.cllistfragment;

public final class R {
    public static final class drawable {
        public static final int cllistfragment_chelunbar_pulllistview_loading =  0x7f07007d;
        public static final int cllistfragment_ic_no_data =  0x7f07007e;
        public static final int cllistfragment_selector_list_item_white_gray =  0x7f07007f;

        private drawable() {}
    }
    public static final class id {
        public static final int alertview =  0x7f08001f;
        public static final int clMulti_main_ptr_frame =  0x7f080043;
        public static final int mutiRecyclerView =  0x7f080128;
        public static final int rlTop =  0x7f080157;
        public static final int xlistview_header_arrow =  0x7f0801ec;

        private id() {}
    }
    public static final class layout {
        public static final int cllistfragment_fragment_list =  0x7f0b0037;
        public static final int cllistfragment_widget_list_pull_refresh_headview =  0x7f0b0038;

        private layout() {}
    }
    public static final class color {
        public static final int cllistfragment_focused_bg =  0x7f050065;

        private color() {}
    }
}
