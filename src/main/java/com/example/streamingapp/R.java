package com.example.streamingapp;

public final class R {
   private R() {}

   public static final class drawable {
        public static int absolute_cinema_launcher = 0x7f050004;
        public static int absolute_cinema_launcher_transparent = 0x7f050005;
        public static int absolute_cinema_logo = 0x7f050006;
        public static int android_update_cloud_phone = 0x7f050007;
        public static int bank_melli_logo = 0x7f050008;
        public static int browser_watch_hero = 0x7f050009;
        public static int chat_cinema_wallpaper = 0x7f05000a;
        public static int chat_galaxy_background = 0x7f05000b;
        public static int discover_mood_header = 0x7f05000c;
        public static int download_manager_reference = 0x7f05000d;
        public static int home_shortcut_mood = 0x7f05005f;
        public static int home_shortcut_nearby = 0x7f050060;
        public static int home_shortcut_playlists = 0x7f050061;
        public static int home_shortcut_posts = 0x7f050062;
        public static int home_shortcut_reels = 0x7f050063;
        public static int home_shortcut_titles = 0x7f050064;
        public static int ic_editorial_note = 0x7f05006b;
        public static int ic_launcher_background = 0x7f05006c;
        public static int ic_launcher_foreground = 0x7f05006d;
        public static int playlist_creation_gateway = 0x7f0500c7;
        public static int preset_avatar_01 = 0x7f0500c8;
        public static int preset_avatar_02 = 0x7f0500c9;
        public static int preset_avatar_03 = 0x7f0500ca;
        public static int preset_avatar_04 = 0x7f0500cb;
        public static int preset_avatar_05 = 0x7f0500cc;
        public static int preset_avatar_06 = 0x7f0500cd;
        public static int preset_avatar_07 = 0x7f0500ce;
        public static int preset_avatar_08 = 0x7f0500cf;
        public static int preset_avatar_09 = 0x7f0500d0;
        public static int preset_avatar_10 = 0x7f0500d1;
        public static int preset_avatar_11 = 0x7f0500d2;
        public static int preset_avatar_12 = 0x7f0500d3;
        public static int preset_avatar_13 = 0x7f0500d4;
        public static int preset_avatar_14 = 0x7f0500d5;
        public static int preset_avatar_15 = 0x7f0500d6;
        public static int profile_neon_icon_atlas = 0x7f0500d7;
        public static int profile_neon_reference = 0x7f0500d8;
        public static int profile_privacy_reference = 0x7f0500d9;
        public static int smart_suggestion_today_banner = 0x7f0500da;
        public static int social_cinema_header = 0x7f0500db;
        public static int social_discovery_lounge = 0x7f0500dc;
        public static int social_identity_header = 0x7f0500dd;
        public static int subscription_neon_header = 0x7f0500de;

        private drawable() {}
    }

   public static final class string {
        public static int app_name = 0x7f0d0001;
        public static int insight_bridge = 0x7f0d0056;
        public static int insight_co_watch = 0x7f0d0057;
        public static int insight_content_similarity = 0x7f0d0058;
        public static int insight_discovery_pick = 0x7f0d0059;
        public static int insight_discovery_title = 0x7f0d005a;
        public static int insight_emerging = 0x7f0d005b;
        public static int insight_numeric_clarification = 0x7f0d005c;
        public static int insight_personal_pattern = 0x7f0d005d;
        public static int insight_personalized_title = 0x7f0d005e;
        public static int insight_similar_users = 0x7f0d005f;
        public static int insight_trend_growth = 0x7f0d0060;
        public static int insight_trend_title = 0x7f0d0061;
        public static int trend_all = 0x7f0d00af;
        public static int trend_apply = 0x7f0d00b0;
        public static int trend_completion_rate = 0x7f0d00b1;
        public static int trend_content_type = 0x7f0d00b2;
        public static int trend_country = 0x7f0d00b3;
        public static int trend_empty = 0x7f0d00b4;
        public static int trend_evidence_baseline = 0x7f0d00b5;
        public static int trend_evidence_clicks = 0x7f0d00b6;
        public static int trend_evidence_completion = 0x7f0d00b7;
        public static int trend_evidence_detail_interest = 0x7f0d00b8;
        public static int trend_evidence_downloads = 0x7f0d00b9;
        public static int trend_evidence_likes = 0x7f0d00ba;
        public static int trend_evidence_play_velocity = 0x7f0d00bb;
        public static int trend_evidence_rewatch = 0x7f0d00bc;
        public static int trend_evidence_saves = 0x7f0d00bd;
        public static int trend_evidence_unknown = 0x7f0d00be;
        public static int trend_evidence_viewers = 0x7f0d00bf;
        public static int trend_explorer_title = 0x7f0d00c0;
        public static int trend_filters = 0x7f0d00c1;
        public static int trend_genre = 0x7f0d00c2;
        public static int trend_insufficient_data = 0x7f0d00c3;
        public static int trend_language = 0x7f0d00c4;
        public static int trend_load_more = 0x7f0d00c5;
        public static int trend_load_more_error = 0x7f0d00c6;
        public static int trend_mode = 0x7f0d00c7;
        public static int trend_mode_global = 0x7f0d00c8;
        public static int trend_mode_scoped = 0x7f0d00c9;
        public static int trend_movies = 0x7f0d00ca;
        public static int trend_popularity_score = 0x7f0d00cb;
        public static int trend_rank = 0x7f0d00cc;
        public static int trend_retry = 0x7f0d00cd;
        public static int trend_satisfaction_score = 0x7f0d00ce;
        public static int trend_series = 0x7f0d00cf;
        public static int trend_sort = 0x7f0d00d0;
        public static int trend_sort_popularity = 0x7f0d00d1;
        public static int trend_sort_quality = 0x7f0d00d2;
        public static int trend_sort_satisfaction = 0x7f0d00d3;
        public static int trend_sort_trend = 0x7f0d00d4;
        public static int trend_why = 0x7f0d00d5;
        public static int trend_window = 0x7f0d00d6;

        private string() {}
    }

   public static final class style {
        public static int Theme_MyApplication = 0x7f0e002f;

        private style() {}
    }

   public static final class xml {
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
        public static int network_security_config = 0x7f100002;
        public static int update_file_paths = 0x7f100003;

        private xml() {}
    }

   public static final class color {
        public static int absolute_cinema_icon_background = 0x7f030000;
        public static int black = 0x7f030003;
        public static int purple_200 = 0x7f030011;
        public static int purple_500 = 0x7f030012;
        public static int purple_700 = 0x7f030013;
        public static int teal_200 = 0x7f030015;
        public static int teal_700 = 0x7f030016;
        public static int white = 0x7f030019;

        private color() {}
    }

   public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;

        private mipmap() {}
    }

   public static final class raw {
        public static int api_connection_public_key = 0x7f0c0000;

        private raw() {}
    }

}
