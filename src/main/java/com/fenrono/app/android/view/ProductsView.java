/*
 * Shows one shop product as a row: the constructor inflates the row layout into this view, and
 * `setData` binds a `Product` and calls `reloadView` to fill it. `reloadView` loads the product
 * image from a file in the app cache directory named after the product. If that file is missing it
 * starts a `DownloadImage` task, which writes a PNG cache file and shows the image if the row
 * still holds the same product. It then sets the badge, stock label, prices with sale
 * strike-through, points, and member or non-member pricing based on login state. `reloadView`
 * needs `setData` to have been called first.
 */
package com.fenrono.app.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.shopclass.Product;
import com.fenrono.app.android.unit.UserKeeper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProductsView extends LinearLayout{
  /**
   * The bound product; null until `setData`. `DownloadImage` compares its snapshot against this
   * field, so a task started for an earlier product does not overwrite the icon.
   */
  private Product listItems;
  public ImageView img_producticon;
  private ImageView imageHot,imageNew,imageNewHot;
  public TextView txt_productname;
  public TextView txt_labelprice;
  public TextView txt_productprice;
  public TextView txt_productregprice;
  public TextView txt_productpoint;
  public TextView txt_shortsupply;
  public TextView textNonMemberPriceLabel,textNonMemberPrice;

  private View viewNonMemberPrice;
  private Context mContext;
  /**
   * Cache file for the bound product, or null when the product name would resolve outside the
   * cache directory.
   */
  private File cacheImage;
  /**
   * Prefix put before every price, uppercased each time it is used.
   */
  private String currency;
  private File cacheDir;

  public ProductsView(Context context,String currency_) {
    super(context);
    mContext = context;
    this.currency = currency_;
    createViews();
  }
  private void createViews()
  {
    // Reads back the context the super constructor stored, which is the one passed in.
    mContext = getContext();
    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.item_shopproducts, this);
    img_producticon = (ImageView) findViewById(R.id.img_producticon);
    txt_productname = (TextView) findViewById(R.id.txt_productname);
    txt_labelprice = (TextView) findViewById(R.id.txt_labelprice);
    txt_productprice = (TextView) findViewById(R.id.txt_productprice);
    txt_productregprice = (TextView) findViewById(R.id.txt_productregprice);
    txt_productpoint = (TextView) findViewById(R.id.txt_productpoint);
    txt_shortsupply = (TextView) findViewById(R.id.txt_shortsupply);
    textNonMemberPriceLabel = (TextView) findViewById(R.id.textNonMemberPriceLabel);
    textNonMemberPrice = (TextView) findViewById(R.id.textNonMemberPrice);
    viewNonMemberPrice = findViewById(R.id.layoutNonMemberPrice);

    imageHot = (ImageView) findViewById(R.id.imageHot);
    imageNew = (ImageView) findViewById(R.id.imageNew);

    imageNewHot = (ImageView) findViewById(R.id.imageNewHot);
    // Inflating with this view as root attaches the layout and returns this view, so the tag is
    // the row itself.
    setTag(view);
  }
  public void setData(Product listItems)
  {
    this.listItems = listItems;
    reloadView();
  }
  public void reloadView() {
    // The product name is used directly as the file name, e.g. name "Tea" gives <cacheDir>/Tea.
    cacheDir=mContext.getCacheDir();
    String name=listItems.getName();
    cacheImage= new File(cacheDir, name);
    // A name containing ".." or separators can resolve elsewhere; the cache file is then dropped,
    // so the image is downloaded but never written.
    if(!isInsideDir(cacheImage, cacheDir))
    {
      cacheImage = null;
    }
    // With no usable cache file, every reload starts a fresh download.
    if(cacheImage == null || !cacheImage.exists())
    {
      DownloadImage task = new DownloadImage();
      task.execute(listItems.getFeature_image());
    }
    else
    {
      // Decodes on the UI thread; an unreadable file yields null and clears the icon.
      Bitmap bitmap = BitmapFactory.decodeFile(cacheImage.getAbsolutePath());
      img_producticon.setImageBitmap(bitmap);
    }
    txt_productname.setText(listItems.getName());
    // All badges are reset first because the row can be rebound to another product.
    imageNew.setVisibility(INVISIBLE);
    imageHot.setVisibility(INVISIBLE);
    imageNewHot.setVisibility(INVISIBLE);
    // The type is compared after trimming and must be non-null; any other value leaves all three
    // badges hidden.
    if(listItems.getType().trim().equals("new"))
    {
      imageNew.setVisibility(VISIBLE);
    }
    else if(listItems.getType().trim().equals("hot"))
    {
      imageHot.setVisibility(VISIBLE);
    }
    else if(listItems.getType().trim().equals("newhot"))
    {
      imageNewHot.setVisibility(VISIBLE);
    }
    if(!listItems.isIs_in_stock())
    {
      txt_shortsupply.setVisibility(VISIBLE);
    }
    else
    {
      txt_shortsupply.setVisibility(INVISIBLE);
    }
    // All price views are shown here; the regular-price view is hidden again below when there is
    // no discount.
    txt_labelprice.setVisibility(VISIBLE);
    this.txt_productprice.setVisibility(VISIBLE);
    txt_productregprice.setVisibility(VISIBLE);
    this.txt_productprice.setText(currency.toUpperCase() + listItems.getPrice());

    // If a parse fails, the values parsed so far stay. A bad regular price leaves both at 0.0 with
    // no discount, while a bad price after a good regular price leaves dPrice 0.0 below it.
    double dRegPrice=0.0,dPrice=0.0;
    try {
      dRegPrice=Double.parseDouble(listItems.getRegular_price());
      dPrice=Double.parseDouble(listItems.getPrice());
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    // Example: regular "120", price "99": 99 < 120, so txt_productregprice shows 99 and
    // txt_productprice shows 120 struck through.
    if(dPrice<dRegPrice)
    {
      txt_productregprice.setVisibility(VISIBLE);
      txt_productregprice.setText(currency.toUpperCase() + listItems.getPrice());
      this.txt_productprice.setText(currency.toUpperCase() + listItems.getRegular_price());
      // Flags are OR'ed in and masked out rather than replaced, keeping other paint flags; the
      // else branch clears the strike-through left from a previous product.
      txt_productprice.setPaintFlags(txt_productprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
    else
    {
      txt_productregprice.setVisibility(INVISIBLE);
      txt_productprice.setPaintFlags(txt_productprice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }


    // The point value must be non-null; a blank one uses GONE so the row takes no space.
    if(!listItems.getPoint().trim().equals(""))
    {
      txt_productpoint.setVisibility(VISIBLE);
      txt_productpoint.setText("+ "+listItems.getPoint() + "pts");
    }
    else
    {
      txt_productpoint.setVisibility(GONE);
    }

    // Logged-in users get the shop price label and no non-member block; others get the member
    // price label plus the non-member price.
    if (UserKeeper.IsLogined(mContext)) {
      txt_labelprice.setText(mContext.getString(R.string.shopPrice));
      viewNonMemberPrice.setVisibility(GONE);
    }
    else{
      txt_labelprice.setText(mContext.getString(R.string.member_price));
      viewNonMemberPrice.setVisibility(VISIBLE);

      // Exactly 0.0 means there is no non-member price; a message replaces the amount and its
      // label is hidden.
      if(listItems.getNonMemberPrice()==0.0){
        textNonMemberPriceLabel.setVisibility(GONE);
        textNonMemberPrice.setText(mContext.getString(R.string.product_no_non_member));
      }
      else {
        textNonMemberPriceLabel.setVisibility(VISIBLE);
        textNonMemberPrice.setText(currency.toUpperCase() + listItems.displayNonMemberPrice());
      }

    }

  }

  /**
   * Canonical paths resolve ".." and links before comparing. The appended separator keeps a
   * sibling such as "cache2" from matching "cache" and also rejects the directory itself. An
   * IOException counts as outside.
   */
  private static boolean isInsideDir(File file, File dir) {
    try {
      String base = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  public void destroyView() {
  }
  public Product getData()
  {
    return listItems;
  }

  /**
   * Field initializers run when `reloadView` creates the task, capturing that call's cache file
   * and product so a later rebind cannot change them.
   */
  private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
    private final File target = cacheImage;
    private final Product item = listItems;
    @Override
    protected Bitmap doInBackground(String... URL) {
      // Only the first URL is used.
      String imageURL = URL[0];
      Log.d("..","DownloadImage doInBackground");
      Bitmap bitmap = null;
      InputStream in = null;
      try {
        // Download Image from URL
        java.net.URL url = new java.net.URL(imageURL);
        // Decode Bitmap
        in = url.openStream();
        // decodeStream returns null for data that is not an image; any exception is logged and
        // null is returned.
        bitmap = BitmapFactory.decodeStream(in);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (in != null) {
            in.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      FileOutputStream out = null;
      try {
        // Only cache a successfully downloaded image, so a failed download is retried later
        if (bitmap != null && target != null) {
          // The cache file is written on the UI thread, as PNG, at the cache file of the product
          // the task was started for.
          out = new FileOutputStream(target);
          // PNG is lossless, so the quality argument has no effect.
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (out != null) {
            out.close();
          }

        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      //Set the bitmap into ImageView
      if (item == listItems) {
        // Only reached while the row still holds the same product; a null bitmap clears the icon.
        img_producticon.setImageBitmap(bitmap);
      }
    }
  }
}
