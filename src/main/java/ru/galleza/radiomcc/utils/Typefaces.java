package ru.galleza.radiomcc.utils;

import android.content.Context;
import android.graphics.Typeface;

// the class that contains a typeface for each font style
public class Typefaces
{
	/**
	 * Each call loads the font file again from assets; nothing is cached.
	 */
	public static Typeface Light(Context mContext) {
		return Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto_Light.ttf");
	}
	
	/**
	 * Throws a RuntimeException if this asset file is absent.
	 */
	public static Typeface Medium(Context mContext) {
		return Typeface.createFromAsset(mContext.getAssets(), "fonts/3964.ttf");
	}
	
	
}
