/*
 * Lists the attachments of one notice and opens the one tapped. onCreateView takes the notice from
 * the "mclsNotice" argument and gets its attachment list through getCal. setupView binds that list
 * to the ListView through AnnexlistADT. A row tap passes that attachment's Guid to
 * SystemMethod.openWebsite.
 */
package com.fenrono.app.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.AnnexlistADT;
import com.fenrono.app.android.dbclass.clsAnnexlist;
import com.fenrono.app.android.dbclass.clsNotice;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.view.TitleBarView;

import java.util.List;

/**
 * 公告附件列表
 */
public class NoticeAnnexlistFragment extends AWCFragment {
	private ListView annex_list;// 列表
	private AnnexlistADT imadt;// 适配器
	private List<clsAnnexlist> list;// 附件对象列表
	private clsNotice clsNotice;// 公告对象
	private TitleBarView titleBarView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mBaseView = inflater.inflate(R.layout.fragment_annexlist, container,
				false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// When a bundle is given it must hold a notice under this key. Without arguments list
			// stays null and is handed to the adapter as it is.
			clsNotice = bundle.getParcelable("mclsNotice");
			list = clsNotice.getCal();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}

	@Override
	protected void findView() {

		annex_list = (ListView) mBaseView.findViewById(R.id.annex_list);
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
	}

	@Override
	protected void setupView() {
		titleBarView.setTitle(R.string.str_annunciate);
		titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
		imadt = new AnnexlistADT(list, mContext);
		annex_list.setAdapter(imadt);
		annex_list.setOnItemClickListener(annexlistOnitemclick);
	}

	private AdapterView.OnItemClickListener annexlistOnitemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is read back from the ListView, so it is the adapter's element at the
			// tapped position.
			clsAnnexlist annexlist = (clsAnnexlist) ((ListView) parent)
					.getItemAtPosition(position);
			SystemMethod.openWebsite(mContext, annexlist.getGuid());
		}
	};

}
