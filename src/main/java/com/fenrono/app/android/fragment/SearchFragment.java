package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.view.BlogSearchView;

/**
 * Blog search: a keyword box and four tabs (all, text, photo, video), each with its own
 * BlogSearchView. It is added over the blog list, which stays hidden underneath; the back icon
 * pops it off the back stack.
 */
public class SearchFragment extends Fragment {

	private static final int TAB_ALL = 0, TAB_WORD = 1, TAB_PHOTO = 2, TAB_VIDEO = 3;

	private EditText txtKeyword;
	private TextView[] tabs;
	private BlogSearchView[] searchViews;
	/** The keyword each tab last searched with; null while the tab has not searched. */
	private final String[] searchedKeyword = new String[4];
	private String mKeyword;
	private int mCurrentTab = TAB_ALL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_blog_search, container, false);

		txtKeyword = (EditText) view.findViewById(R.id.txtKeyword);
		tabs = new TextView[] {
				(TextView) view.findViewById(R.id.tabAll),
				(TextView) view.findViewById(R.id.tabWord),
				(TextView) view.findViewById(R.id.tabPhoto),
				(TextView) view.findViewById(R.id.tabVideo) };
		searchViews = new BlogSearchView[] {
				(BlogSearchView) view.findViewById(R.id.searchAll),
				(BlogSearchView) view.findViewById(R.id.searchWord),
				(BlogSearchView) view.findViewById(R.id.searchPhoto),
				(BlogSearchView) view.findViewById(R.id.searchVideo) };

		for (int i = 0; i < searchViews.length; i++) {
			searchViews[i].setFragment(this);
			final int tab = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(tab);
				}
			});
		}

		((ImageView) view.findViewById(R.id.img_menu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		((ImageView) view.findViewById(R.id.imgSearch)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		txtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		showTabState();
		return view;
	}

	/** Starts a search of the current tab with the typed keyword; an empty keyword is refused. */
	private void search() {
		String keyword = txtKeyword.getText().toString().trim();
		if (keyword.length() == 0) {
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.blog_search_missing_keyword)
					.setPositiveButton(R.string.str_not_login_ok, null)
					.show();
			return;
		}
		hideKeyboard();
		mKeyword = keyword;
		for (BlogSearchView v : searchViews) {
			v.setKeyword(keyword);
		}
		selectTab(mCurrentTab);
	}

	/**
	 * Shows one tab. A tab loads the first time it is shown with a keyword, and loads again when
	 * the keyword has changed since its last search.
	 */
	private void selectTab(int tab) {
		mCurrentTab = tab;
		showTabState();
		if (mKeyword == null) {
			return;
		}
		BlogSearchView v = searchViews[tab];
		boolean first = searchedKeyword[tab] == null;
		switch (tab) {
			case TAB_ALL:
				v.showAll();
				if (!first && !mKeyword.equals(searchedKeyword[tab])) v.refreshAll();
				break;
			case TAB_WORD:
				v.showWord();
				if (!first && !mKeyword.equals(searchedKeyword[tab])) v.refreshWord();
				break;
			case TAB_PHOTO:
				v.showPhoto();
				if (!first && !mKeyword.equals(searchedKeyword[tab])) v.refreshPhoto();
				break;
			case TAB_VIDEO:
				v.showVideo();
				if (!first && !mKeyword.equals(searchedKeyword[tab])) v.refreshVideo();
				break;
		}
		searchedKeyword[tab] = mKeyword;
	}

	/** Highlights the current tab and shows only its list. */
	private void showTabState() {
		for (int i = 0; i < tabs.length; i++) {
			boolean on = i == mCurrentTab;
			tabs[i].setTextColor(getResources().getColor(on ? R.color.blog_tab_on : R.color.blog_tab_off));
			if (on) {
				searchViews[i].setVisibility(View.VISIBLE);
			} else {
				searchViews[i].hide();
			}
		}
	}

	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtKeyword.getWindowToken(), 0);
		} catch (Exception e) {
			// no window yet
		}
	}
}
