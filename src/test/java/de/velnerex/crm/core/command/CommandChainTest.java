/*
 * Runs command chains through CommandLogicController under Robolectric. Each command logs its
 * before, run and UI steps into a shared list, and the tests compare that list. One test shows
 * that commands appended by a running command run ahead of the rest of the chain, and that a
 * failing command ends its chain. The other shows that HandlePopupCommand suspends a chain until
 * the Screen fragment, acting as the dialog's listener, resumes the chain on yes or disposes it on
 * no. Waiting is done by polling until the commands are idle and no chains remain.
 */
package de.velnerex.crm.core.command;

import static de.velnerex.crm.testsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandChainTest {

	/**
	 * Holds one entry per step and phase, for example "run first", so the whole order of calls can
	 * be compared in one assertion.
	 */
	private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * The controller is a shared singleton, so chains left over from one test would show up in the
	 * next; each test waits until its chains are gone.
	 */
	private final CommandLogicController mController = CommandLogicController.getINSTANCE();

	private RetainedFragment mRetainedFragment;

	@Before
	public void setUp() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Screen screen = new Screen();
		mRetainedFragment = new RetainedFragment();
		mRetainedFragment.setTargetFragment(screen, 0);
		mRetainedFragment.setCommandLogicController(mController);
		// Screen is added under the tag "screen", the tag the popup names as its listener, so
		// ConfirmMessageDialogFragment can find it among the activity's fragments.
		activity.getSupportFragmentManager().beginTransaction().add(screen, "screen").add(mRetainedFragment, "retained").commitNow();
	}

	@Test
	public void runsCommandsInOrderAndStopsAtAFailure() {
		final Step appended = new Step("appended", true);
		Step first = new Step("first", true) {
			@Override
			protected boolean runCommandCall() {
				// The command is appended while first is running. The log shows appended running
				// right after first and before second.
				mController.appendCommandsTo(this, Arrays.asList(appended));
				return super.runCommandCall();
			}
		};
		mController.createCommandChain(mRetainedFragment, first, new Step("second", true));
		waitUntilDone();
		assertEquals(Arrays.asList("before first", "run first", "ui first", "before appended", "run appended", "ui appended",
				"before second", "run second", "ui second"), mLog);

		mLog.clear();
		// The failing step still gets its UI phase, but "never" gets no phase at all. Since every
		// UI step returns true, the chain is ended by the false result from runCommandCall.
		mController.createCommandChain(mRetainedFragment, new ArrayList<>(Arrays.asList(new Step("failing", false), new Step("never", true))));
		waitUntilDone();
		assertEquals(Arrays.asList("before failing", "run failing", "ui failing"), mLog);
	}

	@Test
	public void popupSuspendsUntilTheListenerResumesOrDisposes() {
		mController.createCommandChain(mRetainedFragment, popup(), new Step("after", true));
		AlertDialog dialog = waitForDialog();
		// The popup command logs nothing itself, so an empty log shows that "after" has not
		// started while the chain is suspended.
		assertTrue(mController.getCommandChains().get(0).isSuspended());
		assertEquals(Collections.emptyList(), mLog);
		// The positive button reaches Screen.onDialogPositiveClick, which resumes every suspended
		// chain, and "after" then runs all three phases.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntilDone();
		assertEquals(Arrays.asList("before after", "run after", "ui after"), mLog);

		mLog.clear();
		mController.createCommandChain(mRetainedFragment, popup(), new Step("after", true));
		// The negative button disposes every chain, so "after" never runs and the log stays empty.
		waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntilDone();
		assertEquals(Collections.emptyList(), mLog);
	}

	private HandlePopupCommand popup() {
		DialogConfigurationVO vo = new DialogConfigurationVO();
		vo.mTitle = "Continue?";
		vo.mPositiveButtonText = "Yes";
		vo.mNegativeButtonText = "No";
		vo.mDialogTagForListener = "screen";
		return new HandlePopupCommand(vo);
	}

	private AlertDialog waitForDialog() {
		// The dialog is shown from the popup command's before step, so the test polls for it
		// instead of reading it at once.
		waitUntil(() -> AbstractCommand.isIdle() && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void waitUntilDone() {
		waitUntil(() -> AbstractCommand.isIdle() && mController.getCommandChains().isEmpty());
	}

	private class Step extends AbstractCommand {

		private final String mName;

		private final boolean mSuccess;

		Step(String name, boolean success) {
			mName = name;
			mSuccess = success;
		}

		@Override
		public void beforeCommandCall() {
			mLog.add("before " + mName);
		}

		@Override
		protected boolean runCommandCall() {
			super.runCommandCall();
			mLog.add("run " + mName);
			return mSuccess;
		}

		@Override
		protected boolean handleResultInUI() {
			// Always returns true, which leaves the run result as the only thing that can end the
			// chain in these tests.
			mLog.add("ui " + mName);
			return true;
		}
	}

	/**
	 * A screen listening to the chain's popups as the app's screens do: yes resumes the suspended chains, no disposes them.
	 */
	public static class Screen extends Fragment implements ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {

		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			dialog.dismiss();
			for (CommandChain commandChain : CommandLogicController.getINSTANCE().getCommandChains()) {
				if (commandChain.isSuspended()) {
					commandChain.resume();
				}
			}
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			dialog.dismiss();
			CommandLogicController.getINSTANCE().disposeCommandChains();
		}

		@Override
		public void onDialogNeutralClick(DialogFragment dialog) {
			// A neutral click is handled like no: the dialog is dismissed and all chains are
			// disposed.
			onDialogNegativeClick(dialog);
		}
	}
}
