/*
 * Checks each editor service with assertions. setUp builds a fresh activity and EditorContext for
 * every test, so cached services never carry over from one test to the next. The bitmap, JPEG,
 * touch and drop helpers come from EditorExample. The hi-res checks read content provider rows
 * inside waitFor instead of straight after the calls.
 */
package com.aviary.android.feather.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.filters.AdjustFilter;
import com.aviary.android.feather.library.filters.FilterLoaderFactory;
import com.aviary.android.feather.library.filters.FilterService;
import com.aviary.android.feather.library.filters.INativeRangeFilter;
import com.aviary.android.feather.library.moa.MoaFloatParameter;
import com.aviary.android.feather.library.plugins.PluginManagerTask;
import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.services.DragControllerService;
import com.aviary.android.feather.library.services.EffectsService;
import com.aviary.android.feather.library.services.HiResService;
import com.aviary.android.feather.library.services.PluginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

/** Each service's job, run through an EffectContext over an Activity as a caller does. */
@RunWith ( RobolectricTestRunner.class )
public class EditorServicesTest {

	Activity activity;
	EditorContext editor;

	@Before
	public void setUp() {
		// setup() takes the activity to resumed, which gives the drag layer a window.
		activity = Robolectric.buildActivity( Activity.class ).setup().get();
		editor = new EditorContext( activity );
	}

	@Test
	public void filterRunsOnABitmap() throws Exception {
		FilterService filters = editor.getService( FilterService.class );
		AdjustFilter adjust = (AdjustFilter) filters.load( FilterLoaderFactory.Filters.ADJUST );
		adjust.setRotation( 90 );
		adjust.execute( EditorExample.photo( 40, 20 ), null, -1, -1 );
		// This is an object comparison: the stored angle must be an Integer equal to 90, not a
		// float.
		assertEquals( 90, adjust.getActions().get( 0 ).getValue( "angle" ) );

		INativeRangeFilter contrast = (INativeRangeFilter) filters.load( FilterLoaderFactory.Filters.CONTRAST );
		contrast.setValue( 20f );
		// With a delta of 0, the float held by the parameter must match 20 exactly.
		assertEquals( 20f, ( (MoaFloatParameter) contrast.getActions().get( 0 ).getValue( "value" ) ).getValue(), 0 );
		// Filters also load by string name, and sharpen's first action carries that same name.
		assertEquals( "sharpen", filters.load( "sharpen" ).getActions().get( 0 ).getName() );
	}

	// Native graphics mode gives real bitmap and JPEG handling in place of the legacy shadows.
	@Test
	@GraphicsMode( GraphicsMode.Mode.NATIVE )
	public void hiResSessionKeepsItsActionsAndReplaceClearsThem() throws Exception {
		HiResService hires = editor.getService( HiResService.class );
		hires.start();
		Uri shot = Uri.fromFile( EditorExample.jpeg( activity, "a.jpg", ExifInterface.ORIENTATION_ROTATE_90 ) );
		final Uri sessions = FeatherContentProvider.SessionsDbColumns.getContentUri( "s" );
		final Uri actions = FeatherContentProvider.ActionsDbColumns.getContentUri( "s" );
		hires.load( "s", "a", shot );
		// The EXIF ROTATE_90 on its own yields one action row, awaited for up to 5 s.
		assertTrue( EditorContext.waitFor( () -> EditorContext.rows( activity, actions ).size() == 1, 5000 ) );
		// file_name is the last column of the session row, so endsWith checks that it holds the
		// loaded URI.
		assertTrue( EditorContext.rows( activity, sessions ).get( 0 ).endsWith( "file_name=" + shot ) );
		assertTrue( EditorContext.rows( activity, actions ).get( 0 ).contains( "{\"action\":\"rotate90\",\"angle\":90}" ) );

		Uri second = Uri.fromFile( EditorExample.jpeg( activity, "b.jpg", ExifInterface.ORIENTATION_NORMAL ) );
		hires.replace( "s", "b", second );
		// The session row is rewritten in place: it ends with b.jpg, its action rows are gone, and
		// there is still only one session row.
		assertTrue( EditorContext.waitFor( () -> EditorContext.rows( activity, sessions ).get( 0 ).endsWith( "b.jpg" ), 5000 ) );
		assertEquals( 0, EditorContext.rows( activity, actions ).size() );
		assertEquals( 1, EditorContext.rows( activity, sessions ).size() );
		hires.dispose();
	}

	@Test
	public void pluginsListInstalledPacks() {
		Packs.install( activity, EditorExample.VINTAGE, FeatherIntent.PluginType.TYPE_FILTER, "Vintage" );
		Packs.install( activity, EditorExample.HATS, FeatherIntent.PluginType.TYPE_STICKER, "Hats" );
		PluginService plugins = editor.getService( PluginService.class );
		// A one-element array lets the lambda store what the listener was given.
		final Bundle[] seen = new Bundle[1];
		plugins.registerOnUpdateListener( data -> seen[0] = data );
		Bundle delta = new Bundle();
		plugins.update( Packs.installed( activity ), delta );

		// Bundle does not override equals, so this passes only if the listener got the very delta
		// passed to update.
		assertEquals( delta, seen[0] );
		// Of the two installed packs, only Vintage is a filter pack.
		PluginService.FeatherInternalPack[] filters = plugins.getInstalled( FeatherIntent.PluginType.TYPE_FILTER );
		assertEquals( 1, filters.length );
		assertEquals( "Vintage", filters[0].getLabel( FeatherIntent.PluginType.TYPE_FILTER ) );
		assertEquals( EditorExample.HATS, plugins.getInstalledStickers()[0].getPackageName() );
		assertEquals( 0, plugins.getDefault().getType().type );

		// the host itself as a filter pack is found under its own name
		Map<String, PluginManagerTask.ApplicationType> withHost = Packs.installed( activity );
		// The host's own package is added as a filter application next to the installed packs,
		// then looked up by that name.
		withHost.put( activity.getPackageName(), new PluginManagerTask.ApplicationType( activity.getPackageName(), FeatherIntent.PluginType.TYPE_FILTER, activity.getApplicationInfo() ) );
		plugins.update( withHost, delta );
		assertEquals( activity.getPackageName(), plugins.getFilter( activity.getPackageName() ).getPackageName() );
	}

	@Test
	public void effectsInstallsAndRemovesAFilterPackLibrary() {
		Packs.install( activity, EditorExample.VINTAGE, FeatherIntent.PluginType.TYPE_FILTER, "Vintage" );
		Packs.install( activity, EditorExample.HATS, FeatherIntent.PluginType.TYPE_STICKER, "Hats" );
		PluginService plugins = editor.getService( PluginService.class );
		plugins.update( Packs.installed( activity ), new Bundle() );
		EffectsService effects = editor.getService( EffectsService.class );
		PluginService.FeatherInternalPack vintage = plugins.getFilter( EditorExample.VINTAGE );

		assertEquals( EffectsService.PluginError.NoError, effects.addSharedLibrary( activity, vintage ) );
		assertTrue( effects.installed( vintage ) );
		// Adding a pack that is already installed fails with UnknownError, and so does adding a
		// sticker pack.
		assertEquals( EffectsService.PluginError.UnknownError, effects.addSharedLibrary( activity, vintage ) );
		assertEquals( EffectsService.PluginError.UnknownError, effects.addSharedLibrary( activity, plugins.getInstalledStickers()[0] ) );
		// Removal reports true and clears the installed flag.
		assertTrue( effects.removeSharedLibrary( activity, vintage ) );
		assertFalse( effects.installed( vintage ) );
	}

	@Test
	public void dragDropsOnTheTargetUnderTheFinger() {
		TextView sticker = new TextView( activity );
		EditorExample.DropBox box = new EditorExample.DropBox( activity );
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( 100, 100 );
		// The box starts 150 px across, beside the 60x60 sticker, with no top margin.
		lp.leftMargin = 150;
		editor.getDragLayer().addView( sticker, new FrameLayout.LayoutParams( 60, 60 ) );
		editor.getDragLayer().addView( box, lp );
		// Layout must run before touch reads screen positions.
		Shadows.shadowOf( Looper.getMainLooper() ).idle();
		DragControllerService drag = editor.getService( DragControllerService.class );
		drag.activate();
		drag.addDropTarget( box );
		EditorExample.Source source = new EditorExample.Source();

		EditorExample.touch( editor, MotionEvent.ACTION_DOWN, sticker, 30, 30 );
		drag.startDrag( sticker, source, "star", DragControllerService.DRAG_ACTION_COPY, true );
		assertTrue( drag.isDragging() );
		// An up at 10,20 inside the box, with no move before it, ends the drag on the box; onDrop
		// reports the point relative to the box.
		EditorExample.touch( editor, MotionEvent.ACTION_UP, box, 10, 20 );
		assertEquals( "star at 10,20", box.dropped );
		assertEquals( "accepted by DropBox", source.result );
		// The drag is over once the up has been handled.
		assertFalse( drag.isDragging() );
	}
}
