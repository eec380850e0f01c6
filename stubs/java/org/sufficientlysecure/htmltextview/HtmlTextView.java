// Stand-in for html-textview (org.sufficientlysecure.htmltextview), not served by any registry.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView showing HTML (Html.fromHtml). Its links are tappable; a tap goes to the
 * OnClickATagListener first, and opens the link as usual when there is none or it returns false.
 */
public class HtmlTextView extends TextView {
    private OnClickATagListener mOnClickATagListener;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickATagListener(OnClickATagListener listener) {
        mOnClickATagListener = listener;
    }

    public void setHtml(String html) {
        setHtml(html, null);
    }

    /** Shows html; img tags get their drawables from imageGetter (none when it is null). */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        Spanned spanned = Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ATagSpan(span.getURL(), text.subSequence(start, end).toString()), start, end, flags);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** A link span that asks the listener before opening the link. */
    private class ATagSpan extends URLSpan {
        private final String mSpannedText;

        ATagSpan(String url, String spannedText) {
            super(url);
            mSpannedText = spannedText;
        }

        @Override
        public void onClick(View widget) {
            if (mOnClickATagListener != null
                    && mOnClickATagListener.onClick(widget, mSpannedText, getURL())) {
                return;
            }
            super.onClick(widget);
        }
    }
}
