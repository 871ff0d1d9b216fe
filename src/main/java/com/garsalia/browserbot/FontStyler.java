/*
 * Walks an activity's view tree and gives its text widgets one typeface loaded from the app's
 * assets, plus a dark grey text colour on TextViews. applyFonts descends only through
 * LinearLayout, RelativeLayout and ScrollView children and hands each widget to a style method.
 * Each style method gets the typeface through loadFont, which creates it once and keeps it in a
 * static cache shared by all calls. Exceptions are swallowed, so a failure leaves the remaining
 * views unstyled instead of reaching the caller.
 */
package com.garsalia.browserbot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Hashtable;

public class FontStyler {
	
	/**
	 * Keyed by asset file name, so the asset is read once per process and later calls reuse the
	 * same Typeface object.
	 */
	private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();
	 
	 /**
	  * Returns the cached typeface when present, otherwise creates it from the asset and caches
	  * it; if creation throws, nothing is cached and null is returned, so the next call tries the
	  * asset again.
	  */
	 public static Typeface loadFont(Activity activity){
	    try{
	       Typeface tf = fontCache.get("PlayfairDisplay-Regular.otf");
	       if (tf != null) {
	           return tf;
	       }
	        
	       tf = Typeface.createFromAsset(activity.getAssets(), "PlayfairDisplay-Regular.otf");
	        fontCache.put("PlayfairDisplay-Regular.otf", tf);
	        return tf;
	     }catch(Exception ex){
	    	
	     }
	     return null;
	 }
	 
	 /**
	  * Styles the children of v but not v itself, and returns the same v even when an exception
	  * stops the walk partway.
	  */
	 public static View applyFonts(Activity activity, View v){
		 try{
			 LinearLayout llVg = null;
			 RelativeLayout rlVg = null;
			 ScrollView sVg = null;
			 boolean shouldSearchView = false;
			 
			 if (v instanceof LinearLayout){
				 shouldSearchView = true;
				 llVg = (LinearLayout)v;
			 } else if (v instanceof RelativeLayout){
				 shouldSearchView = true;
				 rlVg = (RelativeLayout) v;
			 } else if (v instanceof ScrollView){
				 shouldSearchView = true;
				 sVg = (ScrollView)v;
			 }
			 
			 if(llVg !=null && shouldSearchView){
				 for(int i = 0; i < llVg.getChildCount(); i++){
					 // Only nested layouts of these three kinds are walked recursively; any other
					 // container, such as a FrameLayout, is not entered, so widgets inside it keep
					 // their fonts.
					 if(llVg.getChildAt(i) instanceof LinearLayout || llVg.getChildAt(i) instanceof RelativeLayout || llVg.getChildAt(i) instanceof ScrollView){
						 applyFonts(activity, llVg.getChildAt(i));
					 }
					 // These checks are not exclusive: Button, EditText and CheckBox all extend
					 // TextView, so a CheckBox passes the TextView, Button and CheckBox tests,
					 // gets the typeface three times and also gets the TextView colour.
					 if(llVg.getChildAt(i) instanceof TextView){
						 styleTextView(activity, (TextView)llVg.getChildAt(i));
					 }
					 if(llVg.getChildAt(i) instanceof EditText){
						 styleEditText(activity, (EditText)llVg.getChildAt(i));
					 }
					 if(llVg.getChildAt(i) instanceof Button){
						 styleButton(activity, (Button)llVg.getChildAt(i));
					 }
					 if(llVg.getChildAt(i) instanceof CheckBox){
						 styleCheckBox(activity, (CheckBox)llVg.getChildAt(i));
					 }
				 }
			 }
			 
			 if(rlVg !=null && shouldSearchView){
				 for(int i = 0; i < rlVg.getChildCount(); i++){
					 if(rlVg.getChildAt(i) instanceof LinearLayout || rlVg.getChildAt(i) instanceof RelativeLayout || rlVg.getChildAt(i) instanceof ScrollView){
						 applyFonts(activity, rlVg.getChildAt(i));
					 }
					 if(rlVg.getChildAt(i) instanceof TextView){
						 styleTextView(activity, (TextView)rlVg.getChildAt(i));
					 }
					 if(rlVg.getChildAt(i) instanceof EditText){
						 styleEditText(activity, (EditText)rlVg.getChildAt(i));
					 }
					 if(rlVg.getChildAt(i) instanceof Button){
						 styleButton(activity, (Button)rlVg.getChildAt(i));
					 }
					 if(rlVg.getChildAt(i) instanceof CheckBox){
						 styleCheckBox(activity, (CheckBox)rlVg.getChildAt(i));
					 }
				 }
			 }
			 
			 if(sVg !=null && shouldSearchView){
				 for(int i = 0; i < sVg.getChildCount(); i++){
					 if(sVg.getChildAt(i) instanceof LinearLayout || sVg.getChildAt(i) instanceof RelativeLayout || sVg.getChildAt(i) instanceof ScrollView){
						 applyFonts(activity, sVg.getChildAt(i));
					 }
					 if(sVg.getChildAt(i) instanceof TextView){
						 styleTextView(activity, (TextView)sVg.getChildAt(i));
					 }
					 if(sVg.getChildAt(i) instanceof EditText){
						 styleEditText(activity, (EditText)sVg.getChildAt(i));
					 }
					 if(sVg.getChildAt(i) instanceof Button){
						 styleButton(activity, (Button)sVg.getChildAt(i));
					 }
					 if(sVg.getChildAt(i) instanceof CheckBox){
						 styleCheckBox(activity, (CheckBox)sVg.getChildAt(i));
					 }
				 }
			 }
		 }catch(Exception ex){}
		 return v;
	 }
	 
	 private static void styleButton(Activity activity, Button b){
		 b.setTypeface(loadFont(activity));
	 }
	 
	 private static void styleCheckBox(Activity activity, CheckBox b){
		 b.setTypeface(loadFont(activity));
	 }
	 
	 private static void styleEditText(Activity activity, EditText b){
		 b.setTypeface(loadFont(activity));
	 }
	 
	 private static void styleTextView(Activity activity, TextView b){
		 b.setTypeface(loadFont(activity));
		 
		 // Color.rgb(47, 47, 47) is opaque dark grey, 0xFF2F2F2F, applied to every TextView
		 // subclass that reaches here, including buttons and edit fields.
		 try{b.setTextColor(Color.rgb(47, 47, 47));}catch(Exception ex){}
	 }
	 
}
