package com.sellafen.jlev.goomba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Our world map view, with local time and selected time.
 * 
 *
 */
public class WorldMap extends RelativeLayout {
	/** Our name for logging */
	String TAG = "WorldMap";
	
	private AspectRatioImageView mapImage;
	private ImageView selectedCityIcon;
	private ImageView localCityIcon;

	/** The cached scale of the map relative to its original size */
	private float scale;
	
    Runnable tickRunnable;
    Handler handler;

	/** a calendar in GMT */
	private Calendar calendar;

	/** cache the bitmap for the map layout while reloading it on hours */
	private Bitmap mapBitmap;
    /**
     * 24 entries indexed by the GMT HOUR_OF_DAY (0 to 23) in updateMapImage. The order must stay
     * hour 0 to hour 23.
     */
    private static int[] shadowImages = {R.drawable.map_shadow_0, R.drawable.map_shadow_1, R.drawable.map_shadow_2, R.drawable.map_shadow_3, R.drawable.map_shadow_4, R.drawable.map_shadow_5, R.drawable.map_shadow_6, R.drawable.map_shadow_7, R.drawable.map_shadow_8, R.drawable.map_shadow_9, R.drawable.map_shadow_10, R.drawable.map_shadow_11, R.drawable.map_shadow_12, R.drawable.map_shadow_13, R.drawable.map_shadow_14, R.drawable.map_shadow_15, R.drawable.map_shadow_16, R.drawable.map_shadow_17, R.drawable.map_shadow_18, R.drawable.map_shadow_19, R.drawable.map_shadow_20, R.drawable.map_shadow_21, R.drawable.map_shadow_22, R.drawable.map_shadow_23};
    
	/** Position of the selected city */
    private int[] selectedPosition = new int[2];
    
    /** Local position */
    private int[] localPosition = new int[2];
    
    /** True if the dateline is enabled - we must use the proper png resource */
    private boolean datelineEnabled = false;
    
    /** The local icon is allowed in this layout */
    private boolean localIconAllowed = true;
    
    /**
     * true if detached
     */
    boolean detached = false;
    
	/**
	 * Constructor for our WorldMap class.
	 * 
	 * @param context - the calling context
	 * @param attrs - the attributes passed from the resources file
	 */
	public WorldMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//initialize the user interface
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.worldmap, this);
        
        //find the widgets for later reference.
		mapImage = (AspectRatioImageView) findViewById(R.id.worldMapImage);
        selectedCityIcon = (ImageView) findViewById(R.id.selectedCityIcon);
        localCityIcon = (ImageView) findViewById(R.id.localCityIcon);
        selectedCityIcon.setImageResource(R.drawable.icon_selected);
        localCityIcon.setImageResource(R.drawable.icon_local);
        
        //set up our calendars
        if (calendar == null)
            calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        
        updateMapImage();           
	}	
	
    /**
     * Position the selected city icon (0), or the local city icon (1), at its stored coordinates.
     * 
     * @param whichIcon
     */
    private void positionIcon(int whichIcon) {
        int[] coords = new int[2];
        ImageView iconToMove = null;
        LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        // A scale of 0 means it was computed before the image had a width, so it is computed again
        // here.
        if (scale == 0) {
        	updateScale();
        }
        if (whichIcon == 0) {
            coords = selectedPosition;
            iconToMove = selectedCityIcon;
        } else if (whichIcon == 1) {
            coords = localPosition;
            iconToMove = localCityIcon;
        }
        
        // set layout to these coordinates - stored in offsets (x and y)
        int xCorrected = Math.round(scale * coords[0]);
        int yCorrected = Math.round(scale * coords[1]);
        p.setMargins(xCorrected + MapIconOffsets.offsetX, yCorrected + MapIconOffsets.offsetY, 0 , 0);
        
        // If whichIcon is neither 0 nor 1, iconToMove stays null.
        iconToMove.setLayoutParams(p);
    }
    
    @Override
    protected void onAttachedToWindow() {
    	detached=false;
    	super.onAttachedToWindow();
        // A new Handler and runnable are created on every attach, and the runnable runs at once.
        // detached is cleared first.
        handler = new Handler();
    	tickRunnable = new HourlyRefreshRunnable(this);
    	tickRunnable.run();
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	detached = true;
    }
	
    private void updateScale() {
    	int width = mapBitmap.getWidth();
    	
    	// The float cast avoids integer division. Before layout the view width is 0, which leaves
    	// scale at 0.
    	scale = ((float) mapImage.getWidth()) / width;
    }
    
    /**
     * This method looks at the calendar and current time and sets the image to one of the 24.
     * 
     * The 24 images contain a transparent shadow to be used for the dateline.
     */
    public final void updateMapImage() {
        //if the dateline is enabled, then we use a transparency.
        if (datelineEnabled) {
            if (calendar == null) {
                calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            } else {
                // The calendar is moved to the current time before the hour is read, so the shadow
                // matches the present GMT hour.
                calendar.setTimeInMillis(System.currentTimeMillis());                
            }
            int nowZ = calendar.get(Calendar.HOUR_OF_DAY);
            mapBitmap = BitmapFactory.decodeResource(getResources(),shadowImages[nowZ]);
        } else {
            Log.v(TAG,"updateMapImage: datelineEnabled is false");
            mapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_base);
        }
        mapImage.setImageBitmap(mapBitmap);
        // Scale is recomputed because the new bitmap may differ in width from the last one.
        updateScale();
    }
	
	
    /**
     * Set the icon position.
     * 
     * This is called to move one of the City Icons.
     * 
     * @param whichIcon which icon we want to move: 0 for the selected city, 1 for the local city.
     * @param x The x coordinate on the map image.
     * @param y The y coordinate on the map image.
     */
    public final void setIconPosition(int whichIcon, int x, int y) {
        //set the position so that we don't lose the location if we switch modes.
        int[] coords = new int[2];
        // For any whichIcon other than 0 or 1, x and y go into a throwaway array and nothing is
        // stored.
        if (whichIcon == 0) {
            coords = selectedPosition;
        } else if (whichIcon == 1) {
            coords = localPosition;
        }
        
        coords[0] = x;
        coords[1] = y;
        
        //update the icons.
        positionIcon(0);
        positionIcon(1);
    }
    
    
    /**
     * Enable or disable the dateline.
     * 
     * @param enabled  show the dateline shadow?
     */
	public final void setDatelineEnabled(boolean enabled) {
		datelineEnabled = enabled;
		// Changing the mode reloads the map bitmap at once.
		updateMapImage();
	}
		
	/**
	 * @return the scale
	 */
	public final float getScale() {
		return scale;
	}
	
	/**
	 * Show or hides the local icon.
	 * 
	 * @param shown  show the local icon?
	 */
    public final void setLocalIconVisible(boolean shown) {
        // The icon shows only when requested and also allowed by setLocalIconAllowed.
        if (shown && localIconAllowed) {
            localCityIcon.setVisibility(View.VISIBLE);
        } else {
            localCityIcon.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Do we allow the local icon to show?
     */
    public final void setLocalIconAllowed(boolean allowed) {
    	// This does not change the current visibility. It takes effect on the next
    	// setLocalIconVisible call.
    	localIconAllowed = allowed;
    }
}
