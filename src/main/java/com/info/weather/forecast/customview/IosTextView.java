/*
 * A TextView whose three constructors all try to load fonts/lightfont.otf from the app assets and
 * apply it as the typeface. If loading fails, the error is printed and the inherited typeface
 * stays in place.
 */
package com.info.weather.forecast.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IosTextView extends TextView {

	public IosTextView(Context context) {
		super(context);
        applyLightFont(context);
	}

    private void applyLightFont(Context context){
        try {
            // A new Typeface is built from the asset on every construction, since nothing here
            // caches it.
            Typeface tf = Typeface.createFromAsset(context.getAssets(),
                    "fonts/lightfont.otf");
            setTypeface(tf);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	public IosTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyLightFont(context);
	}

	public IosTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyLightFont(context);
	}
}
