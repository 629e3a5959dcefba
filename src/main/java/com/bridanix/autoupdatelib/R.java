package com.bridanix.autoupdatelib;

public final class R {
    public static final class color {
        public static final int blue=0x7f070002;
        public static final int red=0x7f07000b;
        public static final int tvwhite=0x7f07000f;
    }
    public static final class drawable {
        public static final int dialog_back=0x7f020015;
        public static final int group_red_normal=0x7f020023;
        public static final int group_red_pressed=0x7f020024;
        public static final int group_red_selector=0x7f020025;
        public static final int group_red_text=0x7f020026;
        public static final int ic_launcher=0x7f020031;
        public static final int rec_file_normal=0x7f020069;
        public static final int rec_file_pressed=0x7f02006a;
        public static final int rec_file_selector=0x7f02006b;
        public static final int update_file_text_selector=0x7f020095;
    }
    public static final class id {
        public static final int cancelBtn=0x7f0b005f;
        public static final int content=0x7f0b005d;
        public static final int sureBtn=0x7f0b005e;
        public static final int textView2=0x7f0b005c;
        public static final int title=0x7f0b000c;
    }
    public static final class layout {
        public static final int updateversion=0x7f03000f;
    }
    public static final class string {
        public static final int app_name=0x7f090001;
    }
    public static final class style {
        public static final int MyDialog=0x7f060003;
    }
}
