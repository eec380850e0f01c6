package io.dcloud.feature.payment.stripe;

public final class R {
    private R() {}

    public static final class style {
        public static int TranslucentTheme = 2131821146;

        private style() {}
    }

    public static final class string {
        public static int dcloud_feature_stripe_plugin_name = 2131755294;

        private string() {}
    }
}
