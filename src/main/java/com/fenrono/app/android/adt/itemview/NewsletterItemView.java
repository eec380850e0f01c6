/*
 * Shows a newsletter row with its title in the current language and a drawable chosen by the
 * newsletter date. reloadView builds a resource name from the date and looks it up by name at run
 * time, so the drawable must exist under exactly that name. setData stores the newsletter and
 * calls reloadView; getData returns it.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsNewsletter;
import com.fenrono.app.android.unit.LanguageSetting;

public class NewsletterItemView extends LinearLayout {
	private Context mContext;
	
	private clsNewsletter mclsNewsletter;
	private TextView txtTitle;
	private ImageView imageView1;
	
	
	public NewsletterItemView(Context context) {
		super(context);
		mContext = context;
		createViews();
	}
	
	private void createViews(){
		mContext = getContext();
		LayoutInflater inflater = LayoutInflater.from( mContext );
		inflater.inflate(R.layout.item_newsletter, this);

		txtTitle = (TextView)findViewById(R.id.txtTitle);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
	}
	
	public void setData(clsNewsletter data){
		mclsNewsletter = data;
		reloadView();
	}
	
	public void reloadView(){
		txtTitle.setText( mclsNewsletter.getTitle(LanguageSetting.mCurLanguage)  );
		
		String thumpPath = mclsNewsletter.getDate();
		
		// Removing the dashes turns "2016-03-15" into "20160315", whose first six characters
		// "201603" give "drawable/club201603".
		thumpPath = thumpPath.replace("-", "");
		
		// drawable named after the year and month of the newsletter
		String imagePath = "drawable/clubdefault";
		
		
		// The 2015 test matches the year anywhere in the string, while 2016 and 2017 must lead it;
		// any other date keeps "drawable/clubdefault". A matched date shorter than six characters
		// throws.
		if (thumpPath.indexOf("2015") != -1) {
			imagePath = "drawable/club" + thumpPath.substring(0, 6);
		} 
		else if (thumpPath.startsWith("2016")) {
			imagePath = "drawable/club" + thumpPath.substring(0, 6);
		}
		else if (thumpPath.startsWith("2017")) {
			imagePath = "drawable/club" + thumpPath.substring(0, 6);
		}

		// getIdentifier returns 0 when no drawable has that name.
		int imageId = mContext.getResources().getIdentifier(imagePath, null, mContext.getPackageName());

		imageView1.setImageResource(imageId);
	}
	
	public clsNewsletter getData(){
		return mclsNewsletter;
	}
	
	public void destroyView(){
		
	}
}
