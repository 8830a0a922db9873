package com.aliyun.pds;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int color_splash_bg = 0x7f060049;
    }

    public static final class drawable {
        private drawable() {}

        public static int aliyun = 0x7f080061;

        public static int ic_launcher_background = 0x7f080094;

        public static int launch_background = 0x7f0800a1;

        public static int logo = 0x7f0800a3;

        public static int splashscreen_temporary = 0x7f0800bc;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0006;

        public static int ic_launcher_background = 0x7f0e0007;

        public static int ic_launcher_foreground = 0x7f0e0008;

        public static int ic_launcher_round = 0x7f0e0009;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f100040;
    }

    public static final class style {
        private style() {}

        public static int LaunchTheme = 0x7f1100d6;

        public static int NormalTheme = 0x7f1100d9;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths_public = 0x7f130002;

        public static int filepaths = 0x7f130003;

        public static int network_security_config = 0x7f130007;
    }
}
