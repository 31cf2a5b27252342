/*
 * Checks the rules the editor library's services depend on, one Robolectric test each. An action
 * list from MoaActionFactory is cloned, encoded to JSON with JSONWriter and round-tripped through
 * Java serialization. MoaColorParameter's hex form is pinned. PluginService's available filter
 * packs are checked against a version window after an external package update.
 * HiResService.manageHiResSize is checked to scale images down while keeping their ratio. The
 * plugin test needs a set-up Activity so that EditorContext can hand out the service.
 */
package com.aviary.android.feather.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.moa.JSONWriter;
import com.aviary.android.feather.library.moa.MoaAction;
import com.aviary.android.feather.library.moa.MoaActionFactory;
import com.aviary.android.feather.library.moa.MoaActionList;
import com.aviary.android.feather.library.moa.MoaColorParameter;
import com.aviary.android.feather.library.plugins.ExternalPacksTask.ExternalPackage;
import com.aviary.android.feather.library.services.HiResService;
import com.aviary.android.feather.library.services.PluginService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules the services rest on: action list JSON, colour encoding, version window, sizes. */
@RunWith ( RobolectricTestRunner.class )
public class MoaRulesTest {

	@Test
	public void actionListJson() throws Exception {
		MoaActionList list = MoaActionFactory.actionList( "redeye2", "flip" );
		MoaAction brush = list.get( 0 );
		brush.setValue( "points", new ArrayList<Object>( Arrays.asList( Arrays.asList( 1, 2 ), new MoaColorParameter( 0xff00ff00 ) ) ) );
		list.get( 1 ).setValue( "vertical", true );
		// The clone is taken before the second setValue, so the encoded copy must still show
		// "vertical" true; this proves later changes to the original do not reach it.
		MoaActionList copy = (MoaActionList) list.clone();
		list.get( 1 ).setValue( "vertical", false );

		JSONObject root = new JSONObject( JSONWriter.encode( copy, MoaActionFactory.metadata() ) );
		assertEquals( 1, root.getJSONObject( "metadata" ).getInt( "moaversion" ) );
		JSONArray actions = root.getJSONArray( "actionlist" );
		// The colour parameter inside the list is written as its eight-digit hex string, while the
		// plain number pair stays a JSON array.
		assertEquals( "{\"action\":\"redeye2\",\"points\":[[1,2],\"ff00ff00\"]}", actions.get( 0 ).toString() );
		// flip's "horizontal" appears as false although the test never set it, so an encoded
		// action also carries the parameters left at their defaults.
		assertEquals( "{\"action\":\"flip\",\"horizontal\":false,\"vertical\":true}", actions.get( 1 ).toString() );

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream( bytes ).writeObject( copy );
		MoaActionList read = (MoaActionList) new ObjectInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ).readObject();
		// Comparing the two encodings instead of the objects checks that serialization keeps every
		// value the JSON depends on, the colour parameter included.
		assertEquals( JSONWriter.encode( copy, MoaActionFactory.metadata() ), JSONWriter.encode( read, MoaActionFactory.metadata() ) );
	}

	@Test
	public void colourEncodesAsEightHexDigits() {
		assertEquals( "ffff0000", new MoaColorParameter( 0xffff0000 ).encode() );
		assertEquals( "0000ff00", new MoaColorParameter( 0x0000ff00 ).encode() );
		// Leading zeros are kept, so a zero alpha or a zero colour still gives eight digits.
		assertEquals( "00000000", new MoaColorParameter( 0 ).encode() );
	}

	@Test
	public void availablePacksFitTheEngineVersion() {
		Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
		PluginService plugins = new EditorContext( activity ).getService( PluginService.class );
		assertEquals( 1, plugins.getAvailable( FeatherIntent.PluginType.TYPE_STICKER ).length );

		Bundle list = new Bundle();
		// The expected result keeps the packages whose two numbers bracket 1, with -1 as an open
		// upper end. "p.open" (1, -1), "p.window" (0, 3) and "p.exact" (1, 1) pass. "p.newer" (2,
		// -1) starts above 1 and "p.older" (0, 0) ends below it.
		list.putSerializable( "list", new ArrayList<ExternalPackage>( Arrays.asList( EditorExample.external( "p.open", 1, -1 ),
				EditorExample.external( "p.window", 0, 3 ), EditorExample.external( "p.exact", 1, 1 ), EditorExample.external( "p.newer", 2, -1 ),
				EditorExample.external( "p.older", 0, 0 ) ) ) );
		plugins.updateExternalPackages( list );
		ArrayList<String> names = new ArrayList<String>();
		for ( PluginService.FeatherExternalPack pack : plugins.getAvailable( FeatherIntent.PluginType.TYPE_FILTER ) ) {
			names.add( pack.getPackageName() );
		}
		// The kept packs come back in the order they were passed in, so filtering drops entries
		// without sorting them.
		assertEquals( Arrays.asList( "p.open", "p.window", "p.exact" ), names );
		// The sticker pack available before the update is gone afterwards, so
		// updateExternalPackages replaces the whole available set rather than adding to it.
		assertEquals( 0, plugins.getAvailable( FeatherIntent.PluginType.TYPE_STICKER ).length );
	}

	@Test
	public void hiResSizeKeepsTheRatioUnderTheLimit() {
		int[] landscape = { 4000, 3000 };
		// For 4000x3000 with limit 2048, the longer side becomes 2048 and the other side scales by
		// the same factor: 3000 * 2048 / 4000 = 1536.
		HiResService.manageHiResSize( landscape, 2048 );
		assertArrayEquals( new int[] { 2048, 1536 }, landscape );
		int[] portrait = { 1000, 3000 };
		// In portrait the longer side is the height: 3000 becomes 1500, and 1000 is halved to 500.
		HiResService.manageHiResSize( portrait, 1500 );
		assertArrayEquals( new int[] { 500, 1500 }, portrait );
		int[] small = { 800, 600 };
		// Both sides are already under the limit, so the array is left unchanged.
		HiResService.manageHiResSize( small, 2048 );
		assertArrayEquals( new int[] { 800, 600 }, small );
		int max = HiResService.getManagedMaxHighResolutionImageSize();
		int[] huge = { max * 2, max };
		// The one-argument overload uses getManagedMaxHighResolutionImageSize as its limit, so a
		// 2:1 image of width 2*max comes out as max by max/2.
		HiResService.manageHiResSize( huge );
		assertArrayEquals( new int[] { max, max / 2 }, huge );
	}
}
