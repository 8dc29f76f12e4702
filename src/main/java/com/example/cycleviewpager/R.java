package com.example.cycleviewpager;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070001;
        public static final int activity_vertical_margin=0x7f070002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200a3;
    }
    public static final class id {
        public static final int pager=0x7f0800f0;
    }
    public static final class layout {
        public static final int activity_main=0x7f03001d;
    }
    public static final class string {
        public static final int action_settings=0x7f090002;
        public static final int app_name=0x7f090000;
        public static final int hello_world=0x7f090001;
    }
}
