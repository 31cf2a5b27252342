/*
 * Later steps build on earlier ones: the brightness and adjust filters feed their actions to the
 * hi-res session, the plugin list feeds the effects step, and the views laid out in the drag layer
 * are what the touches hit. Hi-res results are read back from content provider rows after waiting
 * on them. The static helpers and the two nested classes are also used by EditorServicesTest.
 */
package com.aviary.android.feather.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.filters.AdjustFilter;
import com.aviary.android.feather.library.filters.FilterLoaderFactory;
import com.aviary.android.feather.library.filters.FilterService;
import com.aviary.android.feather.library.filters.INativeRangeFilter;
import com.aviary.android.feather.library.moa.JSONWriter;
import com.aviary.android.feather.library.moa.Moa;
import com.aviary.android.feather.library.moa.MoaActionFactory;
import com.aviary.android.feather.library.plugins.ExternalPacksTask.ExternalPackage;
import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.services.ConfigService;
import com.aviary.android.feather.library.services.DragControllerService;
import com.aviary.android.feather.library.services.EffectsService;
import com.aviary.android.feather.library.services.HiResService;
import com.aviary.android.feather.library.services.PluginService;
import com.aviary.android.feather.library.services.drag.DragView;
import com.aviary.android.feather.library.services.drag.DropTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The README's example of the image-editing library: an EffectContext over an Activity and,
 * through it, each service's job, printing what each returned.
 */
@RunWith ( RobolectricTestRunner.class )
public class EditorExample {

	// One session id names both the sessions and the actions content URIs read below.
	static final String SESSION = "session-1";
	static final String VINTAGE = FeatherIntent.PLUGIN_BASE_PACKAGE + "vintage";
	static final String HATS = FeatherIntent.PLUGIN_BASE_PACKAGE + "hats";

	@Test
	public void run() throws Exception {
		// setup() drives the activity to resumed so it has a window; the drag step needs window
		// tokens and on-screen positions.
		Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
		EditorContext editor = new EditorContext( activity );

		// a filter on a bitmap
		FilterService filters = editor.getService( FilterService.class );
		AdjustFilter adjust = (AdjustFilter) filters.load( FilterLoaderFactory.Filters.ADJUST );
		adjust.setRotation( 90 );
		adjust.setFlip( true, false );
		Bitmap photo = photo( 40, 20 );
		// A 90-degree turn with a horizontal flip. The print shows the width and height that came
		// out, so any swap from 40x20 is visible.
		Bitmap turned = adjust.execute( photo, null, -1, -1 );
		print( "filter", "ADJUST on 40x20 gave " + turned.getWidth() + "x" + turned.getHeight() );
		print( "filter", "action list " + JSONWriter.encode( adjust.getActions(), MoaActionFactory.metadata() ) );
		INativeRangeFilter brightness = (INativeRangeFilter) filters.load( FilterLoaderFactory.Filters.BRIGHTNESS );
		brightness.setValue( 50f );
		Bitmap brighter = brightness.execute( photo, null, -1, -1 );
		// Pixel 0,0 lies in the red half, Color.rgb(160, 40, 40), which hex prints as ffa02828
		// before brightening.
		print( "filter", "BRIGHTNESS 50 turned pixel " + hex( photo.getPixel( 0, 0 ) ) + " into " + hex( brighter.getPixel( 0, 0 ) ) );

		// a hi-res session and its actions
		HiResService hires = editor.getService( HiResService.class );
		// Started before any load, as in the test.
		hires.start();
		final Uri shot = Uri.fromFile( jpeg( activity, "shot.jpg", ExifInterface.ORIENTATION_ROTATE_90 ) );
		hires.load( SESSION, "shot", shot );
		hires.execute( SESSION, "shot", brightness.getActions() );
		final Uri actions = FeatherContentProvider.ActionsDbColumns.getContentUri( SESSION );
		final Context context = activity;
		// The load records one action for the EXIF ROTATE_90 and the execute adds the brightness
		// one, so two rows are awaited. waitFor's boolean is ignored, and the dump prints whatever
		// arrived within 5 s.
		EditorContext.waitFor( () -> EditorContext.rows( context, actions ).size() == 2, 5000 );
		printRows( activity );
		final Uri second = Uri.fromFile( jpeg( activity, "second.jpg", ExifInterface.ORIENTATION_NORMAL ) );
		// replace drops the earlier actions, as the test asserts. After the adjust run, the wait
		// therefore looks for one action row and a session row naming second.
		hires.replace( SESSION, "second", second );
		hires.execute( SESSION, "second", adjust.getActions() );
		EditorContext.waitFor( () -> EditorContext.rows( context, actions ).size() == 1
				&& EditorContext.rows( context, FeatherContentProvider.SessionsDbColumns.getContentUri( SESSION ) ).get( 0 ).contains( "second" ), 5000 );
		print( "hires", "after replace with second.jpg:" );
		printRows( activity );
		hires.dispose();

		// installed and available packs
		Packs.install( activity, VINTAGE, FeatherIntent.PluginType.TYPE_FILTER, "Vintage" );
		// The two installs give one filter pack and one sticker pack, so each installed list below
		// holds one.
		Packs.install( activity, HATS, FeatherIntent.PluginType.TYPE_STICKER, "Hats" );
		PluginService plugins = editor.getService( PluginService.class );
		plugins.registerOnUpdateListener( data -> print( "plugins", "update done" ) );
		// The empty Bundle is the delta handed on to the update listener.
		plugins.update( Packs.installed( activity ), new Bundle() );
		for ( PluginService.FeatherInternalPack pack : plugins.getInstalledFilters() ) {
			print( "plugins", "installed filter pack " + pack.getPackageName() + " \"" + pack.getLabel( FeatherIntent.PluginType.TYPE_FILTER ) + "\"" );
		}
		for ( PluginService.FeatherInternalPack pack : plugins.getInstalledStickers() ) {
			print( "plugins", "installed sticker pack " + pack.getPackageName() + " \"" + pack.getLabel( FeatherIntent.PluginType.TYPE_STICKER ) + "\"" );
		}
		Bundle list = new Bundle();
		// Offered packs go in under the key list. Each carries a minimum and maximum engine
		// version; the printed summary reads -1 as no upper bound.
		list.putSerializable( "list", new ArrayList<ExternalPackage>( Arrays.asList( external( VINTAGE, 1, -1 ),
				external( FeatherIntent.PLUGIN_BASE_PACKAGE + "retro", 1, 3 ), external( FeatherIntent.PLUGIN_BASE_PACKAGE + "future", 2, -1 ),
				external( FeatherIntent.PLUGIN_BASE_PACKAGE + "old", 0, 0 ) ) ) );
		plugins.updateExternalPackages( list );
		print( "plugins", "offered vintage (1..), retro (1..3), future (2..), old (0..0) for engine version " + Moa.getVersion() );
		// Lists what getAvailable kept of the four, to compare against the ranges and engine
		// version printed above.
		for ( PluginService.FeatherExternalPack pack : plugins.getAvailable( FeatherIntent.PluginType.TYPE_FILTER ) ) {
			print( "plugins", "available filter pack " + pack.getPackageName() + " \"" + pack.getLabel( FeatherIntent.PluginType.TYPE_FILTER ) + "\"" );
		}

		// a filter pack's library
		EffectsService effects = editor.getService( EffectsService.class );
		// Adds and then removes the vintage pack's library, printing the result, the installed
		// flag and the registry each time. The test expects NoError on adding and true on removal.
		print( "effects", "add " + VINTAGE + ": " + effects.addSharedLibrary( activity, plugins.getFilter( VINTAGE ) ) + ", installed "
				+ effects.installed( plugins.getFilter( VINTAGE ) ) + ", registry " + effects.getRegistry() );
		print( "effects", "remove: " + effects.removeSharedLibrary( activity, plugins.getFilter( VINTAGE ) ) + ", installed "
				+ effects.installed( plugins.getFilter( VINTAGE ) ) + ", registry " + effects.getRegistry() );

		// config values
		ConfigService config = editor.getService( ConfigService.class );
		// Uses framework resources, so the values exist without an app resource file.
		print( "config", "integer config_shortAnimTime " + config.getInteger( android.R.integer.config_shortAnimTime ) + ", colour holo_blue_dark "
				+ hex( config.getColor( android.R.color.holo_blue_dark ) ) + ", string ok \"" + config.getString( android.R.string.ok )
				+ "\", string array phoneTypes " + Arrays.toString( config.getStringArray( android.R.array.phoneTypes ) ) );

		// a drag and its drop
		TextView sticker = new TextView( activity );
		sticker.setText( "★" );
		DropBox box = new DropBox( activity );
		editor.getDragLayer().addView( sticker, new FrameLayout.LayoutParams( 60, 60 ) );
		// The margins set the 100x100 box apart from the 60x60 sticker, so the drop lands on the
		// box alone.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( 100, 100 );
		lp.leftMargin = 150;
		lp.topMargin = 200;
		editor.getDragLayer().addView( box, lp );
		// Idling the main looper runs layout, so getLocationOnScreen in touch sees the placed
		// views.
		shadowOf( Looper.getMainLooper() ).idle();
		DragControllerService drag = editor.getService( DragControllerService.class );
		// The controller is activated and given the layer's window token and its drop target
		// before any drag starts.
		drag.activate();
		drag.setWindowToken( editor.getDragLayer().getWindowToken() );
		drag.addDropTarget( box );
		Source source = new Source();
		// The down touch at 30,30 inside the sticker comes before startDrag, the same order the
		// test uses.
		touch( editor, MotionEvent.ACTION_DOWN, sticker, 30, 30 );
		drag.startDrag( sticker, source, "sticker ★", DragControllerService.DRAG_ACTION_MOVE, true );
		print( "drag", "started: dragging " + drag.isDragging() + ", sticker visible " + ( sticker.getVisibility() == View.VISIBLE ) );
		// The test shows onDrop reporting points relative to the box, so the up at 50,40 should
		// leave box.dropped as sticker ★ at 50,40.
		touch( editor, MotionEvent.ACTION_MOVE, box, 40, 30 );
		touch( editor, MotionEvent.ACTION_UP, box, 50, 40 );
		print( "drag", "dropped: box got " + box.dropped + ", source told " + source.result + ", dragging " + drag.isDragging()
				+ ", sticker visible " + ( sticker.getVisibility() == View.VISIBLE ) );
	}

	static void print( String service, String line ) {
		System.out.println( "[" + service + "] " + line );
	}

	static String hex( int color ) {
		// %08x prints the int as eight lowercase hex digits, alpha first. Negative colours print
		// as their two's-complement bits, e.g. opaque white, -1, as ffffffff.
		return String.format( "%08x", color );
	}

	// Dumps both tables for SESSION: session rows first, then action rows.
	static void printRows( Context context ) {
		for ( String row : EditorContext.rows( context, FeatherContentProvider.SessionsDbColumns.getContentUri( SESSION ) ) ) {
			print( "hires", "session row " + row );
		}
		for ( String row : EditorContext.rows( context, FeatherContentProvider.ActionsDbColumns.getContentUri( SESSION ) ) ) {
			print( "hires", "action row " + row );
		}
	}

	/** a width x height picture: red on the left half, blue on the right */
	static Bitmap photo( int width, int height ) {
		Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		for ( int x = 0; x < width; x++ ) {
			for ( int y = 0; y < height; y++ ) {
				// For width 40, columns 0 to 19 are red and 20 to 39 blue; with an odd width the
				// middle column goes to blue.
				bitmap.setPixel( x, y, x < width / 2 ? Color.rgb( 160, 40, 40 ) : Color.rgb( 40, 40, 160 ) );
			}
		}
		return bitmap;
	}

	/** a JPEG in the cache dir with the given EXIF orientation */
	static File jpeg( Context context, String name, int orientation ) throws Exception {
		File file = new File( context.getCacheDir(), name );
		FileOutputStream out = new FileOutputStream( file );
		// The JPEG is written first and the orientation added afterwards, since saveAttributes
		// rewrites the EXIF of an existing file.
		photo( 40, 20 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
		out.close();
		ExifInterface exif = new ExifInterface( file.getPath() );
		// The orientation constant is stored as its decimal text.
		exif.setAttribute( ExifInterface.TAG_ORIENTATION, String.valueOf( orientation ) );
		exif.saveAttributes();
		return file;
	}

	static ExternalPackage external( String packageName, int minVersion, int maxVersion ) {
		// The text after the last dot names the pack, e.g. a.b.retro gives retro.
		String name = packageName.substring( packageName.lastIndexOf( '.' ) + 1 );
		// Every offered pack is a filter pack; only the name and the version range vary.
		return new ExternalPackage( packageName, name, "Default", null, 0L, FeatherIntent.PluginType.TYPE_FILTER, minVersion, maxVersion, false );
	}

	/** A touch at x, y of view, handed to the drag layer the way its window would. */
	static void touch( EditorContext editor, int action, View view, int x, int y ) {
		int[] loc = new int[2];
		// The view's on-screen corner is added so that x and y are relative to the view.
		view.getLocationOnScreen( loc );
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain( now, now, action, loc[0] + x, loc[1] + y, 0 );
		editor.getDragLayer().dispatchTouchEvent( ev );
		// Returned to MotionEvent's pool once dispatched.
		ev.recycle();
	}

	static class Source implements DragControllerService.DragSource {
		String result;
		DragControllerService controller;

		@Override
		public void onDropCompleted( View target, boolean success ) {
			// A successful drop on a DropBox, for example, gives accepted by DropBox.
			result = ( success ? "accepted by " : "refused by " ) + target.getClass().getSimpleName();
		}

		@Override
		public void setDragController( DragControllerService c ) {
			controller = c;
		}

		@Override
		public DragControllerService getDragController() {
			return controller;
		}
	}

	/** A drop target that takes any drop and keeps what it got. */
	static class DropBox extends FrameLayout implements DropTarget {
		String dropped;

		DropBox( Context context ) {
			super( context );
		}

		@Override
		public boolean acceptDrop( DragControllerService.DragSource source, int x, int y, int xOffset, int yOffset, DragView view, Object info ) {
			// Accepts every drop, whatever the source or point.
			return true;
		}

		@Override
		public void onDrop( DragControllerService.DragSource source, int x, int y, int xOffset, int yOffset, DragView view, Object info ) {
			// Keeps the payload and the point; in the test this reads star at 10,20.
			dropped = info + " at " + x + "," + y;
		}

		@Override
		public void onDragEnter( DragControllerService.DragSource source, int x, int y, int xOffset, int yOffset, DragView view, Object info ) {}

		@Override
		public void onDragOver( DragControllerService.DragSource source, int x, int y, int xOffset, int yOffset, DragView view, Object info ) {}

		@Override
		public void onDragExit( DragControllerService.DragSource source, int x, int y, int xOffset, int yOffset, DragView view, Object info ) {}
	}
}
