/*
 * Runs a membership registration form. onCreateView reads the region, language flag and a
 * clsAppData bundle from the fragment arguments and picks one of two layouts. findView and
 * setupView fill the labels, fee texts and pick lists from that data. Listeners copy each choice
 * into the "o"-prefixed String fields as the user works. The confirm click validates those fields
 * in a fixed order and then starts AsynSure, which checks the guardian and referrer IDs, converts
 * both photos to Base64 JPEG and calls MemberRegister. A non-empty reply is opened as a URL in a
 * WebViewFragment.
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
import com.fenrono.app.android.unit.webservice.model.ApplicationPrice;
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
 * Form state lives in the String fields below rather than being read back from the views at submit
 * time, except for the text inputs, which the confirm handler reads as it validates them.
 */
public class Register3Fragment extends  AWCFragment {

    /**
     * Opaque ARGB colours for the guardian labels: onDateSet applies regfont when isAdult is true
     * and gray when it is false.
     */
    private final int regfont=0xFFB5B5B5;
    private final int gray=0xFF969696;
    /**
     * "hk" selects the Hong Kong city list and keeps the layout's phone zone prefixes. "cn"
     * selects the regc string set, and any other value selects the regf set, unless isEnglish
     * overrides both.
     */
    private String oRegion="";
    /**
     * Starts true, so the guardian fields are skipped on submit until a picked birth date makes
     * the member younger than 12.
     */
    private boolean isAdult=true;
    /**
     * True means ID card mode and false means passport mode; JudgeClickListener flips it, and the
     * confirm handler reads only the matching input.
     */
    private boolean isJudge=true;
    /**
     * Mirrors the agreement checkbox; the confirm image has a click listener only while this is
     * true.
     */
    private boolean isAgree=false;
    /**
     * Starts at the current date, is handed to the calendar dialog and is overwritten by each
     * picked date, so reopening the picker shows the last choice.
     */
    private final Calendar mSelectDate = Calendar.getInstance();
    private RadioGroup term;
    private RadioGroup radioGroupApplicationYear;
    private RadioGroup lang;
    private RadioGroup size;
    private RadioButton termone;
    private RadioButton termoneus;
    private RadioButton termfiveus;
    private RadioButton termfive;
    private RadioButton radioYear1;
    private RadioButton radioYear2;
    private RadioGroup express;
    private RadioGroup sex;
    private RadioButton guahao;
    private RadioButton daofu;
    private EditText chname;
    private EditText surname;
    private TextView bridate;
    private TextView txtgdid;
    private TextView txtgdname;
    private EditText gdid;
    private EditText gdname;
    private TextView livectry;
    private TextView nation;
    private Button btnid;
    private Button btnpass;
    private TextView textid;
    private TextView textpass;
    private EditText idtxt;
    private EditText passtxt;
    private TextView level;
    private TextView profess;
    private EditText company;
    private EditText buildname;
    private EditText road;
    private EditText city;
    private TextView ctryorcity;
    private TextView txtRegisterPhoneUsage;
    private EditText hpzone;
    private EditText cpzone;
    private EditText mbzone;
    private EditText hpnum;
    private EditText cpnum;
    private EditText mbnum;
    private EditText email;
    private RadioButton btnXS;
    private RadioButton btnS;
    private RadioButton btnM;
    private RadioButton btnL;
    private RadioButton btnXL;
    private RadioButton btnXXL;
    private RadioButton btnXXXL;
    private RadioButton btn4XL;
    private ImageView upsel;
    private ImageView file;
    private ImageView upidCardsel;
    private ImageView idCardfile;
    private TextView referee;
    private EditText memid;
    private EditText memnick;
    private EditText memname;
    private TextView rule;
    private CheckBox agree;
    private ImageView sure;
    /**
     * Written by ChechedChageList: "0" for one-year HKD, "2" for five-year HKD, "1" for one-year
     * USD and "3" for five-year USD. The request instead sends getSelectedPeriod().
     */
    private String oPeriod="0";
    /**
     * Delivery choice: "0" for btnNormal, "1" for registered mail (guahao) and "2" for btnDaofu.
     */
    private String oReceive="0";
    private String oChname="";
    private String oEnname="";
    /**
     * Stays "M" unless btnWoman is checked.
     */
    private String oGender="M";
    /**
     * Year, month and day of birth as text. Only onDateSet sets them, so a null oDay means no date
     * was picked.
     */
    private String oYear;
    private String oMonth;
    private String oDay;
    private String oCountry;
    private String oNation;
    /**
     * "0", "1" or "2" for the btnch, btnen and btnjp language buttons.
     */
    private String oLang="0";
    /**
     * Starts as "XS", but setupView checks a size button after the shared listener is attached,
     * which replaces it with a digit code from "0" to "7".
     */
    private String oSize="XS";
    /**
     * Stays "0" unless an entry is picked from the education level list.
     */
    private String oLevel="0";
    /**
     * Guardian ID and name; the confirm handler reads these from the inputs only when isAdult is
     * false.
     */
    private String oGdid="";
    private String oGdname="";
    /**
     * Only the input for the current isJudge mode is read, so one of these two is always sent
     * empty.
     */
    private String oID="";
    private String oPass="";
    private String oCareer;
    private String oCompany="";
    private String oBuildname="";
    private String oRoad="";
    private String oCity="";
    /**
     * Code picked through CCalert from clsAppData.getCC(); the form cannot be submitted while it
     * is null.
     */
    private String oCC;
    private String oHpzone;
    private String oHpnum;
    private String oCpzone;
    private String oCpnum;
    private String oMbzone;
    private String oMbnum;
    /**
     * No inputs feed the fax fields, so they are always sent as empty strings.
     */
    private String oFaxzone="";
    private String oFaxnum="";
    private String oEmail;
    /**
     * Full file paths of the chosen member photo and ID card photo. They are turned into Base64
     * only in AsynSure.resizeImg.
     */
    private String oPhoto;
    private String oIdPhoto;
    private String oMemid;
    private String oMemnick;
    private String oMemname;
    /**
     * Both values are sent unchanged with every registration request.
     */
    private String okd="";
    private String oAgreement="1";

    //提示語
    private String ghhk;
    /**
     * Format strings for the registered mail label, HKD and USD respectively. setApplicationFee
     * loads them, and it must run before ChechedChageList formats them.
     */
    private String ghus;

    /**
     * Builders for the pick lists. setupView fills them and AllOnClickListener shows them, so each
     * show builds a new dialog from the same item array.
     */
    private AlertDialog.Builder HKalert;
    private AlertDialog.Builder NAalert;
    private AlertDialog.Builder LEalert;
    private AlertDialog.Builder PRalert;
    private AlertDialog.Builder CCalert;

    /**
     * Arrives through the arguments and supplies every label, fee and code array. Most methods use
     * it without a null check.
     */
    private clsAppData clsappdata;
    /**
     * Created at the end of setupView and shown for as long as AsynSure runs.
     */
    private ProgressDialog mDialog;
    private boolean isEnglish = false;
    /**
     * When true, findView fills the text inputs with sample values so the form can be submitted
     * without typing.
     */
    private boolean debugMode = false;


    /**
     * Reads the arguments before inflating, because the layout choice and every later region and
     * language branch depend on isEnglish, oRegion and clsappdata.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            clsappdata = (clsAppData) args.get("clsAppData");
            oRegion = args.getString("region");
            isEnglish = args.getBoolean("isEnglish");

        }
        if (!isEnglish) {
            // Chinese-language and English-language layouts share view IDs, so findView works
            // against either one.
            mBaseView = inflater.inflate(R.layout.fragment_register3, container, false);
        } else {
            mBaseView = inflater.inflate(R.layout.fragment_regist_hken, container, false);
        }

        // mBaseView has been set by this point, so the base class works with the inflated layout.
        return super.onCreateView(inflater,container,savedInstanceState);

    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(1,this);

    }

    /**
     * Binds every form view into a field, marks the required labels with a red asterisk, fills the
     * description texts and hides the USD choices when the stored app config rejects USD.
     */
    @Override
    protected void findView() {

        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titlebarview);
        term=(RadioGroup) mBaseView.findViewById(R.id.radioGroup1);
        radioGroupApplicationYear = (RadioGroup) mBaseView.findViewById(R.id.radioGroupApplicationYear);
        termone=(RadioButton) mBaseView.findViewById(R.id.btnOneHKD);
        termfive=(RadioButton) mBaseView.findViewById(R.id.btnFiveHKD);
        termoneus=(RadioButton) mBaseView.findViewById(R.id.btnOneUSD);
        termfiveus=(RadioButton) mBaseView.findViewById(R.id.btnFiveUSD);
        radioYear1 = (RadioButton) mBaseView.findViewById(R.id.radioYear1);
        radioYear2 = (RadioButton) mBaseView.findViewById(R.id.radioYear2);
        express=(RadioGroup) mBaseView.findViewById(R.id.radioGroup2);
        guahao=(RadioButton) mBaseView.findViewById(R.id.btnGuahao);
        daofu=(RadioButton) mBaseView.findViewById(R.id.btnDaofu);
        chname=(EditText) mBaseView.findViewById(R.id.txtRegister10);
        surname=(EditText) mBaseView.findViewById(R.id.txtRegister12);
        sex=(RadioGroup) mBaseView.findViewById(R.id.radioGroup3);
        bridate=(TextView) mBaseView.findViewById(R.id.txtRegister15);
        txtgdid=(TextView) mBaseView.findViewById(R.id.txtguarderid);
        txtgdname=(TextView) mBaseView.findViewById(R.id.txtguardername);
        gdid=(EditText) mBaseView.findViewById(R.id.guarderedit);
        gdname=(EditText) mBaseView.findViewById(R.id.guardernameedit);
        livectry=(TextView) mBaseView.findViewById(R.id.txtRegister17);
        nation=(TextView) mBaseView.findViewById(R.id.txtRegister19);
        btnid=(Button) mBaseView.findViewById(R.id.btncard);
        btnpass=(Button) mBaseView.findViewById(R.id.btnpass);
        textid=(TextView) mBaseView.findViewById(R.id.txtcard);
        textpass=(TextView) mBaseView.findViewById(R.id.txtpass);
        idtxt=(EditText) mBaseView.findViewById(R.id.cardedit);
        passtxt=(EditText) mBaseView.findViewById(R.id.passedit);
        level=(TextView) mBaseView.findViewById(R.id.txtRegister23);
        profess=(TextView) mBaseView.findViewById(R.id.txtRegister25);
        company=(EditText) mBaseView.findViewById(R.id.txtRegister28);
        buildname=(EditText) mBaseView.findViewById(R.id.txtRegister30);
        road=(EditText) mBaseView.findViewById(R.id.txtRegister32);
        city=(EditText) mBaseView.findViewById(R.id.txtRegister35);
        ctryorcity=(TextView) mBaseView.findViewById(R.id.txtRegister37);
        hpzone=(EditText) mBaseView.findViewById(R.id.txtRegister41);
        cpzone=(EditText) mBaseView.findViewById(R.id.txtRegister44);
        mbzone=(EditText) mBaseView.findViewById(R.id.txtRegister47);
        // For hk the zone fields keep the text the layout gives them. For any other region all
        // three start empty and the user must type the mobile zone.
        if (!oRegion.equals("hk")){
            hpzone.setText("");
            cpzone.setText("");
            mbzone.setText("");
        }
        hpnum=(EditText) mBaseView.findViewById(R.id.txtRegister40);
        cpnum=(EditText) mBaseView.findViewById(R.id.txtRegister43);
        mbnum=(EditText) mBaseView.findViewById(R.id.txtRegister46);
        email=(EditText) mBaseView.findViewById(R.id.txtRegister52);
        lang=(RadioGroup) mBaseView.findViewById(R.id.radiolang);
        size=(RadioGroup) mBaseView.findViewById(R.id.radioGroup4);
        btnXS=(RadioButton) mBaseView.findViewById(R.id.btnXS);
        btnS=(RadioButton) mBaseView.findViewById(R.id.btnS);
        btnM=(RadioButton) mBaseView.findViewById(R.id.btnM);
        btnL=(RadioButton) mBaseView.findViewById(R.id.btnL);
        btnXL=(RadioButton) mBaseView.findViewById(R.id.btnXL);
        btnXXL=(RadioButton) mBaseView.findViewById(R.id.btnXXL);
        btnXXXL=(RadioButton) mBaseView.findViewById(R.id.btnXXXL);
        btn4XL=(RadioButton) mBaseView.findViewById(R.id.btn4XL);
        upsel=(ImageView) mBaseView.findViewById(R.id.imgUploadfile);
        file=(ImageView) mBaseView.findViewById(R.id.imgfile);
        upidCardsel = (ImageView) mBaseView.findViewById(R.id.imgUploadIdCardfile);
        idCardfile = (ImageView) mBaseView.findViewById(R.id.imgIdCardfile);
        referee=(TextView) mBaseView.findViewById(R.id.txtRegister56);
        memid=(EditText) mBaseView.findViewById(R.id.txtRegister58);
        memnick=(EditText) mBaseView.findViewById(R.id.txtRegister60);
        memname=(EditText) mBaseView.findViewById(R.id.txtRegister62);
        rule=(TextView) mBaseView.findViewById(R.id.txtRegister63);
        agree=(CheckBox) mBaseView.findViewById(R.id.btnAgree);
        sure=(ImageView) mBaseView.findViewById(R.id.imgSure);
        // Fills sample text in debug mode. The prefilled ID is used only while isJudge is true,
        // which is the initial mode.
        if(debugMode==true){
            chname.setText("test");
            surname.setText("test");
            idtxt.setText("z12345678");
            company.setText("test1");
            buildname.setText("test2");
            road.setText("test3");
            city.setText("test4");
            hpnum.setText("12345678");
            cpnum.setText("12345678");
            mbnum.setText("12345678");
            email.setText("a@a.com");
        }

        // set asterisk red at first name and last name
        TextView firstName = mBaseView.findViewById(R.id.txtRegister9);
        // Appends to the label's current text. Calling findView twice on the same view would
        // therefore add a second asterisk.
        firstName.setText(Html.fromHtml(firstName.getText() + "<font color=\"red\">*</font>"));
        TextView lastName = mBaseView.findViewById(R.id.txtRegister11);
        lastName.setText(Html.fromHtml(lastName.getText() + "<font color=\"red\">*</font>"));

        TextView gender = mBaseView.findViewById(R.id.txtRegister13);
        gender.setText(Html.fromHtml(gender.getText() + "<font color=\"red\">*</font>"));
        TextView dateOfBirth = mBaseView.findViewById(R.id.txtRegister14);
        dateOfBirth.setText(Html.fromHtml(dateOfBirth.getText() + "<font color=\"red\">*</font>"));
        TextView countryRegion = mBaseView.findViewById(R.id.txtRegister16);
        countryRegion.setText(Html.fromHtml(countryRegion.getText() + "<font color=\"red\">*</font>"));
        TextView nationality = mBaseView.findViewById(R.id.txtRegister18);
        nationality.setText(Html.fromHtml(nationality.getText() + "<font color=\"red\">*</font>"));

        TextView photo = mBaseView.findViewById(R.id.txtRegister22);
        photo.setText(Html.fromHtml(photo.getText() + "<font color=\"red\">*</font>"));
        TextView occupation = mBaseView.findViewById(R.id.txtRegister24);
        occupation.setText(Html.fromHtml(occupation.getText() + "<font color=\"red\">*</font>"));
        TextView occupationName = mBaseView.findViewById(R.id.txtRegister29);
        occupationName.setText(Html.fromHtml(occupationName.getText() + "<font color=\"red\">*</font>"));
        TextView occupationAddress = mBaseView.findViewById(R.id.txtRegister31);
        occupationAddress.setText(Html.fromHtml(occupationAddress.getText() + "<font color=\"red\">*</font>"));
        TextView occupationCityOrCountry = mBaseView.findViewById(R.id.txtRegister37);
        occupationCityOrCountry.setText(Html.fromHtml(occupationCityOrCountry.getText() + "<font color=\"red\">*</font>"));

        TextView phoneHome = mBaseView.findViewById(R.id.txtRegister39);
        phoneHome.setText(Html.fromHtml(phoneHome.getText() + "<font color=\"red\">*</font>"));
        TextView phoneMobile = mBaseView.findViewById(R.id.txtRegister45);
        phoneMobile.setText(Html.fromHtml(phoneMobile.getText() + "<font color=\"red\">*</font>"));
        TextView email = mBaseView.findViewById(R.id.txtRegister51);
        email.setText(Html.fromHtml(email.getText() + "<font color=\"red\">*</font>"));

        txtRegisterPhoneUsage = (TextView) mBaseView.findViewById(R.id.txtRegisterPhoneUsage);
        TextView idCardDesc = mBaseView.findViewById(R.id.idcard_desc);
        // This three-way choice recurs throughout: the English string if isEnglish, otherwise the
        // "cn" string for that region, otherwise the regf string.
        idCardDesc.setText(Html.fromHtml(getString(isEnglish ? R.string.str_rege_idcard_desc : "cn".equals(oRegion) ? R.string.str_regc_idcard_desc : R.string.str_regf_idcard_desc)));

        TextView remarkNotice = mBaseView.findViewById(R.id.remark_notice);
        remarkNotice.setText(Html.fromHtml(getString(isEnglish ? R.string.str_rege_remark_notice : "cn".equals(oRegion) ? R.string.str_regc_remark_notice : R.string.str_regf_remark_notice)));

        // The config is JSON stored under "app_config". setApplicationFee may hide the USD buttons
        // again but never shows them, so this hiding lasts.
        AppConfigModel appConfig = new Gson().fromJson(SimpleLocalStorage.get(getContext(), "app_config"), AppConfigModel.class);
        if (!appConfig.usd_payment_accept) {
            termoneus.setVisibility(View.GONE);
            termfiveus.setVisibility(View.GONE);
        }
    }

    /**
     * Counts only the visible children of the term group, in layout order, and returns the
     * position of the checked one among them. Example: if the two USD buttons are hidden and the
     * second visible button is checked, it returns 1. If nothing visible is checked it returns the
     * number of visible buttons. An exception, such as a child that is not a RadioButton, stops
     * the loop and returns the count reached so far.
     */
    private int getSelectedPeriod(){ // get value 0 - 3
        int idx = 0;
        try {
            for(int i = 0; i < term.getChildCount(); i++){
                RadioButton radioButton = (RadioButton) term.getChildAt(i);
                if(radioButton.getVisibility() == View.VISIBLE){
                    if(radioButton.isChecked())
                        return idx;
                    idx++;
                }
            }
        }catch (Exception e){

        }
        return idx;
    }

    /**
     * intResId is the price list index, 0 or 1, matching radioYear1 or radioYear2. The five-year
     * end is the start year plus 4, so a year string of "5" shows 5 and "9". The one-year format
     * receives the year twice and then the fee.
     */
    private void setApplicationFee(int intResId) {
        int year = Integer.parseInt(clsappdata.getYear(intResId));
        String fiveYear = "";
        String oneYear = isEnglish ? getString(R.string.str_rege6) : "cn".equals(oRegion) ? getString(R.string.str_regc6) : getString(R.string.str_regf6);
        String fiveYears = isEnglish ? getString(R.string.str_rege7) : "cn".equals(oRegion) ? getString(R.string.str_regc7) : getString(R.string.str_regf7);
        fiveYear = (year+4)+"";

        String oneYearExpireYear = String.format(oneYear, year, year, clsappdata.getOneYearFee(intResId));
        String fiveYearExpireYear = String.format(fiveYears,year, fiveYear, clsappdata.getFiveYearfee(intResId));

        termone.setText(oneYearExpireYear);
        termfive.setText(fiveYearExpireYear);

        // ghhk and ghus are loaded here, so the registered mail text can only be formatted after
        // this has run once. setupView calls it before attaching the listeners.
        ghhk = getString(isEnglish ? R.string.str_rege11 : "cn".equals(oRegion) ? R.string.str_regc11 : R.string.str_regf11);
        ghus = getString(isEnglish ? R.string.str_rege11_1 : "cn".equals(oRegion) ? R.string.str_regc11_1 : R.string.str_regf11_1);
        // Always resets the registered mail label to the HKD wording, even when a USD term is
        // currently checked.
        guahao.setText(String.format(ghhk, clsappdata.getOneguahao_hkd(intResId), clsappdata.getFiveguahao_hkd(intResId)));

        // A null one-year USD fee for this index hides both USD terms. btnDaofu is hidden in both
        // branches.
        if (clsappdata.getOneYearFeeUsd(intResId) == null) {
            termoneus.setVisibility(View.GONE);
            termfiveus.setVisibility(View.GONE);
            daofu.setVisibility(View.GONE);
        } else {
            // Passes the year as the raw string from getYear, where the HKD texts above use the
            // parsed int and the plus-4 value.
            String oneYearUS = String.format(isEnglish ? getString(R.string.str_rege6) : "cn".equals(oRegion) ? getString(R.string.str_regc6) : getString(R.string.str_regf6), clsappdata.getYear(intResId), clsappdata.getYear(intResId), clsappdata.getOneYearFeeUsd(intResId));
            termoneus.setText(oneYearUS);
            String fiveYearUS = String.format(
                    isEnglish ? getString(R.string.str_rege7) : getString("cn".equals(oRegion) ? R.string.str_regc7 : R.string.str_regf7),
                    clsappdata.getYear(intResId), fiveYear, clsappdata.getFiveYearfeeUsd(intResId));

            termfiveus.setText(fiveYearUS);

            daofu.setVisibility(View.GONE);
        }

        // The referee heading and the rules text both include the start year for the chosen price
        // index.
        String refereeText = String.format(
                getString(isEnglish ? R.string.str_rege53
                        : "cn".equals(oRegion)
                        ? R.string.str_regc53
                        : R.string.str_regf53),
                        clsappdata.getYear(intResId));
        referee.setText(refereeText);

        String ruleText = String.format(
                getString(isEnglish ? R.string.str_rege57  : "cn".equals(oRegion) ? R.string.str_regc57 : R.string.str_regf57),
                clsappdata.getYear(intResId));
        rule.setText(ruleText);
    }

    /**
     * Order matters here: fee texts are written first, then the shared radio listener is attached,
     * then a default size is checked. That last step fires the listener and sets oSize.
     */
    @Override
    protected void setupView() {
        titleBarView.setTitle(R.string.str_regf);
        titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
        titleBarView.setupImgBarRight(0, R.drawable.awc_home, homeClickListener);

        List<ApplicationPrice> applicationPrices = clsappdata.getApplicationPrices();
        int defaultSelectedPeriodIndex = 0;
        String suffix = "";
        if (isEnglish) {
            suffix = getString(R.string.application_year_unit_eng);
        } else {
            suffix = getString(R.string.application_year_unit);
        }
        // A null price list hides the year chooser. A list longer than one shows two year buttons
        // labelled from its first two entries, and a single entry keeps the chooser hidden. get(0)
        // assumes the list is not empty.
        if (applicationPrices == null) {
            mBaseView.findViewById(R.id.layoutApplicationYear).setVisibility(View.GONE);
            defaultSelectedPeriodIndex = Integer.parseInt(clsappdata.getYear(0));
        } else if (applicationPrices.size() > 1) {
            mBaseView.findViewById(R.id.layoutApplicationYear).setVisibility(View.VISIBLE);
            radioYear2.setVisibility(View.VISIBLE);

            radioYear1.setText(applicationPrices.get(0).year + suffix);
            radioYear2.setText(applicationPrices.get(1).year + suffix);
            defaultSelectedPeriodIndex = applicationPrices.get(0).year;
        } else {
            mBaseView.findViewById(R.id.layoutApplicationYear).setVisibility(View.GONE);
            radioYear2.setVisibility(View.GONE);

            radioYear1.setText(applicationPrices.get(0).year + suffix);

            defaultSelectedPeriodIndex = applicationPrices.get(0).year;
        }
        // Fills fee texts for the first price entry. Because this runs before the listeners are
        // attached, ghhk and ghus are ready for the first selection change.
        setApplicationFee(0);

        // One listener serves all six groups and tells them apart by the checked button's ID, so
        // every button ID in these groups must be distinct.
        radioGroupApplicationYear.setOnCheckedChangeListener(ChechedChageList);
        term.setOnCheckedChangeListener(ChechedChageList);
        express.setOnCheckedChangeListener(ChechedChageList);
        sex.setOnCheckedChangeListener(ChechedChageList);

        lang.setOnCheckedChangeListener(ChechedChageList);
        size.setOnCheckedChangeListener(ChechedChageList);
        // t is raised only when an entry equals its current value. It therefore finds the first
        // free size only if getUnavail lists codes in ascending order. Example: ["0","1","3"]
        // gives t=2 and checks btnM. A t of 0 or 8 (all sizes unavailable) falls to default and
        // checks XS.
        int t=0;
        for(int i=0;i<clsappdata.getUnavail().length;i++) {
            if (Integer.parseInt(clsappdata.getUnavail()[i])==t)
                t++;
            // Each code from 0 to 7 disables and greys out one size button. Any other code is
            // ignored.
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
        // Checking a button here fires ChechedChageList, which writes the matching digit into
        // oSize.
        switch (t) {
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
        bridate.setOnClickListener(DateDialogListener);
        // For hk the list shows city names, otherwise country names. HKAlearListener must branch
        // on oRegion the same way so the picked index maps to the right code array.
        HKalert = new AlertDialog.Builder(mContext);
        if(oRegion.equals("hk")){
            HKalert.setItems(clsappdata.getHk_city(), HKAlearListener);
        }else{
            HKalert.setItems(clsappdata.getCountry(), HKAlearListener);
        }
        // The result of create() is not kept. The dialog is later built again by show() on the
        // builder.
        HKalert.create();
        livectry.setText(clsappdata.getHKtitle());
        livectry.setOnClickListener(AllOnClickListener);

        NAalert = new AlertDialog.Builder(mContext);
        NAalert.setItems(clsappdata.getNation(), NAAlearListener);
        NAalert.create();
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

        CCalert = new AlertDialog.Builder(mContext);
        CCalert.setItems(clsappdata.getCountry(), CCAlearListener);
        CCalert.create();
        ctryorcity.setText(clsappdata.getCTtitle());
        ctryorcity.setOnClickListener(AllOnClickListener);

        // The button and the label of each mode both switch it. The passport input starts disabled
        // because isJudge starts true.
        btnid.setOnClickListener(JudgeClickListener);
        btnpass.setOnClickListener(JudgeClickListener);
        textid.setOnClickListener(JudgeClickListener);
        textpass.setOnClickListener(JudgeClickListener);
        passtxt.setEnabled(!isJudge);

        upsel.setOnClickListener(UpselClickListener);
        file.setOnClickListener(UpselClickListener);
        upidCardsel.setOnClickListener(IdCardClickListener);
        idCardfile.setOnClickListener(IdCardClickListener);
        // The confirm image gets no listener from this code until the box is checked, so
        // submitting requires agreement.
        agree.setOnCheckedChangeListener(AgressClickListener);
        // Unlike the other texts, this label has only an English and a regf variant; "cn" gets the
        // regf text.
        agree.setText(isEnglish ? R.string.str_rege58 : R.string.str_regf58);
        // Rewrites the rule text with price index 0, matching what setApplicationFee(0) already
        // wrote, and makes it open the policy link list.
        String ruleText = String.format(
                getString(isEnglish ? R.string.str_rege57  : "cn".equals(oRegion) ? R.string.str_regc57 : R.string.str_regf57),
                clsappdata.getYear(0));

        rule.setText(ruleText);
        rule.setOnClickListener(RuleOnClick);

        // Built once here and reused by every AsynSure run.
        mDialog = DialogUtils.CreateProgressDialog(getActivity(), R.string.loading);

    }
    View.OnClickListener RuleOnClick=new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            show_tanc_dialog();

        }
    };

    /**
     * Unchecking removes the confirm listener again, so a tap on the greyed image does nothing.
     * The image set depends on isEnglish.
     */
    CompoundButton.OnCheckedChangeListener AgressClickListener=new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            isAgree=isChecked;
            sure.setOnClickListener(isAgree?SureClickListener:null);
            if (!isEnglish) {
                sure.setBackgroundResource(isAgree?R.drawable.awc_app_confirm:R.drawable.awc_app_confirm01);
            } else {
                sure.setBackgroundResource(isAgree?R.drawable.awc_app_confirm_en:R.drawable.awc_app_confirm01_en);
            }
        }
    };

    // Switches between ID card and passport input
    View.OnClickListener JudgeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any other view ID leaves isJudge unchanged, and the styling below is reapplied
            // anyway.
            switch(v.getId()){
                case R.id.btncard:
                    isJudge=true;
                    break;

                case R.id.btnpass:
                    isJudge=false;
                    break;

                case R.id.txtcard:
                    isJudge=true;
                    break;
                case R.id.txtpass:
                    isJudge=false;
                    break;
            }
            // The selected mode gets the select001 background and the regfont1 label colour; the
            // other mode gets select002 and gray.
            btnid.setBackgroundResource(isJudge?R.drawable.awc_app_select001:R.drawable.awc_app_select002);
            btnpass.setBackgroundResource(isJudge?R.drawable.awc_app_select002:R.drawable.awc_app_select001);
            textid.setTextColor(getResources().getColor(isJudge?R.color.regfont1:R.color.gray));
            textpass.setTextColor(getResources().getColor(isJudge?R.color.gray:R.color.regfont1));

            // Only the active input is enabled, and the inactive one is emptied so an old value
            // does not linger in a disabled field.
            idtxt.setEnabled(isJudge);
            passtxt.setEnabled(!isJudge);
            if (isJudge==false) {
                idtxt.setText("");
                passtxt.requestFocus();
            } else {
                idtxt.requestFocus();
                passtxt.setText("");
            }
        }
    };

    // Validates the form and submits the registration
    View.OnClickListener SureClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Checks run in on-screen order and stop at the first failure. Each failure shows a
            // dialog whose OK button focuses the offending field, then returns without submitting.
            oChname=chname.getText().toString().trim();
            if(oChname==null||oChname.equals("")){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0001, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chname.requestFocus();

                        }
                    }, null);
                return;
            }
            oEnname=surname.getText().toString().trim();
            if(oEnname==null||oEnname.equals("")){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0002, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            surname.requestFocus();

                        }
                    }, null);
                return;
            }
            // The birth date is tested through oDay because only onDateSet fills it; bridate's own
            // text is never read.
            if(oDay==null||oDay.equals("")){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0005, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bridate.requestFocus();

                        }
                    }, null);
                return;
            }
            // Guardian ID and name are required only for a minor. For an adult, oGdid keeps
            // whatever it already held.
            if(isAdult==false){
                oGdid=gdid.getText().toString().trim();
                if(oGdid==null||oGdid.equals("")){
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0003, R.string.ok, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gdid.requestFocus();

                            }
                        }, null);
                    return;
                }
                oGdname=gdname.getText().toString().trim();
                if(oGdname==null||oGdname.equals("")){
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0004, R.string.ok, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gdname.requestFocus();

                            }
                        }, null);
                    return;
                }
            }
            if(oCountry==null||oCountry.equals("")){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0006, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            livectry.requestFocus();
                            livectry.requestFocusFromTouch();
                        }
                    }, null);                return;
            }
            // Nationality is optional; when it is left unpicked the code "OTH" is sent.
            if(oNation==null||oNation.equals("")){
                oNation = "OTH";
            }
            // Only the input for the current mode is read. Example: passport mode with an empty
            // passport field leaves both values empty and shows message 0008.
            oID=isJudge?idtxt.getText().toString().trim():"";
            oPass=isJudge?"":passtxt.getText().toString().trim();
            if(oID.equals("") && oPass.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0008, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            (isJudge?idtxt:passtxt).requestFocus();

                        }
                    }, null);
                return;
            }
            // All four address parts are read before the company check because their GBK byte
            // lengths are taken together below.
            oCompany=company.getText().toString().trim();
            oBuildname=buildname.getText().toString().trim();
            oRoad=road.getText().toString().trim();
            oCity=city.getText().toString().trim();
            if(oCompany==null||oCompany.equals("")){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0011, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            company.requestFocus();

                        }
                    }, null);
                return;
            }else{
                // address fields are limited to 36 bytes in GBK
                byte[] companyBytes = null,buildnameBytes = null,roadBytes = null,cityBytes = null;
                // In GBK each Chinese character takes two bytes and each ASCII character one. So
                // 18 Chinese characters (36 bytes) pass, while 19 characters or 37 ASCII letters
                // fail.
                try {
                    companyBytes = oCompany.getBytes("GBK");
                    buildnameBytes= oBuildname.getBytes("GBK");
                    roadBytes= oRoad.getBytes("GBK");
                    cityBytes= oCity.getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if(companyBytes.length>36){
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0027, R.string.ok, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                company.requestFocus();

                            }
                        }, null);
                    return;
                }
                // Building name must be present, while road and city are only length-checked and
                // may be empty.
                if(oBuildname==null||oBuildname.equals("")){
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0012, R.string.ok, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                buildname.requestFocus();

                            }
                        }, null);
                    return;
                }
                if(buildnameBytes.length>36){
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0027, R.string.ok, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                buildname.requestFocus();

                            }
                        }, null);
                    return;
                }
                if(roadBytes.length>36){
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0027, R.string.ok, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                road.requestFocus();

                            }
                        }, null);
                    return;
                }
                if(cityBytes.length>36){
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0027, R.string.ok, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                city.requestFocus();

                            }
                        }, null);
                    return;
                }
            }
            // The company country or city code comes only from CCalert and must be picked.
            if(oCC==null||oCC.equals("")){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0022, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ctryorcity.requestFocus();
                            ctryorcity.requestFocusFromTouch();
                        }
                    }, null);
                return;
            }
            // Only the mobile zone is required. Home and company zones and numbers are sent as
            // typed, possibly empty.
            oHpzone=hpzone.getText().toString().trim();
            oCpzone=cpzone.getText().toString().trim();
            oMbzone=mbzone.getText().toString().trim();

            if(oMbzone==null||oMbzone.equals("")){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0013, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mbzone.requestFocus();

                        }
                    }, null);
                return;
            }
            oHpnum=hpnum.getText().toString().trim();
            oCpnum=cpnum.getText().toString().trim();
            oMbnum=mbnum.getText().toString().trim();
            oEmail=email.getText().toString().trim();

            // A missing mobile number stops the submit here, before the email is checked.
            if(oMbnum==null||oMbnum.equals("")){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0016, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mbnum.requestFocus();

                        }
                    }, null);
                return;
            }
            // An empty email and a malformed one produce different messages; the format check is
            // isEmail.
            if(oEmail==null||oEmail.equals("")){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0019, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            email.requestFocus();

                        }
                    }, null);
                return;
            }else{
                if(!isEmail(oEmail)){
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0020, R.string.ok, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                email.requestFocus();

                            }
                        }, null);
                    return;
                }
            }
            // Only the member photo is required. A missing ID card photo becomes an empty string
            // in resizeImg.
            if(oPhoto==null||oPhoto.equals("")){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0021, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            upsel.requestFocus();

                        }
                    }, null);
                return;
            }

            oMemid=memid.getText().toString().trim();
            oMemnick=memnick.getText().toString().trim();
            oMemname=memname.getText().toString().trim();

            // Referrer nick and name are required only when a referrer member ID was typed; the ID
            // itself is verified later in AsynSure.
            if (oMemid!=null&&!oMemid.equals("")) {
                if (oMemnick==null||oMemnick.equals("")) {
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0025, R.string.ok, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                upsel.requestFocus();

                            }
                        }, null);
                    return;
                }
                if (oMemname==null||oMemname.equals("")) {
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0026, R.string.ok, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                upsel.requestFocus();

                            }
                        }, null);
                    return;
                }
            }

            // All validation passed. The remote membership checks and the registration itself run
            // off the UI thread.
            new AsynSure().execute();
        }
    };
    /**
     * Opens the photo picker without cropping; the chosen file comes back through
     * mOnResultListener.
     */
    View.OnClickListener UpselClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SelPhotoFragment from = new SelPhotoFragment();
            from.setCutPicture(false, 0, 0);
            from.setOnResultListener(mOnResultListener);
            from.show(getFragmentManager(), "SelPhotoFragment");
        }
    };

    /**
     * The first decode reads only the image size. calculateInSampleSize uses it to pick a
     * reduction for a 60 by 60 thumbnail, and the second decode loads that reduced bitmap. Only
     * the path is kept, because the full image is decoded again at submit time.
     */
    private SelPhotoFragment.OnResultListener mOnResultListener = new SelPhotoFragment.OnResultListener() {
        @Override
        public void onResultFun(String fileName, String filePath) {
            String img = filePath + "/" + fileName;

            Bitmap bm = null;

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(img, options);

            options.inSampleSize = ImageHelper.calculateInSampleSize(options,
                    60, 60);

            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(img, options);

            file.setImageBitmap(bm);

            oPhoto = img;
        }
    };

    View.OnClickListener IdCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelPhotoFragment from = new SelPhotoFragment();
            from.setCutPicture(false, 0, 0);
            from.setOnResultListener(mOnIdCardResultListener);
            from.show(getFragmentManager(), "SelPhotoFragment");
        }
    };

    /**
     * Same two-pass decode as the member photo, but with a 200 by 200 target, for the ID card
     * preview. The path goes into oIdPhoto.
     */
    private SelPhotoFragment.OnResultListener mOnIdCardResultListener = new SelPhotoFragment.OnResultListener() {
        @Override
        public void onResultFun(String fileName, String filePath) {
            String img = filePath + "/" + fileName;

            Bitmap bm = null;

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(img, options);

            options.inSampleSize = ImageHelper.calculateInSampleSize(options,
                    200, 200);

            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(img, options);

            idCardfile.setImageBitmap(bm);

            oIdPhoto = img;
        }
    };

    /**
     * Maps each pick-list label to its dialog. The IDs are the same views that setupView gave this
     * listener.
     */
    View.OnClickListener AllOnClickListener = new View.OnClickListener() {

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
                case R.id.txtRegister37:
                    CCalert.show();
                    break;
            }
        }
    };

    /**
     * which is an index into the list shown. The display array and the code array for the branch
     * must be parallel and at least as long. Example: picking entry 2 in hk shows getHk_city()[2]
     * and stores getHK_short()[2].
     */
    DialogInterface.OnClickListener HKAlearListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(oRegion.equals("hk")){
                livectry.setText(clsappdata.getHk_city()[which]);
                oCountry=clsappdata.getHK_short()[which];
            }else {
                livectry.setText(clsappdata.getCountry()[which]);
                oCountry=clsappdata.getCC()[which];
            }

        }
    };
    /**
     * Shows the nationality name and stores the code at the same index of getNa_short.
     */
    DialogInterface.OnClickListener NAAlearListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            nation.setText(clsappdata.getNation()[which]);
            oNation=clsappdata.getNa_short()[which];
        }
    };
    /**
     * Shows the education level name and stores the code at the same index of getED_short.
     */
    DialogInterface.OnClickListener LEAlearListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            level.setText(clsappdata.getEd_level()[which]);
            oLevel=clsappdata.getED_short()[which];
        }
    };
    /**
     * Shows the career name and stores the code at the same index of getCa_short.
     */
    DialogInterface.OnClickListener PRAlearListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            profess.setText(clsappdata.getCareer()[which]);
            oCareer=clsappdata.getCa_short()[which];
        }
    };
    /**
     * Uses the same country list as the non-hk residence picker, but stores its code in oCC.
     */
    DialogInterface.OnClickListener CCAlearListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ctryorcity.setText(clsappdata.getCountry()[which]);
            oCC=clsappdata.getCC()[which];
        }
    };

    View.OnClickListener DateDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is seeded with mSelectDate and reports back through oOnDateSetListener.
            CalendarDialogFragment calendarDialogFragment = new CalendarDialogFragment();
            calendarDialogFragment.SetDialog(mSelectDate,
                    R.string.str_regf19, oOnDateSetListener);
            calendarDialogFragment.show(getFragmentManager(), "");
        }
    };

    /**
     * monthOfYear is zero-based, so it is shifted by one for display and for oMonth.
     */
    DatePickerDialog.OnDateSetListener oOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mSelectDate.set(Calendar.YEAR, year);
            mSelectDate.set(Calendar.MONTH, monthOfYear);
            mSelectDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Age compares only years against clsAppData.getYear(0) and ignores month and day.
            // With reference year N, a birth year of N-11 gives 11 and marks a minor, while N-12
            // marks an adult whatever the birth month.
            int yearD=Integer.parseInt(clsappdata.getYear(0));
            // members younger than 12 need a guardian
            if(yearD-year<12){
                isAdult = false;
            }else{
                isAdult = true;
            }
            txtgdid.setTextColor(isAdult?regfont:gray);
            txtgdname.setTextColor(isAdult?regfont:gray);

            // Guardian inputs become editable only for a minor. Switching back to adult does not
            // clear text already typed.
            gdid.setFocusable(!isAdult);
            gdname.setFocusable(!isAdult);
            gdid.setFocusableInTouchMode(!isAdult);
            gdname.setFocusableInTouchMode(!isAdult);

            // No zero padding: month index 0 and day 5 display as the year followed by "-1-5".
            bridate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

            oYear=year+"";
            oMonth=(monthOfYear + 1)+"";
            oDay=dayOfMonth+"";
        }
    };

    /**
     * Reads the group's checked ID rather than checkedId. A cleared group returns -1, matches no
     * case and changes nothing.
     */
    RadioGroup.OnCheckedChangeListener ChechedChageList = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            String guahaoText;

            switch(group.getCheckedRadioButtonId()){
                case R.id.btnOneHKD:
                    oPeriod="0";
                    // The registered mail fees use price index 0 when radioYear1 is checked and
                    // index 1 otherwise. HKD terms format with ghhk and HKD amounts, USD terms
                    // with ghus and USD amounts.
                    guahaoText=String.format(ghhk,clsappdata.getOneguahao_hkd(radioYear1.isChecked()?0:1),clsappdata.getFiveguahao_hkd(radioYear1.isChecked()?0:1));
                    guahao.setText(guahaoText);
                    break;
                case R.id.btnFiveHKD:
                    oPeriod="2";
                    guahaoText=String.format(ghhk,clsappdata.getOneguahao_hkd(radioYear1.isChecked()?0:1),clsappdata.getFiveguahao_hkd(radioYear1.isChecked()?0:1));
                    guahao.setText(guahaoText);
                    break;
                case R.id.btnOneUSD:
                    oPeriod="1";
                    guahaoText=String.format(ghus,clsappdata.getOneguahao_usd(radioYear1.isChecked()?0:1),clsappdata.getFiveguahao_usd(radioYear1.isChecked()?0:1));
                    guahao.setText(guahaoText);
                    break;
                case R.id.btnFiveUSD:
                    oPeriod="3";
                    guahaoText=String.format(ghus,clsappdata.getOneguahao_usd(radioYear1.isChecked()?0:1),clsappdata.getFiveguahao_usd(radioYear1.isChecked()?0:1));
                    guahao.setText(guahaoText);
                    break;
                case R.id.btnDaofu:
                    oReceive="2";
                    break;
                case R.id.btnGuahao:
                    oReceive="1";
                    break;
                case R.id.btnNormal:
                    oReceive="0";
                    break;
                case R.id.btnWoman:
                    oGender="F";
                    break;
                case R.id.btnMan:
                    oGender="M";
                    break;
                // Sizes are sent as digit codes in the same 0 to 7 order that getUnavail uses to
                // disable buttons.
                case R.id.btnXS:
                    oSize="0";
                    break;
                case R.id.btnS:
                    oSize="1";
                    break;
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
                case R.id.btnch:
                    oLang="0";
                    break;
                case R.id.btnen:
                    oLang="1";
                    break;
                case R.id.btnjp:
                    oLang="2";
                    break;
                // Changing the application year rewrites every fee, registered mail, referee and
                // rule text for that price index.
                case R.id.radioYear1:
                    setApplicationFee(0);
                    break;
                case R.id.radioYear2:
                    setApplicationFee(1);
                    break;

            }
        }
    };

    public static boolean isEmail(String email){

        if (null==email || "".equals(email)) return false;
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    private void show_tanc_dialog(){
        // Names the three documents in the active language. The rules title is formatted with the
        // number 2017.
        String memberRule = isEnglish ? getString(R.string.str_member_rules_and_regulations_en, 2017) : "cn".equals(oRegion) ? getString(R.string.str_member_rules_and_regulations_cn, 2017) :  getString(R.string.str_member_rules_and_regulations_zh, 2017);
        String termOfUse = isEnglish ? getString(R.string.str_terms_of_use_en) : "cn".equals(oRegion) ? getString(R.string.str_terms_of_use_cn) :  getString(R.string.str_terms_of_use_zh);
        String privacyPolicy = isEnglish ? getString(R.string.str_privacy_policy_en) : "cn".equals(oRegion) ? getString(R.string.str_privacy_policy_cn) :  getString(R.string.str_privacy_policy_zh);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        // List position picks the document: 0 rules, 1 terms of use, 2 privacy policy. Its URL is
        // chosen with the same language and region rule and handed to SystemMethod.openWebsite,
        // then the list closes.
        builder.setItems(new String[] { memberRule, termOfUse, privacyPolicy }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String memberRuleUrl = isEnglish ? getString(R.string.str_member_rules_and_regulations_url_en) : "cn".equals(oRegion) ? getString(R.string.str_member_rules_and_regulations_url_cn) :  getString(R.string.str_member_rules_and_regulations_url_zh);
                String termOfUseUrl = isEnglish ? getString(R.string.str_terms_of_use_url_en) : "cn".equals(oRegion) ? getString(R.string.str_terms_of_use_url_cn) :  getString(R.string.str_terms_of_use_url_zh);
                String privacyPolicyUrl = isEnglish ? getString(R.string.str_privacy_policy_url_en) : "cn".equals(oRegion) ? getString(R.string.str_privacy_policy_url_cn) :  getString(R.string.str_privacy_policy_url_zh);
                switch (which) {
                    case 0 : // member rule
                        SystemMethod.openWebsite(mContext, memberRuleUrl);
                        break;
                    case 1 : // term of use
                        SystemMethod.openWebsite(mContext, termOfUseUrl);
                        break;
                    case 2 : // privacy policy
                        SystemMethod.openWebsite(mContext, privacyPolicyUrl);
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Runs the membership checks and the registration request in the background and routes the
     * outcome in onPostExecute.
     */
    private class AsynSure extends AsyncTask<Integer, Integer, String>{

        /**
         * Both flags start true, so a check skipped because its ID is empty counts as passed.
         */
        private boolean isID=true;
        private boolean isgdid=true;
        private List<String> member;

        @Override
        protected void onPreExecute() {
            // The progress dialog appears before any network call and is closed in onPostExecute.
            mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            UserWSHelper userwshelper;
            if (oGdid!=null && !oGdid.equals("")) {
                userwshelper = new UserWSHelper(mContext);
                member=userwshelper.CheckMembership(oGdid);
                if(member==null){
                    isgdid=false;
                    return null;
                }else{
                    isgdid=true;
                }
            }
            if (oMemid!=null && !oMemid.equals("")) {
                userwshelper = new UserWSHelper(mContext);
                member=userwshelper.CheckMembership(oMemid);
                if(member==null){
                    isID=false;
                    return null;
                }else{
                    isID=true;
                }
            }
            if (isgdid && isID) {
                String photo = resizeImg(oPhoto);
                String idphoto = resizeImg(oIdPhoto);
                userwshelper = new UserWSHelper(mContext);
                return userwshelper.MemberRegister(String.valueOf(getSelectedPeriod()), oReceive, oChname, oEnname,
                        oGender, oDay, oMonth, oYear, oGdid, oGdname, oCountry, oNation, oID, oPass, oLevel,
                        oCareer, oCompany, oBuildname, oRoad, oCity, oCC, oHpzone, oHpnum, oCpzone, oCpnum, oMbzone,
                        oMbnum, oFaxzone, oFaxnum, oEmail,"0","","0","",
                        oLang, oSize, photo, oMemid, oMemnick, oMemname, oAgreement, oRegion, okd, radioYear1.isChecked() ? 0 : 1, idphoto);
            }
            return "";
        }

        /**
         * Empty or null paths give "". Otherwise the image is decoded reduced toward 640 by 640,
         * compressed as JPEG at quality 60, and Base64 encoded with DEFAULT flags, which wraps
         * lines.
         */
        private String resizeImg(String filePath){
            if (filePath == null || filePath.equalsIgnoreCase("")) {
                return "";
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int IMG_WIDTH = 640, IMG_HEIGHT = 640;
            options.inSampleSize = ImageHelper.calculateInSampleSize(options, IMG_WIDTH,IMG_HEIGHT);
            options.inJustDecodeBounds = false;
            Bitmap bm= BitmapFactory.decodeFile(filePath, options);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            byte[] bytes=stream.toByteArray();
            String photo= Base64.encodeToString(bytes, Base64.DEFAULT);
            return photo;
        }

        /**
         * The guardian failure is reported before the referrer failure. A non-empty result is
         * treated as a URL. A null or empty result, with both flags still true, shows the generic
         * failure message.
         */
        @Override
        protected void onPostExecute(String result) {
            if (mDialog.isShowing())
                mDialog.dismiss();
            if(isgdid==false){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0003_1, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gdid.requestFocus();

                        }
                    }, null);
                return;
            }
            if(isID==false){
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0024, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            memname.requestFocus();

                        }
                    }, null);
                return;
            }
            if(result!=null && !result.equals("")){
                // The web page is added on top while this fragment is only hidden and the step is
                // pushed on the back stack, so going back returns to the filled form.
                // commitAllowingStateLoss lets the commit run even after the activity state was
                // saved.
                ft= fm.beginTransaction();
                SystemMethod.setFragmentAnim(ft);
                WebViewFragment webfragment=new WebViewFragment();
                Bundle bundle=new Bundle();
                bundle.putString("Url", result);
                bundle.putString("Title", mContext.getString(R.string.str_regc));
                bundle.putInt("Type", 1);
                webfragment.setArguments(bundle);
                ft.add(R.id.lyFragment, webfragment);
                ft.hide(Register3Fragment.this);
                ft.addToBackStack("");
                ft.commitAllowingStateLoss();
            }else{
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mesfail, R.string.ok, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null);
            }
        }
    }
}
