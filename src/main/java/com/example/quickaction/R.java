package com.example.quickaction;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int grow_from_bottom=0x7f040000;
        public static final int grow_from_bottomleft_to_topright=0x7f040001;
        public static final int grow_from_bottomright_to_topleft=0x7f040002;
        public static final int grow_from_top=0x7f040003;
        public static final int grow_from_topleft_to_bottomright=0x7f040004;
        public static final int grow_from_topright_to_bottomleft=0x7f040005;
        public static final int rail=0x7f040006;
        public static final int rotate=0x7f040007;
        public static final int shrink_from_bottom=0x7f040008;
        public static final int shrink_from_bottomleft_to_topright=0x7f040009;
        public static final int shrink_from_bottomright_to_topleft=0x7f04000a;
        public static final int shrink_from_top=0x7f04000b;
        public static final int shrink_from_topleft_to_bottomright=0x7f04000c;
        public static final int shrink_from_topright_to_bottomleft=0x7f04000d;
        public static final int slide_left_in=0x7f040010;
        public static final int slide_left_out=0x7f040011;
        public static final int slide_right_in=0x7f040014;
        public static final int slide_right_out=0x7f040015;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02015f;
        public static final int quickaction_arrow_down=0x7f020198;
        public static final int quickaction_arrow_up=0x7f020199;
        public static final int quickaction_bottom_frame=0x7f02019a;
        public static final int quickaction_slider_background=0x7f02019b;
        public static final int quickaction_slider_btn=0x7f02019c;
        public static final int quickaction_slider_btn_normal=0x7f02019d;
        public static final int quickaction_slider_btn_on=0x7f02019e;
        public static final int quickaction_slider_btn_pressed=0x7f02019f;
        public static final int quickaction_slider_btn_selected=0x7f0201a0;
        public static final int quickaction_slider_grip_left=0x7f0201a1;
        public static final int quickaction_slider_grip_right=0x7f0201a2;
        public static final int quickaction_top_frame=0x7f0201a3;
        public static final int quickcontact_drop_shadow=0x7f0201a4;
    }
    public static final class id {
        public static final int action_settings=0x7f050237;
        public static final int arrow_down=0x7f05015d;
        public static final int arrow_up=0x7f050159;
        public static final int footer=0x7f05015c;
        public static final int header2=0x7f050158;
        public static final int iv_icon=0x7f050040;
        public static final int scroll=0x7f05015a;
        public static final int tracks=0x7f05015b;
        public static final int tv_title=0x7f050041;
    }
    public static final class layout {
        public static final int action_item=0x7f030015;
        public static final int activity_main=0x7f030021;
        public static final int quickaction=0x7f030075;
    }
    public static final class menu {
        public static final int main=0x7f0c0001;
    }
    public static final class string {
        public static final int action_settings=0x7f060002;
        public static final int app_name=0x7f060001;
        public static final int hello_world=0x7f060003;
    }
    public static final class style {
        /** Base application theme. */
        public static final int AppBaseTheme=0x7f080009;
        /** Application theme. */
        public static final int AppTheme=0x7f08000a;
        public static final int Animations=0x7f080000;
        /** PopupMenu slide in/out up/down animations */
        public static final int Animations_PopUpMenu=0x7f080005;
        /** PopupMenu center animations */
        public static final int Animations_PopUpMenu_Center=0x7f080008;
        /** PopupMenu left animations */
        public static final int Animations_PopUpMenu_Left=0x7f080006;
        /** PopupMenu right animations */
        public static final int Animations_PopUpMenu_Right=0x7f080007;
        /** PopupMenu slide in/out down/up animations */
        public static final int Animations_PopDownMenu=0x7f080001;
        /** PopDownMenu center animations */
        public static final int Animations_PopDownMenu_Center=0x7f080004;
        /** PopDownMenu left animations */
        public static final int Animations_PopDownMenu_Left=0x7f080002;
        /** PopDownMenu right animations*/
        public static final int Animations_PopDownMenu_Right=0x7f080003;
    }
}
