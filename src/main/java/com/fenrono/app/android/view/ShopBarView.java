/*
 * Shows a three-tab shop bar: shop home, collected items and cart. A tap swaps the tab icons and
 * replaces the content of `R.id.lyFragment` with a new fragment after emptying the back stack. The
 * collected and cart tabs open only for users whose login status is not `NOT_LOGINED`; others get
 * a login dialog and the bar stays unchanged. The view's context must be a `FragmentActivity`
 * whose layout contains `lyFragment`.
 */
package com.fenrono.app.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.fragment.ShopOneFragment;
import com.fenrono.app.android.fragment.ShopThreeFragment;
import com.fenrono.app.android.fragment.ShopTwoFragment;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.UserKeeper;

public class ShopBarView extends LinearLayout{

  private LinearLayout lyShopindex,lyCollected,lyShopcart;
  private ImageView imgShopIndex,imgCollected,imgShopcart;
  private Context mContext;
  /**
   * Taken from the hosting activity; the cast in `CreateViews` throws ClassCastException for any
   * other context.
   */
  FragmentManager fManager;
  /**
   * Begun anew on each tab tap and committed within that tap.
   */
  FragmentTransaction transaction;
  /**
   * Each tap creates a new fragment, so these fields only hold the most recent instance.
   */
  private ShopOneFragment shopOneFragment;
  private ShopTwoFragment shopTwoFragment;
  private ShopThreeFragment shopThreeFragment;

  public ShopBarView(Context context) {
    super(context);
    CreateViews();
  }
  public ShopBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    CreateViews();
  }
  public ShopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    CreateViews();
  }
  private void CreateViews()
  {
    mContext = getContext();
    LayoutInflater inflater = LayoutInflater.from(mContext);
    inflater.inflate(R.layout.view_shopbar, this);
    fManager = ((FragmentActivity) mContext).getSupportFragmentManager();
    imgShopIndex = (ImageView) findViewById(R.id.img_shopindex);
    imgCollected = (ImageView) findViewById(R.id.img_collected);
    imgShopcart = (ImageView) findViewById(R.id.img_shopcart);

    lyShopindex = (LinearLayout) findViewById(R.id.lyShopindex);
    lyCollected = (LinearLayout) findViewById(R.id.lyCollected);
    lyShopcart = (LinearLayout) findViewById(R.id.lyShopcart);
    // Listeners are attached during construction, so every constructor yields working tabs.
    setUpViews();

  }
  public void setUpViews(){
    // One listener serves all three rows and dispatches on the clicked view's id.
    ImgClickListener mImgClick = new ImgClickListener();
    lyShopindex.setOnClickListener(mImgClick);
    lyCollected.setOnClickListener(mImgClick);
    lyShopcart.setOnClickListener(mImgClick);
  }

  /**
   * Resets all three icons to their unselected drawables; each tab then sets its own selected
   * drawable.
   */
  public void clearStatus(){
    imgShopIndex.setBackgroundResource(R.drawable.icon03_01);
    imgCollected.setBackgroundResource(R.drawable.icon07_01);
    imgShopcart.setBackgroundResource(R.drawable.icon08_01);

  }
  public class ImgClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.lyShopindex:

          clearStatus();
          imgShopIndex.setBackgroundResource(R.drawable.icon03_02);
          transaction = fManager.beginTransaction();
          shopOneFragment = new ShopOneFragment();

          // Pops every back stack entry, so after the switch Back does not return to an earlier
          // tab; the replace below is not added to the back stack either.
          fManager.popBackStack(null,
              FragmentManager.POP_BACK_STACK_INCLUSIVE);
          transaction.replace(R.id.lyFragment, shopOneFragment);
          // Commits without throwing if the activity state is already saved, at the cost of the
          // change possibly being lost on restore.
          transaction.commitAllowingStateLoss();

          break;
        case R.id.lyCollected:

          // Any login status other than NOT_LOGINED opens the tab.
          if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.NOT_LOGINED) {
            clearStatus();
            imgCollected.setBackgroundResource(R.drawable.icon07_02);
            transaction = fManager.beginTransaction();
            shopTwoFragment = new ShopTwoFragment();
            fManager.popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
            transaction.replace(R.id.lyFragment, shopTwoFragment);
            transaction.commitAllowingStateLoss();

          }
          else {
            // Without login, the icons and the shown fragment stay as they were.
            MessageUtils.showLoginDialog(getContext(), getContext().getString(R.string.shopLoginCheck));
          }
          break;
        case R.id.lyShopcart:
          // Uses the same login check as the collected tab.
          if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.NOT_LOGINED) {
            clearStatus();
            imgShopcart.setBackgroundResource(R.drawable.icon08_02);
            transaction = fManager.beginTransaction();
            shopThreeFragment = new ShopThreeFragment();
            fManager.popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
            transaction.replace(R.id.lyFragment, shopThreeFragment);
            transaction.commitAllowingStateLoss();

          }
          else {
            MessageUtils.showLoginDialog(getContext(), getContext().getString(R.string.shopLoginCheck));
          }

          break;
      }
    }
  }

}
