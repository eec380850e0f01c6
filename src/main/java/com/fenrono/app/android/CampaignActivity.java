package com.fenrono.app.android;

/**
 * The campaign page that the app opens while app_config reports campaign mode on. All of its work
 * is done by BackupCampaignActivity; the inherited startActivity starts this class.
 */
public class CampaignActivity extends BackupCampaignActivity {
}
