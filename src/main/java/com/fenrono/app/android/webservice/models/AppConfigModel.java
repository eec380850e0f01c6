/*
 * Holds app settings as public fields with no logic: feature flags, a campaign link, payment and
 * card options, and shipping choices with their costs and default.
 */
package com.fenrono.app.android.webservice.models;

public class AppConfigModel {
    /**
     * Set to false explicitly, which matches the Java default for any unset boolean field.
     */
    public boolean mobile_appication_https = false;
    public boolean online_shop;
    public boolean campaign_mode_status;
    public String campaign_url;
    public boolean usd_payment_accept = false;
    public boolean show_emember_card;
    public boolean shipping_method_self_pick_up;
    public int shipping_stationery_costs;
    public boolean shipping_method_registered_mail;
    public boolean shipping_method_air_mail;
    public boolean shipping_method_speed_post;
    public boolean shipping_method_sfexpress;
    public int shipping_method_default_value;
}
