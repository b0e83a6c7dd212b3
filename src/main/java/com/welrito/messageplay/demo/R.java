package com.welrito.messageplay.demo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020000;
    }
    public static final class id {
        public static final int action_clear_screen=0x7f080005;
        public static final int action_settings=0x7f080007;
        public static final int action_test_messages=0x7f080006;
        public static final int action_update_font=0x7f080004;
        public static final int edit_text=0x7f080001;
        public static final int message_edit=0x7f080000;
        public static final int message_list=0x7f080003;
        public static final int send_button=0x7f080002;
    }
    public static final class layout {
        public static final int activity_message_list=0x7f030000;
    }
    public static final class menu {
        public static final int message_list_activity_actions=0x7f070000;
    }
    public static final class string {
        public static final int action_clear_screen=0x7f050002;
        public static final int action_settings=0x7f050004;
        public static final int action_test_messages=0x7f050003;
        public static final int action_update_font=0x7f050001;
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
