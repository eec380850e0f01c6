/*
 * Collects a membership registration, validates it on confirm, and submits it from a background
 * task. Picker dialogs, radio groups, a date picker and two photo pickers write their choices into
 * the o-prefixed string fields. clsappdata supplies labels, fees and parallel arrays of display
 * names and codes. The confirm image only responds while the agreement box is checked. Its handler
 * checks the fields in a fixed order and stops at the first failure. AsynSure then checks any
 * guardian or referee numbers with UserWSHelper, calls MemberRegister, and opens the returned URL
 * in a WebViewFragment.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsAppData;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.utils.ImageHelper;
import com.fenrono.app.android.utils.SimpleLocalStorage;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.UserWSHelper;
import com.fenrono.app.android.webservice.models.AppConfigModel;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sanvio.libs.util.DialogUtils;

/**
 * Form state lives in the o-prefixed strings, which are what gets submitted. The widgets are only
 * read when the confirm handler copies them into those strings.
 */
@Deprecated
public class RegisterHKEnFragment extends AWCFragment {
	// ============================================= Variable
	// =========================================================
	// All Data
	private clsAppData clsappdata;
	/**
	 * Compared against "hk" to pick the city or country list and the phone zone handling. It is
	 * replaced by the "region" argument, which must not be null because equals is called on it.
	 */
	private String oRegion = "";
	/**
	 * Defaults that are sent when the user never touches the related control: HKD one-year term,
	 * normal delivery, male, language code 0 and size "XS". oFaxzone and oFaxnum stay empty
	 * because no field fills them.
	 */
	private String oPeriod = "0", oReceive = "0", oChname = "", oEnname = "",
			oGender = "M", oLang = "0", oSize = "XS", okd = "", oLevel = "0",
			oGdid = "", oGdname = "", oID = "", oPass = "", oAgreement = "1";
	/**
	 * These stay null until a picker, date listener or the confirm handler sets them. The confirm
	 * handler treats null and "" alike for the required ones.
	 */
	private String oYear, oMonth, oDay, oCountry, oNation, oCareer, oCompany,
			oBuildname, oRoad, oCity, oCC, oHpzone, oHpnum, oCpzone, oCpnum,
			oMbzone, oMbnum, oFaxzone = "", oFaxnum = "", oEmail, oPhoto,
			oMemid, oMemnick, oMemname,oIdPhoto;
	// Font Color
	private final int regfont = 0xffB5B5B5, gray = 0xff969696;

	// others
	private ProgressDialog mDialog;
	/**
	 * isAdult starts true, so the guardian fields are skipped until a birth date makes it false.
	 * isJudge true means ID-card mode and false means passport mode. isAgree mirrors the agreement
	 * checkbox.
	 */
	private boolean isAdult = true, isJudge = true,isAgree=false;
	/**
	 * Format strings for the registered-mail label, one for HKD fees and one for USD fees.
	 * ChechedChageList reformats the label with one of them whenever the term changes currency.
	 */
	private String ghHK, ghUS;

	// ============================================= Controls
	// ========================================================
	private RadioGroup term, express, sex, lang, size;
	private RadioButton termfive, termone, daofu, guahao, termoneus, termfiveus,
			btnXS, btnS, btnM, btnL, btnXL, btnXXL, btnXXXL, btn4XL;
	private Button btnid, btnpass;
	private EditText chname, surname, hpzone, cpzone, mbzone, gdid, gdname,
			hpnum, cpnum, mbnum, email, memid, memnick, memname, idtxt,
			passtxt, company, buildname, road, city;
	private TextView bridate, level, profess, rule, ctryorcity, livectry,
			nation, txtgdid, txtgdname, referee, textid, textpass;
	private ImageView file, upsel, sure,idCardfile,upidCardsel;
	private CheckBox agree;

	// ============================================= Initial
	// ========================================================
	public RegisterHKEnFragment() {
	}

	// ============================================= Override
	// ========================================================
	
	@Override
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {

		// The view is kept in mBaseView so findView can look up every control from it.
		mBaseView = inflater.inflate(R.layout.fragment_regist_hken, container, false);
		
		// get Arguments data
		Bundle bundle = getArguments();
		// Without arguments, clsappdata stays null and oRegion stays "". setupView reads
		// clsappdata without a null check, so a "clsAppData" argument is a precondition.
		if(bundle!=null){
			clsappdata = (clsAppData) bundle.get("clsAppData");
			oRegion = bundle.getString("region");
		}
		
		// clsappdata and oRegion are set before this call, and both findView and setupView read
		// them.
		return super.onCreateView(inflater, container, savedInstanceState);
	};

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, RegisterHKEnFragment.this);
	}

	@Override
	protected void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titlebarview);
		term = (RadioGroup) mBaseView.findViewById(R.id.radioGroup1);
		termone = (RadioButton) mBaseView.findViewById(R.id.btnOneHKD);
		termfive = (RadioButton) mBaseView.findViewById(R.id.btnFiveHKD);
		termoneus = (RadioButton) mBaseView.findViewById(R.id.btnOneUSD);
		termfiveus = (RadioButton) mBaseView.findViewById(R.id.btnFiveUSD);
		express = (RadioGroup) mBaseView.findViewById(R.id.radioGroup2);
		guahao = (RadioButton) mBaseView.findViewById(R.id.btnGuahao);
		daofu = (RadioButton) mBaseView.findViewById(R.id.btnDaofu);
		chname = (EditText) mBaseView.findViewById(R.id.txtRegister10);
		surname = (EditText) mBaseView.findViewById(R.id.txtRegister12);
		sex = (RadioGroup) mBaseView.findViewById(R.id.radioGroup3);
		bridate = (TextView) mBaseView.findViewById(R.id.txtRegister15);
		txtgdid = (TextView) mBaseView.findViewById(R.id.txtguarderid);
		txtgdname = (TextView) mBaseView.findViewById(R.id.txtguardername);
		gdid = (EditText) mBaseView.findViewById(R.id.guarderedit);
		gdname = (EditText) mBaseView.findViewById(R.id.guardernameedit);
		livectry = (TextView) mBaseView.findViewById(R.id.txtRegister17);
		nation = (TextView) mBaseView.findViewById(R.id.txtRegister19);
		btnid = (Button) mBaseView.findViewById(R.id.btncard);
		btnpass = (Button) mBaseView.findViewById(R.id.btnpass);
		textid = (TextView) mBaseView.findViewById(R.id.txtcard);
		textpass = (TextView) mBaseView.findViewById(R.id.txtpass);
		idtxt = (EditText) mBaseView.findViewById(R.id.cardedit);
		passtxt = (EditText) mBaseView.findViewById(R.id.passedit);
		level = (TextView) mBaseView.findViewById(R.id.txtRegister23);
		profess = (TextView) mBaseView.findViewById(R.id.txtRegister25);
		company = (EditText) mBaseView.findViewById(R.id.txtRegister28);
		buildname = (EditText) mBaseView.findViewById(R.id.txtRegister30);
		road = (EditText) mBaseView.findViewById(R.id.txtRegister32);
		city = (EditText) mBaseView.findViewById(R.id.txtRegister35);
		ctryorcity = (TextView) mBaseView.findViewById(R.id.txtRegister37);
		hpzone = (EditText) mBaseView.findViewById(R.id.txtRegister41);
		cpzone = (EditText) mBaseView.findViewById(R.id.txtRegister44);
		mbzone = (EditText) mBaseView.findViewById(R.id.txtRegister47);
		// 如果在國外退回外地區號
		if (!oRegion.equals("hk")) {
			// Outside "hk" the three zone fields start empty, so the user must type a zone; only
			// the company zone is checked later.
			hpzone.setText("");
			cpzone.setText("");
			mbzone.setText("");
		}
		hpnum = (EditText) mBaseView.findViewById(R.id.txtRegister40);
		cpnum = (EditText) mBaseView.findViewById(R.id.txtRegister43);
		mbnum = (EditText) mBaseView.findViewById(R.id.txtRegister46);
		email = (EditText) mBaseView.findViewById(R.id.txtRegister52);
		lang = (RadioGroup) mBaseView.findViewById(R.id.radiolang);
		size = (RadioGroup) mBaseView.findViewById(R.id.radioGroup4);
		btnXS = (RadioButton) mBaseView.findViewById(R.id.btnXS);
		btnS = (RadioButton) mBaseView.findViewById(R.id.btnS);
		btnM = (RadioButton) mBaseView.findViewById(R.id.btnM);
		btnL = (RadioButton) mBaseView.findViewById(R.id.btnL);
		btnXL = (RadioButton) mBaseView.findViewById(R.id.btnXL);
		btnXXL = (RadioButton) mBaseView.findViewById(R.id.btnXXL);
		btnXXXL = (RadioButton) mBaseView.findViewById(R.id.btnXXXL);
		btn4XL = (RadioButton) mBaseView.findViewById(R.id.btn4XL);
		upsel = (ImageView) mBaseView.findViewById(R.id.imgUploadfile);
		file = (ImageView) mBaseView.findViewById(R.id.imgfile);
		referee = (TextView) mBaseView.findViewById(R.id.txtRegister56);
		memid = (EditText) mBaseView.findViewById(R.id.txtRegister58);
		memnick = (EditText) mBaseView.findViewById(R.id.txtRegister60);
		memname = (EditText) mBaseView.findViewById(R.id.txtRegister62);
		rule = (TextView) mBaseView.findViewById(R.id.txtRegister63);
		agree = (CheckBox) mBaseView.findViewById(R.id.btnAgree);
		sure = (ImageView) mBaseView.findViewById(R.id.imgSure);
		upidCardsel=(ImageView)mBaseView.findViewById(R.id.imgUploadIdCardfile);
		idCardfile=(ImageView)mBaseView.findViewById(R.id.imgIdCardfile);
	}

	@Override
	protected void setupView() {
		// 將html desc 轉成 fromhtml
		((TextView)mBaseView.findViewById(R.id.idcard_desc)).setText(Html.fromHtml(getString(R.string.str_rege_idcard_desc)));
		((TextView)mBaseView.findViewById(R.id.remark_notice)).setText(Html.fromHtml(getString(R.string.str_rege_remark_notice)));
		titleBarView.setTitle(R.string.str_rege);
		titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
		titleBarView.setupImgBarRight(0, R.drawable.awc_home, homeClickListener);

		String registerText = getString(R.string.str_rege6);
		// getYear(0) must parse as an int. The five-year label runs from that year to that year
		// plus five.
		String year5 = "" + (Integer.parseInt(clsappdata.getYear(0)) + 5);
		String descOne = String.format(registerText, clsappdata.getYear(0),
				clsappdata.getYear(0), clsappdata.getOneYearFee(0));
		String descFive = String.format(getString(R.string.str_rege7),
				clsappdata.getYear(0), year5, clsappdata.getFiveYearfee(0));
		termone.setText(descOne);
		termfive.setText(descFive);

		ghHK = getString(R.string.str_rege11);
		ghUS = getString(R.string.str_rege11_1);
		// The initial label uses HKD fees to match the HKD one-year default in oPeriod.
		String gh = String.format(ghHK, clsappdata.getOneguahao_hkd(0),
				clsappdata.getFiveguahao_hkd(0));
		guahao.setText(gh);

		// A null one-year USD fee hides both USD terms and the daofu delivery option.
		if (clsappdata.getOneYearFeeUsd(0) == null) {
			termoneus.setVisibility(View.GONE);
			termfiveus.setVisibility(View.GONE);
			daofu.setVisibility(View.GONE);
		} else {
			descOne = String.format(getString(R.string.str_rege6),
					clsappdata.getYear(0), clsappdata.getYear(0),
					clsappdata.getOneYearFeeUsd(0));
			termoneus.setText(descOne);
			descFive = String.format(getString(R.string.str_rege7),
					clsappdata.getYear(0), year5,
					clsappdata.getFiveYearfeeUsd(0));
			termfiveus.setText(descFive);
		}

		// The stored "app_config" JSON must exist. Gson returns null for null input, and
		// usd_payment_accept is read without a check. This hides only the USD terms; daofu keeps
		// the visibility set above.
		String strAppConfig = SimpleLocalStorage.get(getContext(), "app_config");
		AppConfigModel appConfigModel = new Gson().fromJson(strAppConfig, AppConfigModel.class);
		if(!appConfigModel.usd_payment_accept){
			termoneus.setVisibility(View.GONE);
			termfiveus.setVisibility(View.GONE);
		}

		// One listener serves all five groups and tells them apart by the checked button id.
		term.setOnCheckedChangeListener(ChechedChageList);
		express.setOnCheckedChangeListener(ChechedChageList);
		sex.setOnCheckedChangeListener(ChechedChageList);
		lang.setOnCheckedChangeListener(ChechedChageList);
		size.setOnCheckedChangeListener(ChechedChageList);

		// Each entry must parse as an int. Values 0 to 7 disable and grey out XS through 4XL in
		// that order, and any other value is ignored.
		for (int i = 0; i < clsappdata.getUnavail().length; i++) {
			int a = Integer.parseInt(clsappdata.getUnavail()[i]);
			switch (a) {
			case 0:
				btnXS.setEnabled(false);
				btnXS.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 1:
				btnS.setEnabled(false);
				btnS.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 2:
				btnM.setEnabled(false);
				btnM.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 3:
				btnL.setEnabled(false);
				btnL.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 4:
				btnXL.setEnabled(false);
				btnXL.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 5:
				btnXXL.setEnabled(false);
				btnXXL.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 6:
				btnXXXL.setEnabled(false);
				btnXXXL.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 7:
				btn4XL.setEnabled(false);
				btn4XL.setTextColor(getResources().getColor(R.color.gray));
				break;
			}
		}

		bridate.setOnClickListener(DateDialogListener);

		// Inside "hk" the residence list shows getHk_city, and otherwise it shows getCountry.
		// HKAlearListener makes the same choice, so list and codes stay aligned.
		HKalert = new AlertDialog.Builder(mContext);
		if (oRegion.equals("hk"))
			HKalert.setItems(clsappdata.getHk_city(), HKAlearListener);
		else
			HKalert.setItems(clsappdata.getCountry(), HKAlearListener);
		// The dialog built here is discarded. AllOnClickListener calls show() on the builder,
		// which builds a fresh dialog for each click.
		HKalert.create();
		livectry.setOnClickListener(AllOnClickListener);

		NAalert = new AlertDialog.Builder(mContext);
		NAalert.setItems(clsappdata.getNation(), NAAlearListener);
		NAalert.create();
		nation.setOnClickListener(AllOnClickListener);

		LEalert = new AlertDialog.Builder(mContext);
		LEalert.setItems(clsappdata.getEd_level(), LEAlearListener);
		LEalert.create();
		level.setOnClickListener(AllOnClickListener);

		PRalert = new AlertDialog.Builder(mContext);
		PRalert.setItems(clsappdata.getCareer(), PRAlearListener);
		PRalert.create();
		profess.setOnClickListener(AllOnClickListener);

		CCalert = new AlertDialog.Builder(mContext);
		CCalert.setItems(clsappdata.getCountry(), CCAlearListener);
		CCalert.create();
		ctryorcity.setOnClickListener(AllOnClickListener);

		// The button and the label of each option both switch the mode, so tapping either works.
		btnid.setOnClickListener(JudgeClickListener);
		btnpass.setOnClickListener(JudgeClickListener);
		textid.setOnClickListener(JudgeClickListener);
		textpass.setOnClickListener(JudgeClickListener);

		// 第一次進來為顯示身分證
		// 所以護照身分證號輸入欄位為disable
		passtxt.setEnabled(!isJudge);

		// The member photo is required at submit. Only mOnResultListener fills oPhoto, from the
		// picker opened here.
		upsel.setOnClickListener(UpselClickListener);

		// sure gets no click listener here, so confirm stays inert until this box is checked.
		agree.setOnCheckedChangeListener(AgressClickListener);

		String descReferee = String.format(getString(R.string.str_rege53),
				clsappdata.getYear(0));
		referee.setText(descReferee);

		String descRule = String.format(getString(R.string.str_rege57),
				clsappdata.getYear(0));
		rule.setText(descRule);
		rule.setOnClickListener(RuleOnClick);

		// Shown by AsynSure before the request and dismissed when it finishes.
		mDialog = DialogUtils.CreateProgressDialog(getActivity(), R.string.loading);
		
		// idCard upload id
		upidCardsel.setOnClickListener(IdCardClickListener);
		idCardfile.setOnClickListener(IdCardClickListener); 
	}

	// ============================================= Function
	// ========================================================

	/**
	 * 判斷是否是Email Address
	 */
	public static boolean isEmail(String strEmail) {
		// Null or empty input returns false before the regex runs.
		if (strEmail == null || "".equals(strEmail)) {
			return false;
		}
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	// ============================================= Click
	// ===========================================================

	View.OnClickListener RuleOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The rule page address comes from clsappdata index 0.
			SystemMethod.openWebsite(mContext, clsappdata.getRule_url(0));
		}
	};

	CompoundButton.OnCheckedChangeListener AgressClickListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isAgree = isChecked;
			// Removing the listener when unchecked turns confirm off. The two drawables show the
			// enabled and disabled states.
			sure.setOnClickListener(isAgree ? SureClickListener : null);
			sure.setBackgroundResource(isAgree ? R.drawable.awc_app_confirm_en
					: R.drawable.awc_app_confirm01_en);
		}

	};

	View.OnClickListener JudgeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks on the two buttons and the two labels reduce to the single flag isJudge.
			switch (v.getId()) {
			case R.id.btncard:
				isJudge = true;
				break;
			case R.id.txtcard:
				isJudge = true;
				break;
			case R.id.btnpass:
				isJudge = false;
				break;
			case R.id.txtpass:
				isJudge = false;
				break;
			}

			// The selected option gets the select001 background and regfont1 text, and the other
			// option gets select002 and gray.
			btnid.setBackgroundResource(isJudge ? R.drawable.awc_app_select001
					: R.drawable.awc_app_select002);
			btnpass.setBackgroundResource(isJudge ? R.drawable.awc_app_select002
					: R.drawable.awc_app_select001);
			textid.setTextColor(getResources().getColor(isJudge ? R.color.regfont1
					: R.color.gray));
			textpass.setTextColor(getResources().getColor(isJudge ? R.color.gray
					: R.color.regfont1));

			idtxt.setEnabled(isJudge);
			passtxt.setEnabled(!isJudge);

			// The disabled field is emptied, so at most one of oID and oPass can be non-empty at
			// submit.
			if (!isJudge) {
				idtxt.setText("");
				passtxt.requestFocus();
			} else {
				idtxt.requestFocus();
				passtxt.setText("");
			}
		}
	};

	View.OnClickListener AllOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each picker label opens its own list dialog, and ids not listed here do nothing.
			switch (v.getId()) {
			case R.id.txtRegister17:
				HKalert.show();
				break;
			case R.id.txtRegister19:
				NAalert.show();
				break;
			case R.id.txtRegister23:
				LEalert.show();
				break;
			case R.id.txtRegister25:
				PRalert.show();
				break;
			case R.id.txtRegister37:
				CCalert.show();
				break;
			}

		}
	};

	// All AlertDialog Listener
	DialogInterface.OnClickListener HKAlearListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The display array and the code array are parallel, so which indexes both. getHk_city
			// pairs with getHK_short, and getCountry pairs with getCC.
			if (oRegion.equals("hk")) {
				livectry.setText(clsappdata.getHk_city()[which]);
				oCountry = clsappdata.getHK_short()[which];
			} else {
				livectry.setText(clsappdata.getCountry()[which]);
				oCountry = clsappdata.getCC()[which];
			}
		}
	};

	DialogInterface.OnClickListener NAAlearListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// getNation and getNa_short must have the same order and length.
			nation.setText(clsappdata.getNation()[which]);
			oNation = clsappdata.getNa_short()[which];
		}
	};

	DialogInterface.OnClickListener LEAlearListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			level.setText(clsappdata.getEd_level()[which]);
			// oLevel defaults to "0", so the later check for an empty level passes even if no
			// level was ever picked.
			oLevel = clsappdata.getED_short()[which];
		}
	};

	DialogInterface.OnClickListener PRAlearListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			profess.setText(clsappdata.getCareer()[which]);
			// oCareer starts null, so a career must be picked before submit.
			oCareer = clsappdata.getCa_short()[which];
		}
	};

	DialogInterface.OnClickListener CCAlearListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ctryorcity.setText(clsappdata.getCountry()[which]);
			// This is the address country, separate from the residence value in oCountry, although
			// both may read getCC.
			oCC = clsappdata.getCC()[which];
		}
	};

	View.OnClickListener SureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in screen order, and the first failure shows a dialog whose OK focuses
			// the field. For example, an empty English name with a filled Chinese name shows
			// mes0002, and nothing after it is checked.
			oChname = chname.getText().toString().trim();
			if (oChname == null || oChname.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0001, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						chname.requestFocus();
					}
				}, null);
				return;
			}

			oEnname = surname.getText().toString().trim();
			if (oEnname == null || oEnname.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0002, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						surname.requestFocus();
					}
				}, null);
				return;
			}

			// oDay is set only by oOnDateSetListener, so a null value means no date was picked.
			if (oDay == null || oDay.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0005, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						bridate.requestFocus();
					}
				}, null);
				return;
			}

			// Guardian id and name are read and required only for a minor. For an adult, oGdid and
			// oGdname keep whatever they already hold, initially "".
			if (!isAdult) {
				oGdid = gdid.getText().toString().trim();
				if (oGdid == null || oGdid.equals("")) {
					MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0003, R.string.ok, -1, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,int which) {
							gdid.requestFocus();
						}
					}, null);
					return;
				}

				oGdname = gdname.getText().toString().trim();
				if (oGdname == null || oGdname.equals("")) {
					MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0004, R.string.ok, -1, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,int which) {
							gdname.requestFocus();
						}
					}, null);
					return;
				}
			}

			// oCountry and oNation come only from their dialogs, so each is null until picked.
			if (oCountry == null || oCountry.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0006, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						livectry.requestFocus();
						livectry.requestFocusFromTouch();
					}
				}, null);
				return;
			}
			if (oNation == null || oNation.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0007, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						nation.requestFocus();
						nation.requestFocusFromTouch();
					}
				}, null);
				return;
			}

			// The ID number comes from idtxt in ID-card mode, the passport number from passtxt
			// in passport mode.
			oID = isJudge ? idtxt.getText().toString().trim() : "";
			oPass = isJudge ? "" : passtxt.getText().toString().trim();
			// Only the field for the current mode is read, and the other value is forced to "". An
			// empty active field therefore fails here.
			if (oID.equals("") && oPass.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0008, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						(isJudge ? idtxt : passtxt).requestFocus();
					}
				}, null);
				return;
			}

			if (oLevel == null || oLevel.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0010, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						level.requestFocus();
						level.requestFocusFromTouch();
					}
				}, null);
				return;
			}
			// oCareer starts null, unlike oLevel, so this check fails until a career is picked.
			if (oCareer == null || oCareer.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0023, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						profess.requestFocus();
						profess.requestFocusFromTouch();
					}
				}, null);
				return;
			}
			// All four address fields are read before any of them is checked, because the GBK
			// lengths are computed together below.
			oCompany = company.getText().toString().trim();

			oBuildname = buildname.getText().toString().trim();

			oRoad = road.getText().toString().trim();

			oCity = city.getText().toString().trim();

			// Company is required. Building is required too, but road and city are only limited in
			// length and may be empty.
			if (oCompany == null || oCompany.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0011, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						company.requestFocus();
					}
				}, null);
				return;
			}

			// GBK byte lengths of the address fields are limited to 36
			byte[] oneChar = null, twoChar = null, threeChar = null, fourChar = null;
			try {
				oneChar = oCompany.getBytes("GBK");
				twoChar = oBuildname.getBytes("GBK");
				threeChar = oRoad.getBytes("GBK");
				fourChar = oCity.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// GBK takes one byte per ASCII character and two per Chinese character. So 18 Chinese
			// characters (36 bytes) pass, and 19 (38 bytes) fail with mes0027.
			if (oneChar.length > 36) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0027, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						company.requestFocus();
					}
				}, null);
				return;
			}

			if (oBuildname == null || oBuildname.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0012, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						buildname.requestFocus();
					}
				}, null);
				return;
			}
			
			if (twoChar.length > 36) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0027, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						buildname.requestFocus();
					}
				}, null);
				return;
			}
			
			if (threeChar.length > 36) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0027, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						road.requestFocus();
					}
				}, null);
				return;
			}
			
			if (fourChar.length > 36) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0027, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						city.requestFocus();
					}
				}, null);
				return;
			}

			// oCC comes only from CCalert, so the address country must be picked.
			if (oCC == null || oCC.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0022, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						ctryorcity.requestFocus();
						ctryorcity.requestFocusFromTouch();
					}
				}, null);
				return;
			}

			// Of the zones only the company zone is required. Of the numbers the home and mobile
			// numbers are required and the company number is not.
			oHpzone = hpzone.getText().toString().trim();
			oCpzone = cpzone.getText().toString().trim();
			oMbzone = mbzone.getText().toString().trim();
			if (oCpzone == null || oCpzone.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0013, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						cpzone.requestFocus();
					}
				}, null);
				return;
			}

			oHpnum = hpnum.getText().toString().trim();
			oCpnum = cpnum.getText().toString().trim();
			oMbnum = mbnum.getText().toString().trim();
			oEmail = email.getText().toString().trim();
			if (oHpnum == null || oHpnum.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0014, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						hpnum.requestFocus();
					}
				}, null);
				return;
			}
			if (oMbnum == null || oMbnum.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0016, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						mbnum.requestFocus();
					}
				}, null);
				return;
			}

			// An empty email gives mes0019, and a non-empty one that fails isEmail gives mes0020.
			if (oEmail == null || oEmail.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0019, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						email.requestFocus();
					}
				}, null);
				return;
			} else if (!isEmail(oEmail)) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0020, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						email.requestFocus();
					}
				}, null);
				return;
			}

			// oPhoto holds the Base64 PNG made by mOnResultListener, so a missing or undecodable
			// picture fails here.
			if (oPhoto == null || oPhoto.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0021, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						upsel.requestFocus();
					}
				}, null);
				return;
			}

			oMemid = memid.getText().toString().trim();
			oMemnick = memnick.getText().toString().trim();
			oMemname = memname.getText().toString().trim();
			// Referee details are optional. Once a referee id is given, the nickname and name
			// become required.
			if (oMemid != null && !oMemid.equals("")) {
				if (oMemnick == null || oMemnick.equals("")) {
					MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0025, R.string.ok, -1, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,int which) {
							upsel.requestFocus();
						}
					}, null);
					return;
				}
				if (oMemname == null || oMemname.equals("")) {
					MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0026, R.string.ok, -1, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,int which) {
							upsel.requestFocus();
						}
					}, null);
					return;
				}
			}

			/* 新創會員加入 */
			new AsynSure().execute();
		}
	};

	View.OnClickListener UpselClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The picker is set not to crop, and the picture comes back through mOnResultListener.
			SelPhotoFragment selPhoto = new SelPhotoFragment();
			selPhoto.setCutPicture(false, 0, 0);
			selPhoto.setOnResultListener(mOnResultListener);
			selPhoto.show(getFragmentManager(), "SelPhotoFragment");
		}
	};

	// 選擇相片事件
	private SelPhotoFragment.OnResultListener mOnResultListener = new SelPhotoFragment.OnResultListener() {
		@Override
		public void onResultFun(String filename, String path) {
			// The picked photo is decoded with a sample size towards 640x640. PNG ignores the
			// quality value, so 100 has no effect. Base64.DEFAULT inserts line breaks into the
			// output.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight, which the sample size needs
			// before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path + "/" + filename, options);
			options.inSampleSize = ImageHelper.calculateInSampleSize(options, 640, 640);
			options.inJustDecodeBounds = false;
			Bitmap pBitmap = BitmapFactory.decodeFile(path + "/" + filename, options);
			// An undecodable file leaves the preview and oPhoto unchanged.
			if (pBitmap == null) {
				return;
			}
			file.setImageBitmap(pBitmap);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] pngBytes = baos.toByteArray();
			// The upload uses the downsampled bitmap, not the original file bytes.
			oPhoto = Base64.encodeToString(pngBytes, Base64.DEFAULT);
		}
	};

	// 日期選單事件
	private final Calendar mSelectDate = Calendar.getInstance();
	/**
	 * mSelectDate is updated by each pick and passed back to the next dialog, so one Calendar
	 * holds the last choice.
	 */
	View.OnClickListener DateDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CalendarDialogFragment cdf = new CalendarDialogFragment();
			cdf.SetDialog(mSelectDate, R.string.str_rege19, oOnDateSetListener);
			cdf.show(getFragmentManager(), "");
		}
	};
	
	DatePickerDialog.OnDateSetListener oOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker monthDayPicker, int year, int monthOfYear,
				int dayOfMonth) {
			// Adulthood comes from years alone. If the current year minus the birth year is under
			// 12, isAdult is false and the guardian fields open. A difference of 12 counts as
			// adult whatever the month and day.
			int currentYear = Integer.parseInt(clsappdata.getYear(0));
			// 判斷是否是成人
			isAdult = currentYear - year < 12 ? false : true;

			mSelectDate.set(Calendar.YEAR, year);
			mSelectDate.set(Calendar.MONTH, monthOfYear);
			mSelectDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			// regfont greys the guardian labels out for adults, and gray is used for minors.
			txtgdid.setTextColor(isAdult ? regfont : gray);
			txtgdname.setTextColor(isAdult ? regfont : gray);
			gdid.setFocusable(!isAdult);
			gdname.setFocusable(!isAdult);
			gdid.setFocusableInTouchMode(!isAdult);
			gdname.setFocusableInTouchMode(!isAdult);
			// The label shows a one-based month, while oMonth keeps the zero-based monthOfYear
			// from the picker.
			bridate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			oYear = "" + year;
			oMonth = "" + monthOfYear;
			oDay = "" + dayOfMonth;
		}
	};

	RadioGroup.OnCheckedChangeListener ChechedChageList = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked id of the group that fired picks the case. The switch covers buttons
			// from all five groups, and each group writes only its own field.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.btnOneHKD:
				// Term codes are "0" for HKD one-year, "2" for HKD five-year, "1" for USD one-year
				// and "3" for USD five-year. The mail label is reformatted in the matching
				// currency, with both fees in it whatever the term length.
				oPeriod = "0";
				String one = String.format(ghHK, clsappdata.getOneguahao_hkd(0),
						clsappdata.getFiveguahao_hkd(0));
				guahao.setText(one);
				break;
			case R.id.btnFiveHKD:
				oPeriod = "2";
				String five = String.format(ghHK, clsappdata.getOneguahao_hkd(0),
						clsappdata.getFiveguahao_hkd(0));
				guahao.setText(five);
				break;

			case R.id.btnOneUSD:
				oPeriod = "1";
				String one_ = String.format(ghUS, clsappdata.getOneguahao_usd(0),
						clsappdata.getFiveguahao_usd(0));
				guahao.setText(one_);
				break;
			case R.id.btnFiveUSD:
				oPeriod = "3";
				String five_ = String.format(ghUS, clsappdata.getOneguahao_usd(0),
						clsappdata.getFiveguahao_usd(0));
				guahao.setText(five_);
				break;
			case R.id.btnGuahao:
				// Delivery codes are "1" for registered mail, "2" for daofu and "0" for normal.
				oReceive = "1";
				break;
			case R.id.btnDaofu:
				oReceive = "2";
				break;
			case R.id.btnNormal:
				oReceive = "0";
				break;
			case R.id.btnMan:
				oGender = "M";
				break;
			case R.id.btnWoman:
				oGender = "F";
				break;
			case R.id.btnch:
				oLang = "0";
				break;
			case R.id.btnen:
				oLang = "1";
				break;
			case R.id.btnjp:
				oLang = "2";
				break;
			case R.id.btnXS:
				// Sizes index getUniform_size from 0 for XS to 7 for 4XL, so the array needs eight
				// entries. The initial oSize literal "XS" is not read from it.
				oSize = clsappdata.getUniform_size()[0];
				break;
			case R.id.btnS:
				oSize = clsappdata.getUniform_size()[1];
				break;
			case R.id.btnM:
				oSize = clsappdata.getUniform_size()[2];
				break;
			case R.id.btnL:
				oSize = clsappdata.getUniform_size()[3];
				break;
			case R.id.btnXL:
				oSize = clsappdata.getUniform_size()[4];
				break;
			case R.id.btnXXL:
				oSize = clsappdata.getUniform_size()[5];
				break;
			case R.id.btnXXXL:
				oSize = clsappdata.getUniform_size()[6];
				break;
			case R.id.btn4XL:
				oSize = clsappdata.getUniform_size()[7];
				break;
			}
		}
	};

	/**
	 * Runs the membership checks and the registration call off the UI thread. The result is the
	 * URL to open, with null or empty meaning stop.
	 */
	private class AsynSure extends AsyncTask<Integer, Integer, String> {
		List<String> member;
		/**
		 * Both flags start true, so a missing guardian or referee number counts as passing.
		 * onPostExecute reads them to pick the error.
		 */
		boolean isID = true, isgdid = true;

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown before the work starts and is dismissed in
			// onPostExecute.
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String url = null;
			// A non-empty guardian number must resolve to a member. A null result sets isgdid
			// false and returns null without registering.
			if (oGdid != null && !oGdid.equals("")) {
				member = new UserWSHelper(mContext).CheckMembership(oGdid);
				if (member == null) {
					isgdid = false;
					return url;
				} else {
					isgdid = true;
				}
			}
			// The referee number is checked only after the guardian check passes. It fails the
			// same way through isID.
			if (oMemid != null && !oMemid.equals("")) {
				member = new UserWSHelper(mContext).CheckMembership(oMemid);
				if (member == null) {
					isID = false;
					return url;
				} else {
					isID = true;
				}
			}

			if (isgdid && isID) {
				// oIdPhoto is a file path. It becomes a Base64 JPEG here, or "" when no ID card
				// was picked, and is sent as the last argument.
				String oIdPhotoNew = resizeImg(oIdPhoto);
				url = new UserWSHelper(mContext).MemberRegister(oPeriod, oReceive,
						oChname, oEnname, oGender, oDay, oMonth, oYear, // Birth
						oGdid, oGdname, oCountry, oNation, oID, oPass, // 護照
						oLevel, oCareer, oCompany, oBuildname, oRoad, oCity, oCC, // 地址
						oHpzone, oHpnum, // 電話-住宅
						oCpzone, oCpnum, // 電話-公司
						oMbzone, oMbnum, oFaxzone, oFaxnum, oEmail, "0", "", "0", "",
						oLang, oSize, oPhoto, oMemid, oMemnick,
						oMemname, oAgreement, oRegion, okd, 0, oIdPhotoNew);
			} else {
				url = "";
			}
			return url;
		}
		
		/**
		 * Returns the largest power of two that keeps both halved sides above the target. For a
		 * 3000x2000 image and 640x640, the halves are 1500 and 1000. At size 2 they become 750 and
		 * 500, 500 is not above 640, so the result is 2.
		 */
		private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			int height = options.outHeight;
			int width = options.outWidth;
			int inSampleSize = 1;
			if (height > reqHeight || width > reqWidth) {
				int halfHeight = height / 2;

				int halfWidth;
				// The loop body is empty. The condition and the doubling step do all the work.
				for (halfWidth = width / 2; halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
					;
				}
			}

			return inSampleSize;
		}

		private String resizeImg(String path) {
			String pic = "";
			// A null or empty path skips decoding and returns "".
			if (path != null && !path.equalsIgnoreCase("")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = this.calculateInSampleSize(options, 640, 640);
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 60, Base64 flag 0 (DEFAULT).
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				pic = Base64.encodeToString(baos.toByteArray(), 0);
			}
			return pic;
		}

		@Override
		protected void onPostExecute(String url) {
			// The dialog is closed before any message, so the message is not hidden behind it.
			if (mDialog.isShowing())
				mDialog.dismiss();
			// The guardian failure is reported first, matching the order of the checks in
			// doInBackground.
			if (!isgdid) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0003_1, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						gdid.requestFocus();
					}
				}, null);
			} else if (!isID) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mes0024, R.string.ok, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						memname.requestFocus();
					}
				}, null);
			} else {
				// A null or empty URL leaves the form on screen with no message.
				if (url != null && !url.equals("")) {
					ft = fm.beginTransaction();
					SystemMethod.setFragmentAnim(ft);
					WebViewFragment webviewfrag = new WebViewFragment();
					Bundle bundle = new Bundle();
					bundle.putString("Url", url);
					bundle.putString("Title", mContext.getString(R.string.str_regc));
					bundle.putInt("Type", 1);
					webviewfrag.setArguments(bundle);
					// The web view is added on top, the form is hidden but kept, and the back
					// stack entry brings the form back on back. commitAllowingStateLoss lets the
					// commit go through after the state is saved.
					ft.add(R.id.lyFragment, webviewfrag);
					ft.hide(RegisterHKEnFragment.this);
					ft.addToBackStack("");
					ft.commitAllowingStateLoss();
				}
			}
		}
	}
	
	/**
	 * The picture shown and the one taken at submit both come through mOnIdCardResultListener.
	 */
	View.OnClickListener IdCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SelPhotoFragment selPhoto = new SelPhotoFragment();
			selPhoto.setCutPicture(false, 0, 0);
			selPhoto.setOnResultListener(mOnIdCardResultListener);
			selPhoto.show(getFragmentManager(), "SelPhotoFragment");
		}
	};
	
	// 選擇相片事件
	private SelPhotoFragment.OnResultListener mOnIdCardResultListener = new SelPhotoFragment.OnResultListener() {
		@Override
		public void onResultFun(String filename, String path) {
			String filePath = path + "/" + filename;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;      
	        BitmapFactory.decodeFile(filePath, options);  

	        // Downsampled toward 500x500 only for the preview. The submitted copy is decoded again
	        // from the path in resizeImg.
	        options.inSampleSize = ImageHelper.calculateInSampleSize(options, 500, 500);  
	        options.inJustDecodeBounds = false; 
	        Bitmap bm = BitmapFactory.decodeFile(filePath, options);
			idCardfile.setImageBitmap(bm);
			// Only the path is kept, and the image is encoded later at submit.
			oIdPhoto = filePath;
		}
	};

	/**
	 * Built in setupView and shown by AllOnClickListener, with one builder per picker label.
	 */
	private AlertDialog.Builder HKalert;
	private AlertDialog.Builder NAalert;
	private AlertDialog.Builder LEalert;
	private AlertDialog.Builder PRalert;
	private AlertDialog.Builder CCalert;
}
