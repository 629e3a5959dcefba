package com.valrato.customs;

public final class R {

    public static final class anim {
        public static final int progress_round = 2130968576;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int back_text_p = 2131165184;
        public static final int black = 2131165185;
        public static final int blue = 2131165186;
        public static final int bule = 2131165187;
        public static final int color_qrcode = 2131165188;
        public static final int count_text = 2131165189;
        public static final int forget_pwd = 2131165190;
        public static final int line = 2131165191;
        public static final int more_bt = 2131165192;
        public static final int more_bt_p = 2131165193;
        public static final int name_text = 2131165194;
        public static final int red = 2131165195;
        public static final int tab_text = 2131165196;
        public static final int title_bar_blue = 2131165197;
        public static final int transparent = 2131165198;
        public static final int tvwhite = 2131165199;
        public static final int white = 2131165200;
    }

    public static final class dimen {
        public static final int padding_large = 2131230720;
        public static final int padding_medium = 2131230721;
        public static final int padding_small = 2131230722;
    }

    public static final class drawable {
        public static final int add_contact = 2130837504;
        public static final int back_down = 2130837505;
        public static final int back_text_click = 2130837506;
        public static final int back_up = 2130837507;
        public static final int bgh = 2130837508;
        public static final int btm_back = 2130837509;
        public static final int btn_qrcode_show_selector = 2130837510;
        public static final int call = 2130837511;
        public static final int change_user_passwd_icon = 2130837512;
        public static final int chat_voice_normal = 2130837513;
        public static final int chat_voice_pressed = 2130837514;
        public static final int clear_cache = 2130837515;
        public static final int contact_del = 2130837516;
        public static final int contact_del_p = 2130837517;
        public static final int contact_del_selector = 2130837518;
        public static final int contact_icon_mail = 2130837519;
        public static final int contacts = 2130837520;
        public static final int count_text_selector = 2130837521;
        public static final int daiban = 2130837522;
        public static final int def = 2130837523;
        public static final int dept_logo = 2130837524;
        public static final int dialog_back = 2130837525;
        public static final int enter_icon_gray = 2130837526;
        public static final int exit_btn_down = 2130837527;
        public static final int exit_btn_up = 2130837528;
        public static final int exit_sure_select = 2130837529;
        public static final int face_back_selector = 2130837530;
        public static final int face_dialog_btn_normal = 2130837531;
        public static final int face_dialog_btn_pressed = 2130837532;
        public static final int file_text_selector = 2130837533;
        public static final int go_back2_selector = 2130837534;
        public static final int go_back_normal = 2130837535;
        public static final int go_back_pressed = 2130837536;
        public static final int go_back_selector = 2130837537;
        public static final int group_line_selector = 2130837538;
        public static final int group_red_normal = 2130837539;
        public static final int group_red_pressed = 2130837540;
        public static final int group_red_selector = 2130837541;
        public static final int group_red_text = 2130837542;
        public static final int hback = 2130837543;
        public static final int hback_p = 2130837544;
        public static final int hint = 2130837545;
        public static final int hlabel = 2130837546;
        public static final int home1 = 2130837547;
        public static final int home5 = 2130837548;
        public static final int home_diancai = 2130837549;
        public static final int home_p = 2130837550;
        public static final int home_select = 2130837551;
        public static final int ic_action_search = 2130837552;
        public static final int ic_launcher = 2130837553;
        public static final int ic_logo = 2130837554;
        public static final int icon = 2130837555;
        public static final int icon_contacts_down = 2130837556;
        public static final int icon_contacts_up = 2130837557;
        public static final int icon_default = 2130837558;
        public static final int icon_more_down = 2130837559;
        public static final int icon_more_up = 2130837560;
        public static final int icon_office_down = 2130837561;
        public static final int icon_office_up = 2130837562;
        public static final int icon_press = 2130837563;
        public static final int imageview = 2130837564;
        public static final int img_msg = 2130837565;
        public static final int laidian_kaiguan = 2130837566;
        public static final int listitem_selector = 2130837567;
        public static final int loading1 = 2130837568;
        public static final int loading2 = 2130837569;
        public static final int loading3 = 2130837570;
        public static final int loading4 = 2130837571;
        public static final int loading5 = 2130837572;
        public static final int loading6 = 2130837573;
        public static final int loading7 = 2130837574;
        public static final int loading8 = 2130837575;
        public static final int login_back = 2130837576;
        public static final int login_bg = 2130837577;
        public static final int login_btn2_selector = 2130837578;
        public static final int login_input_xx = 2130837579;
        public static final int login_logo2 = 2130837580;
        public static final int login_phone_xx = 2130837581;
        public static final int login_psswdicon_xx = 2130837582;
        public static final int login_usericon_xx = 2130837583;
        public static final int menuitem_selector = 2130837584;
        public static final int message_icon_selector = 2130837585;
        public static final int mobile_btn_select = 2130837586;
        public static final int more_bt = 2130837587;
        public static final int more_btn_one_selector = 2130837588;
        public static final int moreframent_update = 2130837589;
        public static final int mydept = 2130837590;
        public static final int name_text_selector = 2130837591;
        public static final int new_message_warn = 2130837592;
        public static final int nmeeting_file = 2130837593;
        public static final int noa1 = 2130837594;
        public static final int noa11 = 2130837595;
        public static final int noa2 = 2130837596;
        public static final int noa4 = 2130837597;
        public static final int noa6 = 2130837598;
        public static final int phone_btn_select = 2130837599;
        public static final int phone_in_icon = 2130837600;
        public static final int pic1 = 2130837601;
        public static final int pic2 = 2130837602;
        public static final int pic3 = 2130837603;
        public static final int pic4 = 2130837604;
        public static final int pic5 = 2130837605;
        public static final int pic6 = 2130837606;
        public static final int popup = 2130837607;
        public static final int poster01 = 2130837608;
        public static final int rec_file_normal = 2130837609;
        public static final int rec_file_pressed = 2130837610;
        public static final int rec_file_selector = 2130837611;
        public static final int return_dept_selector = 2130837612;
        public static final int save = 2130837613;
        public static final int save_p = 2130837614;
        public static final int screen = 2130837615;
        public static final int scrollbar_vertical_thumb = 2130837616;
        public static final int search_box = 2130837617;
        public static final int search_box2 = 2130837618;
        public static final int search_clear = 2130837619;
        public static final int search_logo = 2130837620;
        public static final int select_img = 2130837621;
        public static final int select_img_p = 2130837622;
        public static final int send_local_msg_btn_select = 2130837623;
        public static final int send_mess = 2130837624;
        public static final int send_msg = 2130837625;
        public static final int send_msg_btn_select = 2130837626;
        public static final int send_msg_p = 2130837627;
        public static final int send_short_mess = 2130837628;
        public static final int setting_line = 2130837629;
        public static final int share_icon = 2130837630;
        public static final int shouqi_icon = 2130837631;
        public static final int submit_feedback_icon = 2130837632;
        public static final int sure = 2130837633;
        public static final int sure_p = 2130837634;
        public static final int sure_select = 2130837635;
        public static final int switch_close = 2130837636;
        public static final int switch_open = 2130837637;
        public static final int tab1_selector = 2130837638;
        public static final int tab2_selector = 2130837639;
        public static final int tab3_selector = 2130837640;
        public static final int tab_text_selector = 2130837641;
        public static final int top_bg = 2130837642;
        public static final int top_font_select = 2130837643;
        public static final int top_left_select = 2130837644;
        public static final int top_left_shap = 2130837645;
        public static final int top_left_shap_p = 2130837646;
        public static final int top_line = 2130837647;
        public static final int top_right_select = 2130837648;
        public static final int top_right_shap = 2130837649;
        public static final int top_right_shap_p = 2130837650;
        public static final int touxiangkuang = 2130837651;
        public static final int update = 2130837652;
        public static final int update_file_text_selector = 2130837653;
        public static final int update_icon = 2130837654;
        public static final int work_call = 2130837655;
        public static final int ysq_bg = 2130837656;
        public static final int zhankai_icon = 2130837657;
    }

    public static final class id {
        public static final int EmcNo = 2131427384;
        public static final int GridViewId2 = 2131427411;
        public static final int LinearLayout1 = 2131427379;
        public static final int Rl_CheckVision = 2131427397;
        public static final int app_title = 2131427362;
        public static final int backBtn = 2131427341;
        public static final int bindBtn = 2131427349;
        public static final int bind_hint = 2131427343;
        public static final int bind_processbar = 2131427350;
        public static final int btnBack = 2131427412;
        public static final int btnExit = 2131427418;
        public static final int btnLogin = 2131427368;
        public static final int btnSure = 2131427426;
        public static final int btn_qrcode_share = 2131427416;
        public static final int cancelBtn = 2131427423;
        public static final int clear_cache = 2131427394;
        public static final int codeEt = 2131427348;
        public static final int content = 2131427421;
        public static final int customprogressdialog_loading = 2131427356;
        public static final int customprogressdialog_message = 2131427357;
        public static final int daohangLayout = 2131427329;
        public static final int errorTxt = 2131427344;
        public static final int exit_btn = 2131427409;
        public static final int first = 2131427425;
        public static final int general_title_context_tv = 2131427342;
        public static final int getcodeBtn = 2131427347;
        public static final int go_back = 2131427413;
        public static final int hit_chajian = 2131427408;
        public static final int hit_wenjian = 2131427406;
        public static final int imgRefresh = 2131427396;
        public static final int ivPhoto = 2131427351;
        public static final int laidianKaiguan = 2131427388;
        public static final int llBottom = 2131427371;
        public static final int llContacts = 2131427337;
        public static final int llFile = 2131427335;
        public static final int llId = 2131427364;
        public static final int llInfo = 2131427333;
        public static final int llInput = 2131427366;
        public static final int llLeave = 2131427338;
        public static final int llLoading = 2131427417;
        public static final int llMore = 2131427339;
        public static final int llMsg = 2131427332;
        public static final int llOrder = 2131427334;
        public static final int lldyna = 2131427336;
        public static final int logo = 2131427361;
        public static final int menu_settings = 2131427427;
        public static final int mes_tixing = 2131427392;
        public static final int msg_hit_set = 2131427389;
        public static final int msg_hit_sett = 2131427390;
        public static final int mylayout = 2131427410;
        public static final int new_message_warn = 2131427391;
        public static final int opinionLayout = 2131427400;
        public static final int pbLogin = 2131427370;
        public static final int personal_info = 2131427383;
        public static final int personal_infoAll = 2131427382;
        public static final int phone_in_icon = 2131427387;
        public static final int phonenoEt = 2131427346;
        public static final int pwd = 2131427367;
        public static final int qrcodeimageview = 2131427414;
        public static final int rlContacts = 2131427372;
        public static final int rlMain = 2131427374;
        public static final int rlMore = 2131427376;
        public static final int rlRefresh = 2131427395;
        public static final int rootView = 2131427359;
        public static final int scrollView = 2131427360;
        public static final int secend = 2131427424;
        public static final int set_chajian = 2131427407;
        public static final int set_cleardata = 2131427393;
        public static final int set_laidian = 2131427386;
        public static final int set_wenjian = 2131427405;
        public static final int set_zhanghu = 2131427385;
        public static final int setting_sv = 2131427381;
        public static final int share_icon = 2131427403;
        public static final int share_with = 2131427404;
        public static final int submit_feedback_icon = 2131427401;
        public static final int sureBtn = 2131427422;
        public static final int tdb_share = 2131427402;
        public static final int textView2 = 2131427420;
        public static final int title = 2131427340;
        public static final int title_context_tv = 2131427380;
        public static final int tv = 2131427415;
        public static final int tvContacts = 2131427373;
        public static final int tvCount = 2131427354;
        public static final int tvError = 2131427363;
        public static final int tvMore = 2131427377;
        public static final int tvName = 2131427352;
        public static final int tvNews = 2131427375;
        public static final int tvParentDepartent = 2131427353;
        public static final int tvPosition = 2131427355;
        public static final int tvVPN = 2131427369;
        public static final int tv_currentVision = 2131427399;
        public static final int tv_msg = 2131427419;
        public static final int update_icon = 2131427398;
        public static final int useridEt = 2131427345;
        public static final int username = 2131427365;
        public static final int viewGroup = 2131427330;
        public static final int viewGroup2 = 2131427331;
        public static final int view_pager_content = 2131427328;
        public static final int viewpage = 2131427378;
        public static final int webView = 2131427358;
    }

    public static final class layout {
        public static final int aggregation = 2130903040;
        public static final int base_title = 2130903041;
        public static final int binddevice = 2130903042;
        public static final int call_dialog = 2130903043;
        public static final int customprogressdialog = 2130903044;
        public static final int department = 2130903045;
        public static final int login = 2130903046;
        public static final int main = 2130903047;
        public static final int more = 2130903048;
        public static final int news = 2130903049;
        public static final int newwebview = 2130903050;
        public static final int qrcode = 2130903051;
        public static final int scroll_list_item = 2130903052;
        public static final int shotdown = 2130903053;
        public static final int toast_msg = 2130903054;
        public static final int updateversion = 2130903055;
        public static final int vpnsetting = 2130903056;
    }

    public static final class menu {
        public static final int activity_main = 2131361792;
    }

    public static final class string {
        public static final int activity_name = 2131296256;
        public static final int app_name = 2131296257;
        public static final int hello_world = 2131296258;
        public static final int launcher_name = 2131296259;
        public static final int login_id_hint = 2131296260;
        public static final int login_phone_hint = 2131296261;
        public static final int mainAct_Daiban = 2131296262;
        public static final int mainAct_Gonggao = 2131296263;
        public static final int mainAct_contacts = 2131296264;
        public static final int mainAct_file = 2131296265;
        public static final int mainAct_more = 2131296266;
        public static final int mainAct_news = 2131296267;
        public static final int mainAct_order = 2131296268;
        public static final int mainAct_pic = 2131296269;
        public static final int menu_settings = 2131296270;
        public static final int newsAct_dyna = 2131296271;
        public static final int newsAct_info = 2131296272;
        public static final int newsAct_leave = 2131296273;
        public static final int newsAct_meeting = 2131296274;
        public static final int newsAct_msg = 2131296275;
        public static final int newsAct_oa1 = 2131296276;
        public static final int newsAct_oa2 = 2131296277;
        public static final int newsAct_oa3 = 2131296278;
        public static final int newsAct_oa4 = 2131296279;
        public static final int no_network = 2131296280;
        public static final int title_activity_main = 2131296281;
        public static final int update_version = 2131296282;
    }

    public static final class style {
        public static final int AppTheme = 2131099648;
        public static final int CustomDialog = 2131099649;
        public static final int CustomProgressDialog = 2131099650;
        public static final int MyDialog = 2131099651;
        public static final int main_text_style = 2131099652;
        public static final int tv_label = 2131099653;
        public static final int w_h_match_parent = 2131099654;
        public static final int w_match_parent = 2131099655;
    }

    public static final class xml {
        public static final int config = 2131034112;
    }
}
