// Stand-in for the app maker's library sanvio.libs (not served by any registry): view.InputMethodLayout.
package sanvio.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports when the soft keyboard shows or hides, judged from its own height:
 * a shrink at the same width means the keyboard came up, growing back means it went away.
 */
public class InputMethodLayout extends LinearLayout {

    public interface OnSizeChangedListenner {
        void onSizeChange(boolean isShow, int w, int h);
    }

    private OnSizeChangedListenner mListener;

    public InputMethodLayout(Context context) {
        super(context);
    }

    public InputMethodLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old size 0) and width changes (rotation) are no keyboard change.
        if (mListener == null || oldh == 0 || w != oldw || h == oldh) {
            return;
        }
        mListener.onSizeChange(h < oldh, w, h);
    }
}
