// Stand-in for the app maker's library sanvio.libs (not served by any registry): adapter.BasicAdapter.
package sanvio.libs.adapter;

import android.widget.BaseAdapter;

import sanvio.libs.util.ImageCache;

/**
 * Common base of the app's list adapters. Subclasses implement getCount, getItem, getItemId and
 * getView themselves; imageCache is one bitmap cache shared by the rows of the list.
 */
public abstract class BasicAdapter extends BaseAdapter {
    protected ImageCache imageCache = new ImageCache();
}
