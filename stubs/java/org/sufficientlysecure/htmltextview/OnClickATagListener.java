// Stand-in for html-textview (org.sufficientlysecure.htmltextview), not served by any registry.
package org.sufficientlysecure.htmltextview;

import android.view.View;

/**
 * Told when a link (an a tag) in an HtmlTextView is tapped.
 */
public interface OnClickATagListener {
    /**
     * @param widget      the HtmlTextView
     * @param spannedText the link's text
     * @param href        the link's target
     * @return true when the tap was handled; false lets the link open as usual
     */
    boolean onClick(View widget, String spannedText, String href);
}
