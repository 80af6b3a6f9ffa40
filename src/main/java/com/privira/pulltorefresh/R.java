package com.privira.pulltorefresh;

public final class R {
    public static final class color {
        public static final int background = 0x7f070051;
        public static final int title_color = 0x7f070052;
        public static final int transparent = 0x7f070000;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f08001e;

        public static final int activity_vertical_margin = 0x7f08001f;
        public static final int footer_height = 0x7f080021;
        public static final int footer_padding = 0x7f080022;

        public static final int header_height = 0x7f080020;
    }

    public static final class drawable {
        public static final int arrow_down = 0x7f020009;
        public static final int arrow_up = 0x7f02000a;
        public static final int ic_launcher = 0x7f02009a;
    }

    public static final class id {
        public static final int action_settings = 0x7f0902ae;

        // header
        public static final int header_layout = 0x7f0902a4;
        public static final int header_content = 0x7f09029c;
        public static final int header_text_layout = 0x7f09029d;
        public static final int header_arrow = 0x7f0902a1;
        public static final int header_progressbar = 0x7f0902a0;
        public static final int header_hint_text = 0x7f09029e;
        public static final int header_hint_time = 0x7f09029f;

        // content
        public static final int content_layout = 0x7f0902a5;
        public static final int content_list = 0x7f0902a3;

        public static final int list_item_text = 0x7f0902a2;
        public static final int list_view = 0x7f090022;
        public static final int scroll_view = 0x7f090031;

        // footer
        public static final int footer_layout = 0x7f0902a6;
        public static final int footer_progressbar = 0x7f090299;
        public static final int footer_hint_text = 0x7f09029a;
        public static final int footer_arrow = 0x7f09029b;
    }

    public static final class layout {
        public static final int act_list_view = 0x7f03000b;
        public static final int act_main = 0x7f03000d;
        public static final int act_scroll_view = 0x7f03001a;
        public static final int vw_list_item = 0x7f0300c8;
        public static final int vw_scroll_view_content = 0x7f0300c9;
        public static final int vw_xscrollview_layout = 0x7f0300ca;


        public static final int vw_header = 0x7f0300c7;
        public static final int vw_footer = 0x7f0300c6;
    }

    public static final class menu {
        public static final int main = 0x7f0f0005;
    }

    public static final class string {
        public static final int action_settings = 0x7f0a0152;
        public static final int app_name = 0x7f0a0151;
        public static final int btn_list_view = 0x7f0a0155;
        public static final int btn_scroll_view = 0x7f0a0154;
        public static final int hello_world = 0x7f0a0153;


        // header
        public static final int header_hint_refresh_normal = 0x7f0a0156;
        public static final int header_hint_refresh_ready = 0x7f0a0157;
        public static final int header_hint_refresh_loading = 0x7f0a0158;
        public static final int header_hint_refresh_time = 0x7f0a0159;

        // footer
        public static final int footer_hint_load_normal = 0x7f0a015a;
        public static final int footer_hint_load_ready = 0x7f0a015b;
        public static final int footer_hint_load_all = 0x7f0a015c;

    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0000;

        public static final int AppTheme = 0x7f0b0001;
    }
}
