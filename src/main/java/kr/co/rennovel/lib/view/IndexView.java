/*
 * Draws a vertical strip of index labels, chosen by language and orientation, and reports touched
 * positions to a registered listener. Drawing and touch handling pick the same array and split the
 * measured height into length+1 equal bands, so band i matches label i. In landscape the touched
 * position is converted to its portrait-array index before it is reported.
 */
package kr.co.rennovel.lib.view;

import app.AppConfig;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

public class IndexView extends View {

	/**
	 * Read once when the view is built, so a later change to AppConfig.language is not seen by
	 * this view.
	 */
	public String language = AppConfig.language;
	
	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public static final String korean_index[] = {"#","ㄱ","ㄴ","ㄷ","ㄹ","ㅁ","ㅂ","ㅅ","ㅇ","ㅈ","ㅊ","ㅋ","ㅌ","ㅍ","ㅎ","a-z"};
	public static final String english_index[] = {"#","a-b","c-d","e-f","g-h","i-j","k-l","m-n","o-p","q-r","s-t","u-v","w-x","y-z","ㄱ-ㅎ"};
	
	public static final String korean_index_land[] = {"#", "a-z", "ㄱ", "ㄷ", "ㅁ", "ㅅ", "ㅈ", "ㅋ", "ㅍ"};
	public static final String english_index_land[] = {"#", "a-d", "e-h", "i-l", "m-p", "q-t", "u-x", "y-z", "ㄱ-ㅎ"};

	
	DisplayMetrics dm;
	Configuration cfg;
	private void init(Context context){
		dm = context.getResources().getDisplayMetrics();
		// The sum is 0x44ffffff: white at alpha 0x44, a faint translucent backdrop.
		setBackgroundColor(0x44000000+0x00ffffff);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		// Color.parseColor throws on text it cannot read, so the config must hold a valid color
		// under this key.
		paint.setColor(Color.parseColor(AppConfig.configStore.getText("fgcolor_indexing")));
		paint.setTextSize( (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm));
		paint.setTextAlign(Paint.Align.CENTER);
		float x = this.getMeasuredWidth()/2;
		
		String index[];
		cfg = getContext().getResources().getConfiguration();
		if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(language.equals("en")){
				index = english_index_land;
			}else{
				index = korean_index_land;
			}
		}else{
			if(language.equals("en")){
				index = english_index;
			}else{
				index = korean_index;
			}
		}
		
		// The integer division happens before the float store. For a height of 320 and 16 labels,
		// offset is 320/17 = 18, so baselines fall at 18, 36, ... 288.
		float offset = this.getMeasuredHeight()/(index.length + 1);
		for(int i = 0; i < index.length ; i++){
			canvas.drawText(index[i], x, (i*offset)+offset, paint);
		}
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		String index[];
		cfg = getContext().getResources().getConfiguration();
		if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(language.equals("en")){
				index = english_index_land;
			}else{
				index = korean_index_land;
			}
		}else{
			if(language.equals("en")){
				index = english_index;
			}else{
				index = korean_index;
			}
		}
		
		// At that same 320-pixel height, y=40 gives pos 40/18 = 2, the label drawn at baseline 54,
		// and results past either end are clamped. The view must be at least length+1 pixels tall,
		// because offset is used as a divisor.
		int offset = this.getMeasuredHeight()/(index.length + 1);
		int pos = (int) event.getY()/offset;
		if(pos >= index.length){
			pos = index.length - 1;
		}else if(pos < 0){
			pos = 0;
		}
		
		// Landscape lists fewer entries; map each one to the portrait index of its first label
		if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Korean labels are looked up by their text, so "a-z" at landscape 1 becomes 15.
			// English ranges map to the portrait range with the same start, so 2 "e-h" becomes 3
			// "e-f", while 0 and 1 keep their value.
			if(!language.equals("en")){
				pos = Arrays.asList(korean_index).indexOf(index[pos]);
			}else if(pos == 2){
				pos = 3;
			}else if(pos == 3){
				pos = 5;
			}else if(pos == 4){
				pos = 7;
			}else if(pos == 5){
				pos = 9;
			}else if(pos == 6){
				pos = 11;
			}else if(pos == 7){
				pos = 13;
			}else if(pos == 8){
				pos = 14;
			}
		}

		if(this.touchListener != null){
			this.touchListener.onIndexTouched(pos);
		}
		
		// Consuming the down event keeps the later move events coming, so dragging along the strip
		// keeps reporting positions.
		return true;
	}
	
	private IndexTouchListener touchListener;
	public void setOnIndexTouchListener(IndexTouchListener touchListener){
		this.touchListener = touchListener;
	}
	public interface IndexTouchListener{
		void onIndexTouched(int position);
	}
}
