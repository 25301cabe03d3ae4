package com.renmetor.gems;

public final class R {
    public static final class menu {
        public static final int menu_mock;

        static {
            menu_mock = 2131623936;
        }
    }

    public static final class layout {
        public static final int activity_mock;
        public static final int abc_action_bar_title_item=2130903040;
        public static final int abc_action_bar_up_container=2130903041;
        public static final int abc_action_bar_view_list_nav_layout=2130903042;
        public static final int abc_action_menu_item_layout=2130903043;

        public static final int abc_action_menu_layout=2130903044;
        public static final int abc_action_mode_bar=2130903045;
        public static final int abc_action_mode_close_item_material=2130903046;
        public static final int abc_activity_chooser_view=2130903047;
        public static final int abc_activity_chooser_view_list_item=2130903048;
        public static final int abc_expanded_menu_layout=2130903051;
        public static final int abc_list_menu_item_checkbox=2130903052;
        public static final int abc_list_menu_item_icon=2130903053;
        public static final int abc_list_menu_item_layout=2130903054;
        public static final int abc_list_menu_item_radio=2130903055;
        public static final int abc_popup_menu_item_layout=2130903056;
        public static final int abc_screen_content_include=2130903057;
        public static final int abc_screen_simple=2130903058;
        public static final int abc_screen_simple_overlay_action_mode=2130903059;
        public static final int abc_screen_toolbar=2130903060;
        public static final int abc_search_dropdown_item_icons_2line=2130903061;
        public static final int abc_search_view=2130903062;

        public static final int abc_simple_dropdown_hint=2130903064;

        public static final int support_simple_spinner_dropdown_item=2130903201;

        static {
            activity_mock = 2130903072;
        }
    }

    public static final class id {
        public static final int action_settings;

        public static final int action_bar=2131558503;
        public static final int action_bar_activity_content=2131558400;
        public static final int action_bar_container=2131558502;
        public static final int action_bar_root=2131558498;
        public static final int action_bar_spinner=2131558401;
        public static final int action_bar_subtitle=2131558475;
        public static final int action_bar_title=2131558474;
        public static final int action_context_bar=2131558504;
        public static final int action_menu_divider=2131558402;
        public static final int action_menu_presenter=2131558403;
        public static final int action_mode_bar=2131558500;
        public static final int action_mode_bar_stub=2131558499;
        public static final int action_mode_close_button=2131558476;
        public static final int activity_chooser_view_content=2131558477;
        public static final int always=2131558459;
        public static final int beginning=2131558456;
        public static final int center=2131558448;
        public static final int centerCrop=2131558449;
        public static final int centerInside=2131558450;
        public static final int checkbox=2131558495;
        public static final int collapseActionView=2131558460;
        public static final int decor_content_parent=2131558501;
        public static final int default_activity_button=2131558480;
        public static final int dialog=2131558464;
        public static final int disableHome=2131558441;
        public static final int dropdown=2131558465;
        public static final int edit_query=2131558505;
        public static final int end=2131558457;
        public static final int expand_activities_button=2131558478;
        public static final int expanded_menu=2131558494;
        public static final int fitCenter=2131558451;
        public static final int fitEnd=2131558452;
        public static final int fitStart=2131558453;
        public static final int fitXY=2131558454;
        public static final int focusCrop=2131558455;
        public static final int home=2131558408;
        public static final int homeAsUp=2131558442;
        public static final int icon=2131558482;
        public static final int ifRoom=2131558461;
        public static final int image=2131558479;
        public static final int listMode=2131558438;
        public static final int list_item=2131558481;
        public static final int middle=2131558458;
        public static final int never=2131558462;
        public static final int none=2131558443;
        public static final int normal=2131558439;
        public static final int progress_circular=2131558431;
        public static final int progress_horizontal=2131558432;
        public static final int radio=2131558497;
        public static final int search_badge=2131558507;
        public static final int search_bar=2131558506;
        public static final int search_button=2131558508;
        public static final int search_close_btn=2131558513;
        public static final int search_edit_frame=2131558509;
        public static final int search_go_btn=2131558515;
        public static final int search_mag_icon=2131558510;
        public static final int search_plate=2131558511;
        public static final int search_src_text=2131558512;
        public static final int search_voice_btn=2131558516;
        public static final int shortcut=2131558496;
        public static final int showCustom=2131558444;
        public static final int showHome=2131558445;
        public static final int showTitle=2131558446;
        public static final int split_action_bar=2131558434;
        public static final int submit_area=2131558514;
        public static final int tabMode=2131558440;
        public static final int title=2131558483;
        public static final int up=2131558437;
        public static final int useLogo=2131558447;
        public static final int withText=2131558463;
        public static final int wrap_content=2131558466;

        static {
            action_settings = 2131559242;
        }
    }



}
