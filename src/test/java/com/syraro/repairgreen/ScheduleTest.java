/*
 * Launches Schedule under Robolectric, fills in its form, clicks submit and checks the toast or
 * dialog that follows, with SendServer on loopback as the backend. Submission runs a real HTTP
 * request off the main thread, so submitAndWait polls while draining the main looper.
 * SendServer.requests is static and outlives each test, so expected request numbers come from its
 * size rather than fixed values.
 */
package com.syraro.repairgreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import stubs.SendServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private Schedule launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.syraro.repairgreen");
		// Fails unless Schedule is the package's launcher activity.
		assertEquals(Schedule.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Schedule.class, intent).setup().get();
	}

	private void fill(Schedule s, String name, String email) {
		s.name.setText(name);
		s.mobile.setText("9876543210");
		s.email.setText(email);
		s.address.setText("12 Main Road");
		s.pincode.setText("600001");
		s.brand.setText("Acme");
		s.problem.setText("Fridge not cooling");
		// Moving focus away from every field lets the focus assertions prove that validation moved
		// it to the failing field.
		s.problem.requestFocus();
	}

	private AlertDialog submitAndWait(Schedule s) throws Exception {
		s.btnSubmit.performClick();
		// Polls 200 times at 50 ms, about 10 seconds in all. Each round idles the main looper so
		// that onPostExecute can run and show the dialog.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	private void assertOkOpensFreshForm(Schedule s, AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK is expected to start a new Schedule activity.
		assertEquals(Schedule.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launcherOpensTheFormWithEveryField() {
		Schedule s = launch();
		for (View field : new View[] {s.name, s.mobile, s.email, s.address, s.pincode, s.brand, s.problem, s.btnSubmit}) {
			assertNotNull(field);
		}
		assertNotNull(s.city.getSelectedItem());
		assertNotNull(s.prefer_time.getSelectedItem());
	}

	@Test
	public void actionBarShowsNoItems() {
		Schedule s = launch();
		assertNotNull(s.getActionBar());
		// A PopupMenu is used only as a source of an empty Menu.
		Menu menu = new PopupMenu(s, s.btnSubmit).getMenu();
		assertTrue(s.onCreateOptionsMenu(menu));
		assertEquals(0, menu.size());
	}

	@Test
	public void wrongInputSendsNothingAndFocusesTheField() {
		Schedule s = launch();
		// An empty name fails the length rule.
		fill(s, "", "ravi@example.com");
		s.btnSubmit.performClick();
		assertEquals("Please enter correct details", ShadowToast.getTextOfLatestToast());
		assertTrue(s.name.isFocused());
		// An empty email passes the length rule but fails the email pattern.
		fill(s, "Ravi", "");
		s.btnSubmit.performClick();
		// A count of two means the second submit was also rejected.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(s.email.isFocused());
		assertTrue(s.params.isEmpty());
	}

	@Test
	public void validRequestShowsTheServersNumber() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for apiURL.
		HttpServer server = SendServer.start(0);
		try {
			Schedule s = launch();
			s.apiURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/send.php";
			fill(s, "Ravi", "ravi@example.com");
			AlertDialog dialog = submitAndWait(s);
			Map<String, String> sent = SendServer.requests.get(SendServer.requests.size() - 1);
			assertEquals("Your Request Number is : " + SendServer.requests.size(), shadowOf(dialog).getMessage().toString());
			// The ten keys are the nine fields SendServer requires plus submit.
			assertEquals(10, sent.size());
			assertEquals(s.city.getSelectedItem().toString(), sent.get("city"));
			// The preferred time travels under the key "prefert".
			assertEquals(s.prefer_time.getSelectedItem().toString(), sent.get("prefert"));
			assertEquals("ravi@example.com", sent.get("email"));
			assertOkOpensFreshForm(s, dialog);
			// Back on the same screen, a second submit sends only the new values.
			s.name.setText("Meena");
			dialog = submitAndWait(s);
			assertEquals("Your Request Number is : " + SendServer.requests.size(), shadowOf(dialog).getMessage().toString());
			// Still ten pairs and not twenty, so params holds only the latest submit. Index 1
			// carries the name.
			assertEquals(10, s.params.size());
			assertEquals("Meena", s.params.get(1).getValue());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void unreachableServerShowsTheFailure() throws Exception {
		Schedule s = launch();
		// Port 1 on loopback is expected to have no listener, so the request fails and
		// AsyncRequest returns "0".
		s.apiURL = "http://127.0.0.1:1/send.php";
		fill(s, "Ravi", "ravi@example.com");
		AlertDialog dialog = submitAndWait(s);
		assertEquals("Your Request Failed, Please try Later", shadowOf(dialog).getMessage().toString());
		assertOkOpensFreshForm(s, dialog);
	}
}
