/*
 * Shows the installments of one PaymentPlan as list rows, each with a name and an amount field,
 * and recomputes the plan when amounts are edited. A per-row InstallmentTextWatcher records which
 * field is being edited and calls updateInstallments. That method reads the field, rewrites Due
 * and Paid in the plan's installments array, and can publish the plan to Session, refresh the
 * activity's top totals and redraw the list. getView must run before any redraw, since it records
 * the ListView used for it.
 */
package com.alrevel.data.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alrevel.BaseOrderActivity;
import com.alrevel.R;
import com.alrevel.data.Installment;
import com.alrevel.data.PaymentPlan;
import com.alrevel.data.Session;
import com.alrevel.utilites.ConstantsApp;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class InstallmentListAdapter extends ArrayAdapter<Installment>
{
	private int currentEditId = 0;
	/**
	 * The field whose value updateInstallments reads; currentEditTextPosition is the installment
	 * it writes to.
	 */
	private EditText currentEditText;
	private final Context context;
	public PaymentPlan mPlan;
	private EditText paymentAmount;
	private int currentEditTextPosition;
	public boolean redraw = false;
	private ListView listView;


	public InstallmentListAdapter(Context context, PaymentPlan plan)
	{
		super(context, R.layout.installment_row, plan.installments);
		this.context = context;
		mPlan = plan;
	}

	private class InstallmentTextWatcher implements TextWatcher
	{
		private EditText editText;
		private int index; 
		
		public InstallmentTextWatcher(int indexx, EditText et)
		{
			index = indexx;
			editText = et;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{

		}

		@Override
		public void afterTextChanged(Editable s) {
			// When editing moves to another field, the previous field's value is committed first,
			// without a redraw, while currentEditText and currentEditTextPosition still point at
			// it.
			if(currentEditText != null && currentEditText != editText)
				updateInstallments(false);
			
			currentEditText = editText;
			currentEditTextPosition = index;
			
			String value = currentEditText.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "");
			
			// Empty input and custom plans skip the recompute here; the watcher is detached during
			// the update so it cannot re-enter itself.
			if(value != null && !value.isEmpty() && !mPlan.isCustom)
			{
				currentEditTextPosition = index;
				editText.removeTextChangedListener(this);	
				updateInstallments(true);
				editText.addTextChangedListener(this);
			}
		
		}
		
		public void setIndex(int indexx) 
		{
			index = indexx;
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final View rowView;
		// Kept so updateInstallments can reach the list's adapter to redraw it.
		listView = (ListView)parent;

		// Rows are set up only when inflated, and a row is reused only for the position it was
		// inflated for: it keeps the button setup, text and watcher it was first given.
		if(convertView == null || !Integer.valueOf(position).equals(convertView.getTag()))
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			rowView = inflater.inflate(R.layout.installment_row, parent, false);
			rowView.setTag(position);

			Button updateBtn = rowView.findViewById(R.id.btnUpdateHalfDownPayment);
			
			// The update button shows only for HALF plans here; further down, the last row of
			// other non-FULL plans also turns it on.
			if(mPlan.mType == PaymentPlan.Type.HALF)
			{
				updateBtn.setVisibility(View.VISIBLE);
				updateBtn.setEnabled(true);
			}
			else
			{
				updateBtn.setVisibility(View.INVISIBLE);
				updateBtn.setEnabled(false);
			}
			
		
			// This field ends up holding the amount view of the row bound most recently.
			paymentAmount = rowView.findViewById(R.id.installment_payment_amount);
			TextView paymentName = rowView.findViewById(R.id.installment_payment_name);
			
			paymentAmount.setText(BaseOrderActivity.currency.format(mPlan.installments[position].Due.doubleValue()));
			
			paymentName.setText(mPlan.installments[position].Name);
			
			// For non-HALF plans the last installment holds the remainder computed by
			// updateInstallments; FULL plans drop the field background, others get an update
			// button that recomputes and redraws.
			if(position == mPlan.installments.length -1 && mPlan.mType != PaymentPlan.Type.HALF)
			{
				//Disable edit of this control because its going to be automatically filled in
				
				paymentAmount.setEnabled(false);

				
				if(mPlan.mType == PaymentPlan.Type.FULL)
				{
					paymentAmount.setBackgroundDrawable(null);
				}
				else
				{
					Button updateButton = rowView.findViewById(R.id.btnUpdateHalfDownPayment);
					updateButton.setVisibility(View.VISIBLE);
					updateButton.setEnabled(true);
					
					updateButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							updateInstallments(true);
						}
					});
				}
			}
			else //Other installments and HALF plans stay editable
			{
			
				//Add TextWatch to react when user modifies payment value
				paymentAmount.addTextChangedListener(new InstallmentTextWatcher(position, paymentAmount));
			}
		}
		else//Recycled row: only the last installment of a non-HALF plan is refreshed
		{
			if(position == mPlan.installments.length -1 && mPlan.mType != PaymentPlan.Type.HALF)
			{
				// The remainder row is rebound on reuse so its new Due shows after a redraw.
				paymentAmount = convertView.findViewById(R.id.installment_payment_amount);
				TextView paymentName = convertView.findViewById(R.id.installment_payment_name);
				
				paymentAmount.setText(BaseOrderActivity.currency.format(mPlan.installments[position].Due.doubleValue()));
				paymentName.setText(mPlan.installments[position].Name);
				
				if(PaymentPlan.Type.FULL != mPlan.mType)
				{
					Button updateButton = convertView.findViewById(R.id.btnUpdateHalfDownPayment);
					updateButton.setVisibility(View.VISIBLE);
					updateButton.setEnabled(true);
					
					updateButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							updateInstallments(true);
						}
					});
				}
			}
			
			

			rowView = convertView;
		}

		return rowView;
	}

	@Override
	public int getCount() 
	{
		// Counts the plan's installments directly, giving 0 when there is no plan.
		int count = 0;
		
		if(mPlan != null)
			count = mPlan.installments.length;
		
		return count;
	}
	
	private void updateInstallments(Boolean notifyUpdate) 
	{
		if(currentEditText != null)
		{
			
			String value = currentEditText.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "");
			BigDecimal bigValue;
			try
			{
				bigValue = new BigDecimal(value);
			}
			catch(NumberFormatException e)
			{
				// Text is not a plain number (e.g. cleared field), nothing to update
				return;
			}
				
			
			// HALF plans: an entry below half of getTotal() is overridden, with Paid set to
			// Session.Total halved to two places and Due set to mTotal minus that. For example,
			// with getTotal() at 400, typing 150 falls below 200 and is overridden, while 250 is
			// kept as Paid and Due becomes mTotal minus 250.
			if(mPlan.mType == PaymentPlan.Type.HALF)
			{
				if(bigValue.doubleValue() < (mPlan.getTotal().doubleValue()/2))
				{
					mPlan.installments[currentEditTextPosition].Paid = Session.Total.divide(new BigDecimal(2), 2, RoundingMode.HALF_DOWN);
					mPlan.installments[currentEditTextPosition].Due = mPlan.mTotal.subtract(mPlan.installments[currentEditTextPosition].Paid);
				}
				else
				{
					mPlan.installments[currentEditTextPosition].Paid = bigValue;
					mPlan.installments[currentEditTextPosition].Due = mPlan.mTotal.subtract(bigValue);
				}
			}
			else
			{
				// Other plans: the edited installment's Due and Paid both take the entry. For
				// example, with a total of 300 over three installments and the second at 90,
				// typing 120 in the first gives a sum of 210 over the first two, so the last is
				// due 90.
				mPlan.installments[currentEditTextPosition].Due = bigValue;
				mPlan.installments[currentEditTextPosition].Paid = bigValue;
				BigDecimal Paysum = new BigDecimal(0);
				
				//Sum the due amounts of all installments except the last one
				for(int j = 0; j < (mPlan.installments.length-1); j++ )
				{
					Paysum = Paysum.add(mPlan.installments[j].Due);
				}

				//Last installment takes the remainder
				mPlan.installments[mPlan.installments.length-1].Due = mPlan.mTotal.subtract(Paysum);
				
				// When lastDueAtDelivery is set, the last installment's Paid keeps its earlier
				// value and only its Due changes.
				if(!mPlan.lastDueAtDelivery)
					mPlan.installments[mPlan.installments.length-1].Paid = mPlan.mTotal.subtract(Paysum);
			}
	
			
			// Session.PaymentPlan is set before the labels are recomputed; context must be both a
			// BaseOrderActivity and a FragmentActivity for these casts.
			if(notifyUpdate)
			{
				//Refresh the totals shown at the top
				Session.PaymentPlan = mPlan;
				((BaseOrderActivity)context).setTopAmountLabels((FragmentActivity) context);
	
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}

	}

}
