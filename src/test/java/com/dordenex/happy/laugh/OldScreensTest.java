/*
 * Runs the compose screen through picking a place. A long press on the locate button starts the
 * place picker for a result, and the test runs that picker and passes its result back by hand. It
 * then sends the status and checks that SendService delivers it to the Store with the picked
 * coordinates. The fixed location is given through a system property, which is set in the test and
 * cleared after it.
 */
package com.dordenex.happy.laugh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

/** The older screens that the program reaches. */
public class OldScreensTest extends AppTestCase {

	@After
	public void clearFix() {
		// System properties live for the whole JVM, so the fixed location is removed after each
		// test rather than leaking into later ones.
		System.clearProperty("location.fix");
	}

	@Test
	public void aPlacePickedFromTheLocateButtonGoesWithTheStatus() {
		// The assertions read this value back as coordinates 31.23 and 121.47 and the place name
		// "Bund, Shanghai", whose own comma survives.
		System.setProperty("location.fix", "31.23,121.47,Bund, Shanghai");
		NewActivity compose = Robolectric.buildActivity(NewActivity.class, new Intent(ctx, NewActivity.class)).setup().get();
		compose.findViewById(R.id.new_locate).performLongClick();
		ShadowActivity.IntentForResult request = shadowOf(compose).getNextStartedActivityForResult();
		ChooseLocationActivity picker = Robolectric.buildActivity(ChooseLocationActivity.class, request.intent).setup().get();
		ListView places = (ListView) picker.findViewById(R.id.home_listview);
		waitFor("the nearby places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		places.performItemClick(null, 0, 0);
		// The picker was built on its own, so its result code and intent are handed to the compose
		// activity explicitly.
		shadowOf(compose).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Bund, Shanghai", ((TextView) compose.findViewById(R.id.item_address_content)).getText().toString());

		String text = "from the Bund " + System.nanoTime();
		((EditText) compose.findViewById(R.id.new_edit)).setText(text);
		compose.findViewById(R.id.new_send).performClick();
		// Skips the application's recorded service starts until the one for SendService; the
		// earlier entries belong to other services.
		Intent service;
		do
			service = shadowOf((Application) ctx).getNextStartedService();
		while (!service.getComponent().getClassName().equals(SendService.class.getName()));
		Robolectric.buildService(SendService.class, service).create().startCommand(0, 1);
		waitFor("the status on the server", () -> store().statuses().stream().anyMatch(s -> s.text.equals(text)));
		Store.Status status = store().statuses().stream().filter(s -> s.text.equals(text)).findFirst().get();
		// Compares both coordinates within 1e-6.
		assertArrayEquals(new double[]{31.23, 121.47}, status.geo, 1e-6);
	}
}
