package com.landavo.api;

public final class R {

    public static final class string {
        public static final int app_name = 2131755128;

        private string() {
        }
    }

    private R() {
    }
}
