package com.mivano.databox.sd_sharekit;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int file_paths = 2131951617;

        private xml() {
        }
    }

}
