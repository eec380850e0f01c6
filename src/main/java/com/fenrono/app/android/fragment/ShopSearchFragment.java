/*
 * Lets the user enter a keyword and, when the search icon is tapped, hands the keyword, the
 * currency argument and view mode 10 to the embedded ShopGridView, then calls show() so the grid
 * loads results. The currency travels in the fragment's argument Bundle and is read back in
 * onCreateView. The menu icon pops the back stack.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.view.ShopGridView;

public class ShopSearchFragment extends Fragment
{

    private TextView txtKeyword;
    private ImageView imgSearch;

    private ShopGridView mShopGridView;
    private String currency;

    /**
     * Currency goes into the argument Bundle rather than a field because the framework keeps
     * fragment arguments when it recreates the fragment, and onCreateView reads it from there.
     */
    public ShopSearchFragment(String currency) {
        Bundle args = new Bundle();
        args.putString("currency", currency);
        setArguments(args);
    }

    /**
     * The framework recreates fragments through this public no-argument constructor and then
     * restores their saved arguments, so the currency is still found; creating the fragment fresh
     * with this constructor leaves no arguments.
     */
    public ShopSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // getArguments() is dereferenced without a check, so the fragment must have arguments,
        // normally from the currency constructor, before its view is created.
        currency = getArguments().getString("currency");
        View view = inflater.inflate(R.layout.frament_shopsearch, container,
                false);
        imgSearch = (ImageView) view.findViewById(R.id.imgSearch);

        txtKeyword = (TextView) view.findViewById(R.id.txtKeyword);
        SearchOnClick mSearchOnClick = new SearchOnClick();
        imgSearch.setOnClickListener(mSearchOnClick);
        mShopGridView = (ShopGridView) view.findViewById(R.id.ShopLayout);
        // The grid gets a back-reference to this fragment before any search is run.
        mShopGridView.setFragment(this);

        ImageView img_menu=(ImageView)view.findViewById(R.id.img_menu);
        img_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }

    public class SearchOnClick implements View.OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // Only an exactly empty keyword raises the alert; a keyword of spaces passes through
            // to the grid.
            if (txtKeyword.getText().toString().equals(""))
            {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.shopMissingKeyword)
                        .setPositiveButton(R.string.str_not_login_ok, null)
                        .show();
            }
            else
            {
                // getCurrentFocus() returns null when no view has focus, so hiding the keyboard is
                // wrapped in a catch-all and the search still runs.
                try {
                    View view = getActivity().getCurrentFocus();
                    ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {}

                // Keyword and currency must be set before show(), because show() loads the grid
                // with whatever values it holds at that moment.
                mShopGridView.setKeyword(txtKeyword.getText().toString());
                mShopGridView.setCurrency(currency);
                mShopGridView.setViewMode(10);
                mShopGridView.show();
            }

        }

    }
}
