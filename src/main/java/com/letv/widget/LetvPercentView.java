/*
 * Draws an animated ring chart of up to mMax (100) built from coloured segments, with the current
 * percentage and up to two labels in the middle. setProgress turns the given amounts into running
 * totals and starts a Handler loop that raises mCurrent by one every 10 ms, redrawing each time,
 * until it reaches their sum. onDraw paints each segment up to mCurrent with its gradient from
 * setProgressColors, fills the rest of the ring with the gradient from setNormalColors, then lays
 * out the number, a "%" sign, a faint divider and the labels. The gradients are built from mWidth,
 * which is fixed at construction.
 */
package com.letv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LetvPercentView extends View {
	
    private Paint 					mPaint ;
    private RectF 					mOval ;
    
    private float 					mProgress ;
    private float 					mCurrent ;
    private int 					mMax ;
    private ArrayList<Float> 		mProgressList ;
    private ArrayList<RadialGradient> 	mProgressGradientList ;
    private RadialGradient 		mNormalGradient ;
    private String[] 					mNormalColor ;
    
    private int 					mWidth ;
    private int 					mTextSize ;
    private int 					mStrokeWidth ;
    
    private int 					mTextProgressColor ;
    private String					mTextUsed ;
    private int 					mTextUsedSize ;
    private int 					mTextMiddleColor ;
    private String 					mTextType ;
    private int 					mTextTypeSize ;
    private int 					mTextBottomColor ;
    private Handler 		mHandler ;
    
    /**
     * The ring is a square of the layout width, which must be a fixed size; stroke and number
     * size follow from it. mMax is 100, so values are percentages.
     */
    public LetvPercentView(Context context, AttributeSet attrs) {
    	super(context, attrs) ;
    	TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_width}) ;
    	// getLayoutDimension returns the raw value, so match_parent (-1) and wrap_content (-2)
    	// come back negative and clamp to 0, giving a zero-size ring.
    	mWidth = Math.max(a.getLayoutDimension(0, 0), 0) ;
    	a.recycle() ;
    	// For a 200 px width the stroke is 20 px and the number text is 50 px.
    	mStrokeWidth = mWidth/10 ;
    	mTextSize = mWidth/4 ;
    	mTextProgressColor = Color.WHITE ;
    	mTextMiddleColor = Color.WHITE ;
    	mTextBottomColor = Color.WHITE ;
    	mMax = 100 ;
    	mPaint = new Paint() ;
    	mPaint.setAntiAlias(true) ;
    	mOval = new RectF() ;
    	mProgressList = new ArrayList<Float>() ;
    	mProgressGradientList = new ArrayList<RadialGradient>() ;
    	// Message 1 steps mCurrent up by one every 10 ms until it reaches the total mProgress.
    	mHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			if (msg.what == 1) {
    				// Clamping to mProgress lets a fractional total such as 42.5 finish exactly
    				// instead of overshooting to 43.
    				mCurrent = Math.min(mCurrent + 1, mProgress) ;
    				invalidate() ;
    				if (mCurrent < mProgress) {
    					sendEmptyMessageDelayed(1, 10) ;
    				}
    			}
    		}
    	} ;
    }
    
    public void setTextMiddle(String text) {
    	mTextUsed = text ;
    }
    
    public void setTextMiddleSize(int size) {
    	mTextUsedSize = size ;
    }
    
    public void setTextMiddleColor(int cor) {
    	mTextMiddleColor = cor ;
    }
    
    public void setTextBottom(String text) {
    	mTextType = text ;
    }
    
    public void setTextBottomSize(int size) {
    	mTextTypeSize = size ;
    }
    
    public void setTextBottomColor(int cor) {
    	mTextBottomColor = cor ;
    }
    
    public void setProgressColors(String[]... values) {
    	if(values!=null) {
    		mProgressGradientList.clear() ;
    		int len = values.length ;
    		for(int i=0;i<len;i++) {
    			int gStart = Color.parseColor(values[i][0]) ;
    			// Centre and radius come from mWidth at call time. With no positions given, the
    			// three colours are spread evenly, so the start colour fills the inner half of the
    			// radius and blends to the second colour at the rim. Each entry needs at least two
    			// colour strings, and parseColor throws on text it cannot read.
    			RadialGradient gradient = new RadialGradient(mWidth/2, mWidth/2,  mWidth/2, 
    					new int[]{gStart,gStart, Color.parseColor(values[i][1])},  null, 
    					Shader.TileMode.MIRROR) ;
    			mProgressGradientList.add(gradient) ;
    		}
    	}
    }
    
    /**
     * Until this is called mNormalGradient is null, and the remainder of the ring is drawn with
     * the paint's plain colour.
     */
    public void setNormalColors(String[] values) {
    	mNormalColor = values ;
    	int gStart = Color.parseColor(mNormalColor[0]) ;
		mNormalGradient = new RadialGradient(mWidth/2, mWidth/2,  mWidth/2, 
				new int[]{gStart,gStart, Color.parseColor(mNormalColor[1])},  null, 
				Shader.TileMode.MIRROR) ;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	mPaint.setAlpha(255) ;
    	// The stroke is centred on the oval's edge, so insetting by about half the stroke keeps it
    	// inside the square: a stroke of 20 gives w = (int)10.5 = 10.
    	int w = (int) (mStrokeWidth/1.9) ;
    	canvas.drawColor(Color.TRANSPARENT) ;
    	
    	mPaint.setStrokeWidth(mStrokeWidth) ;
    	mPaint.setStyle(Paint.Style.STROKE) ;
    	mOval.left = w ;
    	mOval.top = w ;
    	mOval.right = mWidth - w ;
    	mOval.bottom = mWidth - w ;
    	
    	float pre = 0 ;
    	float max = 0 ;
    	int lens = mProgressGradientList.size() ;
    	// Each segment i needs a running total at the same index in mProgressList, so passing
    	// setProgress fewer amounts than there are colour pairs makes get(i) throw. Angles start
    	// at -90 so the ring begins at 12 o'clock. With totals [30, 50] and mCurrent 40, segment 0
    	// spans 0 to 108 degrees and segment 1 spans 108 to 144; any later segment gets a sweep of
    	// 0 because pre already equals mCurrent's angle.
    	for(int i=0;i<lens;i++) {
    		mPaint.setShader(mProgressGradientList.get(i)) ;
    		if(mCurrent>mProgressList.get(i)) {
    			max = mProgressList.get(i)/mMax*360 ;
    			canvas.drawArc(mOval, pre-90, max-pre, false, mPaint) ;
    			pre = max ;
    		}
    		if(mCurrent<=mProgressList.get(i)) {
    			max = mCurrent/mMax*360 ;
    			canvas.drawArc(mOval, pre-90, max-pre, false, mPaint) ;
    			pre = max ;
    		}
    	}
    	
    	// max ends at the angle the loop reached, so the remainder arc covers the rest of the
    	// circle.
    	mPaint.setShader(mNormalGradient) ;
    	canvas.drawArc(mOval, max-90, 360-max, false, mPaint) ;
    	
    	mPaint.setShader(null) ;
    	mPaint.setColor(mTextProgressColor) ;
    	mPaint.setStrokeWidth(1) ;
    	String tx = String.valueOf((int)mCurrent) ;
    	int ww = mWidth/5 ;
    	mPaint.setTextSize(mTextSize) ;
    	// The number is measured at full size and "%" at half size, so the pair can be centred
    	// together around mWidth/2.
    	int l_1 = (int) mPaint.measureText(tx, 0, tx.length()) ;
    	
    	mPaint.setTextSize(mTextSize/2) ;
    	int l_2 = (int) mPaint.measureText("%", 0, 1) ;
    	
    	mPaint.setTextSize(mTextSize) ;
    	int tl = mWidth/2 ;
    	mPaint.setStyle(Paint.Style.FILL) ; 
    	
    	int erp = 0 ;   // 0-no text and line exist 1-both mTextUsed and mTextType exist 2-only one exists
    	// The number's baseline depends on the labels: with none it drops by ww/2, with both it
    	// rises by ww/3, and with one it stays at the centre. tl then carries that baseline to the
    	// lines below. With width 200, ww is 40, so no labels put the baseline at 120.
    	if(mTextType==null && mTextUsed==null) {
    		canvas.drawText(tx, tl-(l_1+l_2)/2, tl+ww/2, mPaint) ;
    		tl = tl+ww/2 ;
    	}else if(mTextType !=null && mTextUsed !=null) {
    		canvas.drawText(tx, tl-(l_1+l_2)/2, tl-ww/3, mPaint) ;
    		tl = tl-ww/3 ;
    		erp = 1 ;
    	}else {
    		canvas.drawText(tx, tl-(l_1+l_2)/2, tl, mPaint) ;
    		erp = 2 ;
    	}
    	
    	mPaint.setTextSize(mTextSize/2) ;
    	mPaint.setStyle(Paint.Style.FILL) ; 
		// The "%" sits just after the number with its baseline raised by its own width, so it
		// reads as a small raised sign.
		canvas.drawText("%", mWidth/2-(l_1+l_2)/2+l_1, tl-l_2, mPaint) ;
    	
		if(erp!=0) {
			mPaint.setColor(Color.WHITE) ;
			mPaint.setAlpha(12) ;
			// For width 200, dur is 16: the divider sits 16 px below the number, is three strokes
			// long, and is white at alpha 12 of 255. The middle label goes 2.5 times dur below,
			// and the bottom label 4.2 times dur below.
			int dur = (int) (ww/2.5) ;
			canvas.drawLine(mWidth/2-(int)(mStrokeWidth*1.5), tl+dur, (int) (mStrokeWidth*1.5) + mWidth/2, tl+dur, mPaint) ;
			mPaint.setAlpha(255) ;
			if(erp==1) {
				mPaint.setColor(mTextMiddleColor) ;
				mPaint.setTextSize(mTextUsedSize) ;
				tx = mTextUsed ;
				int le = (int) mPaint.measureText(tx,  0, tx.length()) ;
				int dx = mWidth/2-(le)/2 ;
				int dy = tl+(int)(dur*2.5) ;
				canvas.drawText(tx, dx, dy, mPaint) ;
				
				mPaint.setColor(mTextBottomColor) ;
				mPaint.setTextSize(mTextTypeSize) ;
				tx = mTextType ;
				le = (int) mPaint.measureText(tx,  0, tx.length()) ;
				dx = mWidth/2-(le)/2 ;
				dy = tl+(int)(dur*4.2) ;
				canvas.drawText(tx, dx, dy, mPaint) ;
			}else if(erp==2) {
				
				// With one label, the bottom text sits 3 times dur below instead of 4.2 times,
				// while the middle text keeps its 2.5 times spacing.
				if(mTextType!=null) {
					mPaint.setColor(mTextBottomColor) ;
					mPaint.setTextSize(mTextTypeSize) ;
					tx = mTextType ;
					int le = (int) mPaint.measureText(tx,  0, tx.length()) ;
					int dx = mWidth/2-(le)/2 ;
					int dy = tl+dur*3 ;
					canvas.drawText(tx, dx, dy, mPaint) ;
				}else if(mTextUsed !=null) {
					mPaint.setColor(mTextMiddleColor) ;
					mPaint.setTextSize(mTextUsedSize) ;
					tx = mTextUsed ;
					int le = (int) mPaint.measureText(tx,  0, tx.length()) ;
					int dx = mWidth/2-(le)/2 ;
					int dy = tl+(int)(dur*2.5) ;
					canvas.drawText(tx, dx, dy, mPaint) ;
				}
			}
		}
    	
    	
    	super.onDraw(canvas) ;
    }
    
    public int getMax() {
    	return mMax ;
    }
    
    /**
     * Amounts are stored as running totals: setProgress(30, 20) gives [30, 50] and mProgress 50.
     * The animation restarts from 0 after 100 ms, and any pending step is removed first so only
     * one loop runs; 50 steps at 10 ms take about half a second. A null argument resets mProgress
     * to 0 but keeps the old totals and animation.
     */
    public void setProgress(float... nums) {
    	mProgress = 0 ;
    	if(nums!=null) {
    		mProgressList.clear() ;
    		int len = nums.length ;
    		for(int i=0;i<len;i++) {
    			mProgress+=nums[i] ;
    			mProgressList.add(mProgress) ;
    		}
    		mCurrent = 0 ;
    		mHandler.removeMessages(1) ;
    		mHandler.sendEmptyMessageDelayed(1, 100) ;
    	}
    }
    
    /**
     * Replaces the width/4 default; like the other text setters, it takes effect at the next
     * redraw.
     */
    public void setTextProgressSize(int size) {
    	mTextSize = size ;
    }
    
    public void setTextProgressColor(int cor) {
    	mTextProgressColor = cor ;
    }

}
