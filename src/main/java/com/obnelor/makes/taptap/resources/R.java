package com.obnelor.makes.taptap.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int notification_icon_solid = 0x7f06000e;
        public static final int notify_panel_notification_icon_bg = 0x7f060012;

        private drawable() {}
    }

    public static final class id {
        public static final int appIcon = 0x7f070008;
        public static final int approveCellular = 0x7f070014;
        public static final int buttonRow = 0x7f070017;
        public static final int cancelButton = 0x7f070018;
        public static final int description = 0x7f07001b;
        public static final int downloaderDashboard = 0x7f07001c;
        public static final int notificationLayout = 0x7f070028;
        public static final int pauseButton = 0x7f07002c;
        public static final int progressAsFraction = 0x7f07002d;
        public static final int progressAsPercentage = 0x7f07002e;
        public static final int progressAverageSpeed = 0x7f07002f;
        public static final int progressBar = 0x7f070030;
        public static final int progressTimeRemaining = 0x7f070031;
        public static final int progress_bar = 0x7f070032;
        public static final int resumeOverCellular = 0x7f070033;
        public static final int splashImage = 0x7f070036;
        public static final int statusText = 0x7f070037;
        public static final int textPausedParagraph1 = 0x7f07003b;
        public static final int textPausedParagraph2 = 0x7f07003c;
        public static final int time_remaining = 0x7f07003e;
        public static final int title = 0x7f07003f;
        public static final int wifiSettingsButton = 0x7f0700b2;

        private id() {}
    }

    public static final class layout {
        public static final int main = 0x7f090001;
        public static final int status_bar_ongoing_event_progress_bar = 0x7f090011;

        private layout() {}
    }

    public static final class raw {
        public static final int an_alarm = 0x7f0b0000;
        public static final int beginning = 0x7f0b0001;
        public static final int bell = 0x7f0b0002;
        public static final int call = 0x7f0b0003;
        public static final int ceremony = 0x7f0b0004;
        public static final int childhood = 0x7f0b0005;
        public static final int chime = 0x7f0b0006;
        public static final int cyber_crime = 0x7f0b0007;
        public static final int danger = 0x7f0b0008;
        public static final int dynamic = 0x7f0b0009;
        public static final int electronic_epic = 0x7f0b000a;
        public static final int hope = 0x7f0b000b;
        public static final int innovation = 0x7f0b000c;
        public static final int jamming = 0x7f0b000d;
        public static final int mechanical_gimmick = 0x7f0b000e;
        public static final int morning = 0x7f0b000f;
        public static final int science = 0x7f0b0010;
        public static final int shutter_sound = 0x7f0b0011;
        public static final int space_ship = 0x7f0b0012;
        public static final int strange = 0x7f0b0013;
        public static final int the_wood = 0x7f0b0014;
        public static final int toys = 0x7f0b0015;
        public static final int tribal = 0x7f0b0016;
        public static final int xylophone = 0x7f0b0017;

        private raw() {}
    }

    public static final class string {
        public static final int kilobytes_per_second = 0x7f0c0029;
        public static final int notification_download_complete = 0x7f0c002b;
        public static final int notification_download_failed = 0x7f0c002c;
        public static final int state_completed = 0x7f0c002d;
        public static final int state_connecting = 0x7f0c002e;
        public static final int state_downloading = 0x7f0c002f;
        public static final int state_failed = 0x7f0c0030;
        public static final int state_failed_cancelled = 0x7f0c0031;
        public static final int state_failed_fetching_url = 0x7f0c0032;
        public static final int state_failed_sdcard_full = 0x7f0c0033;
        public static final int state_failed_unlicensed = 0x7f0c0034;
        public static final int state_fetching_url = 0x7f0c0035;
        public static final int state_idle = 0x7f0c0036;
        public static final int state_paused_by_request = 0x7f0c0037;
        public static final int state_paused_network_setup_failure = 0x7f0c0038;
        public static final int state_paused_network_unavailable = 0x7f0c0039;
        public static final int state_paused_roaming = 0x7f0c003a;
        public static final int state_paused_sdcard_unavailable = 0x7f0c003b;
        public static final int state_paused_wifi_disabled = 0x7f0c003c;
        public static final int state_paused_wifi_unavailable = 0x7f0c003d;
        public static final int state_unknown = 0x7f0c003e;
        public static final int text_button_cancel = 0x7f0c0040;
        public static final int text_button_cancel_verify = 0x7f0c0041;
        public static final int text_button_pause = 0x7f0c0042;
        public static final int text_button_resume = 0x7f0c0043;
        public static final int text_button_resume_cellular = 0x7f0c0044;
        public static final int text_button_wifi_settings = 0x7f0c0045;
        public static final int text_paused_cellular = 0x7f0c0046;
        public static final int text_paused_cellular_2 = 0x7f0c0047;
        public static final int text_validation_complete = 0x7f0c0048;
        public static final int text_validation_failed = 0x7f0c0049;
        public static final int text_verifying_download = 0x7f0c004a;
        public static final int time_remaining = 0x7f0c004b;
        public static final int time_remaining_notification = 0x7f0c004c;

        private string() {}
    }

    public static final class style {
        public static final int ButtonBackground = 0x7f0d0001;
        public static final int NotificationText = 0x7f0d0002;
        public static final int NotificationTextSecondary = 0x7f0d0003;
        public static final int NotificationTextShadow = 0x7f0d0004;
        public static final int NotificationTitle = 0x7f0d0005;

        private style() {}
    }
}
