/*
 * Shows a membership renewal form, fills it from the user object and the app data passed in the
 * fragment arguments, and submits it to the renewal web service. onCreateView reads the arguments
 * and inflates the layout. findView looks up the views and sets the labels for the region and
 * language. setupView fills in prices and pickers, pre-fills the member's stored details and wires
 * the listeners. The listeners write the user's choices into the o* fields; the confirm button
 * checks them in a fixed order and then starts AsynSure, which encodes the photos off the UI
 * thread, calls memberRenewal and opens the returned URL in a WebViewFragment.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsAppData;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.AppLog;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sanvio.libs.util.DialogUtils;

/**
 * The region string oRegion ("cn" or anything else) and the isEnglish flag are read once from the
 * arguments. Between them they pick one of three sets of strings and drawables for every label,
 * and decide which form sections are visible. Most widget fields below are assigned in findView,
 * so they are null until it has run.
 */
public class RenewalOVFragment extends AWCFragment {
    private TextView nation;
    private TextView level;
    private TextView profess;
    private TextView txtkdmes;
    private TextView livectry;
    private TextView txtkd;
    private TextView ctryorcity;
    private TextView bridate;
    private TextView memberno;
    private TextView memberdate;
    private TextView rule;
    private TextView textid;
    private TextView textpass;
    private TextView txtqq;
    private TextView txtsms;
    private TextView id_card_tv;

    private RadioButton termoneus;
    private RadioButton termfiveus;
    private RadioButton termone;
    private RadioButton termfive;
    private RadioButton guahao;
    private RadioButton daofu;

    private RadioButton sex;
    private RadioButton btnXS;
    private RadioButton btnS;
    private RadioButton btnM;
    private RadioButton btnL;
    private RadioButton btnXL;
    private RadioButton btnXXL;
    private RadioButton btnXXXL;
    private RadioButton btn4XL;

    private RadioGroup term;
    private RadioGroup express;
    private RadioGroup lang;
    private RadioGroup size;

    private Button btnid;
    private Button btnpass;
    private Button btnqq;
    private Button btnsms;
    private EditText hpnum;
    private EditText cpnum;
    private EditText mbnum;
    private EditText hpzone;
    private EditText cpzone;
    private EditText mbzone;
    private EditText idtxt;
    private EditText passtxt;
    private EditText company;
    private EditText buildname;
    private EditText road;
    private EditText city;
    private EditText qq;
    private EditText sms;
    private EditText chname;
    private EditText surname;
    private EditText email;

    private ImageView upsel;
    private ImageView file;
    private ImageView sure;
    private ImageView upidCardsel;
    private ImageView idCardfile;

    private CheckBox oldimage;
    private CheckBox agree;

    /**
     * Builders for the single-choice pickers, each created in setupView with an item array and a
     * listener. AllOnClickListener calls show() on the builder, which creates and shows a new
     * dialog on each tap.
     */
    private AlertDialog.Builder HKalert;
    private AlertDialog.Builder NAalert;
    private AlertDialog.Builder LEalert;
    private AlertDialog.Builder PRalert;
    private AlertDialog.Builder KRalert;
    private AlertDialog.Builder CCalert;

    private ProgressDialog mDialog;

    /**
     * kdHK and kdUS are format templates loaded in findView. onehk, oneus, fivehk, fiveus, hkkdmes
     * and uskdmes are filled in by KRAlearListener when a courier is picked. ghHK and ghUS are
     * templates set in setApplicationFee and reused by ChechedChageList.
     */
    private String kdHK;
    private String kdUS;
    private String onehk;
    private String oneus;
    private String fivehk;
    private String fiveus;
    private String ghHK;
    private String ghUS;
    private String hkkdmes;
    private String uskdmes;
    private String nonkd;
    /**
     * Toggled by QQSMSClickListener. AsynSure reads them only while the layoutQQWeChat section is
     * visible.
     */
    private boolean useqq = false;
    private boolean usesms = false;

    private clsAppData clsappdata;

    /**
     * The o* strings hold the values passed to memberRenewal. Each listener below writes one of
     * them, and SureClickListener reads or re-reads the text-field ones just before it validates.
     */
    private String oRegion = "";
    private String oCC;
    /**
     * Coded as "0" one-year HKD, "1" one-year USD, "2" five-year HKD and "3" five-year USD.
     * KRAlearListener uses it to pick the currency of the courier fee text. The period that is
     * actually submitted comes from getSelectedPeriod instead.
     */
    private String oPeriod = "0";
    private String oReceive = "0";
    private String oYear;
    private String oMonth;
    private String oDay;

    private String oChname = "";
    private String oEnname = "";
    private String oGender = "M";
    private String oGdid = "";
    private String oGdname = "";
    private String oCountry;
    private String oNation;
    private String oLang = "0";
    private String oPhoto = "";
    private String oIdPhoto = "";
    /**
     * The "XS" default is replaced by a digit code as soon as setupView checks a size button,
     * because the size group's listener is attached first.
     */
    private String oSize = "XS";

    private String oLevel = "0";
    private String oCareer;

    /**
     * oID and oPass come from the ID card and passport fields at submit time. oKD is the courier
     * id picked in KRalert and stays empty until then.
     */
    private String oID = "";
    private String oPass = "";
    private String oKD = "";

    private String oCompany = "";
    private String oBuildname = "";
    private String oRoad = "";
    private String oCity = "";
    private String oMbnum;
    private String oCpnum;
    private String oHpnum;
    private String oEmail;
    private String oCpzone;
    private String oMbzone;
    private String oHpzone;

    private String oMemid = "";
    private String oMemnick = "";
    private String oMemname = "";

    private String oAgreement = "1";

    /**
     * isold mirrors the oldimage checkbox through OldClickListener; the performClick in setupView
     * syncs it with the checkbox's state. isJudge is true in ID card mode and false in passport
     * mode.
     */
    private boolean isold = true;
    private boolean isJudge = true;
    private boolean isAgree = false;
    /**
     * Set true only when the btnDaofu button is checked. It makes a courier pick mandatory at
     * submit and chooses the courier fee text.
     */
    private boolean iskd = false;

    /**
     * Sent as the fax values when the layoutQQWeChat section is hidden; AsynSure reads the fax
     * fields in their place when it is visible.
     */
    private String oFaxzone = "";
    private String oFaxnum = "";

    private clsUser clsuser;
    private boolean isEnglish = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.d("## RenewalOvFragment");
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            clsappdata = (clsAppData) mBundle.get("clsAppData");
            oRegion = mBundle.getString("region");
            Log.d("TEST", "renewal region: " + oRegion);
            clsuser = mBundle.getParcelable("clsUser");
            isEnglish = mBundle.getBoolean("isEnglish");
            Log.d("TEST", "adssad: "+ clsuser.getMemberID());
        }
        // mBaseView is assigned before delegating to super, because findView and setupView find
        // every widget through it.
        mBaseView = inflater.inflate(R.layout.fragment_renewal_ov, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(1, RenewalOVFragment.this);
    }

    @Override
    protected void findView() {
        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titlebarview);
        kdHK = getString(R.string.str_regckd_mes1);
        kdUS = getString(R.string.str_regckd_mes2);

        id_card_tv = (TextView) mBaseView.findViewById(R.id.id_card_tv);
        term = (RadioGroup) mBaseView.findViewById(R.id.radioGroup1);
        termone = (RadioButton) mBaseView.findViewById(R.id.btnOneHKD);
        termfive = (RadioButton) mBaseView.findViewById(R.id.btnFiveHKD);
        termoneus = (RadioButton) mBaseView.findViewById(R.id.btnOneUSD);
        termfiveus = (RadioButton) mBaseView.findViewById(R.id.btnFiveUSD);

        express = (RadioGroup) mBaseView.findViewById(R.id.radioGroup2);
        guahao = (RadioButton) mBaseView.findViewById(R.id.btnGuahao);
        daofu = (RadioButton) mBaseView.findViewById(R.id.btnDaofu);

        txtkd = (TextView) mBaseView.findViewById(R.id.txtkd);
        txtkdmes = (TextView) mBaseView.findViewById(R.id.txtkdmes);

        // ==========================第部分 基本资料

        chname = (EditText) mBaseView.findViewById(R.id.txtRegister10);
        surname = (EditText) mBaseView.findViewById(R.id.txtRegister12);
        sex = (RadioButton) mBaseView.findViewById(R.id.btnMan);
        bridate = (TextView) mBaseView.findViewById(R.id.txtRegister15);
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

        // ===========================第部分 联系方式

        company = (EditText) mBaseView.findViewById(R.id.txtRegister28);
        buildname = (EditText) mBaseView.findViewById(R.id.txtRegister30);
        road = (EditText) mBaseView.findViewById(R.id.txtRegister32);
        city = (EditText) mBaseView.findViewById(R.id.txtRegister35);
        ctryorcity = (TextView) mBaseView.findViewById(R.id.txtRegister37);
        hpzone = (EditText) mBaseView.findViewById(R.id.txtRegister41);
        cpzone = (EditText) mBaseView.findViewById(R.id.txtRegister44);
        mbzone = (EditText) mBaseView.findViewById(R.id.txtRegister47);
        hpnum = (EditText) mBaseView.findViewById(R.id.txtRegister40);
        cpnum = (EditText) mBaseView.findViewById(R.id.txtRegister43);
        mbnum = (EditText) mBaseView.findViewById(R.id.txtRegister46);
        email = (EditText) mBaseView.findViewById(R.id.txtRegister52);

        // ===========================第部分 其他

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
        oldimage = (CheckBox) mBaseView.findViewById(R.id.btnOldimage);
        file = (ImageView) mBaseView.findViewById(R.id.imgfile);

        rule = (TextView) mBaseView.findViewById(R.id.txtRegister63);

        btnqq = (Button) mBaseView.findViewById(R.id.btnqq);
        btnsms = (Button) mBaseView.findViewById(R.id.btnsms);
        qq = (EditText) mBaseView.findViewById(R.id.qqedit);
        sms = (EditText) mBaseView.findViewById(R.id.smsedit);
        txtqq = (TextView) mBaseView.findViewById(R.id.txtqq);
        txtsms = (TextView) mBaseView.findViewById(R.id.txtsms);

        agree = (CheckBox) mBaseView.findViewById(R.id.btnAgree);
        sure = (ImageView) mBaseView.findViewById(R.id.imgSure);

        memberno = (TextView) mBaseView.findViewById(R.id.memborNo);
        memberdate = (TextView) mBaseView.findViewById(R.id.membordate);
        upidCardsel = (ImageView) mBaseView.findViewById(R.id.imgUploadIdCardfile);
        idCardfile = (ImageView) mBaseView.findViewById(R.id.imgIdCardfile);
        // Matches the region ignoring case, while the other region checks in this class compare
        // with lowercase "cn" exactly.
        setupCNForm("cn".equalsIgnoreCase(oRegion));

        // Expects an "app_config" JSON entry in local storage: Gson returns null for a null input,
        // and config is dereferenced straight away. When USD payment is not accepted, both USD
        // period buttons are hidden, which also changes the indexes getSelectedPeriod counts.
        AppConfigModel config = new Gson().fromJson(SimpleLocalStorage.get(getContext(), "app_config"), AppConfigModel.class);
        if(config.usd_payment_accept == false){
            termoneus.setVisibility(View.GONE);
            termfiveus.setVisibility(View.GONE);
        }
    }

    /**
     * Each label takes the CN resource first, then the English one, then the default, so the CN
     * strings win even when isEnglish is set. The null checks let the layout leave out any of the
     * optional sections.
     */
    private void setupCNForm(boolean isCN){
        if(mBaseView.findViewById(R.id.layoutSpeedPost) != null) mBaseView.findViewById(R.id.layoutSpeedPost).setVisibility(isCN ? View.VISIBLE : View.GONE);
        if(mBaseView.findViewById(R.id.layoutPostalCode) != null) mBaseView.findViewById(R.id.layoutPostalCode).setVisibility(isCN ? View.VISIBLE : View.GONE);
        // txtRegister37 is the ctryorcity picker. It is hidden for CN, which matches the submit
        // check that asks for oCC only outside CN.
        if(mBaseView.findViewById(R.id.txtRegister37) != null) mBaseView.findViewById(R.id.txtRegister37).setVisibility(isCN ? View.GONE : View.VISIBLE);
        if(mBaseView.findViewById(R.id.layoutMobileNumber2) != null) mBaseView.findViewById(R.id.layoutMobileNumber2).setVisibility(isCN ? View.VISIBLE : View.GONE);
        // The visibility set here decides, at submit time, whether AsynSure reads the qq, sms,
        // postal code and fax fields or sends the defaults.
        if(mBaseView.findViewById(R.id.layoutQQWeChat) != null) mBaseView.findViewById(R.id.layoutQQWeChat).setVisibility(isCN ? View.VISIBLE : View.GONE);
        if(mBaseView.findViewById(R.id.layoutLanguage) != null) mBaseView.findViewById(R.id.layoutLanguage).setVisibility(isCN ? View.GONE : View.VISIBLE);

        id_card_tv.setText(isCN ? R.string.str_regc_idcard : isEnglish ? R.string.str_rege_idcard : R.string.str_regf_idcard);
        upidCardsel.setImageResource(isCN ? R.drawable.awc_uploadfile_cn : isEnglish ? R.drawable.awc_uploadfile_en : R.drawable.awc_uploadfile);

        ((TextView) mBaseView.findViewById(R.id.txtmemborNo)).setText(isCN ? R.string.str_renfno_cn : isEnglish ? R.string.str_reneno : R.string.str_renfno);
        ((TextView) mBaseView.findViewById(R.id.txtmembordate)).setText(isCN ? R.string.str_renfdate_cn : isEnglish ? R.string.str_renedate : R.string.str_renfdate);
        ((TextView) mBaseView.findViewById(R.id.txtRegister5)).setText(isCN ?R.string.str_regc5: isEnglish ?R.string.str_rege5:R.string.str_regf5);
        ((TextView) mBaseView.findViewById(R.id.txtRegister6)).setText(isCN ?R.string.str_regc8: isEnglish ?R.string.str_rege8:R.string.str_regf8);
        ((RadioButton) mBaseView.findViewById(R.id.btnNormal)).setText(isCN ?R.string.str_regc10: isEnglish ?R.string.str_rege10:R.string.str_regf10);
        ((RadioButton) mBaseView.findViewById(R.id.btnGuahao)).setText(isCN ?R.string.str_regc11: isEnglish ?R.string.str_rege11:R.string.str_regf11);
        ((TextView) mBaseView.findViewById(R.id.txtRegister8)).setText(isCN ?R.string.str_regc12: isEnglish ?R.string.str_rege12:R.string.str_regf12);
        ((TextView) mBaseView.findViewById(R.id.txtRegister9)).setText(isCN ?R.string.str_regc13: isEnglish ?R.string.str_rege13:R.string.str_regf13);
        ((TextView) mBaseView.findViewById(R.id.txtRegister11)).setText(isCN ?R.string.str_regc14: isEnglish ?R.string.str_rege14:R.string.str_regf14);

        ((TextView) mBaseView.findViewById(R.id.txtRegister13)).setText(isCN ?R.string.str_regc15: isEnglish ?R.string.str_rege15:R.string.str_regf15);
        ((TextView) mBaseView.findViewById(R.id.txtRegister14)).setText(isCN ?R.string.str_regc18: isEnglish ?R.string.str_rege18:R.string.str_regf18);
        ((TextView) mBaseView.findViewById(R.id.txtRegister15)).setHint(isCN ?R.string.str_regc19: isEnglish ?R.string.str_rege19:R.string.str_regf19);
        ((TextView) mBaseView.findViewById(R.id.txtRegister17)).setHint(isCN ?R.string.str_regc21: isEnglish ?R.string.str_rege21:R.string.str_regf21);
        ((TextView) mBaseView.findViewById(R.id.txtRegister19)).setHint(isCN ?R.string.str_regc23: isEnglish ?R.string.str_rege23:R.string.str_regf23);
        ((TextView) mBaseView.findViewById(R.id.txtRegister23)).setHint(isCN ?R.string.str_regc26: isEnglish ?R.string.str_rege26:R.string.str_regf26);
        ((TextView) mBaseView.findViewById(R.id.txtRegister25)).setHint(isCN ?R.string.str_regc28: isEnglish ?R.string.str_rege28:R.string.str_regf28);

        ((TextView) mBaseView.findViewById(R.id.txtRegister16)).setText(isCN ?R.string.str_regc20: isEnglish ?R.string.str_rege20:R.string.str_regf20);
        ((TextView) mBaseView.findViewById(R.id.txtRegister18)).setText(isCN ?R.string.str_regc22: isEnglish ?R.string.str_rege22:R.string.str_regf22);

        ((TextView) mBaseView.findViewById(R.id.txtcard)).setText(isCN ?R.string.str_regc24: isEnglish ?R.string.str_rege24:R.string.str_regf24);
        ((TextView) mBaseView.findViewById(R.id.txtpass)).setText(isCN ?R.string.str_regc24_1: isEnglish ?R.string.str_rege24_1:R.string.str_regf24_1);
        ((TextView) mBaseView.findViewById(R.id.txtRegister22)).setText(isCN ?R.string.str_regc25: isEnglish ?R.string.str_rege25:R.string.str_regf25);
        ((TextView) mBaseView.findViewById(R.id.txtRegister24)).setText(isCN ?R.string.str_regc27: isEnglish ?R.string.str_rege27:R.string.str_regf27);

        ((TextView) mBaseView.findViewById(R.id.txtRegister26)).setText(isCN ?R.string.str_regc29: isEnglish ?R.string.str_rege29:R.string.str_regf29);
        ((TextView) mBaseView.findViewById(R.id.txtRegister29)).setText(isCN ?R.string.str_regc31: isEnglish ?R.string.str_rege31:R.string.str_regf31);
        ((TextView) mBaseView.findViewById(R.id.txtRegister31)).setText(isCN ?R.string.str_regc32: isEnglish ?R.string.str_rege32:R.string.str_regf32);
        ((TextView) mBaseView.findViewById(R.id.txtRegister34)).setText(isCN ?R.string.str_regc33: isEnglish ?R.string.str_rege33:R.string.str_regf33);
        ((TextView) mBaseView.findViewById(R.id.txtRegister36)).setText(isCN ?R.string.str_regc34: isEnglish ?R.string.str_rege34:R.string.str_regf34);
        ((TextView) mBaseView.findViewById(R.id.txtRegister38)).setText(isCN ?R.string.str_regc36: isEnglish ?R.string.str_rege36:R.string.str_regf36);
        ((TextView) mBaseView.findViewById(R.id.txtRegister39)).setText(isCN ?R.string.str_regc37: isEnglish ?R.string.str_rege37:R.string.str_regf37);
        ((TextView) mBaseView.findViewById(R.id.txtRegister42)).setText(isCN ?R.string.str_regc39: isEnglish ?R.string.str_rege39:R.string.str_regf39);
        ((TextView) mBaseView.findViewById(R.id.txtRegister45)).setText(isCN ?R.string.str_regc40: isEnglish ?R.string.str_rege40:R.string.str_regf40);
        ((TextView) mBaseView.findViewById(R.id.txtRegister51)).setText(isCN ?R.string.str_regc41: isEnglish ?R.string.str_rege41:R.string.str_regf41);
        ((TextView) mBaseView.findViewById(R.id.txtmessgae)).setText(isCN ?R.string.str_regc_msg: isEnglish ?R.string.str_rege_msg:R.string.str_regf_msg);
        ((TextView) mBaseView.findViewById(R.id.txtRegister53)).setText(isCN ?R.string.str_regc42: isEnglish ?R.string.str_rege42:R.string.str_regf42);

        btnXS.setText(isCN ?R.string.str_regc43: isEnglish ?R.string.str_rege43:R.string.str_regf43);
        ((TextView) mBaseView.findViewById(R.id.txtRegister54)).setText(isCN ?R.string.str_regc51: isEnglish ?R.string.str_rege51:R.string.str_regf51);

        upsel.setBackgroundResource(isCN ? R.drawable.awc_uploadfile_cn :isEnglish ? R.drawable.awc_uploadfile_en: R.drawable.awc_uploadfile);
        // The CN form and the default form use the same checkbox text; only English has its own
        // string.
        oldimage.setText(isCN ? R.string.str_renfold :isEnglish ? R.string.str_reneold: R.string.str_renfold);
        ((TextView) mBaseView.findViewById(R.id.txtRegister55)).setText(isCN ?R.string.str_regc52: isEnglish ?R.string.str_rege52:R.string.str_regf52);

        agree.setText(isCN ?R.string.str_regc58: isEnglish ?R.string.str_rege58:R.string.str_regf58);
        sure.setBackgroundResource(isCN ? R.drawable.awc_app_confirm01_cn :isEnglish ? R.drawable.awc_app_confirm01_en: R.drawable.awc_app_confirm01);
        if(!isCN){
            mBaseView.findViewById(R.id.txtRegisterPhoneUsage).setVisibility(View.GONE);
            mBaseView.findViewById(R.id.txtRegister100).setVisibility(View.GONE);
        }

        ((TextView)mBaseView.findViewById(R.id.idcard_desc)).setText(Html.fromHtml(getString(isEnglish ? R.string.str_rege_idcard_desc : "cn".equals(oRegion) ? R.string.str_regc_idcard_desc : R.string.str_regf_idcard_desc)));
        ((TextView)mBaseView.findViewById(R.id.remark_notice)).setText(Html.fromHtml(getString(isEnglish ? R.string.str_rege_remark_notice : "cn".equals(oRegion) ? R.string.str_regc_remark_notice : R.string.str_regf_remark_notice)));
    }

    /**
     * Returns the position of the checked button among the visible children of the term group
     * only. For example, with OneHKD, FiveHKD (hidden), OneUSD and FiveUSD (hidden), checking
     * OneUSD gives 1 and checking OneHKD gives 0. If nothing is checked it returns the number of
     * visible buttons. A child that is not a RadioButton throws, and the catch then returns the
     * count reached so far.
     */
    private int getSelectedPeriod() {
        int period = 0;
        try {
            for(int i = 0; i < term.getChildCount(); i++) {
                RadioButton button = (RadioButton) term.getChildAt(i);
                if(button.getVisibility() == View.VISIBLE) {
                    if(button.isChecked()) {
                        return period;
                    }
                    period++;
                }
            }
        }catch (Exception e){
            // ignore
        }
        return period;
    }

    /**
     * Fills the period and registered-mail labels for one entry of the app data's yearly price
     * table. The year string at that index must be numeric, or parseInt throws.
     */
    private void setApplicationFee(int monthInfoIndex) {

        // Application 1 Year price
        String applicationYearStr = clsappdata.getYear(monthInfoIndex);
        final int applicationYear = Integer.parseInt(applicationYearStr);

        String fmtStr = getString(isEnglish ? R.string.str_rege6 : "cn".equals(oRegion)?R.string.str_regc6:R.string.str_regf6);
        // The five-year range ends four years after the start year, so start N is shown as N to
        // N+4, five years counting the first.
        String applicationYearStrEnd = (applicationYear + 4) + "";
        String verMess1 = String.format(fmtStr,
                applicationYear, applicationYear, clsappdata.getOneYearFee(monthInfoIndex));

        String fmtStrFive = getString(isEnglish ? R.string.str_rege7 : "cn".equals(oRegion)?R.string.str_regc7:R.string.str_regf7);
        String verMess2 = String.format(fmtStrFive, applicationYear, applicationYearStrEnd,
                clsappdata.getFiveYearfee(monthInfoIndex));

        termone.setText(verMess1);
        termfive.setText(verMess2);
        // The five-year options are hidden whatever the price data says, so getSelectedPeriod sees
        // at most the two one-year buttons.
        termfive.setVisibility(View.GONE);

        termfiveus.setVisibility(View.GONE);

        ghHK = getString(isEnglish ?
                R.string.str_rege11:"cn".equals(oRegion)?R.string.str_regc11:R.string.str_regf11);
        ghUS = getString(isEnglish ?
                R.string.str_rege11_1:"cn".equals(oRegion)?R.string.str_regc11_1:R.string.str_regf11_1);
        // The registered-mail label shows both the one-year and the five-year HKD surcharge for
        // this year index. ChechedChageList rebuilds it with the same template when the period
        // changes.
        String pickOneHK = String.format(ghHK,clsappdata.getOneguahao_hkd(monthInfoIndex),
                clsappdata.getFiveguahao_hkd(monthInfoIndex));

        guahao.setText(pickOneHK);

        // Only the one-year USD fee is checked for null. When it is present, both USD labels are
        // formatted with the year read again as a string rather than the parsed int.
        if(clsappdata.getOneYearFeeUsd(monthInfoIndex) == null) {
            termoneus.setVisibility(View.GONE);
            termfiveus.setVisibility(View.GONE);
        }
        else {
            verMess1 = String.format(fmtStr, clsappdata.getYear(monthInfoIndex),
                    clsappdata.getYear(monthInfoIndex), clsappdata.getOneYearFeeUsd(monthInfoIndex));
            termoneus.setText(verMess1);
            verMess2 = String.format(fmtStrFive,clsappdata.getYear(monthInfoIndex),applicationYearStrEnd,
                    clsappdata.getFiveYearfeeUsd(monthInfoIndex));
            termfiveus.setText(verMess2);
        }
        // setupView later overwrites this rules text with the year at index -1.
        verMess1 = String.format(getString(isEnglish ? R.string.str_rege57 :
                "cn".equals(oRegion)?R.string.str_regc57:R.string.str_regf57), clsappdata.getYear(monthInfoIndex));
        rule.setText(verMess1);
    }

    @Override
    protected void setupView() {
        titleBarView.setTitle(R.string.str_regf);
        titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
        titleBarView.setupImgBarRight(0, R.drawable.awc_home, homeClickListener);
        // 设置申请收费
        clsappdata.getApplicationPrices();
        getString(R.string.application_year_unit);
        setApplicationFee(clsappdata.getLatestApplicationYearIndex());

        // One listener serves all four groups. It is attached before the default size is checked,
        // so that check also sets oSize.
        term.setOnCheckedChangeListener(ChechedChageList);
        express.setOnCheckedChangeListener(ChechedChageList);
        lang.setOnCheckedChangeListener(ChechedChageList);
        size.setOnCheckedChangeListener(ChechedChageList);

        // first size index not listed as unavailable, assuming the list is sorted
        int i = 0;
        // Worked example: unavail ["0","1","3"] disables XS, S and L and stops i at 2, so M
        // becomes the default. Every entry must parse as an int, and values outside 0 to 7 are
        // ignored by the switch.
        for(int j=0;j<clsappdata.getUnavail().length;j++){
            if(Integer.parseInt(clsappdata.getUnavail()[j]) == i){
                i++;
            }
            switch (Integer.parseInt(clsappdata.getUnavail()[j])) {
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
                default:
                    break;
            }
        }
        // i is 0 when XS is available, and any value the switch does not list also falls back to
        // XS.
        switch (i) {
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
            default:
                btnXS.setChecked(true);
                break;
        }

        // The residence picker lists cities for CN and countries elsewhere. HKAlearListener maps
        // the tapped index back to the matching short-code array, so each label array must line up
        // with its code array.
        HKalert = new AlertDialog.Builder(mContext);
        if("cn".equals(oRegion)) {
            HKalert.setItems(clsappdata.getCn_city(), HKAlearListener);
        } else{
            HKalert.setItems(clsappdata.getCountry(), HKAlearListener);
        }
        HKalert.create();
        livectry.setOnClickListener(AllOnClickListener);

        NAalert = new AlertDialog.Builder(mContext);
        NAalert.setItems(clsappdata.getNation(), NAAlearListener);
        NAalert.create();
        // These titles act as placeholders; the pre-fill loops below replace them when the stored
        // code matches an entry.
        nation.setText(clsappdata.getNAtitle());
        nation.setOnClickListener(AllOnClickListener);

        LEalert = new AlertDialog.Builder(mContext);
        LEalert.setItems(clsappdata.getEd_level(), LEAlearListener);
        LEalert.create();
        level.setText(clsappdata.getEDtitle());
        level.setOnClickListener(AllOnClickListener);

        PRalert = new AlertDialog.Builder(mContext);
        PRalert.setItems(clsappdata.getCareer(), PRAlearListener);
        PRalert.create();
        profess.setText(clsappdata.getCAtitle());
        profess.setOnClickListener(AllOnClickListener);

        // The courier list feeds KRAlearListener, which also works out the courier fee texts and
        // switches delivery to btnDaofu.
        KRalert = new AlertDialog.Builder(mContext);
        KRalert.setItems(clsappdata.getCn_post(), KRAlearListener);
        KRalert.create();
        txtkd.setOnClickListener(AllOnClickListener);

        CCalert = new AlertDialog.Builder(mContext);
        CCalert.setItems(clsappdata.getCountry(), CCAlearListener);
        CCalert.create();
        // oCC is not pre-filled from the user's data, so outside CN the user has to pick a country
        // here before submitting.
        ctryorcity.setText(clsappdata.getCTtitle());
        ctryorcity.setOnClickListener(AllOnClickListener);

        btnid.setOnClickListener(JudgeClickListener);
        btnpass.setOnClickListener(JudgeClickListener);
        textid.setOnClickListener(JudgeClickListener);
        textpass.setOnClickListener(JudgeClickListener);
        // ID card mode is the starting state, so only the ID field can be edited until
        // JudgeClickListener switches modes.
        passtxt.setEnabled(!isJudge);

        // upsel's listener is replaced again by OldClickListener during setupView; file keeps
        // opening the picker in either state.
        upsel.setOnClickListener(UpselClickListener);
        file.setOnClickListener(UpselClickListener);

        // Until the agreement box is checked, the confirm image has no click listener, so the form
        // cannot be submitted.
        agree.setOnCheckedChangeListener(AgressClickListener);
        String.format(getString(R.string.str_regf53),clsappdata.getYear(-1));
        String datmp1 = String.format(getString(isEnglish ? R.string.str_rege57 : "cn".equals(oRegion)?R.string.str_regc57:R.string.str_regf57),clsappdata.getYear(-1));
        // This overwrites the rules text that setApplicationFee set, this time formatting it with
        // the year at index -1.
        rule.setText(datmp1);
        rule.setOnClickListener(RuleOnClick);

        mDialog = DialogUtils.CreateProgressDialog(getActivity(), R.string.loading);

        memberno.setText(clsuser.getMemberID());
        memberdate.setText(clsuser.getClsUserInfo().getExpiry_date());

        chname.setText(clsuser.getClsUserInfo().getMember_name_ch());
        surname.setText(clsuser.getClsUserInfo().getMember_name_en());

        // The stored gender must be non-null. Only "M" shows the male label on the btnMan button;
        // any other value shows the female one. oGender is sent unchanged in either case.
        oGender = clsuser.getClsUserInfo().getGender();
        if (oGender.equals("M")) {
            sex.setText(isEnglish ? "Male":"男");
        } else {
            sex.setText(isEnglish ? "Female":"女");
        }

        // The birthday is shown as year-month-day and is not edited here. At submit only oDay is
        // checked for being empty.
        oYear = clsuser.getClsUserInfo().getBirthday_year();
        oMonth = clsuser.getClsUserInfo().getBirthday_month();
        oDay = clsuser.getClsUserInfo().getBirthday_day();
        bridate.setText(oYear + "-" + oMonth + "-" + oDay);

        // oCountry keeps the stored code even when no array entry matches, and the label then
        // keeps its hint. If several entries match, the last one wins.
        oCountry = clsuser.getClsUserInfo().getCountry();
        if("cn".equals(oRegion)) {
            for (int j = 0; j < clsappdata.getCn_short().length; j++) {
                if (clsappdata.getCn_short()[j].equals(oCountry)) {
                    livectry.setText(clsappdata.getCn_city()[j]);
                }
            }
        } else {
            for (int j = 0; j < clsappdata.getCC().length; j++) {
                if (clsappdata.getCC()[j].equals(oCountry)) {
                    livectry.setText(clsappdata.getCountry()[j]);
                }
            }
        }

        // The member's nation is shown and sent unless another is picked.
        oNation = clsuser.getClsUserInfo().getNotion();
        for (int j = 0; j < clsappdata.getNa_short().length; j++) {
            if (clsappdata.getNa_short()[j].equals(oNation)) {
                nation.setText(clsappdata.getNation()[j]);
            }
        }

        oLevel = clsuser.getClsUserInfo().getEdLevel();
        for (int j = 0; j < clsappdata.getED_short().length; j++) {
            if (clsappdata.getED_short()[j].equals(oLevel)) {
                level.setText(clsappdata.getEd_level()[j]);
            }
        }

        oCareer = clsuser.getClsUserInfo().getOccupation();
        for (int j = 0; j < clsappdata.getCa_short().length; j++) {
            if (clsappdata.getCa_short()[j].equals(oCareer)) {
                profess.setText(clsappdata.getCareer()[j]);
            }
        }

        // A literal "null" string in the stored ID number is treated like a missing value.
        if(clsuser.getClsUserInfo().getIdcard() != null && !clsuser.getClsUserInfo().getIdcard().equals("null"))
            idtxt.setText(clsuser.getClsUserInfo().getIdcard());
        if(clsuser.getClsUserInfo().getAddress_1() != null)
            company.setText(clsuser.getClsUserInfo().getAddress_1());
        if(clsuser.getClsUserInfo().getAddress_2() != null)
            buildname.setText(clsuser.getClsUserInfo().getAddress_2());
        if(clsuser.getClsUserInfo().getAddress_3() != null)
            road.setText(clsuser.getClsUserInfo().getAddress_3());
        if(clsuser.getClsUserInfo().getAddress_4() != null)
            city.setText(clsuser.getClsUserInfo().getAddress_4());
        if(clsuser.getClsUserInfo().getTel_home() != null)
            hpnum.setText(clsuser.getClsUserInfo().getTel_home());
        if(clsuser.getClsUserInfo().getTel_office() != null)
            cpnum.setText(clsuser.getClsUserInfo().getTel_office());
        if(clsuser.getClsUserInfo().getTel_mobile() != null)
            mbnum.setText(clsuser.getClsUserInfo().getTel_mobile());

        // txtRegister49 is one of the fields AsynSure reads when the layoutQQWeChat section is
        // visible.
        if(clsuser.getClsUserInfo().getTel_mobile_2() != null)
            ((EditText)mBaseView.findViewById(R.id.txtRegister49)).setText(clsuser.getClsUserInfo().getTel_mobile_2());

        if(clsuser.getClsUserInfo().getEmail() != null)
            email.setText(clsuser.getClsUserInfo().getEmail());
        // The listener is attached before performClick so that the toggle runs it. That brings
        // isold, upsel's click handler and its background in line with the checkbox's new state.
        // For example, a box that starts unchecked becomes checked, giving isold true and a
        // disabled upload button.
        oldimage.setOnCheckedChangeListener(OldClickListener);
        oldimage.performClick();


        // A button and its label toggle the same flag, so tapping either one flips the choice.
        btnqq.setOnClickListener(QQSMSClickListener);
        btnsms.setOnClickListener(QQSMSClickListener);
        txtqq.setOnClickListener(QQSMSClickListener);
        txtsms.setOnClickListener(QQSMSClickListener);
        // The ID card photo can be picked by tapping either the upload image or the preview image.
        upidCardsel.setOnClickListener(IdCardClickListener);
        idCardfile.setOnClickListener(IdCardClickListener);
    }

    /**
     * The switch reads the group's current checked id rather than the checkedId argument. When a
     * group is cleared the id is -1, which matches no case and changes nothing.
     */
    RadioGroup.OnCheckedChangeListener ChechedChageList = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getCheckedRadioButtonId()) {
                // The currency-specific surcharge label is rebuilt on each period change. The fee
                // getters are called with index -1, and the courier line takes the HKD or USD text
                // built by KRAlearListener when iskd is set.
                case R.id.btnOneHKD:
                    oPeriod = "0";
                    String pickOneHK = String.format(ghHK,clsappdata.getOneguahao_hkd(-1),
                            clsappdata.getFiveguahao_hkd(-1));
                    guahao.setText(pickOneHK);
                    txtkdmes.setText(iskd ? hkkdmes:nonkd);
                    break;
                case R.id.btnFiveHKD:
                    oPeriod = "2";
                    pickOneHK = String.format(ghHK,clsappdata.getOneguahao_hkd(-1),
                            clsappdata.getFiveguahao_hkd(-1));
                    guahao.setText(pickOneHK);
                    txtkdmes.setText(iskd ? hkkdmes:nonkd);
                    break;
                case R.id.btnOneUSD:
                    // Odd period codes mean USD. KRAlearListener relies on this when it picks the
                    // courier text.
                    oPeriod = "1";
                    pickOneHK = String.format(ghUS,clsappdata.getOneguahao_usd(-1),
                            clsappdata.getFiveguahao_usd(-1));
                    guahao.setText(pickOneHK);
                    txtkdmes.setText(iskd ? uskdmes:nonkd);
                    break;
                case R.id.btnFiveUSD:
                    oPeriod = "3";
                    pickOneHK = String.format(ghUS,clsappdata.getOneguahao_usd(-1),
                            clsappdata.getFiveguahao_usd(-1));
                    guahao.setText(pickOneHK);
                    txtkdmes.setText(iskd ? uskdmes:nonkd);
                    break;
                // oReceive codes: "0" for btnNormal, "1" for registered mail, "2" for btnDaofu.
                // Only btnDaofu turns on the courier requirement.
                case R.id.btnGuahao:
                    oReceive = "1";
                    iskd = false;
                    break;
                case R.id.btnDaofu:
                    oReceive = "2";
                    iskd = true;
                    break;
                case R.id.btnNormal:
                    oReceive = "0";
                    iskd = false;
                    break;
                // Language codes: "0" for btnch, "1" for btnen, "2" for btnjp.
                case R.id.btnch:
                    oLang = "0";
                    break;
                case R.id.btnen:
                    oLang = "1";
                    break;

                case R.id.btnjp:
                    oLang = "2";
                    break;
                // Size codes follow the button order from XS as "0" to 4XL as "7". The same
                // indexes are used by the unavail list in setupView, and btnNO sends "8".
                case R.id.btnXS:
                    oSize = "0";
                    break;
                case R.id.btnS:
                    oSize = "1";
                    break;
                case R.id.btnM:
                    oSize = "2";
                    break;
                case R.id.btnL:
                    oSize = "3";
                    break;
                case R.id.btnXL:
                    oSize = "4";
                    break;
                case R.id.btnXXL:
                    oSize = "5";
                    break;
                case R.id.btnXXXL:
                    oSize = "6";
                    break;
                case R.id.btn4XL:
                    oSize = "7";
                    break;
                case R.id.btnNO:
                    oSize = "8";
                    break;
            }
        }

    };

    View.OnClickListener QQSMSClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnqq:
                    useqq = !useqq;
                    break;
                case R.id.btnsms:
                    usesms = !usesms;
                    break;
                case R.id.txtqq:
                    useqq = !useqq;
                    break;
                case R.id.txtsms:
                    usesms = !usesms;
                    break;
            }
            // Both backgrounds are set again after every click, so each button shows select001
            // while its flag is on.
            btnqq.setBackgroundResource(useqq ? R.drawable.awc_app_select001:
                    R.drawable.awc_app_select002);
            btnsms.setBackgroundResource(!usesms ? R.drawable.awc_app_select002:
                    R.drawable.awc_app_select001);
        }
    };

    /**
     * Opens the photo picker without cropping and sends the chosen file to
     * mOnIdCardResultListener.
     */
    View.OnClickListener IdCardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            SelPhotoFragment photoFragment = new SelPhotoFragment();
            photoFragment.setCutPicture(false, 0, 0);
            photoFragment.setOnResultListener(mOnIdCardResultListener);
            photoFragment.show(getFragmentManager(), "SelPhotoFragment");
        }
    };

    /**
     * The same picker as above, but the result goes to mOnResultListener, which stores the member
     * photo.
     */
    View.OnClickListener UpselClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            SelPhotoFragment photoFragment = new SelPhotoFragment();
            photoFragment.setCutPicture(false, 0, 0);
            photoFragment.setOnResultListener(mOnResultListener);
            photoFragment.show(getFragmentManager(), "SelPhotoFragment");
        }
    };

    /**
     * Decodes in two passes. The first reads only the bounds so the sample size can be worked out
     * for a 60 by 60 preview; the second decodes the reduced bitmap. Only the path is kept in
     * oPhoto, and AsynSure decodes the file again at a larger size for upload.
     */
    private SelPhotoFragment.OnResultListener mOnResultListener = new SelPhotoFragment.OnResultListener() {
        @Override
        public void onResultFun(String fileName, String folderPath) {
            String path = folderPath+"/"+fileName;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path,options);
            options.inSampleSize = ImageHelper.calculateInSampleSize(options, 60, 60);
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(path, options);
            file.setImageBitmap(bmp);
            oPhoto = path;
        }
    };

    /**
     * Same two-pass preview as the member photo, but sized for 200 by 200, with the path kept in
     * oIdPhoto for resizeImg.
     */
    private SelPhotoFragment.OnResultListener mOnIdCardResultListener = new SelPhotoFragment.OnResultListener() {
        @Override
        public void onResultFun(String fileName, String folderPath) {
            String path = folderPath+"/"+fileName;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path,options);
            options.inSampleSize = ImageHelper.calculateInSampleSize(options, 200, 200);
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(path, options);
            idCardfile.setImageBitmap(bmp);
            oIdPhoto = path;
        }
    };

    /**
     * A checked box means the photo on file is kept. The upload button then loses its click
     * handler and shows the awc_uploadfile_no image, and SureClickListener stops asking for a new
     * photo.
     */
    CompoundButton.OnCheckedChangeListener OldClickListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            isold = arg1;
            upsel.setOnClickListener(isold ? null : UpselClickListener);
            upsel.setBackgroundResource(isold ? R.drawable.awc_uploadfile_no : R.drawable.awc_uploadfile);
        }
    };


    View.OnClickListener RuleOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show_tanc_dialog();
        }
    };

    /**
     * The confirm image only gets SureClickListener while the box is checked. Unchecking removes
     * it again and restores the awc_app_confirm01 background.
     */
    CompoundButton.OnCheckedChangeListener AgressClickListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            isAgree = arg1;
            sure.setOnClickListener(isAgree ? SureClickListener : null);
            sure.setBackgroundResource((isAgree ?
                    R.drawable.awc_app_confirm : R.drawable.awc_app_confirm01));
        }
    };

    /**
     * Runs the checks in a fixed order and stops at the first failure. That failure shows a
     * message dialog whose OK button moves focus to the field at fault; the task starts only after
     * every check passes.
     */
    View.OnClickListener SureClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            oChname = chname.getText().toString().trim();
            if (oChname == null || oChname.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mes0001, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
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
                        R.string.str_reg_mes0002, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                surname.requestFocus();
                            }
                        }, null);
                return;
            }
            // oDay comes from the stored profile and cannot be edited on this form, so this fails
            // only when the stored day is missing.
            if (oDay == null || oDay.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mes0005, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bridate.requestFocus();
                            }
                        }, null);
                return;
            }
            // oCountry comes from the stored profile or from the residence picker.
            if (oCountry == null || oCountry.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mes0006, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                livectry.requestFocus();
                                livectry.requestFocusFromTouch();
                            }
                        }, null);
                return;
            }

            // "OTH" only when no nation was shown or picked.
            if (oNation == null || oNation.equals("")) {
                oNation = "OTH";
            }

            // Both numbers are read, but only the one for the current mode is required. For
            // example, in passport mode an empty ID field passes and an empty passport field
            // fails. JudgeClickListener clears the other field whenever the mode is switched.
            oID = idtxt.getText().toString().trim();
            oPass = passtxt.getText().toString().trim();
            // The ID number is required in ID card mode, the passport number in passport mode.
            if (isJudge ? oID.equals("") : oPass.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mes0008, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                (isJudge ? idtxt : passtxt).requestFocus();
                            }
                        }, null);
                return;
            }

            // All four address lines are read here so their byte lengths can be measured below.
            // Only the first two lines must be non-empty.
            oCompany = company.getText().toString().trim();
            oBuildname = buildname.getText().toString().trim();
            oRoad = road.getText().toString().trim();
            oCity = city.getText().toString().trim();
            if (oCompany == null || oCompany.equals("")){
                int alertMessageId = "cn".equals(oRegion) ? R.string.str_reg_mesc0011 : R.string.str_reg_mes0011;
                MessageUtils.showMessageDialog(mContext, -1,
                        alertMessageId, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                company.requestFocus();
                            }
                        }, null);
                return;
            }

            // address lines are limited to 36 bytes in GBK encoding
            byte[] bytes = null;
            byte[] bytes1 = null;
            byte[] bytes2 = null;
            byte[] bytes3 = null;
            try {
                bytes = oCompany.getBytes("GBK");
                bytes1 = oBuildname.getBytes("GBK");
                bytes2 = oRoad.getBytes("GBK");
                bytes3 = oCity.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (bytes.length > 36) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mes0027, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                company.requestFocus();
                            }
                        }, null);
                return;
            }
            if (oBuildname == null || oBuildname.equals("")) {
                int alertMessageId = "cn".equals(oRegion) ? R.string.str_reg_mesc0012 : R.string.str_reg_mes0012;
                MessageUtils.showMessageDialog(mContext, -1,
                        alertMessageId, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                buildname.requestFocus();
                            }
                        }, null);
                return;
            }
            if (bytes1.length > 36) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mes0027, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                buildname.requestFocus();
                            }
                        }, null);
                return;
            }
            if (bytes2.length > 36) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mes0027, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                road.requestFocus();
                            }
                        }, null);
                return;
            }
            if (bytes3.length > 36) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mes0027, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                city.requestFocus();
                            }
                        }, null);
                return;
            }

            // Only non-CN forms show the ctryorcity picker, so only they need oCC. In CN the
            // postal code field is sent in its place.
            if(!"cn".equals(oRegion) && (oCC == null || oCC.equals(""))) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mes0022, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ctryorcity.requestFocus();
                                ctryorcity.requestFocusFromTouch();
                            }
                        }, null);
                return;
            }
            // Of the three area codes, only the mobile one is required; the home and office codes
            // may be empty.
            oHpzone = hpzone.getText().toString().trim();
            oCpzone = cpzone.getText().toString().trim();
            oMbzone = mbzone.getText().toString().trim();

            if (oMbzone == null || oMbzone.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mes0013, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mbzone.requestFocus();
                            }
                        }, null);
                return;
            }
            else {
                // The home and office numbers are optional. The mobile number and email must be
                // present, and the email must also pass isEmail.
                oHpnum = hpnum.getText().toString().trim();
                oCpnum = cpnum.getText().toString().trim();
                oMbnum = mbnum.getText().toString().trim();
                oEmail = email.getText().toString().trim();

                if (oMbnum == null || oMbnum.equals("")) {
                    MessageUtils.showMessageDialog(mContext, -1,
                            R.string.str_reg_mes0016, R.string.ok,
                            -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mbnum.requestFocus();
                                }
                            }, null);

                    return;
                }

                if (oEmail == null || oEmail.equals("")) {
                    MessageUtils.showMessageDialog(mContext, -1,
                            R.string.str_reg_mes0019, R.string.ok,
                            -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    email.requestFocus();
                                }
                            }, null);
                    return;
                }

                if(!isEmail(oEmail)) {
                    MessageUtils.showMessageDialog(mContext, -1,
                            R.string.str_reg_mes0020, R.string.ok,
                            -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    email.requestFocus();
                                }
                            }, null);
                    return;
                }
            }

            // A new photo is required only when the keep-old-photo box is unchecked.
            if (!isold && (oPhoto == null || oPhoto.equals(""))) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mes0021, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                upsel.requestFocus();
                            }
                        }, null);
                return;
            }
            // Choosing btnDaofu sets iskd, so a courier must then be picked; KRAlearListener fills
            // oKD.
            if (iskd && (oKD == null || oKD.equals(""))) {
                MessageUtils.showMessageDialog(mContext, -1,
                        R.string.str_reg_mesc0027, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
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

    /**
     * The whole string must match. Worked example: "a.b@c-d.com" passes as "a", ".b", "@", "c",
     * "-d", ".com", while "a@b" fails because the domain needs a dot part. Java's \w covers only
     * ASCII letters, digits and underscore, so non-ASCII addresses are rejected.
     */
    public static boolean isEmail(String strEmail) {
        if (strEmail == null || "".equals(strEmail)) return false;
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * Runs the renewal call in the background behind the progress dialog made in setupView, then
     * opens the returned URL.
     */
    private class AsynSure extends AsyncTask<Integer, Integer, String>{

        @Override
        protected void onPreExecute() {
            mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... arg0) {
            String image = "";

            // The new photo is encoded only when the keep-old-photo box is unchecked; otherwise an
            // empty image string is sent. The bitmap is sampled down from the 640 by 640 bounds,
            // compressed to JPEG at quality 60 and Base64-encoded with the DEFAULT flags, which
            // insert line breaks.
            if(!oldimage.isChecked()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(oPhoto, opts);


                int inSampleSize = ImageHelper.calculateInSampleSize(opts, 640, 640);
                opts.inSampleSize = inSampleSize;


                opts.inJustDecodeBounds = false;

                Bitmap bm = BitmapFactory.decodeFile(oPhoto, opts);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }

            // Defaults for when the layoutQQWeChat section is hidden: both flags "0", empty ids,
            // oCC as the postal code and the stored fax fields. When the section is visible, a
            // turned-off flag sends "0" in place of its id, and the postal code and fax come from
            // the on-screen fields.
            String oQQ = "";
            String oSMS = "";
            String oIs_qq = "0";
            String oIs_sms = "0";
            String postalCode = oCC;
            String faxZone = oFaxzone;
            String faxNum = oFaxnum;
            if(mBaseView.findViewById(R.id.layoutQQWeChat).getVisibility() == View.VISIBLE) {
                oIs_qq = useqq ? "1" : "0";
                oQQ = useqq ? qq.getText().toString().trim() : "0";
                oIs_sms = usesms ? "1" : "0";
                oSMS = usesms ? sms.getText().toString().trim() : "0";

                postalCode = ((EditText)mBaseView.findViewById(R.id.txtRegisteryb)).getText().toString().trim();
                faxZone = ((EditText)mBaseView.findViewById(R.id.txtRegister50)).getText().toString().trim();
                faxNum = ((EditText)mBaseView.findViewById(R.id.txtRegister49)).getText().toString().trim();
            }


            // An empty oIdPhoto gives an empty string, so the ID card image is optional.
            String imgFile = resizeImg(oIdPhoto);
            // The arguments are positional, so their order must match memberRenewal's parameter
            // list exactly. The period argument is the visible-button index from
            // getSelectedPeriod, not oPeriod, and the keep-old-photo state is sent as "1" or "0".
            String result = new UserWSHelper(mContext).memberRenewal(String.valueOf(getSelectedPeriod()),
                    oReceive, oChname, oEnname, oGender,
                    oDay, oMonth, oYear, oGdid, oGdname, oCountry,
                    oNation, oID, oPass, oLevel, oCareer,
                    oCompany, oBuildname, oRoad, oCity, postalCode,
                    oHpzone, oHpnum, oCpzone, oCpnum,
                    oMbzone, oMbnum, faxZone, faxNum,
                    oEmail, oIs_qq, oQQ, oIs_sms, oSMS, oLang,
                    oSize, image, oMemid, oMemnick,
                    oMemname, oAgreement, oRegion,
                    oKD, oldimage.isChecked() ? "1":"0", clsuser.getMemberID(), imgFile);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (result != null && !result.equals("")) {
                ft = fm.beginTransaction();
                SystemMethod.setFragmentAnim(ft);
                Bundle bundle = new Bundle();
                bundle.putString("Url", result);
                bundle.putString("Title", mContext.getString(R.string.str_regc));
                bundle.putInt("Type", 2);
                WebViewFragment fgm = new WebViewFragment();
                fgm.setArguments(bundle);
                ft.add(R.id.lyFragment, fgm);
                ft.hide(RenewalOVFragment.this);
                ft.addToBackStack("");
                ft.commitAllowingStateLoss();
            }
        }

        /**
         * Encodes in the same way as the member photo: sampled down from 640 by 640 bounds, JPEG
         * quality 60, then Base64. A null or empty path returns an empty string.
         */
        private String resizeImg(String imgPath){
            String image = "";

            if(imgPath != null && !imgPath.equalsIgnoreCase("")) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgPath, opts);
                int inSampleSize = ImageHelper.calculateInSampleSize(opts, 640, 640);
                opts.inSampleSize = inSampleSize;
                opts.inJustDecodeBounds = false;

                Bitmap bm = BitmapFactory.decodeFile(imgPath, opts);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }

            return image;
        }
    }

    /**
     * Routes each picker field's click to its dialog builder, matched by view id.
     */
    View.OnClickListener AllOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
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
                case R.id.txtRegister37:
                    CCalert.show();
                    break;
            }
        }
    };

    /**
     * The tapped index is used for both the label array and the short-code array, so the city or
     * country list and its codes must have the same order.
     */
    DialogInterface.OnClickListener HKAlearListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            if("cn".equals(oRegion)) {
                livectry.setText(clsappdata.getCn_city()[arg1]);
                oCountry = clsappdata.getCn_short()[arg1];
            } else {
                livectry.setText(clsappdata.getCountry()[arg1]);
                oCountry = clsappdata.getCC()[arg1];
            }
        }
    };

    DialogInterface.OnClickListener NAAlearListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            nation.setText(clsappdata.getNation()[arg1]);
            oNation = clsappdata.getNa_short()[arg1];
        }
    };

    DialogInterface.OnClickListener LEAlearListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            level.setText(clsappdata.getEd_level()[arg1]);
            oLevel = clsappdata.getED_short()[arg1];
            AppLog.d("oLevel : " + oLevel);
        }
    };

    DialogInterface.OnClickListener PRAlearListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            profess.setText(clsappdata.getCareer()[arg1]);
            oCareer = clsappdata.getCa_short()[arg1];
        }
    };

    /**
     * Stores the courier id and works out the five-year courier fee as five times the one-year
     * fee. For example, a one-year fee of "30" gives "150". Both fee strings must be integers, or
     * parseInt throws.
     */
    DialogInterface.OnClickListener KRAlearListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {

            txtkd.setText(clsappdata.getCn_post()[arg1]);
            oKD = clsappdata.getCn_postID()[arg1];

            onehk = clsappdata.getHKpost()[arg1];
            oneus = clsappdata.getUSpost()[arg1];

            int onehk_tmp = Integer.parseInt(onehk);
            int oneus_tmp = Integer.parseInt(oneus);
            fivehk = (onehk_tmp * 5) + "";
            fiveus = (oneus_tmp * 5) + "";
            hkkdmes = String.format(kdHK,onehk,fivehk);
            uskdmes = String.format(kdUS,oneus,fiveus);

            // performClick checks btnDaofu, so ChechedChageList sets oReceive to "2" and iskd to
            // true. The fee text then follows the currency of oPeriod: codes "1" and "3" are USD,
            // anything else HKD.
            daofu.performClick();
            if(oPeriod.equals("1") || oPeriod.equals("3"))
                txtkdmes.setText(uskdmes);
            else
                txtkdmes.setText(hkkdmes);

        }
    };

    DialogInterface.OnClickListener CCAlearListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            ctryorcity.setText(clsappdata.getCountry()[arg1]);
            oCC = clsappdata.getCC()[arg1];
        }
    };

    /**
     * A button and its label both switch the mode. The field for the mode just left is cleared and
     * disabled, so only one number is ever filled in when the form is submitted.
     */
    View.OnClickListener JudgeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.btncard:
                    isJudge = true;
                    break;
                case R.id.btnpass:
                    isJudge = false;
                    break;
                case R.id.txtcard:
                    isJudge = true;
                    break;
                case R.id.txtpass:
                    isJudge = false;
                    break;
            }
            btnid.setBackgroundResource(isJudge ?
                    R.drawable.awc_app_select001 : R.drawable.awc_app_select002);
            btnpass.setBackgroundResource(isJudge ?
                    R.drawable.awc_app_select002 : R.drawable.awc_app_select001);
            textid.setTextColor(getResources().getColor(isJudge ? R.color.regfont1 : R.color.gray));
            textpass.setTextColor(getResources().getColor(isJudge ? R.color.gray : R.color.regfont1));
            idtxt.setEnabled(isJudge);
            passtxt.setEnabled(!isJudge);
            if(!isJudge) {
                idtxt.setText("");
                passtxt.requestFocus();
            }
            else {
                idtxt.requestFocus();
                passtxt.setText("");
            }
        }
    };

    /**
     * Lists three documents in the user's language and opens the tapped one's URL in a browser
     * through SystemMethod.openWebsite. Here isEnglish wins over the CN region, unlike most labels
     * in setupCNForm. The rules label is formatted with a constant argument.
     */
    private void show_tanc_dialog() {
        String rulesAndRegulations = isEnglish ?
                getString(R.string.str_member_rules_and_regulations_en, 2017):
                "cn".equals(oRegion) ?
                        getString(R.string.str_member_rules_and_regulations_cn, 2017):
                        getString(R.string.str_member_rules_and_regulations_zh, 2017);

        String termsOfUse = isEnglish ?
                getString(R.string.str_terms_of_use_en):
                "cn".equals(oRegion) ?
                        getString(R.string.str_terms_of_use_cn):
                        getString(R.string.str_terms_of_use_zh);

        String privacyPolicy = isEnglish ?
                getString(R.string.str_privacy_policy_en):
                "cn".equals(oRegion) ?
                        getString(R.string.str_privacy_policy_cn):
                        getString(R.string.str_privacy_policy_zh);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        String[] menuList = new String[]{
                rulesAndRegulations,
                termsOfUse,
                privacyPolicy,
        };

        builder.setItems(menuList,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int which) {

                        // The URLs are resolved with the same language order as the labels, so
                        // each item opens its own language version.
                        String rulesAndRegulations = isEnglish ?
                                getString(R.string.str_member_rules_and_regulations_url_en):
                                "cn".equals(oRegion) ?
                                        getString(R.string.str_member_rules_and_regulations_url_cn):
                                        getString(R.string.str_member_rules_and_regulations_url_zh);

                        String termsOfUse = isEnglish ?
                                getString(R.string.str_terms_of_use_url_en):
                                "cn".equals(oRegion) ?
                                        getString(R.string.str_terms_of_use_url_cn):
                                        getString(R.string.str_terms_of_use_url_zh);

                        String privacyPolicy = isEnglish ?
                                getString(R.string.str_privacy_policy_url_en):
                                "cn".equals(oRegion) ?
                                        getString(R.string.str_privacy_policy_url_cn):
                                        getString(R.string.str_privacy_policy_url_zh);
                        switch (which)
                        {
                            case 0:
                                SystemMethod.openWebsite(mContext,rulesAndRegulations);
                                break;
                            case 1:
                                SystemMethod.openWebsite(mContext,termsOfUse);
                                break;
                            case 2:
                                SystemMethod.openWebsite(mContext,privacyPolicy);
                                break;
                        }
                        // The dialog is dismissed after any tap, including an index the switch
                        // does not handle.
                        arg0.dismiss();
                    }
                });

        builder.create().show();
    }
}
