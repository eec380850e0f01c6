// Stand-in for the JPush (Jiguang) Android SDK, not served by any registry: cn.jpush.android.api.InstrumentedActivity.
package cn.jpush.android.api;

import android.app.Activity;

/**
 * An Activity that reports its resume/pause to JPushInterface.
 */
public class InstrumentedActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
