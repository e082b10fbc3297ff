package com.motorola.container.sdn;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int divider_horizontal=0x7f020000;
        public static final int divider_horizontal_bright=0x7f020001;
        public static final int divider_horizontal_bright_opaque=0x7f020002;
        public static final int focused_application_background=0x7f020003;
        public static final int grid_selector=0x7f020004;
        public static final int header_bottom=0x7f020005;
        public static final int header_middle=0x7f020006;
        public static final int header_top=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int layers=0x7f020009;
        public static final int pressed_application_background=0x7f02000a;
        public static final int separator_line=0x7f02000b;
    }
    public static final class layout {
        public static final int grid_item=0x7f030000;
        public static final int header=0x7f030001;
        public static final int home_grid=0x7f030002;
        public static final int home_grid2=0x7f030003;
        public static final int home_list=0x7f030004;
        public static final int list_item=0x7f030005;
        public static final int popup=0x7f030006;
    }
    public static final class id {
        public static final int Desc_item_list=0x7f07000b;
        public static final int Image_item=0x7f070001;
        public static final int Image_item_list=0x7f070008;
        public static final int Img_title=0x7f070003;
        public static final int Inside_linear_list_item=0x7f070009;
        public static final int LinearLayout01=0x7f070000;
        public static final int Text_item=0x7f070002;
        public static final int Text_title=0x7f070004;
        public static final int Title_item_list=0x7f07000a;
        public static final int gridview=0x7f070005;
        public static final int head=0x7f07000c;
        public static final int lista=0x7f070007;
        public static final int msg=0x7f07000d;
        public static final int top_layout=0x7f070006;
    }
    public static final class array {
        public static final int carriers=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int xml_format_error=0x7f050001;
        public static final int xml_open_error=0x7f050002;
        public static final int main_tags_error=0x7f050003;
        public static final int common_tags_error=0x7f050004;
        public static final int app_tags_error=0x7f050005;
        public static final int folder_tags_error=0x7f050006;
        public static final int url_tags_error=0x7f050007;
        public static final int dial_tags_error=0x7f050008;
        public static final int html_tags_error=0x7f050009;
        public static final int popup_tags_error=0x7f05000a;
        public static final int app_not_found_error=0x7f05000b;
        public static final int sound_not_found_error=0x7f05000c;
        public static final int error=0x7f05000d;
        public static final int ok=0x7f05000e;
        public static final int xml_version=0x7f05000f;
        public static final int container_version=0x7f050010;
    }
    public static final class style {
        public static final int Theme_Container=0x7f060000;
    }
}
