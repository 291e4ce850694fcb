/*
 * Drives the opening of documents under Robolectric: a record's Documents relation, the metadata
 * command that may ask before a large download, the download command, and the opening of the local
 * copy through a content Uri. Each test starts an activity, either behind the licence check or
 * through a login, and runs commands on a retained fragment. It then inspects the files folder,
 * the started intents and the showing dialogs. setUp clears FileProvider's static cache first, and
 * ImageTest reuses breakingOff and resetFileProvider. The helpers read mActivity and mMain, so a
 * test sets them before calling open, shown, message or setNetwork.
 */
package de.velnerex.crm.module.entity.localCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.DetailViewTest;
import de.velnerex.crm.module.entity.command.DocumentDownloadCommand;
import de.velnerex.crm.module.entity.command.DocumentMetaDataCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.parcelable.FileMetaDataParcelable;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.session.LoginFragment;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.module.view.dialog.ProgressDialogFragment;
import de.velnerex.crm.testsupport.LoginSupport;
import de.velnerex.crm.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Opening a record's document, behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    /**
     * Each test assigns this; shown, message and setNetwork read it, so they only work after that
     * assignment.
     */
    private FragmentActivity mActivity;
    /**
     * Main fragment whose retained fragment runs commands in open;
     * documentRowDownloadsAndOpensThenOpensItsLocalCopy leaves it null, so open must not be called
     * there.
     */
    private CursorMainFragment mMain;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test's FileProvider lookups are built again for its own
        // application instead of reusing an entry cached by an earlier test.
        resetFileProvider();
    }

    /**
     * FileProvider keeps the files folder of the first test it served (one folder per process on a device).
     */
    static void resetFileProvider() throws Exception {
        // Reflection on a private static field: get(null) works because the field is static, and
        // the cast assumes it holds a Map, which is then emptied.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Runs the command through LoginSupport on the main fragment's retained fragment, so mMain
     * must already be set.
     */
    private void open(DocumentMetaDataCommand command) {
        LoginSupport.run(mMain.mRetainedFragment, command);
    }

    /**
     * Wraps a plain string in the attribute value type that the metadata command takes for the
     * document's name.
     */
    private static AttributeValueStringParcelable name(String name) {
        AttributeValueStringParcelable value = new AttributeValueStringParcelable();
        value.value = name;
        return value;
    }

    /** The metadata command of D1 with the server's size replaced by megaBytes. */
    private static DocumentMetaDataCommand document(final long megaBytes) {
        // The anonymous subclass lets the parent parse the server answer first and only then
        // overwrites size, so later checks see megaBytes times ONE_MB; for example, 30 gives 30 *
        // ONE_MB bytes, computed in long arithmetic.
        return new DocumentMetaDataCommand("D1", name("offer.txt"), CursorMainFragment.class.getName()) {
            @Override
            protected void resolveParcelable(String result) {
                super.resolveParcelable(result);
                mResultParcelable.size = megaBytes * ONE_MB;
            }
        };
    }

    /**
     * Returns the first fragment of the type whose dialog is currently showing, or null; the cast
     * means type must be a DialogFragment subclass, and a dismissed dialog that is still attached
     * is skipped.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Reads the standard message TextView of the dialog, which is where the confirm dialogs' text
     * is asserted.
     */
    private static String message(DialogFragment dialog) {
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A negative type makes the active network null, which the app treats as offline; any other
     * value becomes a connected network of that ConnectivityManager type, e.g. TYPE_WIFI, and
     * DetailViewTest.idle is called before the test goes on.
     */
    private void setNetwork(int type) {
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        DetailViewTest.idle();
    }

    @Test
    public void documentRowDownloadsAndOpensThenOpensItsLocalCopy() throws Exception {
        // Opens the first Customer record; the test reaches the activity only through this level.
        DetailViewLevelFragment customer = DetailViewTest.openRecord("Customer", 0);
        mActivity = customer.getActivity();
        ComponentName viewer = new ComponentName("viewer", "Viewer");
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        DetailViewTest.relation(customer, "Documents").performClick();
        DetailViewTest.idle();
        WorkSpaceListLevelFragment documents = (WorkSpaceListLevelFragment) DetailViewTest.currentLevel();
        assertEquals(List.of("offer.txt", "notes.xyz"), DetailViewTest.rows(documents));
        // Clicking row 0 (offer.txt) downloads the file and starts the viewer; the intent's Uri is
        // read back through the content resolver to check the stored bytes.
        documents.onItemClicked(documents.mRecyclerView, 0, null);
        DetailViewTest.idle();
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("text/plain", view.getType());
        try (InputStream in = mActivity.getContentResolver().openInputStream(view.getData())) {
            assertEquals("Offer for Alpha GmbH\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        File copy = new File(mActivity.getFilesDir(), "crmDocs/offer.txt");
        // The 21 bytes of the text, recovered by multiplying the reported megabytes by ONE_MB,
        // within 0.001 to allow for the floating-point division.
        assertEquals(21, DocumentHelper.getInstance().getUsedCacheSizeInMB(mActivity) * DocumentMetaDataCommand.ONE_MB, 0.001);

        // the local copy is opened again, also offline, and not downloaded anew
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write("local".getBytes(StandardCharsets.UTF_8));
        }
        // The copy now holds 5 bytes against the server's 21, and the network is off; a new
        // download would change the length, so an unchanged 5 shows the local copy was opened.
        setNetwork(-1);
        documents.onItemClicked(documents.mRecyclerView, 0, null);
        DetailViewTest.idle();
        assertNotNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(5, copy.length());

        // no app for the document's type
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Row 1 is notes.xyz, which no activity handles: nothing is started, the could-not-open
        // message names the file, and the documents level stays current.
        documents.onItemClicked(documents.mRecyclerView, 1, null);
        DetailViewTest.idle();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(mActivity.getString(R.string.documentDownloadView_couldNotOpenDocument_message, "notes.xyz"), message(shown(ConfirmMessageDialogFragment.class)));
        assertSame(documents, DetailViewTest.currentLevel());
    }

    /** The stream of a download that breaks off after its first ten bytes. */
    static InputStream breakingOff(InputStream in) {
        // The first bulk read passes at most ten bytes and every later bulk read throws
        // IOException, so a download gets partway and then fails; mRead belongs to each wrapper,
        // so every wrapped stream breaks on its own second read.
        return new FilterInputStream(in) {
            private boolean mRead;

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                if (mRead) {
                    throw new IOException("connection reset");
                }
                mRead = true;
                return super.read(buffer, offset, Math.min(length, 10));
            }
        };
    }

    @Test
    public void aDownloadThatBreaksOffIsNeitherKeptNorOpened() {
        // Starts behind the licence check and runs the download command directly, with only a name
        // in its metadata.
        mActivity = (FragmentActivity) LoginSupport.startBehindLicenceCheck().get();
        mMain = (CursorMainFragment) mActivity.getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
        FileMetaDataParcelable offer = new FileMetaDataParcelable();
        offer.name = "offer.txt";
        // Overriding convertStreamToString wraps the connection's stream, so the failure happens
        // while the body is read; afterwards the file must be absent and a confirm dialog showing.
        LoginSupport.run(mMain.mRetainedFragment, new DocumentDownloadCommand("D1", offer, CursorMainFragment.class.getName(), false) {
            @Override
            protected byte[] convertStreamToString(HttpURLConnection connection, InputStream in) {
                return super.convertStreamToString(connection, breakingOff(in));
            }
        });
        assertFalse(new File(mActivity.getFilesDir(), "crmDocs/offer.txt").exists());
        assertNotNull(shown(ConfirmMessageDialogFragment.class));
    }

    @Test
    public void aDocumentOpensFromAScreenOtherThanTheMainOne() {
        // Uses the test server and a real login; the command gets LoginFragment's retained
        // fragment and class name instead of the main fragment's, and the file must still be
        // saved.
        TestSupport.startServer();
        mActivity = LoginSupport.login("anna", "secret").get();
        LoginSupport.run((RetainedFragment) mActivity.getSupportFragmentManager().findFragmentByTag(LoginFragment.RETAINED_FRAGMENT_LOGIN),
                new DocumentMetaDataCommand("D1", name("offer.txt"), LoginFragment.class.getName()));
        assertTrue(new File(mActivity.getFilesDir(), "crmDocs/offer.txt").exists());
    }

    @Test
    public void largeDocumentsAskFirstExceptSmallerOnesOnWiFi() {
        ActivityController<? extends Activity> controller = LoginSupport.startBehindLicenceCheck();
        mActivity = (FragmentActivity) controller.get();
        mMain = (CursorMainFragment) mActivity.getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
        // Records each ProgressDialogFragment as it resumes, because the dialog has closed again
        // by the time the command finishes and shown would no longer find it.
        final List<Fragment> progressDialogs = new ArrayList<>();
        mActivity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fragmentManager, Fragment fragment) {
                if (fragment instanceof ProgressDialogFragment) {
                    progressDialogs.add(fragment);
                }
            }
        }, false);
        // 30 MB over mobile data: asked, and no download on No
        open(document(30));
        ConfirmMessageDialogFragment prompt = shown(ConfirmMessageDialogFragment.class);
        assertTrue(message(prompt).contains("offer.txt has 30 MB"));
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waiting until no command and no chain remains ensures that a download, had one started
        // after the refusal, would already have written the file.
        TestSupport.waitUntil(() -> AbstractCommand.isIdle() && CommandLogicController.getINSTANCE().getCommandChains().isEmpty());
        assertTrue(!new File(mActivity.getFilesDir(), "crmDocs/offer.txt").exists());

        // 30 MB over Wi-Fi: no question, downloaded with the progress dialog, which closes at the end whatever
        // progress it reached (the file is smaller than its size says); 100 MB asks again
        setNetwork(ConnectivityManager.TYPE_WIFI);
        open(document(30));
        // Exactly one progress dialog was resumed for the 30 MB download over Wi-Fi, and none is
        // still showing.
        assertEquals(1, progressDialogs.size());
        assertNull(shown(ProgressDialogFragment.class));
        assertTrue(new File(mActivity.getFilesDir(), "crmDocs/offer.txt").exists());
        // Deleted so that the 100 MB request cannot be served from the local copy and must reach
        // the size check.
        new File(mActivity.getFilesDir(), "crmDocs/offer.txt").delete();
        open(document(100));
        assertNotNull(shown(ConfirmMessageDialogFragment.class));

        // progress sent while the app is paused counts too: at its maximum the dialog closes
        ProgressDialogFragment.newInstance("offer.txt", "offer.txt").show(mActivity.getSupportFragmentManager(), "progress");
        // The hand-shown dialog is attached before the pause, so the progress of 100 sent while
        // paused must close it once the activity resumes.
        ShadowLooper.idleMainLooper();
        controller.pause();
        DefaultObservable.getInstance().handleProgressChanged(100);
        controller.resume();
        assertNull(shown(ProgressDialogFragment.class));
    }
}
