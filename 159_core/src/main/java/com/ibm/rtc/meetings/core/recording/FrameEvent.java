/*
 * Holds one captured frame as a timestamp, dimensions, colour depth, palette and a byte array of
 * three bytes per pixel in blue, green, red order. The int-array constructor converts pixels at
 * once using a fixed 8-bit-per-channel direct palette. The ImageData constructor copies only
 * metadata and palette; pixel bytes come later from setImageData followed by
 * generateImageDataArray, which can be slow. handle is an empty hook for subclasses.
 */
package com.ibm.rtc.meetings.core.recording;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * {@link FrameEvent} is the base class for handling key frame events.
 * 
 */
public class FrameEvent {
	private static final Logger logger = Logger.getLogger(FrameEvent.class.getName());

	public enum ENCODING{ 
    	UNENCODED,
    	JPEG };
    
	private ImageData imageData;
	private long timestamp;
	private ENCODING encoding;
	private byte[] data;
	private int width;
	private int height;
	private int color_depth;
	private PaletteData paletteData = null;
	    
    public FrameEvent(int[] data, long timestamp, int width, int height, ENCODING encoding, int color_depth){
		// The palette has to be set before intToByteArray runs, because the conversion reads its
		// masks and shifts.
		this.paletteData = new PaletteData(0xFF0000, 0xFF00, 0xFF);
		this.data = intToByteArray(data);
		this.timestamp = timestamp;
		this.width = width;
		this.height = height;
		this.encoding = encoding;
		this.color_depth = color_depth;
		
    }
    /**
     * The ImageData passed here is not kept, so getImage returns null until setImageData and
     * generateImageDataArray have both run.
     */
    public FrameEvent(ImageData imageData, long timestamp){
    	this.timestamp = timestamp;
		this.width = imageData.width;
		this.height = imageData.height;
		this.encoding = ENCODING.UNENCODED;
		this.color_depth = imageData.depth;
		this.paletteData = imageData.palette;
    }
    /**
     * This should be overridden by a concrete subclass.
     */
    public void handle(){ }
    
    public byte[] getImage(){
    	if(logger.isLoggable(Level.FINEST)){
    		logger.finest("frameEvent: data byte [] returned");
    	}
    	return data;
    }
    
    public long getTimestamp() {
    	return timestamp;
    }

    public boolean isEncoded(){
    	if (ENCODING.JPEG == encoding){
    		return true;
    	}
    	return false;
    }
    /**
     * This is called to perform an slow image data to byte array conversion/translation
     * Note we leave it up to developers to select where it's best to call this.
     */
    public void generateImageDataArray(){
    	// Does nothing when no ImageData has been set, leaving data as it was.
    	if(imageData != null){
    		data = getImageDataArray(imageData);
    	}
    }
    
    private byte[] getImageDataArray(ImageData imageData){
    	int[] data = new int[imageData.width*imageData.height];
    	int offset = 0;
        // Reads one row per call into the flat array; row r starts at offset r*width, so row 2 of
        // a 640-wide image starts at 1280.
        for(int i = 0; i<imageData.height;i++){
        	imageData.getPixels(0, i, imageData.width, data, offset);
        	offset += imageData.width;
        }
		return intToByteArray(data);
    }
    
    /* Converts each pixel to three bytes (blue, green, red) using the palette masks and shifts */
    private byte[] intToByteArray(int[] data){
		 // With the 0xFF0000/0xFF00/0xFF palette, SWT gives shifts of -16, -8 and 0, so pixel
		 // 0x123456 becomes bytes 0x56, 0x34, 0x12; a zero shift takes the >>> branch and changes
		 // nothing.
		 byte[] buffer = new byte[data.length *3];
		 int bluemasked =0, greenmasked = 0, redmasked=0;
		 int i = 0;
		 int j = 0;
		 for(i = 0; i< data.length; i++ ){
			bluemasked = data[i] & paletteData.blueMask;
			greenmasked = data[i] & paletteData.greenMask;
			redmasked = data[i] & paletteData.redMask;
           
            if (paletteData.blueShift > 0)
            	bluemasked = bluemasked << paletteData.blueShift;
            else
            	bluemasked =  bluemasked >>> -paletteData.blueShift;
            
            
            if (paletteData.greenShift > 0)
            	greenmasked = greenmasked << paletteData.greenShift;
            else
            	greenmasked = greenmasked>>>-paletteData.greenShift;

            if (paletteData.redShift > 0)
                redmasked = redmasked << paletteData.redShift;
              else
                redmasked = redmasked >>> -paletteData.redShift;
            
 
            j = i*3;
            buffer[j] = (byte)bluemasked;
            buffer[j + 1] = (byte)greenmasked;
            buffer[j + 2]= (byte)redmasked;
   	 
		 }
		return buffer;
	}
    
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public int getColor_depth() {
		return color_depth;
	}
	public PaletteData getPalette() {
		return paletteData;
	}
	public ImageData getImageData() {
		return imageData;
	}
	public void setImageData(ImageData imageData) {
		this.imageData = imageData;
	}

}
