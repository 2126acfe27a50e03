/*
 * Shows the last screen of the order form, after an order is placed. Creating the view marks step
 * 6 as reached in the shared static Session. It then adds the dealer and customer details to a
 * Crashlytics custom key and fills in the order, remittance and dealer numbers. It picks the title
 * and message from Session flags, and shows either the registration button or the dashboard button
 * depending on SubscriptionConfirmationUri. Finally it writes the next order number into the
 * dealer record that is stored as JSON in preferences.
 */
package com.alrevel.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.alrevel.OrderFormActivity;
import com.alrevel.R;
import com.alrevel.data.Dealer;
import com.alrevel.data.Session;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.Utils;

public class ConfirmationFragment extends BaseFragment {
    private final static String TAG = "ConfirmationFragment";

    /**
     * newInstance sets this first; onActivityCreated then replaces it with the host activity, so
     * the activity is the listener that stays in use.
     */
    OrderFormFragmentListener listener = null;
    Context ctx;

    public static ConfirmationFragment newInstance(Bundle bundle, OrderFormFragmentListener listener) {
        ConfirmationFragment fragment = new ConfirmationFragment();
        fragment.setArguments(bundle);
        fragment.listener = listener;

        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs each time the view is created, so returning to this screen marks step 6 again and
        // makes it current.
        Session.StepsReached[6] = true;
        Session.CurrentStep = 6;

        Log.d(TAG, "container = "+container);
		return inflater.inflate(R.layout.fragment_confirmation, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        setUpFCMDetails();

        setupUI(view.findViewById(R.id.confirmationParent));

		initView(view);
	}

	/**
	 * The name is built from whichever parts exist: "Ann" and "Lee" give "Ann Lee", and a first
	 * name alone gives "Ann " with a trailing space. The key includes the user name, so each user
	 * name gets its own key. Any exception, such as a null Config or Customer, is caught and
	 * logged so that the screen still loads.
	 */
	private void setUpFCMDetails(){
		try {
			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			String name  = "";
			if (!TextUtils.isEmpty(Session.Config.dealerConfig.contactFirstName)) {
				name = name+Session.Config.dealerConfig.contactFirstName+ " ";
			}
			if (!TextUtils.isEmpty(Session.Config.dealerConfig.contactLastName)) {
				name = name+Session.Config.dealerConfig.contactLastName;
			}
			crashlytics.setCustomKey("UserInfo"+PreferenceUtils.getInstance(getActivity()).getUserName(),
					"Dealer Name: "+name+" Dealer ID "+PreferenceUtils.getInstance(getActivity()).getUserName()+
							" RemittanceNumber "+ Session.RemittanceNumber +" OrderNum "+Session.OrderNum +" Customer First Name "+Session.Customer.FirstName +
							" Customer Last Name "+Session.Customer.LastName +" Customer Email "+Session.Customer.Info.EmailAddress
			);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Error",""+e);
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws if the host activity does not implement OrderFormFragmentListener, so a listener
        // passed to newInstance is not enough on its own.
        if (!(getActivity() instanceof OrderFormFragmentListener)) {
            throw new RuntimeException("Activity Should implement the OrderFormFragmentListener");
        }
        listener = (OrderFormFragmentListener) getActivity();
        // Tells the activity which fragment is showing, using the layout name as the identifier.
        listener.fragmentLoaded("fragment_confirmation");
    }

	private void initView(View v) {
        ctx = getActivity();

        Button btn_goto_skwids = v.findViewById(R.id.confirmation_button_goto_skwids);
        Button btn_goto_registration = v.findViewById(R.id.confirmation_button_goto_registration);
        Button btn_goto_swdealers = v.findViewById(R.id.confirmation_button_goto_swdealers);
        Button btn_goto_dashbaord = v.findViewById(R.id.confirmation_button_goto_dashboard);
        Button btn_goto_kids = v.findViewById(R.id.confirmation_button_goto_kids);
        Button btn_goto_swdealers_lead = v.findViewById(R.id.confirmation_button_goto_swdealers_lead);
        TextView txt_order_no = v.findViewById(R.id.confirmation_order_no);
        TextView txt_remittance_no = v.findViewById(R.id.confirmation_remittance_no);
        TextView txt_dealer_no = v.findViewById(R.id.confirmation_dealer_no);
        TextView txt_confirmation_title = v.findViewById(R.id.confirmation_message1);
        TextView txt_confirmation_msg = v.findViewById(R.id.confirmation_message2);
        // OrderNum stays this order's number; only the stored next number is one higher.
        txt_order_no.setText(Integer.toString(Session.OrderNum));
        txt_remittance_no.setText(Session.RemittanceNumber);

        // Catches a null Config or dealerConfig; in that case the field keeps whatever text the
        // layout gave it.
        try {
            txt_dealer_no.setText(Session.Config.dealerConfig.accountNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String reciptUrl = getString(R.string.reciept_base_url);
        if(PreferenceUtils.getInstance(getActivity()).getAppTheme()==1){
            reciptUrl += getString(R.string.training);
        }
        String receiptLink = reciptUrl + getString(R.string.receipt);
        // AdvantageAccess is checked before isLeadProduct, so a lead product with advantage access
        // gets the advantage text. The button visibility set in these branches is overridden by
        // the block below.
        if(Session.AdvantageAccess) {
            txt_confirmation_title.setText(R.string.confirmation_title);
            txt_confirmation_msg.setText(getString(R.string.confirmation_skwids) + DialogUtils.LineSeparator +
                    DialogUtils.LineSeparator + getString(R.string.confirmation_dashboard));
            btn_goto_registration.setVisibility(View.VISIBLE);

        } else if(Session.isLeadProduct) {
            txt_confirmation_title.setText(R.string.confirmation_title_lead);
            txt_confirmation_msg.setText(getString(R.string.confirmation_dashboard));
            btn_goto_registration.setVisibility(View.VISIBLE);
        }
        else {
            txt_confirmation_title.setText(R.string.confirmation_title1);
            txt_confirmation_msg.setText(getString(R.string.confirmation_dashboard));
            btn_goto_registration.setVisibility(View.GONE);
            btn_goto_dashbaord.setVisibility(View.VISIBLE);
        }

        // This block has the final say on the buttons: a null URI shows only the dashboard button,
        // and any other value shows only the registration button.
        if (Session.SubscriptionConfirmationUri == null) {
            btn_goto_registration.setVisibility(View.GONE);
            btn_goto_dashbaord.setVisibility(View.VISIBLE);
        } else {
            btn_goto_registration.setVisibility(View.VISIBLE);
            btn_goto_dashbaord.setVisibility(View.GONE);
        }

        //saving dealer ordernum info.
        try {
            Context context = getActivity();
            if(Session.Config!=null && Session.Config.dealerConfig!=null && Session.Config.dealerConfig.accountNumber!=null){
                // The preference key is the account number followed by the app theme, so account
                // "A100" with theme 1 reads key "A1001". This gives each theme its own dealer
                // record.
                String dealerSession = PreferenceUtils.getInstance(context).getDealerString(Session.Config.dealerConfig.accountNumber +""+ PreferenceUtils.getInstance(context).getAppTheme(), null);
                Gson gson = new Gson();
                Dealer dealer = null;
                // A missing or empty stored string leaves dealer null, which skips the save below.
                if (!Utils.isEmpty(dealerSession))
                    dealer = gson.fromJson(dealerSession, Dealer.class);

                // With no stored dealer, nothing is saved.
                if (dealer != null) {
                    // OrderNum 41 saves "42" as the next order number. OrderNum itself is left as
                    // it is, so running initView again saves the same number.
                    dealer.orderNum = (Session.OrderNum + 1) + "";
                    PreferenceUtils.getInstance(context).saveDealerString(Session.Config.dealerConfig.accountNumber +""+ PreferenceUtils.getInstance(context).getAppTheme(), gson.toJson(dealer));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the registration button gets a click listener in this method.
        btn_goto_registration.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){
        		gotoRegistration(v);
        	}
        });
    }

    /**
     * Both navigation hooks are empty, so calls to them do nothing on this screen.
     */
    @Override
    public void gotoNext(View v) {

    }

    @Override
    public void gotoPrevious(View v) {

    }

    /**
     * Both branches open SubscriptionConfirmationUri through an ACTION_VIEW intent, so training
     * mode does not change the target.
     */
    public void gotoRegistration(View v) {
        String url = "";  Intent browserIntent = null;
        if (Session.TrainingMode) {
            url= Session.SubscriptionConfirmationUri;
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
             url= Session.SubscriptionConfirmationUri;
             browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        Log.d(TAG,"url = "+url);
        startActivity(browserIntent);
    }

    @Override
    public void gotoDash(View v) {
        // Casts the host to OrderFormActivity, so any other host would throw a ClassCastException
        // here.
        OrderFormActivity activity = (OrderFormActivity) getActivity();
        activity.gotoDashboard(v);
    }
}
