package com.aviary.android.feather.library.moa;

import android.graphics.Bitmap;

/**
 * Stand-in for the image-editing library's native engine run (a native library that cannot be had
 * here): a plain Java pass over the pixels. rotate90 and flip move the pixels; brightness,
 * contrast, saturation and colortemp shift the colours by their "value"; every other action
 * leaves the pixels as they are. The result is scaled into the output bitmap when one is given
 * (the input itself for a run in place), else a new bitmap is made.
 */
public class MoaResult {

	public Bitmap outputBitmap;

	/** Set to 0 from another thread to stop the run before its next action. */
	public volatile int active;

	private final MoaActionList mActions;
	private final Bitmap mInput;
	private final int mWidth, mHeight;

	/** width and height give the size of a new output; -1 takes the size the actions give. */
	public MoaResult( MoaActionList actions, Bitmap input, Bitmap output, int width, int height ) {
		mActions = actions;
		mInput = input;
		outputBitmap = output;
		mWidth = width;
		mHeight = height;
		active = 1;
	}

	public void execute() {
		int w = mInput.getWidth(), h = mInput.getHeight();
		int[] px = new int[w * h];
		mInput.getPixels( px, 0, w, 0, 0, w, h );

		for ( MoaAction action : mActions.getActions() ) {
			if ( active == 0 ) break;
			String name = action.getName();
			if ( "rotate90".equals( name ) ) {
				int turns = ( ( number( action.getValue( "angle" ) ) / 90 ) % 4 + 4 ) % 4;
				for ( int i = 0; i < turns; i++ ) {
					px = rotate( px, w, h );
					int t = w; w = h; h = t;
				}
			} else if ( "flip".equals( name ) ) {
				px = flip( px, w, h, Boolean.TRUE.equals( action.getValue( "horizontal" ) ), Boolean.TRUE.equals( action.getValue( "vertical" ) ) );
			} else if ( MoaActionFactory.isRange( name ) && action.getValue( "value" ) instanceof MoaFloatParameter ) {
				shift( px, name, ( (MoaFloatParameter) action.getValue( "value" ) ).getValue() / 100f );
			}
		}

		if ( outputBitmap == null ) {
			outputBitmap = Bitmap.createBitmap( mWidth > 0 ? mWidth : w, mHeight > 0 ? mHeight : h, Bitmap.Config.ARGB_8888 );
		}
		int ow = outputBitmap.getWidth(), oh = outputBitmap.getHeight();
		int[] out = new int[ow * oh];
		for ( int y = 0; y < oh; y++ ) {
			for ( int x = 0; x < ow; x++ ) {
				out[y * ow + x] = px[( y * h / oh ) * w + x * w / ow];
			}
		}
		outputBitmap.setPixels( out, 0, ow, 0, 0, ow, oh );
		active = 0;
	}

	static int number( Object value ) {
		return value instanceof Number ? ( (Number) value ).intValue() : 0;
	}

	/** a quarter turn clockwise */
	static int[] rotate( int[] px, int w, int h ) {
		int[] out = new int[px.length];
		for ( int y = 0; y < h; y++ ) {
			for ( int x = 0; x < w; x++ ) {
				out[x * h + ( h - 1 - y )] = px[y * w + x];
			}
		}
		return out;
	}

	static int[] flip( int[] px, int w, int h, boolean horizontal, boolean vertical ) {
		int[] out = new int[px.length];
		for ( int y = 0; y < h; y++ ) {
			for ( int x = 0; x < w; x++ ) {
				out[( vertical ? h - 1 - y : y ) * w + ( horizontal ? w - 1 - x : x )] = px[y * w + x];
			}
		}
		return out;
	}

	/** amount from -1 to 1 */
	static void shift( int[] px, String name, float amount ) {
		for ( int i = 0; i < px.length; i++ ) {
			int c = px[i];
			float r = ( c >> 16 ) & 0xff, g = ( c >> 8 ) & 0xff, b = c & 0xff;
			if ( "brightness".equals( name ) ) {
				r += 255 * amount; g += 255 * amount; b += 255 * amount;
			} else if ( "contrast".equals( name ) ) {
				float k = 1 + amount;
				r = 128 + ( r - 128 ) * k; g = 128 + ( g - 128 ) * k; b = 128 + ( b - 128 ) * k;
			} else if ( "saturation".equals( name ) ) {
				float l = 0.299f * r + 0.587f * g + 0.114f * b, k = 1 + amount;
				r = l + ( r - l ) * k; g = l + ( g - l ) * k; b = l + ( b - l ) * k;
			} else if ( "colortemp".equals( name ) ) {
				r += 64 * amount; b -= 64 * amount;
			}
			px[i] = ( c & 0xff000000 ) | ( clamp( r ) << 16 ) | ( clamp( g ) << 8 ) | clamp( b );
		}
	}

	static int clamp( float v ) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}
}
