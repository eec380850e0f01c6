/*
 * Lets a member renew from a form filled in from a clsUser, using choice lists from a clsAppData;
 * both come from the fragment arguments. setupView fills the widgets and the o* string fields from
 * the stored user info. The dialog, radio and photo listeners then update those fields as the user
 * changes choices. The confirm image only gets a click listener once the agreement box is ticked.
 * SureClickListener checks the form in a fixed order and, if every check passes, starts AsynSure.
 * AsynSure sends all o* fields through UserWSHelper.MemberRegister and opens any non-empty reply
 * as a URL in a WebViewFragment.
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
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.utils.ImageHelper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.UserWSHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sanvio.libs.util.DialogUtils;

@Deprecated
public class RenewalENFragment extends AWCFragment {

    /**
     * Source of the prefilled values; setupView dereferences it with no null check, so the
     * arguments must carry "clsUser".
     */
    private clsUser clsuser;
    /**
     * Holds parallel arrays where index i of a display list (getCountry, getNation, getEd_level,
     * getCareer) matches index i of a code list (getCC, getNa_short, getED_short, getCa_short);
     * every dialog listener and prefill loop relies on that pairing.
     */
    private clsAppData clsappdata;
    private RadioGroup term, express, lang, size;
    private RadioButton termone, termfive, guahao, daofu, sex, btnXS, btnS, btnM,
            btnL, btnXL, btnXXL, btnXXXL, btn4XL, termoneus, termfiveus;
    private Button btnid, btnpass;
    private EditText chname, surname, company, buildname, road, city, hpnum, cpnum, mbnum,
            email, passtxt, cpzone, mbzone, hpzone;
    private TextView bridate, livectry, nation, level, profess, ctryorcity, textid, textpass,
            rule, memberno, memberdate;
    private ImageView upsel, sure, file, upidCardsel, idCardfile;
    private CheckBox agree, oldimage;
    /**
     * Format templates loaded once in setupView and reused by ChechedChageList whenever the term
     * changes; each takes two amounts.
     */
    private String ghhk, ghus;
    /**
     * Values sent to MemberRegister in AsynSure; the defaults here stand until a listener or
     * setupView overwrites them, and oGdid, oGdname, oFaxzone and oFaxnum are never assigned
     * anywhere in this class, so they are always sent empty.
     */
    private String oRegion = "", oPeriod = "0", oReceive = "0", oChname = "", oEnname = "", oGdid = "", oGdname = "",
            oGender = "M", oYear, oMonth, oDay, oCountry, oNation, oID = "", oPass = "", oLevel, oCareer,
            oLang = "0", oSize = "XS", oHpzone, oHpnum, oCpzone, oCpnum, oMbzone, oMbnum,
            oFaxzone = "", oFaxnum = "", oEmail, oPhoto = "", oIdPhoto = "", oAgreement = "1";
    private String oCompany = "", oBuildname = "", oRoad = "", oCity = "", oCC;
    /**
     * Never assigned in this class and always sent empty.
     */
    private String oMemid = "", oMemnick = "", oMemname = "", okd = "";
    /**
     * Created in setupView, shown in AsynSure.onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog mDialog;
    /**
     * Built once in setupView; AllOnClickListener calls show() on them, which builds and shows a
     * fresh dialog on every tap.
     */
    private AlertDialog.Builder HKalert, NAalert, LEalert, PRalert, CCalert;
    /**
     * isold set means the existing photo is kept, which waives the photo check in
     * SureClickListener; isJudge selects the idtxt field (true) or the passtxt field (false);
     * isAgree gates the confirm image.
     */
    private boolean isold = false, isJudge = true, isAgree = false;
    /**
     * Ticking removes the upsel click listener and swaps its background so no new photo can be
     * picked; unticking restores both. An oPhoto already chosen is not cleared and is still sent.
     */
    CompoundButton.OnCheckedChangeListener OldClickListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            isold = isChecked;
            upsel.setOnClickListener(isold ? null : UpselClickListener);
            upsel.setBackgroundResource(isold ? R.drawable.awc_uploadfile_en_no : R.drawable.awc_uploadfile_en);
        }
    };
    /**
     * Opens the first rule URL from clsappdata through SystemMethod.
     */
    View.OnClickListener RuleOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemMethod.openWebsite(mContext, clsappdata.getRule_url(0));
        }
    };
    /**
     * setupView never gives sure a click listener, so the confirm image does nothing until this
     * box is ticked; unticking removes the listener again.
     */
    CompoundButton.OnCheckedChangeListener AgressClickListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            isAgree = isChecked;
            sure.setOnClickListener(isAgree ? SureClickListener : null);
            sure.setBackgroundResource(isAgree ? R.drawable.awc_app_confirm_en : R.drawable.awc_app_confirm01_en);
        }
    };

    /**
     * Each mode has both a button and a label that switch to it. After the switch the backgrounds
     * and text colours are swapped, only the active field stays enabled and the inactive one is
     * cleared, so SureClickListener reads just one of the two values. An id not in the switch
     * leaves isJudge as it was but still reapplies the styles.
     */
    View.OnClickListener JudgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btncard:
                case R.id.txtcard:
                    isJudge = true;
                    break;
                case R.id.btnpass:
                case R.id.txtpass:
                    isJudge = false;
                    break;
            }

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
            if (!isJudge) {
                idtxt.setText("");
                passtxt.requestFocus();
            } else {
                idtxt.requestFocus();
                passtxt.setText("");
            }

        }
    };


    /**
     * Checks run in a fixed order and each failure returns at once, so only the first problem is
     * reported. The message's OK listener moves focus to the offending widget. Fields are copied
     * into the o* strings as the checks go, so a failed attempt can leave some of them updated.
     * AsynSure starts only when every check passes.
     */
    View.OnClickListener SureClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            oChname = chname.getText().toString().trim();
            if (oChname == null || oChname.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0001, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                chname.requestFocus();
                            }
                        }, null);
                return;
            }
            // Second required text field, handled the same way as the first.
            oEnname = surname.getText().toString().trim();
            if (oEnname == null || oEnname.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0002,
                        R.string.ok, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                surname.requestFocus();
                            }
                        }, null);

                return;
            }
            // No control here edits the birthday; oDay only comes from the stored user info in
            // setupView, so this stops submission only when that stored value is null or empty.
            if (oDay == null || oDay.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0005, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                bridate.requestFocus();
                            }
                        }, null);
                return;
            }
            // oCountry comes from the prefill or from HKAlearListener; a stored code with no
            // display match still passes here.
            if (oCountry == null || oCountry.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0006,
                        R.string.ok, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Both focus calls are made so focus can also move to this
                                // TextView while the device is in touch mode.
                                livectry.requestFocus();
                                livectry.requestFocusFromTouch();
                            }
                        }, null);
                return;
            }
            // A missing nationality does not block submission; it falls back to the code "OTH".
            if (oNation == null || oNation.equals("")) {
                oNation = "OTH";
            }
            // Only the field for the active mode is read and required; the other value is forced
            // to empty, matching what JudgeClickListener does on the screen.
            if (isJudge) {
                oPass = "";
                oID = idtxt.getText().toString().trim();
                if (oID.equals("")) {
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0008, R.string.ok,
                            -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    idtxt.requestFocus();
                                }
                            }, null);
                    return;
                }
            } else {
                oID = "";
                oPass = passtxt.getText().toString().trim();
                if (oPass.equals("")) {
                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0009, R.string.ok,
                            -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    passtxt.requestFocus();
                                }
                            }, null);
                    return;
                }
            }
            // Set from the prefill or from LEAlearListener.
            if (oLevel == null || oLevel.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0010, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                level.requestFocus();
                                level.requestFocusFromTouch();
                            }
                        }, null);
                return;
            }
            // Set from the prefill or from PRAlearListener.
            if (oCareer == null || oCareer.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0023, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                profess.requestFocus();
                                profess.requestFocusFromTouch();
                            }
                        }, null);
                return;
            }
            // All four address lines are read before any check, because each one's byte length is
            // tested below.
            oCompany = company.getText().toString().trim();
            oBuildname = buildname.getText().toString().trim();
            oRoad = road.getText().toString().trim();
            oCity = city.getText().toString().trim();
            if (oCompany == null || oCompany.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0011, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                company.requestFocus();
                            }
                        }, null);
                return;
            }
            // Length limits are measured in GBK bytes, not characters: GBK stores ASCII in 1 byte
            // and CJK characters in 2. So 36 Latin letters pass, 18 CJK characters (36 bytes) pass
            // and 19 (38 bytes) fail.
            byte[] cpy_gbk = null, bd_gbk = null, road_gbk = null, city_gbk = null;
            try {
                cpy_gbk = oCompany.getBytes("GBK");
                bd_gbk = oBuildname.getBytes("GBK");
                road_gbk = oRoad.getBytes("GBK");
                city_gbk = oCity.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The company line must be non-empty and at most 36 bytes.
            if (cpy_gbk.length > 36) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0027, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                company.requestFocus();
                            }
                        }, null);
                return;
            }
            // The building line is also required before its length is checked.
            if (oBuildname == null || oBuildname.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0012, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                buildname.requestFocus();
                            }
                        }, null);
                return;
            }
            if (bd_gbk.length > 36) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0027, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                buildname.requestFocus();
                            }
                        }, null);
                return;
            }
            // Road and city are only length-checked, so they may be left empty.
            if (road_gbk.length > 36) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0027, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                road.requestFocus();
                            }
                        }, null);
                return;
            }
            if (city_gbk.length > 36) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0027, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                city.requestFocus();
                            }
                        }, null);
                return;
            }
            // oCC is set only by CCAlearListener and is never prefilled, so the user must pick
            // from this list on every renewal.
            if (oCC == null || oCC.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0022, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ctryorcity.requestFocus();
                                ctryorcity.requestFocusFromTouch();
                            }
                        }, null);
                return;
            }
            // Home and company zones are required; the mobile zone is read and sent but not
            // checked.
            oHpzone = hpzone.getText().toString().trim();
            oCpzone = cpzone.getText().toString().trim();
            oMbzone = mbzone.getText().toString().trim();
            if (oHpzone == null || oHpzone.equals("")) {

                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0013, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                hpzone.requestFocus();
                            }
                        }, null);
                return;
            }
            if (oCpzone == null || oCpzone.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0013, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                cpzone.requestFocus();
                            }
                        }, null);
                return;
            }
            // All three numbers and the email are read first, then each is required in turn.
            oHpnum = hpnum.getText().toString().trim();
            oCpnum = cpnum.getText().toString().trim();
            oMbnum = mbnum.getText().toString().trim();
            oEmail = email.getText().toString().trim();
            if (oHpnum == null || oHpnum.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0014, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                hpnum.requestFocus();
                            }
                        }, null);
                return;
            }
            if (oCpnum == null || oCpnum.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0015, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                cpnum.requestFocus();
                            }
                        }, null);
                return;
            }
            if (oMbnum == null || oMbnum.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0016, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mbnum.requestFocus();
                            }
                        }, null);
                return;
            }
            if (oEmail == null || oEmail.equals("")) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0019, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                email.requestFocus();
                            }
                        }, null);
                return;
            }

            // A non-empty email must also match the isEmail pattern.
            if (!isEmail(oEmail)) {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0020, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                email.requestFocus();
                            }
                        }, null);
                return;
            }

            // A new photo is required unless the keep-existing box is ticked; oPhoto is filled
            // only by mOnResultListener.
            if (!isold) {
                if (oPhoto == null || oPhoto.equals("")) {

                    MessageUtils.showMessageDialog(mContext, -1, R.string.str_reg_mes0021, R.string.ok,
                            -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    upsel.requestFocus();
                                }
                            }, null);
                    return;

                }

            }

            // Runs the submission in a new AsyncTask instance; the progress dialog appears in its
            // onPreExecute.
            new AsynSure().execute();
        }
    };

    /**
     * Opens the photo picker without cropping; its result goes to mOnResultListener.
     */
    View.OnClickListener UpselClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelPhotoFragment mSelPhotoFragment = new SelPhotoFragment();
            mSelPhotoFragment.setCutPicture(false, 0, 0);
            mSelPhotoFragment.setOnResultListener(mOnResultListener);
            mSelPhotoFragment.show(getFragmentManager(), "SelPhotoFragment");
        }
    };

    /**
     * Decodes in two passes: first bounds only, to learn the size, then a real decode with
     * inSampleSize taken from ImageHelper for a 640x640 target. inSampleSize N gives about 1/N of
     * each side, so a 4000x3000 file with N = 4 decodes to 1000x750. An unreadable file gives null
     * and leaves the preview and oPhoto unchanged.
     */
    private SelPhotoFragment.OnResultListener mOnResultListener = new SelPhotoFragment.OnResultListener() {
        @Override
        public void onResultFun(String pictureName, String rootPath) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(rootPath + "/" + pictureName, options);
            options.inSampleSize = ImageHelper.calculateInSampleSize(options, 640, 640);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(rootPath + "/" + pictureName, options);
            if (bitmap == null) {
                return;
            }

            file.setImageBitmap(bitmap);

            // Lossless PNG (the quality argument is ignored for PNG) is Base64-encoded on the UI
            // thread; Base64.DEFAULT also inserts line breaks into the text.
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
            byte[] bytes = bStream.toByteArray();
            oPhoto = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
    };

    /**
     * Same picker as UpselClickListener, but its result goes to the ID-card listener.
     */
    View.OnClickListener IdCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelPhotoFragment mSelPhotoFragment = new SelPhotoFragment();
            mSelPhotoFragment.setCutPicture(false, 0, 0);
            mSelPhotoFragment.setOnResultListener(mOnIdCardResultListener);
            mSelPhotoFragment.show(getFragmentManager(), "SelPhotoFragment");
        }
    };


    /**
     * Only shows a preview, decoded with a 500x500 target. It stores the file path rather than
     * encoded data; AsynSure.resizeImg reads and encodes that file in the background.
     */
    private SelPhotoFragment.OnResultListener mOnIdCardResultListener = new SelPhotoFragment.OnResultListener() {
        @Override
        public void onResultFun(String pictureName, String rootPath) {

            String filePath = rootPath + "/" + pictureName;

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filePath, options);

            options.inSampleSize = ImageHelper.calculateInSampleSize(options, 500, 500);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            Bitmap sampledBitmap = BitmapFactory.decodeFile(filePath, options);

            idCardfile.setImageBitmap(sampledBitmap);

            oIdPhoto = filePath;
        }
    };

    /**
     * Maps the tapped TextView to its list dialog; ids not listed here do nothing.
     */
    View.OnClickListener AllOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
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
     * which is the tapped row, used to index both the display list and the code list. The same
     * getCountry list also backs CCalert, so it must line up with getCC for both dialogs.
     */
    DialogInterface.OnClickListener HKAlearListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            livectry.setText(clsappdata.getCountry()[which]);
            oCountry = clsappdata.getCC()[which];
        }
    };
    /**
     * Nationality row: the display name goes to the label and the short code to oNation.
     */
    DialogInterface.OnClickListener NAAlearListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            nation.setText(clsappdata.getNation()[which]);
            oNation = clsappdata.getNa_short()[which];
        }
    };
    /**
     * Education row: the display name goes to the label and the short code to oLevel.
     */
    DialogInterface.OnClickListener LEAlearListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            level.setText(clsappdata.getEd_level()[which]);
            oLevel = clsappdata.getED_short()[which];
        }
    };
    /**
     * Career row: the display name goes to the label and the short code to oCareer.
     */
    DialogInterface.OnClickListener PRAlearListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            profess.setText(clsappdata.getCareer()[which]);
            oCareer = clsappdata.getCa_short()[which];
        }
    };
    /**
     * Same lists as HKAlearListener, but it fills ctryorcity and oCC, the value SureClickListener
     * requires.
     */
    DialogInterface.OnClickListener CCAlearListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ctryorcity.setText(clsappdata.getCountry()[which]);
            oCC = clsappdata.getCC()[which];
        }
    };

    /**
     * One listener serves the term, express, lang and size groups, which use distinct button ids,
     * so a single switch on the checked id dispatches all of them. Term ids map to oPeriod codes:
     * one HKD "0", five HKD "2", one USD "1", five USD "3". If a group is cleared, its checked id
     * is -1, no case matches and nothing changes.
     */
    RadioGroup.OnCheckedChangeListener ChechedChageList = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            int rid = group.getCheckedRadioButtonId();

            switch (rid) {
                case R.id.btnOneHKD:
                    oPeriod = "0";
                    // Both HKD term choices format the same two amounts, so the guahao label
                    // depends only on the currency, not on the term length.
                    String hkonegh = String.format(ghhk,
                            clsappdata.getOneguahao_hkd(0), clsappdata.getFiveguahao_hkd(0));
                    guahao.setText(hkonegh);
                    break;
                case R.id.btnFiveHKD:
                    oPeriod = "2";
                    String hkfivegh = String.format(ghhk,
                            clsappdata.getOneguahao_hkd(0), clsappdata.getFiveguahao_hkd(0));
                    guahao.setText(hkfivegh);
                    break;
                case R.id.btnOneUSD:
                    oPeriod = "1";
                    String usonegh = String.format(ghus,
                            clsappdata.getOneguahao_usd(0), clsappdata.getFiveguahao_usd(0));
                    guahao.setText(usonegh);
                    break;
                case R.id.btnFiveUSD:
                    oPeriod = "3";
                    String usfivegh = String.format(ghus,
                            clsappdata.getOneguahao_usd(0), clsappdata.getFiveguahao_usd(0));
                    guahao.setText(usfivegh);
                    break;
                // Express choices set oReceive to "1", "2" or "0".
                case R.id.btnGuahao:
                    oReceive = "1";
                    break;
                case R.id.btnDaofu:
                    oReceive = "2";
                    break;
                case R.id.btnNormal:
                    oReceive = "0";
                    break;
                // Sizes index getUniform_size from 0 to 8; btnNO uses index 8, so that array needs
                // at least nine entries.
                case R.id.btnXS:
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
                case R.id.btnNO:
                    oSize = clsappdata.getUniform_size()[8];
                    break;
                // Language choices set oLang to "0", "1" or "2".
                case R.id.btnch:
                    oLang = "0";
                    break;
                case R.id.btnen:
                    oLang = "1";
                    break;
                case R.id.btnjp:
                    oLang = "2";
                    break;
            }
        }
    };

    /**
     * Assigned in findView and used by JudgeClickListener and SureClickListener.
     */
    private EditText idtxt;

    /**
     * Inflates into mBaseView and reads clsAppData, region and clsUser from the arguments before
     * delegating to the base class. With no arguments, clsappdata and clsuser stay null and
     * setupView would fail on its first use of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_renewal_en, container,
                false);
        Bundle argu = getArguments();
        if (argu != null) {
            clsappdata = (clsAppData) argu.get("clsAppData");
            oRegion = argu.getString("region");
            clsuser = argu.getParcelable("clsUser");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Reports level 1 for this fragment to the hosting base activity.
     */
    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(1, this);
    }

    /**
     * Binds every widget reference; setupView and all listeners use these, so they must be bound
     * before either runs.
     */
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
        agree = (CheckBox) mBaseView.findViewById(R.id.btnAgree);
        sure = (ImageView) mBaseView.findViewById(R.id.imgSure);

        memberno = (TextView) mBaseView.findViewById(R.id.memborNo);
        memberdate = (TextView) mBaseView.findViewById(R.id.membordate);

        upidCardsel = (ImageView) mBaseView.findViewById(R.id.imgUploadIdCardfile);
        idCardfile = (ImageView) mBaseView.findViewById(R.id.imgIdCardfile);
    }

    @Override
    protected void setupView() {

        // Html.fromHtml renders the markup kept in these string resources.
        TextView idcard_desc_textView = (TextView) mBaseView.findViewById(R.id.idcard_desc);
        idcard_desc_textView.setText(Html.fromHtml(getString(R.string.str_rege_idcard_desc)));

        TextView remark_notice_textView = (TextView) mBaseView.findViewById(R.id.remark_notice);
        remark_notice_textView.setText(Html.fromHtml(getString(R.string.str_rege_remark_notice)));

        titleBarView.setTitle(R.string.str_rege);
        titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
        titleBarView.setupImgBarRight(0, R.drawable.awc_home,
                homeClickListener);
        // getYear(0) must parse as an int. fiveyear is computed as year + 5 before the ""
        // concatenation, so a year of 100 gives "105", not "1005". The one-year label uses the
        // start year twice.
        String one = getString(R.string.str_rege6);
        int year = Integer.parseInt(clsappdata.getYear(0));
        String fiveyear = year + 5 + "";
        one = String.format(one, clsappdata.getYear(0),
                clsappdata.getYear(0), clsappdata.getOneYearFee(0));
        String five = getString(R.string.str_rege7);
        five = String.format(five, clsappdata.getYear(0),
                fiveyear, clsappdata.getFiveYearfee(0));

        termone.setText(one);
        termfive.setText(five);

        // The two templates are kept in fields for ChechedChageList; the initial guahao text uses
        // the HKD amounts.
        ghhk = getString(R.string.str_rege11);

        ghus = getString(R.string.str_rege11_1);

        String hkgh = String.format(ghhk, clsappdata.getOneguahao_hkd(0),
                clsappdata.getFiveguahao_hkd(0));
        guahao.setText(hkgh);

        // A null one-year USD fee hides both USD term buttons and daofu; otherwise the USD labels
        // are built like the HKD ones, with the same start and end years.
        String oneus = clsappdata.getOneYearFeeUsd(0);
        if (oneus == null) {
            termoneus.setVisibility(View.GONE);
            termfiveus.setVisibility(View.GONE);
            daofu.setVisibility(View.GONE);
        } else {
            one = String.format(getString(R.string.str_rege6),
                    clsappdata.getYear(0), clsappdata.getYear(0), clsappdata.getOneYearFeeUsd(0));
            termoneus.setText(one);
            five = String.format(getString(R.string.str_rege7), clsappdata.getYear(0), fiveyear,
                    clsappdata.getFiveYearfeeUsd(0));
            termfiveus.setText(five);
        }
        // The shared listener is attached only after the labels are set.
        term.setOnCheckedChangeListener(ChechedChageList);
        express.setOnCheckedChangeListener(ChechedChageList);
        lang.setOnCheckedChangeListener(ChechedChageList);
        size.setOnCheckedChangeListener(ChechedChageList);
        // Each getUnavail entry is parsed as an int; values 0 to 7 disable and grey the matching
        // size button, and other numbers are ignored. A non-numeric entry throws
        // NumberFormatException. There is no case for the btnNO option.
        for (int i = 0; i < clsappdata.getUnavail().length; i++) {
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
        // create() here discards its result; later taps call show() on the builder instead.
        HKalert = new AlertDialog.Builder(mContext);
        HKalert.setItems(clsappdata.getCountry(), HKAlearListener);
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

        // Both the button and the label of each mode switch modes. Only passtxt is disabled at
        // start, because isJudge begins true.
        btnid.setOnClickListener(JudgeClickListener);
        btnpass.setOnClickListener(JudgeClickListener);
        textid.setOnClickListener(JudgeClickListener);
        textpass.setOnClickListener(JudgeClickListener);
        passtxt.setEnabled(!isJudge);
        // Photo picking starts enabled; OldClickListener can remove it.
        upsel.setOnClickListener(UpselClickListener);
        agree.setOnCheckedChangeListener(AgressClickListener);

        // Both templates take the start year; the rule text is tappable and opens the rule URL.
        String re = getString(R.string.str_rege53);
        re = String.format(re, clsappdata.getYear(0));
        String ru = getString(R.string.str_rege57);
        ru = String.format(ru, clsappdata.getYear(0));
        rule.setText(ru);
        rule.setOnClickListener(RuleOnClick);
        // The progress dialog is created once here and reused by every submission.
        mDialog = DialogUtils.CreateProgressDialog(getActivity(), R.string.loading);

        //填入使用者資料
        memberno.setText(clsuser.getMemberID());
        // Shows the stored member number and expiry, then prefills both name fields.
        memberdate.setText(clsuser.getClsUserInfo().getExpiry_date());
        chname.setText(clsuser.getClsUserInfo().getMember_name_ch());
        surname.setText(clsuser.getClsUserInfo().getMember_name_en());
        // The gender code is kept from the stored profile and sent unchanged, since no control
        // here edits it; the label shows Male only for "M".
        oGender = clsuser.getClsUserInfo().getGender();
        if (oGender.equals("M"))
            sex.setText("Male");
        else
            sex.setText("Female");
        // The birthday parts are kept separately for MemberRegister and shown joined with '-'.
        oYear = clsuser.getClsUserInfo().getBirthday_year();
        oMonth = clsuser.getClsUserInfo().getBirthday_month();
        oDay = clsuser.getClsUserInfo().getBirthday_day();
        bridate.setText(oYear + "-" + oMonth + "-" + oDay);
        oCountry = clsuser.getClsUserInfo().getCountry();
        // Reverse lookup from the stored code to its display name. If there is no match, the label
        // keeps its layout text while the code is still kept. The loop does not stop at a match,
        // so with duplicate codes the last one wins.
        for (int i = 0; i < clsappdata.getCC().length; i++) {
            if (clsappdata.getCC()[i].equals(oCountry))
                livectry.setText(clsappdata.getCountry()[i]);
        }
        // Same reverse lookup for nationality.
        oNation = clsuser.getClsUserInfo().getNotion();
        for (int i = 0; i < clsappdata.getNa_short().length; i++) {
            if (clsappdata.getNa_short()[i].equals(oNation))
                nation.setText(clsappdata.getNation()[i]);
        }
        // Same reverse lookup for education level.
        oLevel = clsuser.getClsUserInfo().getEdLevel();
        for (int i = 0; i < clsappdata.getED_short().length; i++) {
            if (clsappdata.getED_short()[i].equals(oLevel))
                level.setText(clsappdata.getEd_level()[i]);
        }
        // Same reverse lookup for career.
        oCareer = clsuser.getClsUserInfo().getOccupation();
        for (int i = 0; i < clsappdata.getCa_short().length; i++) {
            if (clsappdata.getCa_short()[i].equals(oCareer))
                profess.setText(clsappdata.getCareer()[i]);
        }
        // The ID number is skipped when it is null or the literal text "null"; the fields below
        // only skip null.
        if (clsuser.getClsUserInfo().getIdcard() != null && !clsuser.getClsUserInfo().getIdcard().equals("null"))
            idtxt.setText(clsuser.getClsUserInfo().getIdcard());
        if (clsuser.getClsUserInfo().getAddress_1() != null)
            company.setText(clsuser.getClsUserInfo().getAddress_1());
        if (clsuser.getClsUserInfo().getAddress_2() != null)
            buildname.setText(clsuser.getClsUserInfo().getAddress_2());
        if (clsuser.getClsUserInfo().getAddress_3() != null)
            road.setText(clsuser.getClsUserInfo().getAddress_3());
        if (clsuser.getClsUserInfo().getAddress_4() != null)
            city.setText(clsuser.getClsUserInfo().getAddress_4());
        if (clsuser.getClsUserInfo().getTel_home() != null)
            hpnum.setText(clsuser.getClsUserInfo().getTel_home());
        if (clsuser.getClsUserInfo().getTel_office() != null)
            cpnum.setText(clsuser.getClsUserInfo().getTel_office());
        if (clsuser.getClsUserInfo().getTel_mobile() != null)
            mbnum.setText(clsuser.getClsUserInfo().getTel_mobile());
        if (clsuser.getClsUserInfo().getEmail() != null)
            email.setText(clsuser.getClsUserInfo().getEmail());

        // Attached after the prefill, so setting up the form does not trigger it.
        oldimage.setOnCheckedChangeListener(OldClickListener);

        //hide the cash-on-delivery option
        daofu.setVisibility(View.GONE);

        //for uploading id card
        upidCardsel.setOnClickListener(IdCardClickListener);
        // Both the upload image and the preview image open the ID-card picker.
        idCardfile.setOnClickListener(IdCardClickListener);
    }

    public static boolean isEmail(String strEmail) {
        boolean result = false;
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        if (strEmail != null && !"".equals(strEmail)) {
            Pattern p = Pattern.compile(strPattern);
            Matcher m = p.matcher(strEmail);
            result = m.matches();
        }
        return result;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * which reads the o* fields set by the UI listeners.
     */
    private class AsynSure extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            mDialog.show();
            super.onPreExecute();
        }

        /**
         * Turns a file path into Base64 JPEG at quality 60, decoded with a 640x640 sample target;
         * a null or empty path returns "" without touching any file.
         */
        private String resizeImg(String photo) {
            String b64Photo = "";
            if (photo != null && !(photo.equalsIgnoreCase(""))) {

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(photo, options);

                options.inSampleSize = ImageHelper.calculateInSampleSize(options, 640, 640);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;

                Bitmap sampledBitmap = BitmapFactory.decodeFile(photo, options);

                ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bStream);
                byte[] bytes = bStream.toByteArray();

                b64Photo = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
            return b64Photo;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // The ID photo is optional because resizeImg returns "" when no ID-card file was
            // picked.
            String upload_id_photo = resizeImg(oIdPhoto);

            // All arguments are passed by position, so their order must match MemberRegister; the
            // literal "0", "", "0", "" and 0 are fixed here for every request.
            return new UserWSHelper(mContext).MemberRegister(
                    oPeriod, oReceive, oChname, oEnname, oGender, oDay, oMonth,
                    oYear, oGdid, oGdname, oCountry, oNation, oID, oPass, oLevel,
                    oCareer, oCompany, oBuildname, oRoad, oCity, oCC, oHpzone,
                    oHpnum, oCpzone, oCpnum, oMbzone, oMbnum, oFaxzone, oFaxnum,
                    oEmail, "0", "", "0", "", oLang, oSize, oPhoto, oMemid, oMemnick,
                    oMemname, oAgreement, oRegion, okd, 0, upload_id_photo);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses only if still showing, since the dialog may already have been closed.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // Any non-empty reply is treated as a URL and opened in a WebViewFragment titled with
            // str_regc; null or empty shows the failure message.
            if (result != null && !result.equals("")) {
                ft = fm.beginTransaction();
                SystemMethod.setFragmentAnim(ft);
                WebViewFragment fragment = new WebViewFragment();
                Bundle oArguments = new Bundle();
                oArguments.putString("Url", result);
                oArguments.putString("Title",
                        mContext.getString(R.string.str_regc));
                oArguments.putInt("Type", 1);
                fragment.setArguments(oArguments);
                ft.add(R.id.lyFragment, fragment);
                // This fragment is hidden rather than replaced and the transaction goes on the
                // back stack, so going back shows the form with its entries.
                // commitAllowingStateLoss lets the commit go through even after the activity state
                // has been saved.
                ft.hide(RenewalENFragment.this);
                ft.addToBackStack("");
                ft.commitAllowingStateLoss();
            } else {
                MessageUtils.showMessageDialog(mContext, -1, R.string.str_rege_mesfail, R.string.ok,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }, null);
            }
        }
    }
}
