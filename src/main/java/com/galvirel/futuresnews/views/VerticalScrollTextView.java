/*
 * Single-line ticker that cycles through sentenceList, one title at a time. startScrollUI starts a
 * background UpdateThread, which changes currentIndex and currentShiftPercent. It posts
 * mUpdateResults to the UI-thread handler so that onDraw repaints from those two fields. During a
 * shift, onDraw slides the current title up and pulls the next one in from below. A click reports
 * the shown Sentence to the listener, or null before any sentence has been shown. Detaching from
 * the window clears currentThread, and the loop ends when it next checks.
 */
package com.galvirel.futuresnews.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galvirel.futuresnews.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class VerticalScrollTextView extends TextView {
	/**
	 * -1 means nothing is shown yet; onDraw draws nothing while it holds.
	 */
	private int currentIndex = -1;
	/**
	 * Runs from 0 to 100 in steps of 10 during a slide.
	 */
	private int currentShiftPercent = 0;
    private Paint mPaint;
    /**
     * Returned live by getSentenceList; callers fill it, and the update thread and onDraw read it.
     */
    private ArrayList<Sentence> sentenceList = new ArrayList<Sentence>();
    /**
     * Created on the constructing thread, so posted redraws run there.
     */
    Handler mHandler = new Handler(); 
    /**
     * Volatile so the loop sees a replacement or a detach without stale reads.
     */
    private volatile Thread currentThread;
    private VerticalScrollTextViewListener listener;
    public void setVerticalScrollTextViewListener(VerticalScrollTextViewListener lsn) {
    	listener = lsn;
    }
    public VerticalScrollTextViewListener getVerticalScrollTextViewListener() {
    	return listener;
    }
    public VerticalScrollTextView(Context context) {
        super(context);
        init(context);
    }
    public VerticalScrollTextView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }
    public VerticalScrollTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    public List<Sentence> getSentenceList() {
    	return sentenceList;
    }
    
    class UpdateThread implements Runnable{
		@Override
		public void run() {
			// Runs while it is the view's current thread. Each cycle is a 5 s pause, then 10 steps
			// of 100 ms, then an advance.
			while(currentThread == Thread.currentThread())
			{
				// This is the only point where -1 becomes 0 directly: at the first cycle that finds
				// sentences.
				if (currentIndex < 0 && sentenceList.size() > 0) {
					currentIndex = 0;
				}
				currentShiftPercent = 0;
	            mHandler.post(mUpdateResults); 
	            try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// With one sentence the line stays still and the index never moves.
				if (sentenceList.size() > 1) {
					// slide the current line up in 10% steps, then advance to the next one
					while(currentShiftPercent <= 90)
					{
	 	                try {
	 						Thread.sleep(100);
							currentShiftPercent += 10;
	 		                mHandler.post(mUpdateResults); 
	 					} catch (InterruptedException e) {
	 						e.printStackTrace();
	 					}
					}

					// The next index is made whole before onDraw can read it.
					int nextIndex = currentIndex + 1;
					if (nextIndex >= sentenceList.size()) {
						nextIndex = 0;
					}
					currentIndex = nextIndex;
				}
			}
			
		}
	}
	
    private void init(Context context){
    	setFocusable(true);
    	mPaint = new Paint();
		mPaint.setAntiAlias(true);
	    // 14 sp text in white at half opacity.
	    mPaint.setTextSize(DisplayUtil.sp2px(context, 14));
	    mPaint.setColor(Color.argb(128, 255, 255, 255));
    }
    public void startScrollUI()
    {
    	// A second call replaces currentThread, so the earlier thread fails its loop check and
    	// exits.
    	currentThread = new Thread(new UpdateThread());
    	currentThread.start();
    	
    	this.setClickable(true);
    	this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (currentIndex >= 0) {
					int index = currentIndex;
					// Clamps the index in case the list shrank after it was set.
					if (index >= sentenceList.size()) {
						index = 0;
					}
					Sentence currentSentence = sentenceList.get(index);
					if (listener != null) {
						listener.onClick(currentSentence);
					}
				} else {
					if (listener != null) {
						listener.onClick(null);
					}
				}
			}
		});
    }
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// The update thread ends at its next cycle.
    	currentThread = null;
    }
    @Override 
    protected void onDraw(Canvas canvas) {
       super.onDraw(canvas);
       
       Paint p = mPaint;
       p.setTextAlign(Paint.Align.LEFT);
       if (currentIndex != -1)
       {
       	   // Baseline sits at mid-height plus 6 px.
       	   if (currentShiftPercent == 0) {
		       canvas.drawText(sentenceList.get(currentIndex).titleText, 5, this.getHeight() / 2 + 6, p);
       	   } else {
       		   // E.g. height 100 at 30%: shiftY 30, current baseline 26, next 126; at 100% the
       		   // next baseline reaches 56, the same as the static position.
       		   float shiftY = this.getHeight() * (currentShiftPercent / 100.0f);
		       canvas.drawText(sentenceList.get(currentIndex).titleText, 5, this.getHeight() / 2 - shiftY + 6, p);
       		   int nextIndex;
       		   // Wraps to the first sentence, as the update thread does when advancing.
       		   if (currentIndex + 1 >= sentenceList.size()) {
       			   nextIndex = 0;
       		   } else {
       			   nextIndex = currentIndex + 1;
       		   }
		       canvas.drawText(sentenceList.get(nextIndex).titleText, 5, this.getHeight() + this.getHeight() / 2 - shiftY + 6, p);
       	   }
       }
    }
    
    /**
     * Posted from the update thread so that invalidate runs on the handler's thread.
     */
    Runnable mUpdateResults = new Runnable() {
       @Override
		public void run() {
    		invalidate(); 
        }
    };
    
    /**
     * titleText is what gets drawn; url is carried through to the click listener.
     */
    public static class Sentence {
		public String titleText;
		public String url;
    }

    /**
     * Receives null when clicked before any sentence has been shown.
     */
    public interface VerticalScrollTextViewListener {
    	void onClick(Sentence sentence);
    }
}
