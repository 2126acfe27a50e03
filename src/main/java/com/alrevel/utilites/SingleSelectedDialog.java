/*
 * A title-less dialog lists remittance items, each with a check box, and lets the user check one.
 * On OK, the checked item's id goes to the registered listener. The adapter keeps the chosen
 * position and copies it into the items' checked flags as rows are drawn; a row click clears the
 * old flag, records the new position and redraws. The constructor shows the dialog at once, so
 * setListner has to be called before OK is pressed with an item checked.
 */
package com.alrevel.utilites;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotia.object.RemitanceItem;
import com.alrevel.R;

import java.util.List;

public class SingleSelectedDialog extends Dialog implements View.OnClickListener {
	
	private final Button btnOk;
	private List<RemitanceItem> lists;
	private Context context;
	private final RemitanceAdapter remitanceAdapter;
	
	private IOkDialogClickListner listner;

	public void setListner(IOkDialogClickListner listner) {
		this.listner = listner;
	}
	
	public SingleSelectedDialog(Context context, List<RemitanceItem> lists) {
		super(context);
		this.context = context;
		this.lists = lists;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remitance_list);
		ListView remitancelist = findViewById(R.id.remitancelist);
		
		btnOk = findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		remitanceAdapter = new RemitanceAdapter();
		remitancelist.setAdapter(remitanceAdapter);
		remitancelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The previous item's flag is cleared here, as its row may be off screen. The new
				// item's flag is written in getView when the list redraws after notifyDataSetChanged.
				remitanceAdapter.setCheckedPosition(position);
				remitanceAdapter.notifyDataSetChanged();
				// OK is enabled once a row has been clicked.
				btnOk.setEnabled(true);
			}
		});
		show();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnOk){
			// The first item with its flag set wins. If no item is set, the listener is not called
			// and the dialog simply closes.
			for(RemitanceItem item : lists){
				if(item.isChecked()){
					listner.onPositiveClick(item.getRemitanceId());
					break;
				}
			}
		}
		// Both OK and Cancel end here, so either button closes the dialog.
		dismiss();
	}

	public interface IOkDialogClickListner {
		public void onPositiveClick(String remitanceId);
	}
	
	class RemitanceAdapter extends BaseAdapter {
		
		/**
		 * A single holder field is reused across calls; each getView call rebinds it to the row
		 * being drawn.
		 */
		ViewHolder holder;
		class ViewHolder {
			private TextView txTextView;
			private CheckBox checkBox;
		}
		
		/**
		 * -1 means that no row has been chosen yet.
		 */
		int checkedPosition = -1;
		/**
		 * @param checkedPosition the checkedPosition to set
		 */
		public void setCheckedPosition(int checkedPosition) {
			// Example: choosing 0 and then 2 sets item 0's flag to false, stores 2, and item 2 is
			// set true when its row is drawn.
			if (this.checkedPosition != -1) {
				lists.get(this.checkedPosition).setChecked(false);
			}
			this.checkedPosition = checkedPosition;
		}
		
		@Override
		public int getCount() {
			return lists.size();
		}
		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final RemitanceItem item = (RemitanceItem)getItem(position);
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.remitance_item, parent, false);
				holder.txTextView = convertView.findViewById(R.id.remitanceId);
				holder.checkBox = convertView.findViewById(R.id.chk_remitance);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txTextView.setText(item.getRemitanceId());
			// Both branches write the flag and the check box, so a recycled row never shows a
			// stale check.
			if(checkedPosition == position){
				holder.checkBox.setChecked(true);
				item.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
				item.setChecked(false);
			}
			
			return convertView;
		}
	}

}
