package com.norvezo.chiji;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int download_notification_message=0x7f040001;
        public static final int download_notification_title=0x7f040000;
    }
    public static final class drawable {
        public static final int bg_skin_detail_btn_download_selector=0x7f020000;
        public static final int bg_skin_detail_progress_layer=0x7f020001;
        public static final int bg_skin_detail_share=0x7f020002;
        public static final int download_progressbar=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int ic_skin_detail_close=0x7f020005;
        public static final int picture_loading_q=0x7f020006;
        public static final int picture_loading_square=0x7f020007;
        public static final int qqinput_version_logo=0x7f020008;
    }
    public static final class id {
        public static final int btn_skin_detail_download=0x7f070009;
        public static final int fl_root=0x7f070002;
        public static final int fl_skin_detail_container=0x7f070003;
        public static final int gv_skin=0x7f070001;
        public static final int imageView1=0x7f07000e;
        public static final int iv_img=0x7f070011;
        public static final int iv_skin_detail=0x7f070005;
        public static final int iv_skin_detail_close=0x7f07000b;
        public static final int ll_skin_detail_content=0x7f070004;
        public static final int pb_skin_detail=0x7f070008;
        public static final int progressBarDownload=0x7f07000d;
        public static final int textView1=0x7f07000c;
        public static final int textViewPercent=0x7f070010;
        public static final int textViewSize=0x7f07000f;
        public static final int tv_name=0x7f070012;
        public static final int tv_skin_author=0x7f070007;
        public static final int tv_skin_name=0x7f070006;
        public static final int tv_skin_detail_download=0x7f07000a;
        public static final int tv_title=0x7f070000;
    }
    public static final class layout {
        public static final int activity_launcher=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_skin_detail=0x7f030002;
        public static final int download_notification_layout=0x7f030003;
        public static final int item_skin_main=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int main_title=0x7f050001;
        public static final int skin_download_loadding=0x7f050004;
        public static final int skin_immediately_use=0x7f050003;
        public static final int title_activity_launcher=0x7f050005;
        public static final int title_activity_skin_detail=0x7f050002;
        public static final int top_banner_tips=0x7f050006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
