/*
 * Builds a checkout dialog that collects how an order is delivered and to whom, then hands a
 * filled DeliverInfo to the parent fragment or to a registered listener. onCreateDialog reads the
 * stored app config to list the enabled shipping methods, keeps shippingMethod as a parallel list
 * of method codes, and fills the address and region spinners. onResume chooses which method
 * spinner shows for point, member or guest checkout, replaces the OK handler so the dialog stays
 * open on invalid input, and prefills fields from a DeliverInfo passed earlier through
 * setDeliverInfo. Spinner changes go through onItemSelected into handlers that toggle layouts,
 * postal code fields and region adapters, and keep the confirm checkbox in step.
 */
package com.fenrono.app.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.shopclass.DeliverInfo;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.SimpleLocalStorage;
import com.fenrono.app.android.webservice.models.AppConfigModel;
import com.fenrono.app.android.webservice.models.SFCountry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sanvio.libs.util.ToastUtils;

/** Payment Progress, including payment info and confirm shipping */
public class PaymentConfirmFragment extends DialogFragment
		implements AdapterView.OnItemSelectedListener
{
    /**
     * Fallback receiver, used only when the parent fragment does not implement
     * PaymentProgressListener.
     */
    private PaymentProgressListener paymentProgressListener;

	/**
	 * Method codes in spinner order, from 0 (self pick-up) to 4 (SF express). Position p of
	 * spinnerDeliverMethod maps to code shippingMethod.get(p), so this list and that spinner's
	 * adapter must be rebuilt together.
	 */
	private ArrayList<Integer> shippingMethod;
	/**
	 * Region adapters that onPaymentMethodChanged swaps in. Whether a swap is needed is decided by
	 * which adapter object is set, not by its content.
	 */
	private ArrayAdapter<String> adapterRegionLocal;
	private ArrayAdapter<String> adapterRegionForeign;
    /**
     * Logged-in user, read when the dialog is created; its stored regions fill DeliverInfo when a
     * member address is chosen.
     */
    private clsUser mclsUser;

    public interface PaymentProgressListener
    {
        public void onDeliverInfoConfirmed(DeliverInfo deliverInfo);
    }

    public static final String ARG_IS_POINT_CART = "ARG_IS_POINT_CART"; // Point Cart or Normal Cart
    private AppConfigModel mConfigModel;
    /**
     * Read from ARG_IS_POINT_CART. When true, onResume shows all three method spinners.
     */
    private boolean isPointCheckout = false;
    /**
     * Earlier result given through setDeliverInfo. When it is set, setupPaymentInfo2 and onResume
     * use it to choose the region adapter and to prefill fields.
     */
    private DeliverInfo deliverInfo; // Init deliver info
    private Spinner spinnerDeliverMethod;
    private Spinner spinnerDeliverInfo;
    private Spinner spinnerDeliverMethodPoint;
    private Spinner spinnerNonMemberDeliverMethod;

    /** Email Validator */
    public class EmailValidator
    {
        private Pattern pattern;
        private Matcher matcher;

        /**
         * Matches a whole address: a local part of letters, digits, _, - or +, with dot-separated
         * segments, then an @, then domain labels, ending in a label of at least two letters.
         */
        private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        /**
         * Compiles the pattern once per validator; the positive button builds a new validator on
         * each click.
         */
        public EmailValidator()
        {
            pattern = Pattern.compile(EMAIL_PATTERN);
        }

        /** Validate an email address with regular expression
         * 
         * @param hex
         *            email address for validation
         * @return true valid email address, false invalid email address
         */
        public boolean validate(final String hex)
        {
            // matches() requires the whole input to fit the pattern, not just a substring; the
            // matcher field is replaced on every call.
            matcher = pattern.matcher(hex);
            return matcher.matches();

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);

        // Cached for the member-address branch of the positive button; initPersonalDeliverInfo
        // reads the user again on its own.
        mclsUser = UserKeeper.getClsUser(getActivity());

        // Get args
        isPointCheckout = getArguments().getBoolean(ARG_IS_POINT_CART, false);

        // Inflated without a parent because AlertDialog.Builder.setView attaches it below.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_payment_confirm, null);

        spinnerDeliverMethod = view.findViewById(R.id.spinnerDeliverMethod);
        spinnerDeliverInfo = view.findViewById(R.id.spinnerDeliverInfo);
        spinnerDeliverMethodPoint = view.findViewById(R.id.spinnerDeliverMethodPoint);
        // Both spinners share the fragment's onItemSelected, which dispatches by view id.
        spinnerDeliverInfo.setOnItemSelectedListener(this);
        spinnerDeliverMethod.setOnItemSelectedListener(this);
        spinnerDeliverMethodPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Finds the method spinner through the dialog, so this only works once the dialog
                // exists.
                Dialog dialog = getDialog();
                Spinner spinner = dialog.findViewById(R.id.spinnerDeliverMethod);
                // Point spinner position 0 selects member-method position 1, and any other
                // position selects position 2, whichever methods the config enabled.
                if (position == 0)
				{
                    spinner.setSelection(1);
                }
				else
                {
                    spinner.setSelection(2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        spinnerNonMemberDeliverMethod = view.findViewById(R.id.spinnerNonMemberDeliverMethod);
        spinnerNonMemberDeliverMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // This selects the same method in the member method spinner, one position further on
                // when that one starts with self pick-up. onItemSelected fires only when the
                // selection actually changes, so the method change is also applied directly here.
                spinnerDeliverMethod.setSelection(position + (shippingMethod.indexOf(0) == 0 ? 1 : 0));
                onPaymentMethodChanged(getDialog(), spinnerDeliverMethod.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // This placeholder only makes the builder create a positive button; onResume replaces the
        // button's own click listener.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Will override this onclick listener later
            }
        }).setNegativeButton(android.R.string.cancel, null).setView(view);
        // Flags in the stored app config decide which methods are listed, checked in a fixed
        // order. For example, with only registered mail and air mail enabled, methods has two
        // entries and shippingMethod is [1, 2].
        mConfigModel = new Gson().fromJson(SimpleLocalStorage.get(getContext(), "app_config"), AppConfigModel.class);

        shippingMethod = new ArrayList<Integer>();
        ArrayList<String> methods = new ArrayList<>();
        if (mConfigModel.shipping_method_self_pick_up)
		{
            methods.add(getString(R.string.shipping_method_self_pick_up));
            shippingMethod.add(0);
        }
        if (mConfigModel.shipping_method_registered_mail)
		{
            methods.add(getString(R.string.shipping_method_registered_mail));
            shippingMethod.add(1);
        }
        if (mConfigModel.shipping_method_air_mail)
		{
            methods.add(getString(R.string.shipping_method_air_mail));
            shippingMethod.add(2);
        }
        if (mConfigModel.shipping_method_speed_post)
		{
            methods.add(getString(R.string.shipping_method_speed_post));
            shippingMethod.add(3);
        }
        if (mConfigModel.shipping_method_sfexpress)
		{
            methods.add(getString(R.string.shipping_method_sfexpress));
            shippingMethod.add(4);
        }
        // Set adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, methods);
        spinnerDeliverMethod.setAdapter(adapter);
        // The non-member spinner lists the same methods without self pick-up, so its position + 1
        // is the member spinner position it selects when self pick-up is offered.
        ArrayAdapter<String> nonMemberAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                methods.subList(Math.min(shippingMethod.indexOf(0) == 0 ? 1 : 0, methods.size()), methods.size()));
        nonMemberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Example: with all five methods enabled, the non-member list has four entries, and
        // picking its position 2 (speed post) selects member position 3, which is code 3. With
        // only self pick-up enabled, the non-member list is empty.
        spinnerNonMemberDeliverMethod.setAdapter(nonMemberAdapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // get personal data
        initPersonalDeliverInfo(view);

        // payment info 1, Member information
        setupPaymentInfo1(view);

        // Payment info 2, Other information
        setupPaymentInfo2(view);

        // Delivery method remarks
        TextView textDeliverMethodRemarks = view.findViewById(R.id.textDeliverMethodRemarks);
        // Guests and members get different remark texts, both rendered as HTML.
        if (UserKeeper.GetLoginStatus(getActivity()) != UserKeeper.MEMBER_LOGINED)
        {
            textDeliverMethodRemarks.setText(Html.fromHtml(getString(R.string.deliver_method_non_member_remarks)));
        }
		else
        {
            textDeliverMethodRemarks.setText(Html.fromHtml(getString(R.string.deliver_method_remarks)));
        }

        // The positive-button behaviour is set in onResume, because dialog.getButton returns a
        // button only once the dialog is shown.
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Brings the confirm checkbox visibility in line with the current method.
        showConfirmMsg();

        AlertDialog dialog = (AlertDialog) getDialog();

        // Something awkward is going on
        if (dialog == null)
        {
            return;
        }

        // Init the layout
        if (isPointCheckout)
        {
            // Point checkout shows all three method spinners, members see only the full list, and
            // guests see only the list without self pick-up.
            dialog.findViewById(R.id.spinnerDeliverMethod).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.spinnerDeliverMethodPoint).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.spinnerNonMemberDeliverMethod).setVisibility(View.VISIBLE);
        }
		else if (UserKeeper.GetLoginStatus(getActivity()) == UserKeeper.MEMBER_LOGINED)
        {
            dialog.findViewById(R.id.spinnerDeliverMethod).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.spinnerDeliverMethodPoint).setVisibility(View.GONE);
            dialog.findViewById(R.id.spinnerNonMemberDeliverMethod).setVisibility(View.GONE);
        }
		else
        {
            dialog.findViewById(R.id.spinnerDeliverMethod).setVisibility(View.GONE);
            dialog.findViewById(R.id.spinnerDeliverMethodPoint).setVisibility(View.GONE);
            dialog.findViewById(R.id.spinnerNonMemberDeliverMethod).setVisibility(View.VISIBLE);
        }

		// set button event again to prevent automatic dismiss
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Replacing the Button's listener bypasses the dialog's auto-dismiss. Every early return
		// below therefore leaves the dialog open with a toast, and dismiss runs only after a
		// listener has received the result.
		button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
                DeliverInfo deliverInfo = new DeliverInfo(); // Result

				Dialog dialog = getDialog();

				View layoutInfo1 = dialog.findViewById(R.id.layoutDeliverInfo1);
				View layoutInfo2 = dialog.findViewById(R.id.layoutDeliverInfo2);
				Spinner spinnerDeliverMethod = dialog.findViewById(R.id.spinnerDeliverMethod);
				Spinner spinnerDeliverInfo = dialog.findViewById(R.id.spinnerDeliverInfo);
                CheckBox checkConfirm1 = dialog.findViewById(R.id.checkConfirm1);
                CheckBox checkConfirm2 = dialog.findViewById(R.id.checkConfirm2);

                // The stored method is code + 1, so its values run from 1 to 5. For example, with
                // shippingMethod [1, 2] and position 1, air mail code 2 becomes 3.
                int deliveryMethod = shippingMethod.get(spinnerDeliverMethod.getSelectedItemPosition()) + 1;

                // Position 1 of the info spinner (other recipient) is checked before the method
                // position. A filled recipient form therefore takes priority over the self pick-up
                // branch.
                if (spinnerDeliverInfo.getSelectedItemPosition() == 1) // Other info
                {
                    AppLog.d(" #### 00000 #### ");
                    deliverInfo.shippingMethod = deliveryMethod;
                    deliverInfo.shippingInfo = 1;
                    // Other-recipient results always record address choice 0, since the member
                    // address spinner is not used here.
                    deliverInfo.shippingAddressChoice = 0;
					try
					{

						Spinner spinnerRegion = layoutInfo2.findViewById(R.id.spinnerRegion);

                        // Stores the region's displayed text, which the restore further down in
                        // this method matches against spinner items.
                        deliverInfo.region = spinnerRegion.getSelectedItem().toString();

						EditText textAddress = layoutInfo2.findViewById(R.id.textAddress);

						// Fields are checked in form order and the first failure throws; its
						// message becomes the toast in the catch below.
						if (TextUtils.isEmpty(textAddress.getText()))
						{
                            Log.d("TEST", "textAddress");
                            throw new Exception(getString(R.string.error_invalid_data_format));
						}

						deliverInfo.shippingAddress = textAddress.getText().toString();

						EditText textPostalCode = layoutInfo2.findViewById(R.id.textPostalCode);

						// The postal code is required, and stored, only while its layout is
						// visible, which onPaymentMethodChanged does for codes 2 to 4. When the
						// layout is hidden, an empty string is stored.
						if (TextUtils.isEmpty(textPostalCode.getText())
								&& layoutInfo2.findViewById(R.id.layoutPostalCode).getVisibility() == View.VISIBLE)
						{
                            Log.d("TEST", "layoutPostalCode");
                            throw new Exception(getString(R.string.error_invalid_data_format));
						}

						deliverInfo.postalCode = layoutInfo2.findViewById(R.id.layoutPostalCode).getVisibility() == View.VISIBLE ? textPostalCode.getText()
								.toString() : "";

						Spinner spinnerSalutation = layoutInfo2.findViewById(R.id.spinnerSalutation);

						deliverInfo.salutation = spinnerSalutation.getSelectedItem().toString();

						EditText textName = layoutInfo2.findViewById(R.id.textName);

						if (TextUtils.isEmpty(textName.getText()))
						{
                            throw new Exception(getString(R.string.error_invalid_data_format));
						}

						deliverInfo.contactName = textName.getText().toString();

						EditText textPhoneNo = layoutInfo2.findViewById(R.id.textPhoneNo);

						if (TextUtils.isEmpty(textPhoneNo.getText()))
						{
                            throw new Exception(getString(R.string.error_invalid_data_format));
						}

						deliverInfo.contactPhone = textPhoneNo.getText().toString();

						EditText textEmail = layoutInfo2.findViewById(R.id.textEmail);

						if (TextUtils.isEmpty(textEmail.getText()))
						{
                            throw new Exception(getString(R.string.error_invalid_data_format));
						}
						// The format is checked only after the empty check, so a blank field gives
						// the data-format message, not the email one.
						if (!new EmailValidator().validate(textEmail.getText().toString()))
						{
                            throw new Exception(getString(R.string.error_invalid_email_format));
						}

						deliverInfo.email = textEmail.getText().toString();
                        // The confirm box is checked last, so field errors are reported before a
                        // missing confirmation.
                        if (!checkConfirm2.isChecked())
                        {
                            throw new Exception(getString(R.string.error_payment_info_not_confirmed));
                        }
					}
					catch (Exception ex)
					{
                        ToastUtils.showToast(getActivity(), ex.getMessage());
						return;
					}
				}
                else if (spinnerDeliverMethod.getSelectedItemPosition() == 0 && shippingMethod.indexOf(0) == 0)
				{
                    AppLog.d(" #### 11111 #### ");
                    // checkConfirm1 should be visible
                    deliverInfo.shippingMethod = deliveryMethod;
                    // Self pick-up records no address, region or contact data; only checkConfirm1
                    // gates it.
                    deliverInfo.shippingInfo = 0;

                    if (!checkConfirm1.isChecked())
                    {
                        ToastUtils.showToast(getActivity(), R.string.error_payment_info_not_confirmed);
                        return;
                    }
                }
				else // Shipping Info and Shipping Method
				{
					try
					{
                        AppLog.d(" #### 22222 #### ");
                        deliverInfo.shippingMethod = deliveryMethod;
                        deliverInfo.shippingInfo = 0;
						Spinner spinnerAddressChoice = layoutInfo1.findViewById(R.id.spinnerAddressChoice);
                        // Positions match initPersonalDeliverInfo's list: 0 and 1 are the member's
                        // two saved addresses, and 2 is "Others".
                        deliverInfo.shippingAddressChoice = spinnerAddressChoice.getSelectedItemPosition();
						
                        if (deliverInfo.shippingAddressChoice == 2)
						{
							Spinner spinnerRegion = layoutInfo1.findViewById(R.id.spinnerRegion);

							// Here the region is the country field of the DataManager entry at the
							// spinner position, not the displayed text. The region spinner's items
							// must therefore follow mCountryList order.
							deliverInfo.region = DataManager.mCountryList.get(spinnerRegion
									.getSelectedItemPosition()).country;

							EditText textAddress = layoutInfo1.findViewById(R.id.textAddress);

							if (TextUtils.isEmpty(textAddress.getText()))
							{
                                throw new Exception(getString(R.string.error_invalid_data_format));
							}

							deliverInfo.shippingAddress = textAddress.getText().toString();
						}
						else
						{
							// Get from Member
                            if (deliverInfo.shippingAddressChoice == 0)
							{
                                deliverInfo.region = mclsUser.getClsUserInfo().getShipping_address_1_region();
							}
                            if (deliverInfo.shippingAddressChoice == 1)
							{
                                deliverInfo.region = mclsUser.getClsUserInfo().getShipping_address_2_region();
							}
                            // Member addresses leave shippingAddress empty and carry only the
                            // stored region.
                            deliverInfo.shippingAddress = "";
						}

						EditText textPostalCode = layoutInfo1.findViewById(R.id.textPostalCode);

						if (TextUtils.isEmpty(textPostalCode.getText())
								&& layoutInfo1.findViewById(R.id.layoutPostalCode).getVisibility() == View.VISIBLE)
						{
                            throw new Exception(getString(R.string.error_invalid_data_format));
						}

                        deliverInfo.postalCode = layoutInfo1.findViewById(R.id.layoutPostalCode).getVisibility() == View.VISIBLE ? textPostalCode
                                .getText().toString() : "";

						// No filling required
                        deliverInfo.salutation = "";
                        deliverInfo.contactName = "";
                        deliverInfo.contactPhone = "";
                        deliverInfo.email = "";
                        if (!checkConfirm2.isChecked())
                        {
                            throw new Exception(getString(R.string.error_payment_info_not_confirmed));
                        }
                    }
                    catch (Exception ex)
					{
                        ToastUtils.showToast(getActivity(), ex.getMessage());
						return;
					}
				}

                // deliverInfo = confirmed

                if (getParentFragment() instanceof PaymentConfirmFragment.PaymentProgressListener)
                {
                    ((PaymentConfirmFragment.PaymentProgressListener) getParentFragment())
                            .onDeliverInfoConfirmed(deliverInfo);

                    // Dismissed only after the callback. If neither the parent fragment nor
                    // paymentProgressListener receives the result, the dialog stays open.
                    PaymentConfirmFragment.this.dismiss();
                }
				else if (paymentProgressListener != null)
                {
                    paymentProgressListener.onDeliverInfoConfirmed(deliverInfo);

                    PaymentConfirmFragment.this.dismiss();
                }
			}
		});

		// Data Initialized ?
		if (this.deliverInfo != null)
		{
			((Spinner) dialog.findViewById(R.id.spinnerDeliverMethod))
					.setSelection(Math.max(shippingMethod.indexOf(this.deliverInfo.shippingMethod - 1), 0));
			((Spinner) dialog.findViewById(R.id.spinnerDeliverInfo)).setSelection(this.deliverInfo.shippingInfo);
			// The method position above comes from the stored code minus one. indexOf gives -1
			// when that method is no longer enabled, and Math.max turns that into position 0. For
			// example, a stored 3 with shippingMethod [1, 2] selects position 1.
			View layoutInfo1 = dialog.findViewById(R.id.layoutDeliverInfo1);
			View layoutInfo2 = dialog.findViewById(R.id.layoutDeliverInfo2);
            if (this.deliverInfo.shippingInfo != 0)
			{
				Spinner spinnerSalutation = layoutInfo2.findViewById(R.id.spinnerSalutation);

				for (int i = 0; i < spinnerSalutation.getCount(); i++)
				{
                    // Salutation and region are matched by item text, the form the other-recipient
                    // branch saved them in. No match leaves the spinner unchanged.
                    if (this.deliverInfo.salutation.equals(spinnerSalutation.getItemAtPosition(i)))
					{
						spinnerSalutation.setSelection(i);
						break;
					}
				}

                ((EditText) layoutInfo2.findViewById(R.id.textName)).setText(this.deliverInfo.contactName);

                ((EditText) layoutInfo2.findViewById(R.id.textPhoneNo)).setText(this.deliverInfo.contactPhone);

                ((EditText) layoutInfo2.findViewById(R.id.textEmail)).setText(this.deliverInfo.email);

				Spinner spinnerRegion = layoutInfo2.findViewById(R.id.spinnerRegion);

				for (int i = 0; i < spinnerRegion.getCount(); i++)
				{
                    if (this.deliverInfo.region.equals(spinnerRegion.getItemAtPosition(i)))
					{
						spinnerRegion.setSelection(i);
						break;
					}
				}

                ((EditText) layoutInfo2.findViewById(R.id.textAddress)).setText(this.deliverInfo.shippingAddress);

                ((EditText) layoutInfo2.findViewById(R.id.textPostalCode)).setText(this.deliverInfo.postalCode);
			}
            else
			{
                ((Spinner) layoutInfo1.findViewById(R.id.spinnerAddressChoice))
                        .setSelection(this.deliverInfo.shippingAddressChoice);

                // Only the "Others" choice has typed fields to restore; the member choices need
                // just the spinner position.
                if (this.deliverInfo.shippingAddressChoice == 2)
                {
                    Spinner spinnerRegion = layoutInfo1.findViewById(R.id.spinnerRegion);

                    for (int i = 0; i < spinnerRegion.getCount(); i++)
                    {
                        // Layout 1 saved the country field, so this walks DataManager.mCountryList
                        // by index and relies on it lining up with the spinner's items.
                        if (this.deliverInfo.region.equals(DataManager.mCountryList.get(i).country))
                        {
                            spinnerRegion.setSelection(i);
                            break;
                        }
                    }

                    ((EditText) layoutInfo1.findViewById(R.id.textAddress)).setText(this.deliverInfo.shippingAddress);

                    ((EditText) layoutInfo1.findViewById(R.id.textPostalCode)).setText(this.deliverInfo.postalCode);
                }
			}
		}
	}

    /**
     * Set listener
     * 
     * @param listener
     */
    public void setPaymentProgressListener(PaymentProgressListener listener)
    {
        // Takes effect only when the parent fragment does not implement PaymentProgressListener.
        this.paymentProgressListener = listener;
    }

	/**
	 * Populate personal deliver info
	 * 
	 * @param view
	 */
	private void initPersonalDeliverInfo(View view)
	{
        clsUser loginUser = UserKeeper.getClsUser(getActivity());
        List<String> addressList = new ArrayList<String>();

        if (loginUser == null)
        {
            // Two empty entries keep "Others" at position 2 for guests, the index that the
            // positive button and the restore test for.
            addressList.add("");
            addressList.add("");
        }
        else
        {
            // Each entry shows the address text followed by its region.
            addressList.add(loginUser.getClsUserInfo().getShipping_address_1() + " "
					+ loginUser.getClsUserInfo().getShipping_address_1_region());
            addressList.add(loginUser.getClsUserInfo().getShipping_address_2() + " "
					+ loginUser.getClsUserInfo().getShipping_address_2_region());
        }
		addressList.add("Others");

		Spinner spinnerAddressChoice = view.findViewById(R.id.spinnerAddressChoice);

		ArrayAdapter<String> adapterAddressChoice = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, addressList);

		adapterAddressChoice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAddressChoice.setAdapter(adapterAddressChoice);

		// Uses the same shared handler; position 2 reveals the other-address layout.
		spinnerAddressChoice.setOnItemSelectedListener(this);

		View layoutInfo1 = view.findViewById(R.id.layoutDeliverInfo1);

		TextView textName = layoutInfo1.findViewById(R.id.textName);

		TextView textContactNo = layoutInfo1.findViewById(R.id.textContactNo);

        if (loginUser == null)
		{
			textName.setText("");

			textContactNo.setText("");
		}
		else
		{
            // The name and mobile number shown here are not copied into DeliverInfo; the personal
            // branch leaves the contact fields empty.
            textName.setText(loginUser.getClsUserInfo().getMember_name_ch());

            textContactNo.setText(loginUser.getClsUserInfo().getTel_mobile());
		}

	}

    /**
     * Init payment info 1
     * 
     * @param view
     */
	private void setupPaymentInfo1(View view)
	{
	}

    /**
     * Init payment info 2

     * @param view
     */
	private void setupPaymentInfo2(View view)
	{
        View layoutInfo2 = view.findViewById(R.id.layoutDeliverInfo2);

		Spinner spinnerSalutation = layoutInfo2.findViewById(R.id.spinnerSalutation);

		// Only the other-recipient region spinner gets an adapter here; the personal layout's
		// region spinner receives one in onPaymentMethodChanged.
		Spinner spinnerRegion = layoutInfo2.findViewById(R.id.spinnerRegion);

        ArrayList<String> defaultList = new ArrayList<String>();
        // Region entries show country_description in mCountryList order, which the positional
        // lookup for layout 1 relies on.
        for (SFCountry country : DataManager.mCountryList)
        {
            defaultList.add(country.country_description);
        }

        adapterRegionForeign = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                defaultList);

        adapterRegionLocal = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, defaultList);

        adapterRegionLocal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        adapterRegionForeign.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// This choice covers only the first display; onPaymentMethodChanged swaps adapters again
		// whenever the method changes.
		if (this.deliverInfo == null)
		{
            spinnerRegion.setAdapter(adapterRegionLocal);
		}
        else
		{
            // The stored method is code + 1, so a value above 2 means air mail, speed post or SF
            // express, the same codes that onPaymentMethodChanged treats as foreign.
            if (this.deliverInfo.shippingInfo == 1 && this.deliverInfo.shippingMethod > 2)
			{
                spinnerRegion.setAdapter(adapterRegionForeign);
			}
			else
			{
                spinnerRegion.setAdapter(adapterRegionLocal);
			}
		}
    }

    private void showConfirmMsg()
    {
        // Called from onResume and after every method change.
        Dialog dialog = getDialog();
        Spinner spinnerDeliverMethod = dialog.findViewById(R.id.spinnerDeliverMethod);
        CheckBox checkConfirm1 = dialog.findViewById(R.id.checkConfirm1);
        CheckBox checkConfirm2 = dialog.findViewById(R.id.checkConfirm2);

        // Self pick-up, when enabled, is always at position 0. The checkbox shown here must match
        // the one the positive button checks for the same branch: checkConfirm1 for self pick-up,
        // checkConfirm2 otherwise.
        if (spinnerDeliverMethod.getSelectedItemPosition() == 0 && shippingMethod.indexOf(0) == 0) // Self pick-up
        {
            checkConfirm1.setVisibility(View.VISIBLE);
            checkConfirm2.setVisibility(View.GONE);
        }
        else
        {
            checkConfirm1.setVisibility(View.GONE);
            checkConfirm2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Dispatches by view id, since three spinners share this listener.
        switch (parent.getId())
        {
        case R.id.spinnerDeliverInfo:
            onPaymentInfoChanged(getDialog(), position);
            break;

        case R.id.spinnerDeliverMethod:
            onPaymentMethodChanged(getDialog(), position);
            break;

        case R.id.spinnerAddressChoice:
            onAddressChoiceChanged(getDialog(), position);
            break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    private void onAddressChoiceChanged(Dialog dialog, int position)
    {
        // Positions follow the address list built in initPersonalDeliverInfo, where 2 is "Others".
        if (position == 2 || position == 4)
		{
			dialog.findViewById(R.id.layoutOtherAddress).setVisibility(View.VISIBLE);
		}
        else
        {
            dialog.findViewById(R.id.layoutOtherAddress).setVisibility(View.GONE);
        }
    }

    private void onPaymentMethodChanged(Dialog dialog, int position)
    {

        // The position maps to a code through shippingMethod. For example, with [1, 2], position 0
        // gives registered mail, code 1.
        int method = shippingMethod.get(position);

        AppLog.d("## onPaymentMethodChanged " + method);

        View layoutInfo1 = dialog.findViewById(R.id.layoutDeliverInfo1);
        View layoutInfo2 = dialog.findViewById(R.id.layoutDeliverInfo2);

        if (method == 0)
        {
            // Self pick-up, hide recipient info
            onPaymentInfoChanged(dialog, 0);
            dialog.findViewById(R.id.spinnerDeliverInfo).setVisibility(View.GONE);
            layoutInfo1.findViewById(R.id.layoutAddress).setVisibility(View.GONE);
        }
        else
        {
            // Show recipient info spinner and address
            dialog.findViewById(R.id.spinnerDeliverInfo).setVisibility(View.VISIBLE);
            layoutInfo1.findViewById(R.id.layoutAddress).setVisibility(View.VISIBLE);
        }

        // If a method requires a post code, that method is in the foreign list
        if (method == 2 || method == 3 || method == 4)
        {
            // Uses foreign adapter

            layoutInfo1.findViewById(R.id.layoutPostalCode).setVisibility(View.VISIBLE);
            layoutInfo2.findViewById(R.id.layoutPostalCode).setVisibility(View.VISIBLE);

            Spinner spinnerRegion = layoutInfo1.findViewById(R.id.spinnerRegion);
            // An adapter is set only when a different one is in place, so moving between two
            // methods of the same group leaves the region spinners and their selections untouched.
            if (!adapterRegionForeign.equals(spinnerRegion.getAdapter()))
            {
                spinnerRegion.setAdapter(adapterRegionForeign);
            }

            spinnerRegion = layoutInfo2.findViewById(R.id.spinnerRegion);
            if (!adapterRegionForeign.equals(spinnerRegion.getAdapter()))
            {
                spinnerRegion.setAdapter(adapterRegionForeign);
            }
        }
        else
        {
            // Uses local adapter
            layoutInfo1.findViewById(R.id.layoutPostalCode).setVisibility(View.GONE);
            layoutInfo2.findViewById(R.id.layoutPostalCode).setVisibility(View.GONE);

            Spinner spinnerRegion = layoutInfo1.findViewById(R.id.spinnerRegion);
            if (!adapterRegionLocal.equals(spinnerRegion.getAdapter()))
            {
                spinnerRegion.setAdapter(adapterRegionLocal);
            }

            spinnerRegion = layoutInfo2.findViewById(R.id.spinnerRegion);
            if (!adapterRegionLocal.equals(spinnerRegion.getAdapter()))
            {
                spinnerRegion.setAdapter(adapterRegionLocal);
            }
        }

        // Update the confirm message on message box
        showConfirmMsg();
    }

	private void onPaymentInfoChanged(Dialog dialog, int position)
	{
		//update the layout from info1 <-> info2
		if (position == 0) // Personal
		{
			// Position 0 is the member's own details; any other position shows the other-recipient
			// form.
			dialog.findViewById(R.id.layoutDeliverInfo1).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.layoutDeliverInfo2).setVisibility(View.GONE);
		}
		else
		{
			dialog.findViewById(R.id.layoutDeliverInfo1).setVisibility(View.GONE);
			dialog.findViewById(R.id.layoutDeliverInfo2).setVisibility(View.VISIBLE);
		}
	}

	public void setDeliverInfo(DeliverInfo data)
	{
		// Call this before the dialog is created: setupPaymentInfo2 reads it during
		// onCreateDialog, and onResume uses it to prefill.
		this.deliverInfo = data;
	}
}
