/*
 * Collects a membership application on one long Android form, checks it field by field, and sends
 * it to a web service together with two photos turned into Base64 text. The lifecycle methods
 * (onCreateView, findView, setupView) read the arguments, bind the widgets and fill price, size
 * and list data from a clsAppData object. After that, anonymous listeners copy each choice into
 * the "o"-prefixed String fields. Those fields are the only state that SureClickListener and
 * AsynSure share. Submitting validates in a fixed order, then AsynSure checks the guardian and
 * referee IDs, registers the member, and on success opens a WebViewFragment on the returned URL.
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
import android.util.Log;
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
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.webservice.model.ApplicationPrice;
import com.fenrono.app.android.utils.ImageHelper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.UserWSHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sanvio.libs.util.DialogUtils;

/**
 * Shows a new-member form when no clsUser is passed in, and a renewal header with member number
 * and expiry when one is. Most fields are filled by listeners and read back in one pass when the
 * confirm image is tapped.
 */
public class RegisterCNFragment extends AWCFragment {
	/**
	 * Packed ARGB colour ints, used only to recolour the guardian labels when the birth date
	 * changes.
	 */
	private final int regfont = -4868683, gray = -6908266;// 字體顏色
	/**
	 * isAdult turns the guardian fields on and off, isJudge picks ID card (true) or pass number
	 * (false), isAgree mirrors the terms checkbox, and iskd is true only while the btnkuaidi
	 * option is checked.
	 */
	private boolean isAdult = true, isJudge = true, isAgree = false,iskd=false;
	/**
	 * Postage strings built in KRAlearListener from the chosen courier: the one-year amounts as
	 * received, the five-year amounts multiplied by 5, and the formatted HKD/USD messages. nonkd
	 * is never assigned here, so it stays null.
	 */
	private String fivehk,fiveus,onehk,oneus,hkkdmes,uskdmes,nonkd;//標準快递

	/**
	 * One Calendar shared with the date dialog; onDateSet writes the picked date back into it.
	 */
	private final Calendar mSelectDate = Calendar.getInstance();
	//呈現資訊
	private TextView livectry, nation, level, profess, bridate,txtgdid,txtgdname;
	/**
	 * The text labels next to the ID, pass, QQ and SMS toggle buttons; tapping a label has the
	 * same effect as tapping its button.
	 */
	private TextView textid,textpass,txtqq,txtsms,txtkdmes;
	private RadioButton guahao,daofu;
	/**
	 * The four fee options in the period group and the two application-year options; radioYear1
	 * being checked means price index 0, otherwise index 1.
	 */
	private RadioButton termone,termfive,termoneus,termfiveus,radioYear1,radioYear2;
	private RadioGroup size,radioGroupApplicationYear;
	private RadioButton btnXS,btnS,btnM,btnL,btnXL,btnXXL,btnXXXL,btn4XL;
	private Button btnid,btnpass,btnqq,btnsms;
	private CheckBox agree;
	private ImageView sure,file,upsel,upidCardsel,idCardfile;
	private TextView rule,referee,txtkd;
	/**
	 * These three groups share one checked-change listener with the size and year groups, so that
	 * listener switches on button IDs from all of them.
	 */
	private RadioGroup sex,term,express;//性別、中插通路
	/**
	 * Format strings for the guahao fee line in HKD and USD, and for the courier postage message
	 * in HKD and USD. They are loaded in findView and setApplicationFee before any listener can
	 * use them.
	 */
	private String ghHK,ghUS,kdHK,kdUS;
	private EditText chname, surname, gdid, gdname, idtxt, passtxt,
			company, buildname, road, city, youbian, hpnum, cpnum, mbnum,
			faxnum, hpzone, cpzone, mbzone, faxzone, email, memid, memnick,
			memname,qq,sms;
	/**
	 * Item-list dialog builders for city, nationality, education, career and courier. Each is
	 * built once in setupView and shown from AllOnClickListener.
	 */
	private AlertDialog.Builder HKalert,NAalert,LEalert,PRalert,KRalert;
	private ProgressDialog mDialog;
	
	/*保存searview内容*/
	
	private String oRegion="cn",oPeriod="0",oReceive="0",oChname="",oEnname ="";
	private String oGender="M",oMemid,oMemnick,oMemname,oPass="",oLang="0";
	private String oBuildname,oRoad,oCC,oHpzone,oHpnum,oCpzone,oCpnum;
	private String oMbzone,oMbnum,oFaxzone,oFaxnum,oEmail,oCity,oCareer,oCompany;	
	/**
	 * oYear, oMonth and oDay stay null until a date is picked; the submit check tests oDay to
	 * detect a missing birth date.
	 */
	private String oYear,oMonth,oDay,oSize="XS",oLevel="0",oGdid="",oGdname="";
	private String oCountry,oNation,oID="";
	/**
	 * oIdPhoto and oPhoto hold file paths, not image data; resizeImg turns them into Base64 only
	 * inside the background task.
	 */
	private String oAgreement = "1",oKD="",oIdPhoto,oPhoto;
	/**
	 * oQQu and oSMSu are "1"/"0" flags sent beside the QQ and SMS values; they are rebuilt from
	 * useqq and usesms on every submit.
	 */
	private String oQQ="",oSMS="",oQQu="0",oSMSu="0";
	private boolean useqq=false,usesms=false;
	
	/**
	 * When true, findView pre-fills the text fields with sample values so the form can be
	 * submitted without typing.
	 */
	private boolean debugMode = false;

	/**
	 * Holds the lists, fees, years and size codes used by the whole form. setupView and
	 * setApplicationFee read it without a null check, so the "clsAppData" argument must be
	 * supplied.
	 */
	private clsAppData clsappdata;
	
	private clsUser clsUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated before the base class runs so that mBaseView exists when findView
		// and setupView use it.
		mBaseView = inflater.inflate(R.layout.fragment_register_cn, container, false);
		// Arguments are read here so that clsappdata, clsUser and oRegion are set before the
		// widgets are bound and filled.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			clsappdata = bundle.getParcelable("clsAppData");
			clsUser = bundle.getParcelable("clsUser");
			oRegion = bundle.getString("region");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}

	@Override
	protected void findView() {
		// A non-null clsUser means a renewal: the member number and expiry date are shown and the
		// new-applicant note is hidden.
		if(clsUser != null) {
			mBaseView.findViewById(R.id.layoutRenewalInfo).setVisibility(View.VISIBLE);
			mBaseView.findViewById(R.id.layoutAppNote).setVisibility(View.GONE);
			((TextView)mBaseView.findViewById(R.id.memborNo)).setText(clsUser.getMemberID());
			((TextView)mBaseView.findViewById(R.id.membordate)).setText(clsUser.getClsUserInfo().getExpiry_date());
		} else {
			mBaseView.findViewById(R.id.layoutRenewalInfo).setVisibility(View.GONE);
			mBaseView.findViewById(R.id.layoutAppNote).setVisibility(View.VISIBLE);
		}
		
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titlebarview);
		// Postage message formats, each with two arguments; KRAlearListener fills them with the
		// one-year and five-year amounts.
		kdHK = getString(R.string.str_regckd_mes1);
		kdUS = getString(R.string.str_regckd_mes2);
		//*findViewById
		//中插
		term = (RadioGroup) mBaseView.findViewById(R.id.radioGroup1);
		radioGroupApplicationYear = ((RadioGroup) mBaseView.findViewById(R.id.radioGroupApplicationYear));
		termone = (RadioButton) mBaseView.findViewById(R.id.btnOneHKD);
		termfive = (RadioButton) mBaseView.findViewById(R.id.btnFiveHKD);
		// USD fee buttons; setApplicationFee hides them when the price data has no USD fee for the
		// chosen year.
		termoneus = (RadioButton) mBaseView.findViewById(R.id.btnOneUSD);
		termfiveus = (RadioButton) mBaseView.findViewById(R.id.btnFiveUSD);
		radioYear1 = (RadioButton) mBaseView.findViewById(R.id.radioYear1);
		radioYear2 = (RadioButton) mBaseView.findViewById(R.id.radioYear2);
		//快递
		express = (RadioGroup) mBaseView.findViewById(R.id.radioGroup2);
		guahao = (RadioButton) mBaseView.findViewById(R.id.btnGuahao);
		daofu = (RadioButton) mBaseView.findViewById(R.id.btnkuaidi);
		txtkd = (TextView) mBaseView.findViewById(R.id.txtkd);
		txtkdmes = (TextView) mBaseView.findViewById(R.id.txtkdmes);
		//姓名、性別
		chname = (EditText) mBaseView.findViewById(R.id.txtRegister10);
		surname = (EditText) mBaseView.findViewById(R.id.txtRegister12);
		sex = (RadioGroup) mBaseView.findViewById(R.id.radioGroup3);
		// A TextView rather than an input; its text is set only by onDateSet in the form
		// year-month-day.
		bridate = (TextView) mBaseView.findViewById(R.id.txtRegister15);
		txtgdid = (TextView) mBaseView.findViewById(R.id.txtguarderid);
		txtgdname = (TextView) mBaseView.findViewById(R.id.txtguardername);
		
		// Guardian inputs; onDateSet makes them focusable only for a minor, and they are read on
		// submit only then.
		gdid = (EditText) mBaseView.findViewById(R.id.guarderedit);
		gdname = (EditText) mBaseView.findViewById(R.id.guardernameedit);
		livectry = (TextView) mBaseView.findViewById(R.id.txtRegister17);// click
		nation = (TextView) mBaseView.findViewById(R.id.txtRegister19);// click
		btnid = (Button) mBaseView.findViewById(R.id.btncard);// click&text
		btnpass = (Button) mBaseView.findViewById(R.id.btnpass);// click&text
		textid = (TextView) mBaseView.findViewById(R.id.txtcard);
		textpass = (TextView) mBaseView.findViewById(R.id.txtpass);
		idtxt = (EditText) mBaseView.findViewById(R.id.cardedit);
		passtxt = (EditText) mBaseView.findViewById(R.id.passedit);
		level = (TextView) mBaseView.findViewById(R.id.txtRegister23);// click
		profess = (TextView) mBaseView.findViewById(R.id.txtRegister25);// click
		//公司
		company = (EditText) mBaseView.findViewById(R.id.txtRegister28);
		buildname = (EditText) mBaseView.findViewById(R.id.txtRegister30);
		road = (EditText) mBaseView.findViewById(R.id.txtRegister32);
		city = (EditText) mBaseView.findViewById(R.id.txtRegister35);
		youbian = (EditText) mBaseView.findViewById(R.id.txtRegisteryb);
		
		hpzone = (EditText) mBaseView.findViewById(R.id.txtRegister41);
		cpzone = (EditText) mBaseView.findViewById(R.id.txtRegister44);
		mbzone = (EditText) mBaseView.findViewById(R.id.txtRegister47);
		faxzone = (EditText) mBaseView.findViewById(R.id.txtRegister50);
		
		hpnum = (EditText) mBaseView.findViewById(R.id.txtRegister40);
		cpnum = (EditText) mBaseView.findViewById(R.id.txtRegister43);
		mbnum = (EditText) mBaseView.findViewById(R.id.txtRegister46);
		faxnum = (EditText) mBaseView.findViewById(R.id.txtRegister49);
		
		email = (EditText) mBaseView.findViewById(R.id.txtRegister52);
		//尺寸
		size = (RadioGroup) mBaseView.findViewById(R.id.radioGroup4);//check
		btnXS = (RadioButton) mBaseView.findViewById(R.id.btnXS);
		btnS = (RadioButton) mBaseView.findViewById(R.id.btnS);
		btnM = (RadioButton) mBaseView.findViewById(R.id.btnM);
		btnL = (RadioButton) mBaseView.findViewById(R.id.btnL);
		btnXL = (RadioButton) mBaseView.findViewById(R.id.btnXL);
		btnXXL = (RadioButton) mBaseView.findViewById(R.id.btnXXL);
		btnXXXL = (RadioButton) mBaseView.findViewById(R.id.btnXXXL);
		btn4XL = (RadioButton) mBaseView.findViewById(R.id.btn4XL);
		
		upsel = (ImageView) mBaseView.findViewById(R.id.imgUploadfile);// click
		file = (ImageView) mBaseView.findViewById(R.id.imgfile);// click
		referee = (TextView) mBaseView.findViewById(R.id.txtRegister56);
		memid = (EditText) mBaseView.findViewById(R.id.txtRegister58);
		memnick = (EditText) mBaseView.findViewById(R.id.txtRegister60);
		memname = (EditText) mBaseView.findViewById(R.id.txtRegister62);
		rule = (TextView) mBaseView.findViewById(R.id.txtRegister63);// click
		agree = (CheckBox) mBaseView.findViewById(R.id.btnAgree);//check
		sure = (ImageView) mBaseView.findViewById(R.id.imgSure);// click
		btnqq = (Button) mBaseView.findViewById(R.id.btnqq);
		btnsms = (Button) mBaseView.findViewById(R.id.btnsms);
		qq = (EditText) mBaseView.findViewById(R.id.qqedit);
		sms = (EditText) mBaseView.findViewById(R.id.smsedit);
		
		txtqq = (TextView) mBaseView.findViewById(R.id.txtqq);
		txtsms = (TextView) mBaseView.findViewById(R.id.txtsms);
		upidCardsel = (ImageView) mBaseView.findViewById(R.id.imgUploadIdCardfile);// click
		idCardfile = (ImageView) mBaseView.findViewById(R.id.imgIdCardfile);// click
		
		//測試用
		if (debugMode) {
			chname.setText("test");
			surname.setText("test");
			idtxt.setText("z12345678");
			
			company.setText("test1");
			buildname.setText("test2");
			road.setText("test3");
			city.setText("test4");
			youbian.setText("888");
			hpnum.setText("12345678");
			cpnum.setText("12345678");
			mbnum.setText("12345678");
			faxnum.setText("12345678");
			hpzone.setText("86");
			cpzone.setText("86");
			mbzone.setText("86");
			faxzone.setText("86");
			email.setText("a@a.com");
		}
		
		//字體顏色
		TextView txtRegister9=(TextView)mBaseView.findViewById(R.id.txtRegister9);
		// Appends a red asterisk to each required-field label. Html.fromHtml turns the label plus
		// font tag into styled text, so the label text must not contain characters that HTML would
		// read as markup.
		txtRegister9.setText(Html.fromHtml(txtRegister9.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister11=(TextView)mBaseView.findViewById(R.id.txtRegister11);
		txtRegister11.setText(Html.fromHtml(txtRegister11.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister13=(TextView)mBaseView.findViewById(R.id.txtRegister13);
		txtRegister13.setText(Html.fromHtml(txtRegister13.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister14=(TextView)mBaseView.findViewById(R.id.txtRegister14);
		txtRegister14.setText(Html.fromHtml(txtRegister14.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister16=(TextView)mBaseView.findViewById(R.id.txtRegister16);
		txtRegister16.setText(Html.fromHtml(txtRegister16.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister18=(TextView)mBaseView.findViewById(R.id.txtRegister18);
		txtRegister18.setText(Html.fromHtml(txtRegister18.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister22=(TextView)mBaseView.findViewById(R.id.txtRegister22);
		txtRegister22.setText(Html.fromHtml(txtRegister22.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister24=(TextView)mBaseView.findViewById(R.id.txtRegister24);
		txtRegister24.setText(Html.fromHtml(txtRegister24.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister29=(TextView)mBaseView.findViewById(R.id.txtRegister29);
		txtRegister29.setText(Html.fromHtml(txtRegister29.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister31=(TextView)mBaseView.findViewById(R.id.txtRegister31);
		txtRegister31.setText(Html.fromHtml(txtRegister31.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister39=(TextView)mBaseView.findViewById(R.id.txtRegister39);
		txtRegister39.setText(Html.fromHtml(txtRegister39.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister45=(TextView)mBaseView.findViewById(R.id.txtRegister45);
		txtRegister45.setText(Html.fromHtml(txtRegister45.getText() + "<font color=\"red\">*</font>"));
		TextView txtRegister51=(TextView)mBaseView.findViewById(R.id.txtRegister51);
		txtRegister51.setText(Html.fromHtml(txtRegister51.getText() + "<font color=\"red\">*</font>"));
		
		((TextView)mBaseView.findViewById(R.id.idcard_desc)).setText(Html.fromHtml(getString(R.string.str_regc_idcard_desc)));
		((TextView)mBaseView.findViewById(R.id.remark_notice)).setText(Html.fromHtml(getString(R.string.str_regc_remark_notice)));
	}

	/**
	 * Rewrites the fee option labels, guahao line, referee text and rule text for price index i (0
	 * or 1, taken from the year radio buttons). Year labels use yearInt and yearInt + 4, so a year
	 * value of 10 gives a five-year span of 10 to 14.
	 */
	private void setApplicationFee(int i) {
		// Integer.parseInt throws if the year string is not a plain integer, and nothing here
		// catches it.
		int yearInt = Integer.parseInt(clsappdata.getYear(i));
		String str = getString(R.string.str_regf6);
		String numString = "" + (yearInt + 4);
		String blank1 = String.format(str, yearInt,yearInt, clsappdata.getOneYearFee(i));
		String blank2 = String.format(getString(R.string.str_regf7), yearInt,numString, clsappdata.getFiveYearfee(i));
		termone.setText(blank1);
		termfive.setText(blank2);

		ghHK = getString(R.string.str_regf11);
		ghUS = getString(R.string.str_regf11_1);
		// The guahao line always starts in HKD. ChechedChageList switches it to USD amounts when a
		// USD period is chosen.
		guahao.setText(String.format(ghHK, clsappdata.getOneguahao_hkd(i),clsappdata.getFiveguahao_hkd(i)));
		
		// A null one-year USD fee is the signal that USD is not offered. All three USD-related
		// options are then hidden, including btnkuaidi, so courier delivery cannot be chosen.
		if (clsappdata.getOneYearFeeUsd(i) == null) {
			termoneus.setVisibility(View.GONE);
			termfiveus.setVisibility(View.GONE);
			daofu.setVisibility(View.GONE);
		}else{
			termoneus.setText(String.format(getString(R.string.str_regf6),clsappdata.getYear(i),clsappdata.getYear(i),clsappdata.getOneYearFeeUsd(i)));
			termfiveus.setText(String.format(getString(R.string.str_regf7),clsappdata.getYear(i),numString,clsappdata.getFiveYearfeeUsd(i)));
		}
		// The label is never used by a break, so this block only limits the scope of str1 and
		// str2.
		b:{
			String str1 = getString(R.string.str_regf53);
			referee.setText(String.format(str1, clsappdata.getYear(i)));
			String str2 = getString(R.string.str_regf57);
			rule.setText(String.format(str2, clsappdata.getYear(i)));
		}
	}

	@Override
	protected void setupView() {
		// Builds the title bar, the year choice, listeners, size availability, list dialogs and
		// submit wiring. It relies on findView having bound every widget and on clsappdata being
		// non-null.
		titleBarView.setTitle(R.string.str_regc);
		titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
		titleBarView.setupImgBarRight(0, R.drawable.awc_home, homeClickListener);
		
		int startYear;
		List<ApplicationPrice> applicationPrices= clsappdata.getApplicationPrices();
		String applicationYearUnit=getString(R.string.application_year_unit);
		// Without a price list, the year selector is hidden and only index 0 of the year data is
		// used.
		if(applicationPrices==null){
			mBaseView.findViewById(R.id.layoutApplicationYear).setVisibility(View.GONE);
			startYear=Integer.parseInt(clsappdata.getYear(0));
		}else{
			// With two or more price entries, only the first two are offered; a single entry
			// labels radioYear1 but keeps the selector hidden.
			if(applicationPrices.size()>1){
				mBaseView.findViewById(R.id.layoutApplicationYear).setVisibility(View.VISIBLE);
				radioYear2.setVisibility(View.VISIBLE);
				radioYear1.setText(applicationPrices.get(0).year+applicationYearUnit);
				radioYear2.setText(applicationPrices.get(1).year+applicationYearUnit);
				startYear=applicationPrices.get(0).year;
			}else{
				mBaseView.findViewById(R.id.layoutApplicationYear).setVisibility(View.GONE);
				radioYear2.setVisibility(View.GONE);
				radioYear1.setText(applicationPrices.get(0).year+applicationYearUnit);
				startYear=applicationPrices.get(0).year;
			}
		}
		// Fills the labels for index 0 before any listener is attached, so this first fill does
		// not pass through ChechedChageList.
		setApplicationFee(0);
		// One listener serves all five radio groups; it switches on the checked button's ID, so
		// each button ID must be unique across the groups.
		radioGroupApplicationYear.setOnCheckedChangeListener(ChechedChageList);
		//回傳資料
		term.setOnCheckedChangeListener(ChechedChageList);
		express.setOnCheckedChangeListener(ChechedChageList);
		sex.setOnCheckedChangeListener(ChechedChageList);
		size.setOnCheckedChangeListener(ChechedChageList);
		// sizeNum counts how many unavailable codes, in list order, form an unbroken run 0, 1, 2,
		// and so on. For example, "0","1","3" gives 0==0 then 1, 1==1 then 2, 3!=2, so sizeNum
		// ends at 2 and M is pre-checked below.
		int sizeNum = 0;
		for(int i=0;i<clsappdata.getUnavail().length;i++){
			if (Integer.parseInt(clsappdata.getUnavail()[i]) == sizeNum) {
				sizeNum++;
			}
			// Each unavailable code from 0 to 7 disables and greys one size button, in order XS,
			// S, M, L, XL, XXL, XXXL, 4XL. Codes outside that range are ignored.
			switch (Integer.parseInt(clsappdata.getUnavail()[i])) {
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
		// The default branch covers a sizeNum of 0 and also any value of 8 or more. Checking a
		// button here fires ChechedChageList, which stores the matching size code in oSize.
		switch(sizeNum){
		default:
			btnXS.setChecked(true);
			break;
		case 1:
			btnS.setChecked(true);
			break;
		case 2:
			btnM.setChecked(true);
			break;
		case 3:
			btnL.setChecked(true);
			break;
		case 4:
			btnXL.setChecked(true);
			break;
		case 5:
			btnXXL.setChecked(true);
			break;
		case 6:
			btnXXXL.setChecked(true);
			break;
		case 7:
			btn4XL.setChecked(true);
			break;
		}
		// 生日
		
		
		bridate.setOnClickListener(DateDialogListener);

		//國家
		HKalert = new AlertDialog.Builder(mContext);
		// Every list dialog pairs a display array with a same-index code array in its item
		// listener, so the two arrays in clsappdata must have matching lengths and order.
		HKalert.setItems(clsappdata.getCn_city(), HKAlearListener);
		HKalert.create();
		livectry.setOnClickListener(AllOnClickListener);

		//國籍
		NAalert = new AlertDialog.Builder(mContext);
		NAalert.setItems(clsappdata.getNation(), NAAlearListener);
		NAalert.create();
		nation.setOnClickListener(AllOnClickListener);

		//學歷
		LEalert = new AlertDialog.Builder(mContext);
		LEalert.setItems(clsappdata.getEd_level(), LEAlearListener);
		LEalert.create();
		level.setOnClickListener(AllOnClickListener);

		//職業
		PRalert = new AlertDialog.Builder(mContext);
		PRalert.setItems(clsappdata.getCareer(), PRAlearListener);
		PRalert.create();
		profess.setOnClickListener(AllOnClickListener);

		//快递
		KRalert = new AlertDialog.Builder(mContext);
		KRalert.setItems(clsappdata.getCn_post(), KRAlearListener);
		KRalert.create();
		txtkd.setOnClickListener(AllOnClickListener);

		//判断id&pass通路鍵
		btnid.setOnClickListener(JudgeClickListener);
		btnpass.setOnClickListener(JudgeClickListener);
		textid.setOnClickListener(JudgeClickListener);
		textpass.setOnClickListener(JudgeClickListener);
		// Matches the starting isJudge value of true: ID card mode, with the pass field disabled.
		passtxt.setEnabled(!isJudge);
		//鍵file&upload鍵,阅读checked
		upsel.setOnClickListener(UpselClickListener);
		file.setOnClickListener(UpselClickListener);
		// The confirm image has no click listener until this checkbox is checked, which blocks
		// submission before the terms are accepted.
		agree.setOnCheckedChangeListener(AgressClickListener); 
		//推薦內容
		{
			String refereeFormat = getString(R.string.str_regc53);
			referee.setText(String.format(refereeFormat,clsappdata.getYear(0)));
			String ruleFormat = getString(R.string.str_regc57);
			rule.setText(String.format(ruleFormat,clsappdata.getYear(0)));	
		}
		rule.setOnClickListener(RuleOnClick);

		// One progress dialog is created here and reused by every AsynSure run.
		mDialog = DialogUtils.CreateProgressDialog(getActivity(), R.string.loading);
		//qq,sms
		btnqq.setOnClickListener(QQSMSClickListener);
		btnsms.setOnClickListener(QQSMSClickListener);
		txtqq.setOnClickListener(QQSMSClickListener);
		txtsms.setOnClickListener(QQSMSClickListener);
		upidCardsel.setOnClickListener(IdCardClickListener);
		idCardfile.setOnClickListener(IdCardClickListener);
	}

	/**
	 * Offers three documents in a list: rules, terms of use and privacy policy. Each choice opens
	 * its URL from string resources through SystemMethod.openWebsite and then dismisses the list.
	 */
	private void show_tanc_dialog(){
		String string = getString(R.string.str_member_rules_and_regulations_cn, 2017),
				string2 = getString(R.string.str_terms_of_use_cn),
				string3 = getString(R.string.str_privacy_policy_cn);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setItems(new String[]{string,string2,string3}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String rulesUrl = getString(R.string.str_member_rules_and_regulations_url_cn),
						termsUrl = getString(R.string.str_terms_of_use_url_cn),
						privacyUrl = getString(R.string.str_privacy_policy_url_cn);
				// "which" is the tapped item's position in the array above, so the case order must
				// match that array.
				switch (which) {
				case 0:
					SystemMethod.openWebsite(mContext, rulesUrl);
					break;
					
				case 1:
					SystemMethod.openWebsite(mContext, termsUrl);
					break;
				case 2:
					SystemMethod.openWebsite(mContext, privacyUrl);
					break;
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Runs the membership checks and the registration call off the main thread. It reads the "o"
	 * fields that SureClickListener has just filled, and onPostExecute turns its flags and result
	 * into one message or a navigation.
	 */
	private class AsynSure extends AsyncTask<Integer, Integer, String> {
		/**
		 * Both flags start true and are set false only by a failed lookup, so an empty guardian or
		 * referee ID counts as passing.
		 */
		boolean isID = true,isgdid=true;
		List<String> member;

		@Override
		protected void onPreExecute() {
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			if(oGdid != null && !oGdid.equals("")){
				member = new UserWSHelper(mContext).CheckMembership(oGdid);
				if (member != null) {
					isgdid = true;
				}else{
					isgdid = false;
					return null;
				}
			}
			
			if (oMemid != null && !oMemid.equals("")) {
				member = new UserWSHelper(mContext).CheckMembership(oMemid);
				
				if (member != null) {
					isID = true;
				}else{
					isID = false;
					return null;
				}
			}
			
			// Both flags are true whenever control reaches here, so the empty-string branch below
			// is not reached in practice.
			if(isgdid && isID){
				// Both photos are decoded, scaled and encoded here, off the main thread. An empty
				// path becomes "".
				String oPhotoAsString = resizeImg(oPhoto),oIdPhotoAsString = resizeImg(oIdPhoto);
				// The argument before oIdPhotoAsString is the price index: 0 when radioYear1 is
				// checked, else 1, the same rule setApplicationFee uses.
				return new UserWSHelper(mContext).MemberRegister(oPeriod, oReceive, oChname, oEnname, oGender, oDay, oMonth, oYear,
							oGdid, oGdname, oCountry, oNation, oID, oPass, oLevel, oCareer, oCompany, oBuildname,
							oRoad, oCity, oCC, oHpzone, oHpnum, oCpzone, oCpnum, oMbzone, oMbnum,
							oFaxzone, oFaxnum, oEmail, oQQu, oQQ, oSMSu, oSMS, oLang, oSize, oPhotoAsString,
							oMemid, oMemnick, oMemname, oAgreement, oRegion, oKD,radioYear1.isChecked()?0:1, oIdPhotoAsString);
			}else{
				return "";
			}
			
		}
		/**
		 * Finds the largest power-of-two sample size that keeps both halved dimensions above the
		 * target. For a 3000 by 2000 image and 640 by 640, the halves are 1500 and 1000; 1000/1 >
		 * 640 gives 2, then 1000/2 = 500 stops the loop, so 2 is returned.
		 */
		private int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			// An image already within the requested size in both dimensions keeps a sample size of
			// 1 and is decoded at full size.
			if (height > reqHeight || width > reqWidth) {
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				// Calculate the largest inSampleSize value that is a power of 2 and keeps both
				// height and width larger than the requested height and width.
				while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			}

			return inSampleSize;
		}

		/**
		 * Decodes the image file in two passes: a bounds-only pass that reads the size, then a
		 * sampled decode near 640 px. It compresses the result to JPEG at quality 60 and returns
		 * it as Base64 text.
		 */
		private String resizeImg(String picURL){
			if(picURL != null && !picURL.equalsIgnoreCase("")){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
				// returns no bitmap, so the full image is never loaded into memory.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picURL, options);

				// Calculate inSampleSize
				options.inSampleSize = calculateInSampleSize(options, 640, 640);

				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;
				Bitmap bmp = BitmapFactory.decodeFile(picURL, options);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();   
				// If the file cannot be decoded, bmp is null and this call throws; the caller only
				// checks that the path is non-empty.
				bmp.compress(Bitmap.CompressFormat.JPEG, 60, bos);   
				// Base64.DEFAULT inserts line breaks into the output, so the server receives
				// wrapped Base64 text.
				return android.util.Base64.encodeToString(bos.toByteArray(),   
						Base64.DEFAULT);
			}else{
				return "";
			}
		}
		
		@Override
		protected void onPostExecute(String thaiurl) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// The order matches doInBackground: guardian failure, then referee failure, then an
			// empty result. Only one message is shown per submit.
			if(!isgdid){
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0003_1, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								gdid.requestFocus();
							}
						}, null);				
			}else if (!isID) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0024, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								memname.requestFocus();
							}
						}, null);
				
			} else if (thaiurl == null || thaiurl.equals("")){
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mescfail, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, null);

			}else{
				// On success, the WebViewFragment is added on top and this form is hidden rather
				// than removed, so pressing back returns to the filled-in form.
				ft = fm.beginTransaction();
				SystemMethod.setFragmentAnim(ft);

				WebViewFragment webviewframe = new WebViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("Url", thaiurl);
				bundle.putString("Title", mContext.getString(R.string.str_regc));
				bundle.putInt("Type", 1);

				webviewframe.setArguments(bundle);
				ft.add(R.id.lyFragment, webviewframe);
				ft.hide(RegisterCNFragment.this);
				ft.addToBackStack("");
				// Commits even if the activity state has already been saved, because this runs in
				// an async callback that may finish after the app goes to the background.
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Toggles whether QQ or SMS contact is used; a button and its label flip the same flag. Both
	 * button images are then redrawn from the two flags, and the submit checks read those flags.
	 */
	View.OnClickListener QQSMSClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.btnqq:
				case R.id.txtqq:
					useqq = !useqq;
					break;
				case R.id.btnsms:
				case R.id.txtsms:
					usesms = !usesms;
					break;
				}
		
				//button image
				btnqq.setBackgroundResource(useqq ? R.drawable.awc_app_select001:R.drawable.awc_app_select002);
				btnsms.setBackgroundResource(usesms ? R.drawable.awc_app_select001:R.drawable.awc_app_select002);
			}
		
	};
	
	
	/**
	 * Ties the confirm image to the checkbox: checking attaches SureClickListener and the active
	 * image, and unchecking removes the listener so a tap does nothing.
	 */
	CompoundButton.OnCheckedChangeListener AgressClickListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isAgree = isChecked;
			sure.setOnClickListener(isAgree ? SureClickListener : null);
			sure.setBackgroundResource(isAgree ? R.drawable.awc_app_confirm_cn : R.drawable.awc_app_confirm01_cn);
		}
	};
	/**
	 * Switches between ID card mode (isJudge true) and pass mode (false). It enables only the
	 * chosen input and clears the other one, so only one value is sent.
	 */
	View.OnClickListener JudgeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btncard:case R.id.txtcard:
				isJudge=true;
				break;
			case R.id.btnpass:case R.id.txtpass:
				isJudge=false;
				break;
			}
			btnid.setBackgroundResource(isJudge ? R.drawable.awc_app_select001: R.drawable.awc_app_select002);
			btnpass.setBackgroundResource(isJudge ? R.drawable.awc_app_select002 : R.drawable.awc_app_select001);
			textid.setTextColor(getResources().getColor(isJudge ? R.color.regfont1 : R.color.gray));
			textpass.setTextColor(getResources().getColor(isJudge ? R.color.gray: R.color.regfont1));
			idtxt.setEnabled(isJudge);
			passtxt.setEnabled(!isJudge);
			if(!isJudge){
				idtxt.setText("");
				passtxt.requestFocus();
			}else{
				idtxt.requestFocus();
				passtxt.setText("");
			}
		}
	};
	//sure鍵
	View.OnClickListener SureClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in screen order. Each failure shows a message whose OK button focuses the
			// field at fault, then returns, so at most one error is reported per tap and AsynSure
			// starts only when every check passes.
			oChname = chname.getText().toString().trim();
			if (oChname == null || oChname.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0001, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								chname.requestFocus();
							}
						}, null);
				return;
			}
			
			oEnname = surname.getText().toString().trim();
			if (oEnname == null || oEnname.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0002, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								surname.requestFocus();
							}
						}, null);
				return;
			}
			
			// oDay is set only by onDateSet, so this catches a birth date that was never picked.
			if (oDay == null || oDay.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0005, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								bridate.requestFocus();
							}
						}, null);
				return;
			}
			//判斷監護人
			if (!isAdult) {
				oGdid = gdid.getText().toString().trim();
				if (oGdid == null || oGdid.equals("")) {
					MessageUtils.showMessageDialog(mContext, -1,
							R.string.str_reg_mesc0003, R.string.ok, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									gdid.requestFocus();
								}
							}, null);
					return;
				}
				
				oGdname = gdname.getText().toString().trim();
				if (oGdname == null || oGdname.equals("")) {
					MessageUtils.showMessageDialog(mContext, -1,
							R.string.str_reg_mesc0004, R.string.ok, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									gdname.requestFocus();
								}
							}, null);
					return;
				}
			}

			// oCountry is set only by choosing from the city dialog, so an untouched selector
			// fails here.
			if (oCountry == null || oCountry.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0006, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								livectry.requestFocus();
								livectry.requestFocusFromTouch();
							}
						}, null);
				return;
			}
			// Nationality is optional; leaving it unset sends the code "OTH".
			if (oNation == null || oNation.equals("")) {
				oNation = "OTH";
			}

			// Only the value for the active mode is sent, and the other is forced to "". The empty
			// check then applies to whichever of the two is in use.
			oID = isJudge ? idtxt.getText().toString().trim() : "";
			oPass = isJudge ? "" : passtxt.getText().toString().trim();
			if (isJudge ? oID.equals("") : oPass.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0008, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								(isJudge ? idtxt : passtxt).requestFocus();
							}
						}, null);
				return;
			}
			oCompany = company.getText().toString().trim();
			oBuildname = buildname.getText().toString().trim();
			oRoad = road.getText().toString().trim();
			oCity = city.getText().toString().trim();
			
			// The company name is required. When present, its GBK encoding must be at most 36
			// bytes; two-byte Chinese characters mean about 18 of them fit, against 36 ASCII
			// characters.
			if (oCompany == null || oCompany.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0011, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								company.requestFocus();
							}
						}, null);
				return;
			}else{
				// 地址欄位以 GBK 編碼後不可超過 36 bytes
				byte[] gbkcompany = null,gbkbuilding = null,gbkroad = null,gbkaddr = null;
				try {
					gbkcompany = oCompany.getBytes("GBK");
					gbkbuilding = oBuildname.getBytes("GBK");
					gbkroad = oRoad.getBytes("GBK");
					gbkaddr = oCity.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(gbkcompany.length>36){
					MessageUtils.showMessageDialog(mContext, -1,
							R.string.str_reg_mesc0028, R.string.ok, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									company.requestFocus();
								}
							}, null);
					return;

				}
			}
			// The building name gets the same required check and the same 36-byte GBK limit as the
			// company name.
			if (oBuildname == null || oBuildname.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0012, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								buildname.requestFocus();
							}
						}, null);
				return;
			}else{
				byte[] gbkcompany = null,gbkbuilding = null,gbkroad = null,gbkaddr = null;
				try {
					gbkcompany = oCompany.getBytes("GBK");
					gbkbuilding = oBuildname.getBytes("GBK");
					gbkroad = oRoad.getBytes("GBK");
					gbkaddr = oCity.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(gbkbuilding.length>36){
					MessageUtils.showMessageDialog(mContext, -1,
							R.string.str_reg_mesc0028, R.string.ok, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									buildname.requestFocus();
								}
							}, null);
					return;

				}	
				
			}

			{
				byte[] gbkcompany = null,gbkbuilding = null,gbkroad = null,gbkaddr = null;
				try {
					gbkcompany = oCompany.getBytes("GBK");
					gbkbuilding = oBuildname.getBytes("GBK");
					gbkroad = oRoad.getBytes("GBK");
					gbkaddr = oCity.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(gbkroad.length>36){
					MessageUtils.showMessageDialog(mContext, -1,
							R.string.str_reg_mesc0028, R.string.ok, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									road.requestFocus();
								}
							}, null);
					return;

				}
			}
			{
				byte[] gbkcompany = null,gbkbuilding = null,gbkroad = null,gbkaddr = null;
				try {
					gbkcompany = oCompany.getBytes("GBK");
					gbkbuilding = oBuildname.getBytes("GBK");
					gbkroad = oRoad.getBytes("GBK");
					gbkaddr = oCity.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(gbkaddr.length>36){
					MessageUtils.showMessageDialog(mContext, -1,
							R.string.str_reg_mesc0028, R.string.ok, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									city.requestFocus();
								}
							}, null);
					return;

				}
			}
			
			// The youbian field is required and sent as oCC.
			oCC = youbian.getText().toString().trim();
			if (oCC == null || oCC.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0022_1, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								youbian.requestFocus();
							}
						}, null);
				return;
			}
			


			// Of the four area-code fields, only the mobile one is required; the others are sent
			// as typed, which may be empty.
			oHpzone = hpzone.getText().toString().trim();
			oCpzone = cpzone.getText().toString().trim();
			oMbzone = mbzone.getText().toString().trim();
			oFaxzone = faxzone.getText().toString().trim();

			if (oMbzone == null || oMbzone.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0022, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mbzone.requestFocus();
							}
						}, null);
				return;
			}

			oHpnum = hpnum.getText().toString().trim();
			oCpnum = cpnum.getText().toString().trim();
			oMbnum = mbnum.getText().toString().trim();
			oFaxnum = faxnum.getText().toString().trim();
			oEmail = email.getText().toString().trim();
			
			// Mobile number and email are required. The email must also match the isEmail pattern.
			if (oMbnum == null || oMbnum.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0016, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mbnum.requestFocus();
							}
						}, null);
				return;
			}
			if (oEmail == null || oEmail.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0019, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								email.requestFocus();
							}
						}, null);
				return;
			}else{
				if(!isEmail(oEmail)){
					MessageUtils.showMessageDialog(mContext, -1,
							R.string.str_reg_mesc0020, R.string.ok, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									email.requestFocus();
								}
							}, null);
					return;
				}
			}
			// The main photo path is set only by mOnResultListener, so the form cannot be sent
			// without a chosen photo. The ID card photo has no such check.
			if (oPhoto == null || oPhoto.equals("")) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0021, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								upsel.requestFocus();
							}
						}, null);
				return;
			}
			

			oMemid = memid.getText().toString().trim();
			oMemnick = memnick.getText().toString().trim();
			oMemname = memname.getText().toString().trim();
			
			// Referee nickname and name become required only when a referee member ID is entered;
			// that ID is checked with the server later, in AsynSure.
			if(oMemid!=null&&!oMemid.equals("")){
				if (oMemnick==null || oMemnick.equals("")) {
					MessageUtils.showMessageDialog(mContext, -1,
							R.string.str_reg_mesc0025, R.string.ok, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									memnick.requestFocus();
								}
							}, null);
					return ;
				}
				if (oMemname==null || oMemname.equals("")) {
					MessageUtils.showMessageDialog(mContext, -1,
							R.string.str_reg_mesc0026, R.string.ok, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									memname.requestFocus();
								}
							}, null);
					return ;
				}
			}
			
			// When QQ or SMS is turned on, its value may not be empty. When it is off, the value
			// sent below is "" whatever the field holds.
			if (useqq) {
				if (qq.getText().length() == 0) {
					MessageUtils.showMessageDialog(mContext, -1,
							R.string.error_empty_qq, R.string.ok, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									qq.requestFocus();
								}
							}, null);
					return;
				}
			}

			if (usesms) {
				if (sms.getText().length() == 0) {
					MessageUtils.showMessageDialog(mContext, -1,
							R.string.error_empty_wechat, R.string.ok, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									sms.requestFocus();
								}
							}, null);
					return;
				}
			}
			
			oQQ = useqq ? qq.getText().toString().trim() : "";
			oQQu = useqq ? "1" : "0";
			oSMS = usesms ? sms.getText().toString().trim() : "";
			oSMSu = usesms ? "1":"0";
			
			// Choosing btnkuaidi makes a courier choice required. oKD is set only by
			// KRAlearListener.
			if(iskd &&(oKD == null || oKD.equals("") )){
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.str_reg_mesc0027, R.string.ok, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								txtkd.requestFocus();
								txtkd.requestFocusFromTouch();
							}
						}, null);
				return;
			}
			
				new AsynSure().execute();
		}
	};
			
	View.OnClickListener RuleOnClick =new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			show_tanc_dialog();
		}
	};
	/**
	 * Opens the photo picker without cropping and sends the result to the ID card listener, which
	 * scales the preview toward 500 px.
	 */
	View.OnClickListener IdCardClickListener =new View.OnClickListener(){
		public void onClick(View v) {
			SelPhotoFragment f = new SelPhotoFragment();
			f.setCutPicture(false, 0, 0);
			f.setOnResultListener(mOnIdCardResultListener);
			f.show(getFragmentManager(), "SelPhotoFragment");
		}
	};
	/**
	 * Same picker as for the ID card, but the result goes to the main photo listener, which stores
	 * oPhoto and shows a thumbnail near 60 px.
	 */
	View.OnClickListener UpselClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			SelPhotoFragment f = new SelPhotoFragment();
			f.setCutPicture(false, 0, 0);
			f.setOnResultListener(mOnResultListener);
			f.show(getFragmentManager(), "SelPhotoFragment");
		}
	};

	private SelPhotoFragment.OnResultListener mOnIdCardResultListener = new SelPhotoFragment.OnResultListener() {
		@Override
		public void onResultFun(String name, String path) {
			
			
			// The picker gives a folder and a file name separately, and they are joined here into
			// the file path.
			String cropImagePath = path + "/" + name;

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(cropImagePath, opt);

			// Calculate inSampleSize
			opt.inSampleSize = ImageHelper.calculateInSampleSize(opt, 500, 500);

			// Decode bitmap with inSampleSize set
			opt.inJustDecodeBounds = false;
			Bitmap photo = BitmapFactory.decodeFile(cropImagePath, opt);

			idCardfile.setImageBitmap(photo);
			// Only the path is stored; AsynSure re-reads and re-encodes the file from this path
			// when submitting.
			oIdPhoto = cropImagePath;
		}
	};
	
	private SelPhotoFragment.OnResultListener mOnResultListener = new SelPhotoFragment.OnResultListener() {
		@Override
		public void onResultFun(String name, String path) {
			
			
			String cropImagePath = path + "/" +name;

			Log.d("TEST", "file path: " + cropImagePath);

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(cropImagePath, opt);

			// Calculate inSampleSize
			opt.inSampleSize = calculateInSampleSize(opt, 60 , 60);

			// Decode bitmap with inSampleSize set
			opt.inJustDecodeBounds = false;
			Bitmap photo = BitmapFactory.decodeFile(cropImagePath, opt);

			file.setImageBitmap(photo);
			// Stored for the submit check and for resizeImg, which makes its own larger 640 px
			// decode.
			oPhoto = cropImagePath;
		}
	};
	
	
	 
	/**
	 * Static copy of the method inside AsynSure, with the same power-of-two rule. It serves the
	 * main photo preview on the main thread.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
				/**
				 * One click handler for the five selector texts; it opens the item dialog that
				 * setupView built for the tapped view's ID.
				 */
				View.OnClickListener AllOnClickListener =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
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
			case R.id.txtkd:
				KRalert.show();
				break;
			}

		}
		};
	/**
	 * Shows the chosen city name and stores the code at the same index of the short-code array as
	 * oCountry. The other list listeners below follow the same pattern for their own fields.
	 */
	DialogInterface.OnClickListener HKAlearListener = new DialogInterface.OnClickListener() {// 國家
		@Override
		public void onClick(DialogInterface dialog, int item) {
			livectry.setText(clsappdata.getCn_city()[item]);
			oCountry = clsappdata.getCn_short()[item];
		}
	};

	DialogInterface.OnClickListener NAAlearListener = new DialogInterface.OnClickListener() {// 國籍
		@Override
		public void onClick(DialogInterface dialog, int item) {
			nation.setText(clsappdata.getNation()[item]);
			oNation = clsappdata.getNa_short()[item];
		}
	};
	
	DialogInterface.OnClickListener LEAlearListener = new DialogInterface.OnClickListener() {// 學歷
		@Override
		public void onClick(DialogInterface dialog, int item) {
			level.setText(clsappdata.getEd_level()[item]);
			oLevel = clsappdata.getED_short()[item];
		}
	};

	DialogInterface.OnClickListener PRAlearListener = new DialogInterface.OnClickListener() {// 職業
		@Override
		public void onClick(DialogInterface dialog, int item) {
			profess.setText(clsappdata.getCareer()[item]);
			oCareer = clsappdata.getCa_short()[item];
		}
	};
	
	/**
	 * Stores the courier code and builds the HKD and USD postage messages. The one-year amounts
	 * are taken as they are and multiplied by 5 for five years, so "20" gives "100". A non-numeric
	 * amount makes Integer.parseInt throw.
	 */
	DialogInterface.OnClickListener KRAlearListener = new DialogInterface.OnClickListener() {// 快递
		@Override
		public void onClick(DialogInterface dialog, int item) {
			txtkd.setText(clsappdata.getCn_post()[item]);
			oKD = clsappdata.getCn_postID()[item];
			onehk=clsappdata.getHKpost()[item];
			oneus=clsappdata.getUSpost()[item];
			int hkPost = Integer.parseInt(onehk),
					usPost = Integer.parseInt(oneus);
			fivehk = ""+(5*hkPost);
			fiveus = ""+(5*usPost);
			hkkdmes = String.format(kdHK, onehk,fivehk);
			uskdmes = String.format(kdUS, oneus,fiveus);
			// Clicking btnkuaidi selects courier delivery in its group, which makes
			// ChechedChageList set oReceive to "2" and iskd to true.
			daofu.performClick();
			// Periods "1" and "3" are the USD options, so the USD message is shown for them and
			// the HKD message for the rest.
			if(oPeriod.equals("1")||oPeriod.equals("3")){
				txtkdmes.setText(uskdmes);
			}else{
				txtkdmes.setText(hkkdmes);
			}
		}
	};
	
	View.OnClickListener DateDialogListener =	new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the date dialog with the shared calendar, and onDateSet receives the
				// user's pick.
				CalendarDialogFragment f = new CalendarDialogFragment();
				f.SetDialog(mSelectDate, R.string.str_regc19, oOnDateSetListener);
				f.show(getFragmentManager(), "");
			}	
		};
		
		DatePickerDialog.OnDateSetListener oOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Uses the year at index 0 of the app data as the current year, and treats anyone
				// less than 12 years younger as a minor. With year 100, a birth year of 90 gives
				// 10, so isAdult is false.
				isAdult = Integer.parseInt(clsappdata.getYear(0))-year < 12 ? false : true;
				System.out.println(isAdult);
				mSelectDate.set(Calendar.YEAR, year);
				mSelectDate.set(Calendar.MONTH, monthOfYear);
				mSelectDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				// For a minor, the guardian labels get regfont and the inputs become focusable;
				// for an adult, the labels turn gray and the inputs cannot take focus.
				txtgdid.setTextColor(isAdult?regfont:gray);
				txtgdname.setTextColor(isAdult?regfont:gray);
				gdid.setFocusable(!isAdult);
				gdname.setFocusable(!isAdult);
				gdid.setFocusableInTouchMode(!isAdult);
				gdname.setFocusableInTouchMode(!isAdult);
				// DatePicker months start at 0, hence the +1. Picking the fifth day of the third
				// month gives monthOfYear 2, so the stored month is "3" and the text is year-3-5,
				// without zero padding.
				bridate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				oYear = ""+year;
				oMonth = ""+(monthOfYear+1);
				oDay = ""+dayOfMonth;
			}
		};
	/**
	 * Shared by the period, delivery, gender, size and year groups. It switches on the group's
	 * checked button, so each case belongs to exactly one group, and a change in one group does
	 * not touch the state set by the others.
	 */
	RadioGroup.OnCheckedChangeListener ChechedChageList = new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (group.getCheckedRadioButtonId()) {
						case R.id.btnOneHKD:
							oPeriod="0";
							// The guahao fee and the postage message follow the currency of the
							// chosen period. The price index comes from radioYear1, just as in
							// setApplicationFee, so the amounts match the selected year.
							guahao.setText(String.format(ghHK, clsappdata.getOneguahao_hkd(radioYear1.isChecked()?0:1),clsappdata.getFiveguahao_hkd(radioYear1.isChecked()?0:1)));
							// The courier message is shown only while courier delivery is
							// selected; otherwise it is set to nonkd.
							txtkdmes.setText(iskd?hkkdmes:nonkd);
							break;
						case R.id.btnFiveHKD:
							oPeriod="2";
							guahao.setText(String.format(ghHK, clsappdata.getOneguahao_hkd(radioYear1.isChecked()?0:1),clsappdata.getFiveguahao_hkd(radioYear1.isChecked()?0:1)));
							txtkdmes.setText(iskd?hkkdmes:nonkd);
							break;
						case R.id.btnOneUSD:
							oPeriod="1";
							guahao.setText(String.format(ghUS, clsappdata.getOneguahao_usd(radioYear1.isChecked()?0:1),clsappdata.getFiveguahao_usd(radioYear1.isChecked()?0:1)));
							txtkdmes.setText(iskd?uskdmes:nonkd);
							break;
						case R.id.btnFiveUSD:
							oPeriod="3";
							guahao.setText(String.format(ghUS, clsappdata.getOneguahao_usd(radioYear1.isChecked()?0:1),clsappdata.getFiveguahao_usd(radioYear1.isChecked()?0:1)));
							txtkdmes.setText(iskd?uskdmes:nonkd);
							break;
						// Size codes "0" to "7" follow the order XS to 4XL, the same numbering as
						// the unavailable-size list handled in setupView.
						case R.id.btnM:
							oSize="2";
							break;
						case R.id.btnL:
							oSize="3";
							break;
						case R.id.btnXL:
							oSize="4";
							break;
						case R.id.btnXXL:
							oSize="5";
							break;
						case R.id.btnXXXL:
							oSize="6";
							break;
						case R.id.btn4XL:
							oSize="7";
							break;
						case R.id.btnXS:
							oSize="0";
							break;
						case R.id.btnS:
							oSize="1";
							break;
				
						// Choosing a delivery option sets oReceive and iskd together; iskd is what
						// the courier check on submit reads.
						case R.id.btnGuahao:
							oReceive="1";
							iskd = false;
							break;
						case R.id.btnkuaidi:
							oReceive="2";
							iskd = true;
							break;
						case R.id.btnNormal:
							oReceive="0";
							iskd = false;
							break;
						case R.id.btnMan:
							oGender="M";
							break;
						case R.id.btnWoman:
							oGender="F";
							break;
						// Changing the year reloads every fee label for that price index. The
						// chosen period and delivery codes stay as they are.
						case R.id.radioYear1:
							setApplicationFee(0);
							break;
						case R.id.radioYear2:
							setApplicationFee(1);
							break;

					}

				}
		};
	/**
	 * 验证邮箱地址是否正确
	 */
	public static boolean isEmail(String email) {
		if (null == email || "".equals(email))return false;
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(email);
		// matches() requires the whole string to fit the pattern, so text before or after an
		// otherwise valid address fails.
		return m.matches();
	}
	
}
