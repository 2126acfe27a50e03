/*
 * Builds Android dialogs: alert or list dialogs whose text is resized after showing, a progress
 * dialog whose text is scaled by a device-class string resource, a customer single-choice list, an
 * installment quantity chooser and a fixed "online access required" message. The resource-id
 * overload of getAlertDialog resolves its strings and delegates to the string overload. That
 * overload must call show() before it looks up the platform's title, message, list and button
 * views, because those views exist only once the dialog is shown. Most builder calls sit in empty
 * catch blocks, so a bad argument leaves just that part out.
 */
package com.alrevel.utilites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrevel.R;
import com.alrevel.data.adapters.CustomerListAdapter;

public class DialogUtils {

	public static final String LineSeparator = System.getProperty("line.separator");

	/**
	 * If the title or text id fails to resolve, that value stays null and the dialog is built
	 * without it. Dialogs from this overload are never cancelable.
	 */
	public static Dialog getAlertDialog(Context context,int iconResId,int titleResId, 
			int txtResId,int positiveText,int negativeText,int neutralText,
			DialogInterface.OnClickListener listener,String[] items) {
		String title=null,text=null;
		try {
			title = context.getResources().getString(titleResId);
		} catch (Exception e) { }
		try {
			text = context.getResources().getString(txtResId);
		} catch (Exception e) { }

		return getAlertDialog(context,iconResId,title, text,positiveText,negativeText,neutralText, listener,items,false);
	}
	
	
	/**
	 * Display the Dialog box, 
	 * 
	 * If items is not null, a list dialog with the items is shown,
	 * otherwise a simple dialog with the message is shown.
	 * 
	 * **/
	
	public static Dialog getAlertDialog(Context context,int iconResId,String title, 
			String message,int positiveText,int negativeText,int neutralText,
			DialogInterface.OnClickListener listener,String[] items,boolean cancelable) {
		// Uses the light Holo theme; the dialogs built further down use the context's default
		// theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
		Dialog dialog;
		try {
			builder.setIcon(iconResId);
		} catch (Exception e) { }
		try {
			builder.setTitle(title);
		} catch (Exception e) { }

		try {
			if (items != null) {
				builder.setItems(items, listener);
			} else { // Display Simple Dialog
				builder.setMessage(message);

			}
		} catch (Exception e) { }
		
		String FIND_DEVICE = context.getResources().getString(R.string.FIND_DEVICE);

		try {
			builder.setPositiveButton(positiveText, listener);
		} catch (Exception e) { }

		// -2 is the value that means "no negative button". Any other value is passed on, and an
		// exception from it is swallowed by the catch.
		if (negativeText != -2) {
			try {
				builder.setNegativeButton(negativeText, listener);
			} catch (Exception e) { }
		}

		if (neutralText != -2) {
			try {
				builder.setNeutralButton(neutralText, listener);
			} catch (Exception e) { }
		}

		builder.setCancelable(cancelable);
		// show() both creates and displays the dialog; every findViewById below depends on it
		// having run.
		dialog = builder.show();

		LinearLayout dialogLayout = null;
		// alertTitle is a platform-internal id, so it is resolved by name in the android package.
		// When it is absent, centering, resizing and the title layout changes are all skipped.
		TextView txtAlert = dialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
		if(txtAlert!=null){
			dialogLayout =(LinearLayout) txtAlert.getParent();
			txtAlert.setGravity(Gravity.CENTER);
		}

		TextView customMessage=null;
		if(items==null){ //Simple Dialog
			customMessage= dialog.findViewById(android.R.id.message);
			customMessage.setGravity(Gravity.CENTER);
		}else{  //list Dialog
			ListView lv_dailog = dialog.findViewById(context.getResources().getIdentifier("select_dialog_listview", "id", "android"));
			// For a list dialog, the adapter's view for row 0 is the text that gets resized.
			customMessage = (TextView) lv_dailog.getAdapter().getView(0, null, lv_dailog);
		}

		if(customMessage!=null)
			customMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_alertdialog));

		if(txtAlert!=null)
			txtAlert.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_alertdialog));

		if(dialogLayout!=null){
			int h = 0;
			try {
				// The title height is a string resource parsed as an integer. If parsing throws,
				// neither the layout params nor the padding are changed.
				h =  Integer.parseInt(context.getString(R.string.dislog_title_height)) ;
				dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,h));
				dialogLayout.setPadding(5, 5, 0, 5);
			} catch (Exception e) { }			
		}
		
		// button1 and button2 are the platform positive and negative buttons; the neutral button
		// keeps its default text size.
		Button btnYes= dialog.findViewById(android.R.id.button1);
		Button btnNo = dialog.findViewById(android.R.id.button2);

		if(btnYes!=null)
			btnYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_alertdialog));

		if(btnNo!=null)
			btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_alertdialog));

		return dialog;
	}

	public static ProgressDialog getProgressDialog (Context context, String strTitle, String strMessage) {

		String FIND_DEVICE = context.getResources().getString(R.string.FIND_DEVICE);
		// Maps the device class to a scale factor: "XHDPI" gives 1.1, "10HDPI" gives 2.4, anything
		// else gives 1.8. textSize is always 1, 2 or 3, so the 2.0 default is never used.
		int textSize = 2;
		if(FIND_DEVICE.equals("XHDPI"))
			textSize = 1; 
		else if(FIND_DEVICE.equals("10HDPI"))
			textSize  = 3; 
		else
			textSize = 2;
		
		float szeFactor = 2.0f;
		if (textSize == 1)
			szeFactor = 1.1f;
		else if (textSize == 2)
			szeFactor = 1.8f;
		else if (textSize == 3)
			szeFactor = 2.4f;

		Spannable titleSpannable = new SpannableString(strTitle);
		// The span covers the whole string, so every character of the title is scaled by the same
		// factor.
		titleSpannable.setSpan(new RelativeSizeSpan(szeFactor), 0, titleSpannable.length(),			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   

		Spannable messageSpannable = new SpannableString(strMessage);
		messageSpannable.setSpan(new RelativeSizeSpan(szeFactor), 0, messageSpannable.length(),			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		// Shown as indeterminate and not cancelable, so the caller has to dismiss it.
		return ProgressDialog.show(context, titleSpannable, messageSpannable, 
				true,false);
	}

	/**
	 * Builds the dialog but does not show it. Both item clicks and item selection (for example
	 * from a keypad) push the position into the adapter as its current selection.
	 */
	public static Dialog getMultiChoiceDialog(final Context context, String title,Spanned header, 
			Spannable positivebtnText,Spannable negitiveBtnText,final CustomerListAdapter customerListAdapter,DialogInterface.OnClickListener listener ){
		LayoutInflater inflater= LayoutInflater.from(context);
		View v =inflater.inflate(R.layout.list_dialog, null);
		final ListView customerListView = v.findViewById(R.id.customer_info_listview);
		customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemRow) {
				customerListAdapter.setCurrentSelectedItem(position);
			}
		});

		customerListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				customerListAdapter.setCurrentSelectedItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Single-choice mode keeps at most one row checked, which is what setItemChecked in onShow
		// relies on.
		customerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		TextView txtVTitle=v.findViewById(R.id.title_textView);
		txtVTitle.setText(title);
		TextView txtHeader = v.findViewById(R.id.header_textView);
		txtHeader.setText(header);

		customerListView.setAdapter(customerListAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		try {
			builder.setPositiveButton(positivebtnText,listener);
		} catch (Exception e) {
		}
		try {
			builder.setNegativeButton(negitiveBtnText,listener);			
		} catch (Exception e) {
		}

		builder.setView(v);

		Dialog dialog = builder.create();
		// Hides the platform title bar so that only the layout's own title view appears. This has
		// to run before the dialog is shown.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Each time the dialog is shown, the second row (index 1) is checked and made the
				// adapter's current selection.
				customerListView.setItemChecked(1, true);
				customerListAdapter.setCurrentSelectedItem(1);
			}
		});

		return dialog;
	}
	
	/**
	 * Fills the spinner from the product_quantity array and wires Continue and Cancel to the same
	 * caller listener, which must tell them apart by view. The dialog is shown before it is
	 * returned.
	 */
	public static Dialog showInstallemntChooser(final Context context,View.OnClickListener listener){
 		LayoutInflater inflater= LayoutInflater.from(context);
		View content =inflater.inflate(R.layout.installment_dialog, null, false);
		Spinner spnInstallment = content.findViewById(R.id.installment_spinner);
		final String FIND_DEVICE = context.getResources().getString(R.string.FIND_DEVICE);
		String[] productCount = context.getResources().getStringArray(R.array.product_quantity);
		ArrayAdapter<String> installmentAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text_center, productCount){
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// On any device class other than XHDPI, the closed spinner's text is set to 16 sp;
				// dropdown rows are centered instead.
				if (!FIND_DEVICE.equals("XHDPI")) {
					((TextView) v).setTextSize(16);
				}
				return v;
			}
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v =super.getDropDownView(position, convertView, parent);
				((TextView) v).setGravity(Gravity.CENTER);
				return v;
			}
		};
		spnInstallment.setAdapter(installmentAdapter);
		
		Button btn_continue = content.findViewById(R.id.btn_continue);
		btn_continue.setSelected(true);
		btn_continue.setOnClickListener(listener);
		
		content.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		
		spnInstallment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id) {
				
				TypedValue typedValue = new TypedValue();
				// The colour is resolved from a theme attribute on every selection, so it follows
				// the context's current theme. Child 0 is the spinner's displayed view.
				context.getTheme().resolveAttribute(R.attr.theme_background_dark_color, typedValue, true);
				((TextView) adapterView.getChildAt(0)).setTextColor(context.getResources().getColor(typedValue.resourceId));
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(content);
		Dialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		return dialog;
	}
	
	
	
	/**
	 * Shows a non-cancelable message with an empty title and an OK button. Because the listener is
	 * null, OK only closes the dialog.
	 */
	public static void showInternetNotConnectedMessage(Context context){
		Dialog dialog = DialogUtils.getAlertDialog(context,
				-1, 
				"",
				context.getString(R.string.online_access_required_for_app_to_function), 
				R.string.ok,  
				-1, 
				-1, 
				null,
				null,
				false);
		
		// getAlertDialog has already shown this dialog; calling show() again keeps it on screen.
		dialog.show();
	}
}
