package com.sollera.rxreporealm;

public final class R {
    private R() { }

    public static final class string {
        private string() { }


        public static final int r_txt_notfound_workaround = 2131689690;
    }
}
