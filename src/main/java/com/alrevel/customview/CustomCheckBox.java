/*
 * Gives a CheckBox a typeface taken from a font asset chosen by an integer code. Each constructor
 * fixes the code, either from its int argument or from the customFont XML attribute, and only then
 * calls init, which maps the code to an asset. checkForNull screens the attribute before it is
 * parsed.
 */
package com.alrevel.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CustomCheckBox extends CheckBox {

    /**
     * Default code 2. Codes outside 0 to 4 match no case in init, and the view keeps its inherited
     * typeface.
     */
    private int font = 2;

    /**
     * The field is stored before init because init reads only the field, not the argument.
     */
    public CustomCheckBox(Context context, int font) {
        super(context);
        this.font = font;

        init();
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A non-numeric attribute makes parseInt throw, and the empty catch swallows it. For
        // example, customFont="x" leaves font at 2. If attrs is null, the call throws and that is
        // swallowed as well.
        try {
            if (checkForNull(attrs.getAttributeValue("http://schemas.android.com/apk/res/com.alrevel", "customFont"))) {
                font = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res/com.alrevel", "customFont"));
            }
        }catch(Exception exception){

        }

        init();
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            if (checkForNull(attrs.getAttributeValue("http://schemas.android.com/apk/res/com.alrevel", "customFont"))) {
                font = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res/com.alrevel", "customFont"));
            }
        }catch(Exception exception){

        }
        init();
    }



    // Maps the customFont value to a Lato typeface from the assets
    private void init(){
        switch(font){
            case 0: setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Bol.ttf")); break;
            case 1: setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Lig.ttf")); break;
            case 2: setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Reg.ttf")); break;
            case 3: setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Bla.ttf")); break;
            case 4: setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-LigIta.ttf")); break;
        }
    }

    /**
     * Returns true only for a non-null, non-empty value, and only then is the attribute parsed.
     */
    private boolean checkForNull(String attValue) {
        if ((attValue != null && (attValue == null || !attValue.equalsIgnoreCase(""))) == true) {
            return true;
        }
        return false;
    }

}
