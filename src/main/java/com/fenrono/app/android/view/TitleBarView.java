/*
 * A title bar that inflates a fixed layout into itself. It lets the host screen set the title
 * text, show or hide a left image, a right image and a right text, and attach click handlers to
 * each of them. Every constructor calls createViews, so the four child references are bound before
 * any setter can be used.
 */
package com.fenrono.app.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;

public class TitleBarView extends RelativeLayout{
    private Context mContext;

    private ImageView imgBarLeft;
    private ImageView imgBarRight;
    private TextView textBarRight;
    private TextView txtBarTitle;

    public TitleBarView(Context context) {
        super(context);
        createViews();
    }


    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createViews();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createViews();
    }

    private void createViews() {
        mContext = getContext();
        // Attaching to this (the true argument) makes the inflated children part of this layout,
        // which is why findViewById on this view finds them in the next lines.
        LayoutInflater.from(mContext).inflate(R.layout.view_title_bar, this, true);
        imgBarLeft = (ImageView) findViewById(R.id.imgBarLeft);
        imgBarRight = (ImageView) findViewById(R.id.imgBarRight);
        txtBarTitle = (TextView) findViewById(R.id.txtBarTitle);
        textBarRight = (TextView) findViewById(R.id.textBarRight);
    }

    public void setTitle(int strRes){
        txtBarTitle.setText(strRes);
    }

    public void setTitle(String strRes){
        txtBarTitle.setText(strRes);
    }

    /**
     * The image and listener are applied only when visibility is VISIBLE. For GONE or INVISIBLE
     * the view is hidden, and its earlier image and listener stay as they were.
     */
    public void setupImgBarLeft(int visibility, int imgRes, View.OnClickListener clickListener){
        imgBarLeft.setVisibility(visibility);
        if(visibility == VISIBLE){
            imgBarLeft.setImageResource(imgRes);
            imgBarLeft.setOnClickListener(clickListener);
        }
    }
    /**
     * Same as the three-argument form, but leaves whatever image the view already has untouched.
     */
    public void setupImgBarLeft(int visibility, View.OnClickListener clickListener){
        imgBarLeft.setVisibility(visibility);
        if(visibility == VISIBLE){
            imgBarLeft.setOnClickListener(clickListener);
        }
    }

    /**
     * Mirror of setupImgBarLeft for the right image, with the same VISIBLE-only rule for the image
     * and the listener.
     */
    public void setupImgBarRight(int visibility, int imgRes, View.OnClickListener clickListener){
        imgBarRight.setVisibility(visibility);
        if(visibility == VISIBLE){
            imgBarRight.setImageResource(imgRes);
            imgBarRight.setOnClickListener(clickListener);
        }
    }
    public void setupImgBarRight(int visibility, View.OnClickListener clickListener){
        imgBarRight.setVisibility(visibility);
        if(visibility == VISIBLE){
            imgBarRight.setOnClickListener(clickListener);
        }
    }
    /**
     * Unlike the image setters, this sets the text whatever the visibility is. Only the listener
     * waits for VISIBLE.
     */
    public void setuptextBarRight(int visibility, String text, View.OnClickListener clickListener){
        textBarRight.setVisibility(visibility);
        textBarRight.setText(text);
        if(visibility == VISIBLE){
            textBarRight.setOnClickListener(clickListener);
        }
    }

    /**
     * The listener goes on the title text only, not on the whole bar.
     */
    public void setTitleOnClickListener(View.OnClickListener clickListener){
        txtBarTitle.setOnClickListener(clickListener);
    }

}
