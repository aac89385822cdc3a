package com.sellafen.jlev.goomba;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * This subclass of {@link ImageView} scales the height so that it has the correct aspect ratio.
 *
 */
public class AspectRatioImageView extends ImageView {
    /** Our name for logging purposes */
    private final String TAG = "AspectRatioImageView";
    
	/**
	 * Constructor. Same semantics as {@link ImageView#ImageView(Context, AttributeSet)}.
	 */
	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Constructor. Same semantics as {@link ImageView#ImageView(Context, AttributeSet, int)}.
     */
	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/* (non-Javadoc)
	 * @see android.widget.ImageView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //our aspect ratio comes from the drawable
        Log.v(TAG, "(widthMeasureSpec, heightMeasureSpec) -> (" + widthMeasureSpec + ", " + heightMeasureSpec + ")");

		// The size is taken whatever the spec mode is, and the height spec is never used. Width
		// fills the parent and height follows from it alone.
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

		int newWidth = parentWidth;
		// Integer math with the multiply done first, so only the final result is truncated. A
		// 400x200 drawable in a 1080-wide parent gives 200 * 1080 / 400 = 540.
		int newHeight = getDrawable().getIntrinsicHeight() * newWidth / getDrawable().getIntrinsicWidth();

        setMeasuredDimension(newWidth, newHeight);

        Log.v(TAG, "(new width, new height) -> (" + newWidth + ", " + newHeight + ")");
	}
}
