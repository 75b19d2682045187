package com.fennoro.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int fennoro_paper = 2131034159;
        public static int ic_launcher_background = 2131034208;

        private color() {
        }
    }

    public static final class dimen {
        public static int screen_margin = 2131100457;
        public static int screen_margin_bottom = 2131100458;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165328;
        public static int ic_launcher_monochrome = 2131165329;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static int capture_cats_in_radius = 2131623936;
        public static int capture_photos_compared = 2131623937;
        public static int cat_contested_count = 2131623938;
        public static int cat_days_ago = 2131623939;
        public static int cat_like_count = 2131623940;
        public static int cat_months_ago = 2131623941;
        public static int cat_photo_count = 2131623942;
        public static int cat_photo_noun = 2131623943;
        public static int cat_photograph_noun = 2131623944;
        public static int cat_photographer_count = 2131623945;
        public static int cat_photographer_noun = 2131623946;
        public static int cat_years_ago = 2131623947;
        public static int dex_cat_count = 2131623948;
        public static int dex_cat_footer = 2131623949;
        public static int leaderboard_window_days = 2131623950;
        public static int map_cats_on_screen = 2131623951;
        public static int player_action_count = 2131623953;
        public static int profile_cat_count = 2131623954;
        public static int review_status_pending = 2131623955;

        private plurals() {
        }
    }

    public static final class string {
        public static int already_liked = 2131689499;
        public static int analyzing = 2131689500;
        public static int app_name = 2131689502;
        public static int back = 2131689504;
        public static int back_to_map = 2131689505;
        public static int backend_hint = 2131689506;
        public static int basemap_err_checksum = 2131689507;
        public static int basemap_err_empty_body = 2131689508;
        public static int basemap_err_incomplete = 2131689509;
        public static int basemap_err_manifest = 2131689510;
        public static int basemap_err_manifest_empty = 2131689511;
        public static int basemap_err_no_map = 2131689512;
        public static int basemap_err_rename = 2131689513;
        public static int basemap_err_server = 2131689514;
        public static int basemap_err_storage = 2131689515;
        public static int basemap_err_style = 2131689516;
        public static int basemap_err_style_empty = 2131689517;
        public static int basemap_label_ile_de_france = 2131689518;
        public static int basemap_label_switzerland = 2131689519;
        public static int capture = 2131689533;
        public static int capture_anticheat_duplicate = 2131689534;
        public static int capture_anticheat_exif = 2131689535;
        public static int capture_anticheat_gps = 2131689536;
        public static int capture_anticheat_label = 2131689537;
        public static int capture_confirm_it = 2131689538;
        public static int capture_confirm_match = 2131689539;
        public static int capture_create_cat = 2131689540;
        public static int capture_default_cat_name = 2131689541;
        public static int capture_err_network = 2131689542;
        public static int capture_err_rate_limited = 2131689543;
        public static int capture_gps_active = 2131689544;
        public static int capture_gps_waiting = 2131689545;
        public static int capture_ignore = 2131689546;
        public static int capture_known_cat = 2131689547;
        public static int capture_matching_radius = 2131689548;
        public static int capture_new_cat = 2131689549;
        public static int capture_points = 2131689550;
        public static int capture_result_match = 2131689551;
        public static int capture_result_new = 2131689552;
        public static int capture_result_not_cat = 2131689553;
        public static int capture_result_uncertain = 2131689554;
        public static int capture_scope_summary = 2131689555;
        public static int capture_status_match = 2131689556;
        public static int capture_status_new = 2131689557;
        public static int capture_status_not_cat = 2131689558;
        public static int capture_status_uncertain = 2131689559;
        public static int cat_confidence = 2131689560;
        public static int cat_date_unknown = 2131689561;
        public static int cat_distance_from_you = 2131689562;
        public static int cat_err_photos_reason = 2131689563;
        public static int cat_err_photos_unavailable = 2131689564;
        public static int cat_fallback_name = 2131689565;
        public static int cat_first_seen = 2131689566;
        public static int cat_gallery = 2131689567;
        public static int cat_game_info = 2131689568;
        public static int cat_like_button = 2131689569;
        public static int cat_likes_label = 2131689570;
        public static int cat_loading_photos = 2131689571;
        public static int cat_motif_bicolore = 2131689572;
        public static int cat_motif_colourpoint = 2131689573;
        public static int cat_motif_ecaille = 2131689574;
        public static int cat_motif_tachete = 2131689575;
        public static int cat_motif_tigre = 2131689576;
        public static int cat_motif_tricolore = 2131689577;
        public static int cat_motif_uni = 2131689578;
        public static int cat_motif_unknown = 2131689579;
        public static int cat_photo_desc = 2131689580;
        public static int cat_photos_last = 2131689581;
        public static int cat_position_notice = 2131689582;
        public static int cat_position_unknown = 2131689583;
        public static int cat_power = 2131689584;
        public static int cat_power_label = 2131689585;
        public static int cat_probability = 2131689586;
        public static int cat_rarity = 2131689587;
        public static int cat_rarity_commun = 2131689588;
        public static int cat_rarity_exceptionnel = 2131689589;
        public static int cat_rarity_peu_commun = 2131689590;
        public static int cat_rarity_rare = 2131689591;
        public static int cat_rarity_tres_rare = 2131689592;
        public static int cat_report = 2131689593;
        public static int cat_section_freshness = 2131689594;
        public static int cat_section_location = 2131689595;
        public static int cat_section_photos = 2131689596;
        public static int cat_see_on_map = 2131689597;
        public static int cat_thumb = 2131689598;
        public static int confirm = 2131689605;
        public static int confirm_match = 2131689606;
        public static int confirm_prompt = 2131689607;
        public static int contest = 2131689608;
        public static int contest_banned = 2131689609;
        public static int contest_confirm = 2131689610;
        public static int contest_queued = 2131689611;
        public static int contest_title = 2131689612;
        public static int contest_warning = 2131689613;
        public static int create = 2131689614;
        public static int default_pseudo = 2131689617;
        public static int dest_capture = 2131689618;
        public static int dest_gallery = 2131689619;
        public static int dest_map = 2131689620;
        public static int dest_profile = 2131689621;
        public static int dest_review = 2131689622;
        public static int detail_contested = 2131689623;
        public static int detail_contested_count = 2131689624;
        public static int detail_distance_km = 2131689625;
        public static int detail_distance_m = 2131689626;
        public static int detail_distance_unknown = 2131689627;
        public static int detail_hours_ago = 2131689628;
        public static int detail_just_now = 2131689629;
        public static int detail_match_corrected = 2131689630;
        public static int detail_match_match = 2131689631;
        public static int detail_match_merged = 2131689632;
        public static int detail_match_new = 2131689633;
        public static int detail_match_uncertain = 2131689634;
        public static int detail_match_unknown = 2131689635;
        public static int detail_minutes_ago = 2131689636;
        public static int detail_provenance = 2131689637;
        public static int detail_seen_ago = 2131689638;
        public static int detail_seen_on = 2131689639;
        public static int detail_seen_unknown = 2131689640;
        public static int discard = 2131689641;
        public static int discovered = 2131689642;
        public static int err_banned = 2131689644;
        public static int err_camera = 2131689645;
        public static int err_camera_not_ready = 2131689646;
        public static int err_capture = 2131689647;
        public static int err_http = 2131689648;
        public static int err_login_rejected = 2131689649;
        public static int err_name_required = 2131689650;
        public static int err_network = 2131689651;
        public static int err_network_short = 2131689652;
        public static int err_network_unavailable = 2131689653;
        public static int err_no_pending = 2131689654;
        public static int err_password_required = 2131689655;
        public static int err_password_too_long = 2131689656;
        public static int err_permissions = 2131689657;
        public static int err_pseudo_required = 2131689658;
        public static int err_server = 2131689659;
        public static int err_session_expired = 2131689660;
        public static int err_unknown_status = 2131689661;
        public static int gallery = 2131689667;
        public static int gallery_avg_rarity = 2131689668;
        public static int gallery_collection_title = 2131689669;
        public static int gallery_empty = 2131689670;
        public static int gallery_empty_body = 2131689671;
        public static int gallery_empty_title = 2131689672;
        public static int gallery_error = 2131689673;
        public static int gallery_footer_body = 2131689674;
        public static int gallery_like = 2131689675;
        public static int gallery_likes_received = 2131689676;
        public static int gallery_no_leader = 2131689677;
        public static int gallery_open_map = 2131689678;
        public static int gallery_photo_count = 2131689679;
        public static int gallery_rarity_breakdown = 2131689680;
        public static int gallery_sort_power = 2131689681;
        public static int gallery_sort_rarity = 2131689682;
        public static int gallery_sort_recent = 2131689683;
        public static int leaderboard_title = 2131689689;
        public static int like = 2131689690;
        public static int like_thanks = 2131689691;
        public static int liked = 2131689692;
        public static int login_err_signup = 2131689693;
        public static int login_feature_dedup = 2131689694;
        public static int login_feature_power = 2131689695;
        public static int login_pseudo_hint = 2131689696;
        public static int login_tagline = 2131689697;
        public static int login_terms = 2131689698;
        public static int login_welfare = 2131689699;
        public static int map_basemap_offline = 2131689772;
        public static int map_basemap_online = 2131689773;
        public static int map_capture_cat = 2131689774;
        public static int map_loading_1 = 2131689775;
        public static int map_loading_2 = 2131689776;
        public static int map_loading_3 = 2131689777;
        public static int map_loading_4 = 2131689778;
        public static int map_loading_5 = 2131689779;
        public static int map_loading_6 = 2131689780;
        public static int map_offline_body = 2131689781;
        public static int map_offline_title = 2131689782;
        public static int map_radius_label = 2131689783;
        public static int map_recenter = 2131689784;
        public static int map_zoom_in = 2131689785;
        public static int map_zoom_out = 2131689786;
        public static int name_hint = 2131689878;
        public static int not_cat_dismissed = 2131689880;
        public static int password_hint = 2131689884;
        public static int pending_validation_badge = 2131689890;
        public static int pending_validation_body = 2131689891;
        public static int pending_validation_section = 2131689892;
        public static int photo_hidden = 2131689893;
        public static int photo_hidden_body = 2131689894;
        public static int photo_pending = 2131689895;
        public static int photo_pending_body = 2131689896;
        public static int photo_rejected = 2131689897;
        public static int photo_rejected_body = 2131689898;
        public static int player_fallback = 2131689899;
        public static int points_awarded = 2131689900;
        public static int profile_basemap_absent = 2131689901;
        public static int profile_basemap_busy = 2131689902;
        public static int profile_basemap_delete = 2131689903;
        public static int profile_basemap_download = 2131689904;
        public static int profile_basemap_downloading = 2131689905;
        public static int profile_basemap_error_unknown = 2131689906;
        public static int profile_basemap_failed = 2131689907;
        public static int profile_basemap_ready = 2131689908;
        public static int profile_basemap_resume = 2131689909;
        public static int profile_basemap_resume_at = 2131689910;
        public static int profile_basemap_verifying = 2131689911;
        public static int profile_bytes_go = 2131689912;
        public static int profile_bytes_ko = 2131689913;
        public static int profile_bytes_mo = 2131689914;
        public static int profile_bytes_o = 2131689915;
        public static int profile_how_to_play = 2131689916;
        public static int profile_no_activity = 2131689917;
        public static int profile_offline_map = 2131689918;
        public static int profile_player_subtitle = 2131689919;
        public static int profile_points_7d = 2131689920;
        public static int profile_sign_out = 2131689921;
        public static int profile_step1_body = 2131689922;
        public static int profile_step1_title = 2131689923;
        public static int profile_step2_body = 2131689924;
        public static int profile_step2_title = 2131689925;
        public static int profile_step3_body = 2131689926;
        public static int profile_step3_title = 2131689927;
        public static int profile_step4_body = 2131689928;
        public static int profile_step4_title = 2131689929;
        public static int profile_you_suffix = 2131689930;
        public static int prompt_match = 2131689931;
        public static int prompt_new = 2131689932;
        public static int prompt_not_cat = 2131689933;
        public static int prompt_uncertain = 2131689934;
        public static int report_all_catalogue = 2131689937;
        public static int report_attached_to = 2131689938;
        public static int report_close = 2131689939;
        public static int report_err_candidates = 2131689940;
        public static int report_err_refused = 2131689941;
        public static int report_move = 2131689942;
        public static int report_move_body = 2131689943;
        public static int report_move_title = 2131689944;
        public static int report_name_body = 2131689945;
        public static int report_nearby_title = 2131689946;
        public static int report_new_cat_hint = 2131689947;
        public static int report_next_scope_3km = 2131689948;
        public static int report_no_candidates = 2131689949;
        public static int report_none_of_these = 2131689950;
        public static int report_pending_after = 2131689951;
        public static int report_pending_body = 2131689952;
        public static int report_pending_title = 2131689953;
        public static int report_photo_desc = 2131689954;
        public static int report_photo_flagged = 2131689955;
        public static int report_scope = 2131689956;
        public static int report_scope_3km = 2131689957;
        public static int report_scope_all = 2131689958;
        public static int report_scope_radius_m = 2131689959;
        public static int report_searching = 2131689960;
        public static int report_similarity_label = 2131689961;
        public static int report_single_photo_body = 2131689962;
        public static int report_single_photo_title = 2131689963;
        public static int report_status_line = 2131689964;
        public static int report_status_task = 2131689965;
        public static int report_taken_at = 2131689966;
        public static int report_this_cat = 2131689967;
        public static int report_title = 2131689968;
        public static int report_widen = 2131689969;
        public static int review_different_lower = 2131689970;
        public static int review_empty_body = 2131689971;
        public static int review_empty_title = 2131689972;
        public static int review_err_not_saved = 2131689973;
        public static int review_err_not_saved_http = 2131689974;
        public static int review_err_timeout = 2131689975;
        public static int review_failed_body = 2131689976;
        public static int review_failed_title = 2131689977;
        public static int review_fallback_control = 2131689978;
        public static int review_fallback_gray_zone = 2131689979;
        public static int review_fallback_hard_negative = 2131689980;
        public static int review_fallback_none = 2131689981;
        public static int review_fallback_not_cat = 2131689982;
        public static int review_fallback_report = 2131689983;
        public static int review_is_cat_lower = 2131689984;
        public static int review_judged_today = 2131689985;
        public static int review_kind_control = 2131689986;
        public static int review_kind_gray_zone = 2131689987;
        public static int review_kind_hard_negative = 2131689988;
        public static int review_kind_not_cat = 2131689989;
        public static int review_kind_pair = 2131689990;
        public static int review_kind_report = 2131689991;
        public static int review_loading_body = 2131689992;
        public static int review_loading_pill = 2131689993;
        public static int review_match_confidence = 2131689994;
        public static int review_match_corrected = 2131689995;
        public static int review_match_match = 2131689996;
        public static int review_match_merged = 2131689997;
        public static int review_match_new = 2131689998;
        public static int review_match_uncertain = 2131689999;
        public static int review_not_cat_lower = 2131690000;
        public static int review_photo_label = 2131690001;
        public static int review_photo_side_desc = 2131690002;
        public static int review_photo_side_label = 2131690003;
        public static int review_photo_to_judge_desc = 2131690004;
        public static int review_question_pair = 2131690005;
        public static int review_recapture = 2131690006;
        public static int review_recapture_below = 2131690007;
        public static int review_recorded = 2131690008;
        public static int review_refresh = 2131690009;
        public static int review_remaining = 2131690010;
        public static int review_retry = 2131690011;
        public static int review_same_lower = 2131690012;
        public static int review_status_applied = 2131690013;
        public static int review_status_rejected = 2131690014;
        public static int review_status_threshold = 2131690015;
        public static int review_subtitle = 2131690016;
        public static int review_tally_pair = 2131690017;
        public static int review_tally_progress = 2131690018;
        public static int review_tally_single = 2131690019;
        public static int review_title = 2131690020;
        public static int review_verdict_different = 2131690021;
        public static int review_verdict_is_cat = 2131690022;
        public static int review_verdict_not_cat = 2131690023;
        public static int review_verdict_recorded = 2131690024;
        public static int review_verdict_same = 2131690025;
        public static int review_votes_recorded = 2131690026;
        public static int review_why_pair = 2131690027;
        public static int review_why_photo = 2131690028;
        public static int saved = 2131690029;
        public static int saved_toast = 2131690030;
        public static int score_pts = 2131690031;
        public static int session_failed = 2131690037;
        public static int session_hint = 2131690038;
        public static int sign_in = 2131690041;
        public static int similarity = 2131690042;
        public static int unknown_device = 2131690049;
        public static int update_available_title = 2131690050;
        public static int update_check = 2131690051;
        public static int update_check_available = 2131690052;
        public static int update_check_checking = 2131690053;
        public static int update_check_failed = 2131690054;
        public static int update_check_uptodate = 2131690055;
        public static int update_downloading = 2131690056;
        public static int update_err_checksum = 2131690057;
        public static int update_err_empty_body = 2131690058;
        public static int update_err_http = 2131690059;
        public static int update_err_incomplete = 2131690060;
        public static int update_err_install = 2131690061;
        public static int update_err_manifest = 2131690062;
        public static int update_err_network = 2131690063;
        public static int update_err_permission = 2131690064;
        public static int update_err_rename = 2131690065;
        public static int update_err_storage = 2131690066;
        public static int update_err_untrusted = 2131690067;
        public static int update_failed = 2131690068;
        public static int update_install = 2131690069;
        public static int update_later = 2131690070;
        public static int update_retry = 2131690071;
        public static int update_section = 2131690072;
        public static int update_size = 2131690073;
        public static int update_verify = 2131690074;
        public static int update_verifying = 2131690075;
        public static int update_version = 2131690076;
        public static int validation_already_voted = 2131690077;
        public static int validation_author = 2131690078;
        public static int validation_sign_in = 2131690079;
        public static int validation_vote_failed = 2131690080;
        public static int validation_vote_is_cat = 2131690081;
        public static int validation_vote_not_cat = 2131690082;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_FennoRo = 2131755557;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131886080;
        public static int network_security_config = 2131886081;

        private xml() {
        }
    }
}
