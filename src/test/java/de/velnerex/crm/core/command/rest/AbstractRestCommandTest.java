/*
 * Sends REST commands through the shared command chain to the test server that setUp starts, and
 * checks the outcomes: a login with credentials, use of the returned token, a 401 that stops the
 * rest of the chain, an expired token that is replaced before the call is repeated, and how path,
 * matrix and query parameters are encoded. setUp stores the credentials and attaches a
 * RetainedFragment whose target is a screen fragment. run puts the call first in a new chain and
 * waits until every command has finished. Call records its URL just before the request is sent.
 */
package de.velnerex.crm.core.command.rest;

import static de.velnerex.crm.testsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandChainTest;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.session.parcelable.metadata.SessionParcelable;
import de.velnerex.crm.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractRestCommandTest {

	/**
	 * The controller is a singleton shared by all tests, so run waits both for idle commands and
	 * for its chain list to empty.
	 */
	private final CommandLogicController mController = CommandLogicController.getINSTANCE();

	private FragmentActivity mActivity;

	private RetainedFragment mRetainedFragment;

	private SharedPreferences mPreferences;

	@Before
	public void setUp() {
		TestSupport.startServer();
		mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// commit rather than apply writes the values at once, so the first command reads them when
		// it runs.
		mPreferences.edit().putString("EnteredUsername", "anna").putString("Password", "secret").commit();
		CommandChainTest.Screen screen = new CommandChainTest.Screen();
		mRetainedFragment = new RetainedFragment();
		// The "screen" tag added below is the one Call passes to its super constructor.
		mRetainedFragment.setTargetFragment(screen, 0);
		mRetainedFragment.setCommandLogicController(mController);
		// commitNow attaches both fragments before a test builds its first chain.
		mActivity.getSupportFragmentManager().beginTransaction().add(screen, "screen").add(mRetainedFragment, "retained").commitNow();
	}

	@Test
	public void credentialsOpenASessionTheTokenIsUsedAndA401StopsTheChain() {
		Call login = run(new Call("session/v1/session", RestHttpRequestMethod.GET, true));
		assertEquals(200, login.mResponseCode);
		assertEquals("AB", login.mResultParcelable.shortCut);

		// With the token from the login stored, the DELETE can authenticate without credentials.
		mPreferences.edit().putString("sessionToken", login.mResultParcelable.sessionToken).commit();
		assertEquals(200, run(new Call("session/v1/session", RestHttpRequestMethod.DELETE, false)).mResponseCode);

		// The wrong password makes the next credential request fail with 401.
		mPreferences.edit().putString("Password", "wrong").commit();
		Call next = new Call("session/v1/session", RestHttpRequestMethod.GET, true);
		Call failed = run(new Call("session/v1/session", RestHttpRequestMethod.GET, true), next);
		assertEquals(401, failed.mResponseCode);
		assertNull(failed.mResultParcelable);
		// The command queued after the failing one keeps -1, which shows it received no response.
		assertEquals(-1, next.mResponseCode);
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(mActivity.getString(R.string.error_http_401), message.getText().toString());
	}

	@Test
	public void anExpiredTokenIsRecoveredAndTheCallRepeated() {
		mPreferences.edit().putString("sessionToken", "expired").commit();
		Call next = new Call("session/v1/session", RestHttpRequestMethod.GET, true);
		Call call = run(new Call("session/v1/session", RestHttpRequestMethod.DELETE, false), next);
		// The stored token changed, so the recovery opened a new session before the DELETE was
		// repeated.
		assertNotEquals("expired", mPreferences.getString("sessionToken", ""));
		assertEquals(200, call.mResponseCode);
		assertEquals(200, next.mResponseCode);
		// No dialog was shown, so the recovery stayed silent.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pathMatrixAndQueryParamsAreEncoded() {
		Call call = new Call("session/v1/test", RestHttpRequestMethod.GET, false);
		call.mPathParams.addAll(Arrays.asList("a b/c", "\u00e4"));
		call.mMatrixParams.put("filter", Collections.singletonMap("display", "app x"));
		call.mQueryParams.put("q", "x&y=z");
		// A list value repeats its key, giving entities=A&entities=B.
		call.mQueryParams.put("entities", new ArrayList<>(Arrays.asList("A", "B")));
		String url = run(call).mUrl;
		String path = "session/v1/test/a%20b%2Fc/%C3%A4/filter;display=app%20x";
		// The port is built by string concatenation, for example a PORT of "1" gives 1 + 8 = 9
		// followed by "443", so "9443".
		assertTrue(url, url.startsWith("https://localhost:" + (Integer.parseInt(TestSupport.PORT) + 8) + "443/rest/api/private/" + path + "?"));
		assertTrue(url, url.contains("q=x%26y%3Dz") && url.contains("entities=A&entities=B"));
		// The server has no endpoint for this path, so it answers 404 with its message as the
		// body.
		assertEquals(404, call.mResponseCode);
		assertEquals("No endpoint GET " + path, call.mResponse);
	}

	private Call run(Call call, AbstractCommand... next) {
		List<AbstractCommand> commands = new ArrayList<>(Arrays.asList(next));
		// The call goes to index 0 so that it runs before the commands that follow it.
		commands.add(0, call);
		mController.createCommandChain(mRetainedFragment, commands);
		// Once this returns, the response fields of every command in the chain are final.
		waitUntil(() -> AbstractCommand.isIdle() && mController.getCommandChains().isEmpty());
		return call;
	}

	private static class Call extends AbstractRestCommand<SessionParcelable, String> {

		private String mUrl;

		Call(String path, RestHttpRequestMethod method, boolean useCredentials) {
			super(path, method, SessionParcelable.class, "screen");
			setUseCredentials(useCredentials);
		}

		@Override
		protected void executeRestRequest() throws IOException {
			// The URL is captured before super sends the request, so it is available even when the
			// server answers 404.
			mUrl = getHttpsRestUrl();
			super.executeRestRequest();
		}
	}
}
