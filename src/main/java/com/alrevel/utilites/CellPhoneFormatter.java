package com.alrevel.utilites;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reformats the field in place as the user types, inserting a dash after the third and sixth
 * digits.
 */
public class CellPhoneFormatter implements TextWatcher{

	private boolean isInAfterTextChanged = false;
	String before,after;
	
	@Override
	public void afterTextChanged(Editable s) {
		// Guards against re-entry: the clear() and insert() below fire afterTextChanged again,
		// which would otherwise recurse.
		if(!isInAfterTextChanged){
			isInAfterTextChanged = true;
			StringBuilder sb = new StringBuilder();
			String test = s.toString();
			
			int length =test.length();
			
			// Example: "5551" becomes "555-1".
			if(length == 4){
				if(test.charAt(3) != '-'){
					sb.append(test.substring(0,3));
					sb.append("-");
					sb.append(test.substring(3));
					
				}else{
					sb.append(test);
				}
			}else if(length ==8){
				// Assumes a dash at index 3, which is skipped. Example: "555-1234" becomes
				// "555-123-4".
				if(test.charAt(7) != '-'){
					sb.append(test.substring(0,3));
					sb.append("-");
					sb.append(test.substring(4,7));
					sb.append("-");
					sb.append(test.substring(7));
				}else{
					sb.append(test);
				}
				
			}else if(length > 12 && test.contains("-")){
				sb.append(test.substring(0,12));
				
			}else{
				sb.append(test);
			}
			s.clear();
			s.insert(0, sb.toString());
			isInAfterTextChanged = false;
		}
		
	}	 

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		before = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		after = s.toString();
	}

}
