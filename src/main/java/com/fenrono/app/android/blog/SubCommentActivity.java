/*
 * Hosts one SubCommetFragment for replies to a single blog comment, which arrives as the
 * serializable extra mBlogComment and is forwarded in the fragment's arguments. Photo picking is
 * delegated to static BlogActivity helpers, both the request and the result.
 */
package com.fenrono.app.android.blog;

import android.content.Intent;
import android.os.Bundle;

import com.fenrono.app.android.BaseActivity;
import com.fenrono.app.android.BlogActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.fragment.SubCommetFragment;
import com.fenrono.app.android.utils.bus.EventRequestPhoto;

import org.greenrobot.eventbus.Subscribe;

public class SubCommentActivity extends BaseActivity {
    private BlogComment mBlogComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sub_comment);
        // Without any extras getExtras() returns null and this line throws, so the starter must
        // supply this extra.
        mBlogComment = (BlogComment) getIntent().getExtras().getSerializable("mBlogComment");

        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {

    }

    @Override
    public void setUpView() {

        fm = this.getSupportFragmentManager();
        ft = fm.beginTransaction();
        // Back-stack entries are popped before lyFragment is replaced; commitAllowingStateLoss
        // still commits after state has been saved.
        fm.popBackStack();

        SubCommetFragment fragment = new SubCommetFragment();
        Bundle args = new Bundle();
        args.putSerializable("mBlogComment", mBlogComment);
        fragment.setArguments(args);
        ft.replace(R.id.lyFragment, fragment);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void initFragment() {

    }

    // The reply input asks its host for a photo; BlogActivity does the picking for both hosts.
    @Subscribe
    public void onEventMessage(EventRequestPhoto event) {
        BlogActivity.requestPhoto(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes with its request code to BlogActivity.onPhotoResult after the base
        // class has seen it.
        BlogActivity.onPhotoResult(this, requestCode, resultCode, data);
    }
}
