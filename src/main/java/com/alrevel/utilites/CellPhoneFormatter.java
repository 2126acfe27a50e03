/*
 * Reformats typed text as a dash-separated number. A dash goes after the third character when the
 * text reaches four characters, and after the seventh when it reaches eight. Text longer than
 * twelve characters that contains a dash is cut to twelve.
 */
package com.alrevel.utilites;

import android.text.Editable;
import android.text.TextWatcher;

public class CellPhoneFormatter implements TextWatcher{

	private boolean isInAfterTextChanged = false;
	String before,after;
	
	@Override
	public void afterTextChanged(Editable s) {
		// The flag stops recursion: clear and insert below fire this watcher again, and that
		// nested call passes straight through.
		if(!isInAfterTextChanged){
			isInAfterTextChanged = true;
			StringBuilder sb = new StringBuilder();
			String text = s.toString();
			
			int length =text.length();
			
			// Example: "1234" becomes "123-4"; "123-" is kept as typed.
			if(length == 4){
				if(text.charAt(3) != '-'){
					sb.append(text.substring(0,3));
					sb.append("-");
					sb.append(text.substring(3));
					
				}else{
					sb.append(text);
				}
			}else if(length ==8){
				// Example: "123-4567" becomes "123" + "-" + "456" + "-" + "7", giving "123-456-7".
				if(text.charAt(7) != '-'){
					sb.append(text.substring(0,3));
					sb.append("-");
					sb.append(text.substring(4,7));
					sb.append("-");
					sb.append(text.substring(7));
				}else{
					sb.append(text);
				}
				
			}else if(length > 12 && text.contains("-")){
				sb.append(text.substring(0,12));
				
			}else{
				sb.append(text);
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
