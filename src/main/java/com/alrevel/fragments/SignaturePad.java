/*
 * Dialog that captures a signature drawn on a DrawSurface together with a terms checkbox. onTouch
 * turns each touch stroke into a Path added to the surface's pointsToDraw and sets touched. The
 * Done button requires both touched and an accepted checkbox. It then copies the surface's drawing
 * cache into Session.Signature, asks the parent ReviewFragment to show a preview and removes the
 * dialog. Erase clears the surface and resets touched, Cancel removes the dialog without saving,
 * and all button handlers and sizes are set in the show listener once the dialog window exists.
 */
package com.alrevel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalrotia.view.DrawSurface;
import com.alrevel.R;
import com.alrevel.data.Session;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;

public class SignaturePad extends DialogFragment implements View.OnTouchListener
{
	protected static final String TAG = "SignaturePad";
	private LayoutInflater inflater;
	public DrawSurface Canvas;
	Path path;
	private Context mContext;
	private int mHeight = 400;
	private int mWidth = 600;
    /**
     * Set by any touch on the surface and cleared by Erase; Done refuses to save while it is
     * false.
     */
    private boolean touched = false;
    /**
     * Mirrors the terms checkbox and is set only through its listener.
     */
    private boolean isTosAccepted = false;

	
	/**
	 * Keeps the given context, and an inflater made from it, for onCreateDialog, and starts with
	 * no signature.
	 */
	public static SignaturePad newInstance(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		SignaturePad frag = new SignaturePad();
		frag.inflater = inflater;
		frag.mContext = context;
        frag.touched = false;
		return frag;
	}

 

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A pad that the system recreates comes through the default constructor, without these.
		if (inflater == null) {
			mContext = getActivity();
			inflater = LayoutInflater.from(mContext);
		}
		final View view = inflater.inflate(R.layout.dialog_signature, null, false);
		view.findViewById(R.id.cancel_btn);
		view.findViewById(R.id.erase_btn);
		view.findViewById(R.id.done_btn);
		TextView textViewtos = view.findViewById(R.id.txt_tos);
		// The terms text depends on the dealer. A USD currency gets a bold cancellation notice
		// before the US text, a UK dealer gets the template filled with 14, and any other dealer
		// gets it filled with 10.
		if(Session.Config.dealerConfig.currencyLiteral.equalsIgnoreCase("USD")) {
			String pleaseSignBelowText = "<b>I have been informed of my right to cancel this order within 3 business days. </b>";
			textViewtos.setText(Html.fromHtml(pleaseSignBelowText + mContext.getResources().getString(R.string.please_sign_below_tos_us)));
		} else if (PreferenceUtils.getInstance().isUkDealer()) {
			textViewtos.setText(mContext.getResources().getString(R.string.please_sign_below_tos, 14));
		} else {
			textViewtos.setText(mContext.getResources().getString(R.string.please_sign_below_tos, 10));
		}
		final CheckBox cbTos = view.findViewById(R.id.cb_confirm_tos);
		Canvas = view.findViewById(R.id.drawsurface);
        Canvas.setOnTouchListener(this);

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setView(view)
		.create();
		// Touching outside must not close the pad, so only its buttons end it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
	        @Override
	        public void onShow(DialogInterface d) {
				// The dialog width and the surface height come from dimension resources, while the
				// dialog height wraps its content.
				int width = getResources().getDimensionPixelSize(R.dimen.sign_pad_width);
				int height = getResources().getDimensionPixelSize(R.dimen.sign_pad_height);
				Log.d(TAG, "width = " + width + ", height = " + height);
	        	dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
	        	Canvas.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

				cbTos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						isTosAccepted = isChecked;
					}
				});

		    	view.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener()
		    	{
					@Override
					public void onClick(View view) {
						if (touched && isTosAccepted) {
							// The drawing cache is copied into a new immutable ARGB_8888 bitmap,
							// so Session.Signature keeps its own pixels when the surface redraws
							// or is cleared.
							final Bitmap sig = Canvas.getDrawingCache();
							Session.Signature = sig.copy(Bitmap.Config.ARGB_8888, false);
							((ReviewFragment) getParentFragment()).loadSigPreview();
							FragmentManager manager = getFragmentManager();
							FragmentTransaction trans = manager.beginTransaction();
							trans.remove(SignaturePad.this);
							trans.commit();
							dialog.dismiss();
						} else if (!touched) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
							alertDialog.setTitle("Error").setMessage("Please add your signature")
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).create().show();
						} else {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
							alertDialog.setTitle("Error")
									.setMessage("You have not selected the checkbox.")
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).create().show();
						}
					}
				});
		    	
		    	view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() 
				{
		            @Override
		            public void onClick(View view) 
		            {
		            	FragmentManager manager = getFragmentManager();
						FragmentTransaction trans = manager.beginTransaction();
						trans.remove(SignaturePad.this);
						trans.commit();
		                dialog.dismiss();
		            }
		        });
		    	
        		view.findViewById(R.id.erase_btn).setOnClickListener(new View.OnClickListener()
				{
		            @Override
		            public void onClick(View view)
		            {
                        // Resetting touched makes Done ask for a new signature after the surface
                        // is cleared.
                        touched = false;
		            	Canvas.clear();
		            }
		        });
	            
	        }
	    });
		return dialog;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event) 
    {	
        // Any event, even one that draws nothing, counts as signing.
        touched = true;
        synchronized(Canvas.pointsToDraw)
        {
            // ACTION_DOWN starts a new Path added to the list and ACTION_MOVE extends the latest
            // one. Other actions, such as ACTION_UP, only mark touched and redraw.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
            	path = new Path();
            	path.moveTo(event.getX(), event.getY());
            	Canvas.pointsToDraw.add(path);
            }
            else if(event.getAction() == MotionEvent.ACTION_MOVE)
            {
                path.lineTo(event.getX(), event.getY());
            }
        }
        // Returning true consumes the event, so the later move events of the same stroke keep
        // arriving.
        Canvas.invalidate();
        return true;
    }
}
