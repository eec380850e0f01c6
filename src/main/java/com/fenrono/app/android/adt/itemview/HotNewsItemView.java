/*
 * Shows one news item as a list row with its title and date, with the title text up to its first
 * "]" drawn in orange. setData stores the item and calls reloadView; getData returns the stored
 * item.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsNews;

public class HotNewsItemView extends LinearLayout{
	private Context mContext;
	
	private clsNews mclsNews;
	private TextView txtTitle;
	private TextView txtDisplayDate;
	
	public HotNewsItemView(Context context) {
		super(context);
		mContext = context;
		createViews();
	}
	
	private void createViews(){
		mContext = getContext();
		LayoutInflater inflater = LayoutInflater.from( mContext );
		inflater.inflate(R.layout.item_event, this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtDisplayDate = (TextView) findViewById(R.id.txtDisplayDate);
	}
	
	public void setData(clsNews data){
		mclsNews = data;
		reloadView();
	}
	
	public void reloadView(){
		// index > 0 needs a "]" after the first character; "[Hot] Sale" gives 4, so characters 0
		// to 4, "[Hot]", are coloured. A title without "]" or starting with it is set as plain
		// text.
		int index = mclsNews.getTitle().indexOf("]");
		if (index > 0) {
			// colour the leading "[...]" tag
			Spannable word = new SpannableString(mclsNews.getTitle());
			// 0xffff9800 is a fully opaque ARGB colour; the end index is exclusive, hence index +
			// 1 to include the "]".
			word.setSpan(new ForegroundColorSpan(0xffff9800), 0, index + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtTitle.setText(word);
		} else {
			txtTitle.setText(mclsNews.getTitle());
		}
		txtDisplayDate.setText(mclsNews.getDate());

	}
	
	public clsNews getData(){
		return mclsNews;
	}
	
	public void destroyView(){
		
	}

}
