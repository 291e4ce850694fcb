/*
 * Robolectric tests that take a record's detail level through saving: text is typed into its
 * fields, SaveEntryAction runs, and the tests then check the server's records JSON, the local
 * draft table, the field state and the list rows. Every helper works on the main screen that
 * DetailViewTest keeps in the static sMain, and each one calls idle() after acting so that queued
 * work finishes before the next assertion. Offline is simulated by clearing the active network on
 * the ConnectivityManager shadow. Dialogs are answered by their fragment tag.
 */
package de.velnerex.crm.module.entity;

import static de.velnerex.crm.module.entity.DetailViewTest.field;
import static de.velnerex.crm.module.entity.DetailViewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.action.CreateNewEntryInWspAction;
import de.velnerex.crm.core.level.action.SaveEntryAction;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.bpm.TaskListTest;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.FieldHtmlView;
import de.velnerex.crm.module.entity.field.FieldMemoView;
import de.velnerex.crm.module.entity.field.FieldTextView;
import de.velnerex.crm.module.search.DraftsLevelFragment;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.session.command.RecoverSessionCommand;
import de.velnerex.crm.testsupport.LoginSupport;
import de.velnerex.crm.testsupport.TestSupport;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Saving a record from its detail level (changed, refused, offline, new), the save prompt when leaving it, and the
 * memo and HTML texts edited outside its mask.
 */
@RunWith(RobolectricTestRunner.class)
public class EntrySaveTest {

    /**
     * Finds the text field by its attribute name and gives its EditText focus before setting the
     * text, so the value goes through the same EditText a user types into.
     */
    private static void type(DetailViewLevelFragment detail, String field, String text) {
        FieldTextView<?> view = field(detail, field);
        view.mEditText.requestFocus();
        view.mEditText.setText(text);
    }

    /**
     * Runs the save against the retained fragment, then idles so the server call, the draft writes
     * and the UI updates have all finished when the caller asserts.
     */
    private static void save(DetailViewLevelFragment detail) {
        new SaveEntryAction(detail).execute(DetailViewTest.sMain.mRetainedFragment);
        idle();
    }

    /**
     * Returns the stub server's records as one JSON string, which the tests only search for
     * substrings.
     */
    private static String records() {
        return (String) TestSupport.server("dataJson", "records.json");
    }

    /**
     * Counts the DraftParcelable entries read with a new Predicate, which the tests treat as the
     * number of stored drafts.
     */
    private static int drafts() {
        return DatabaseManager.getInstance().readEntries(DraftParcelable.class, new Predicate()).size();
    }

    /**
     * Waits for the dialog of the tag and clicks its button.
     */
    private static void answer(String dialogTag, int button) {
        // The dialog is shown asynchronously, so waitUntil polls until a fragment with the tag
        // exists before its button is clicked.
        FragmentManager fragmentManager = DetailViewTest.sMain.getActivity().getSupportFragmentManager();
        TestSupport.waitUntil(() -> fragmentManager.findFragmentByTag(dialogTag) != null);
        ((AlertDialog) ((DialogFragment) fragmentManager.findFragmentByTag(dialogTag)).getDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Goes back to the list below the shown record and taps the row of the name.
     */
    private static DetailViewLevelFragment reopen(String name) {
        // Pops back to the list level, then clicks the row whose text equals the name. The name
        // must be among the rows, because indexOf returns -1 otherwise.
        DetailViewTest.back();
        WorkSpaceListLevelFragment list = (WorkSpaceListLevelFragment) DetailViewTest.currentLevel();
        TaskListTest.row(list.mRecyclerView, DetailViewTest.rows(list).indexOf(name)).performClick();
        idle();
        return (DetailViewLevelFragment) DetailViewTest.currentLevel();
    }

    @Test
    public void saveStoresTheChangedRecordOnTheServer() {
        // Opens the first Customer record online and changes two fields, so the save must send
        // both.
        DetailViewLevelFragment detail = DetailViewTest.openRecord("Customer", 0);
        type(detail, "City.Customer", "Potsdam");
        type(detail, "Name.Customer", "Alpha Neu GmbH");
        save(detail);
        // After an accepted save the server holds the new city, the field's base value equals the
        // saved one, and no draft is left.
        assertTrue(records().contains("Potsdam"));
        assertEquals("Potsdam", detail.getWorkSpace().mCurrentEntry.values.get("City.Customer").value);
        assertFalse(((FieldTextView<?>) field(detail, "City.Customer")).isChangedFromBaseValue());
        assertEquals(0, drafts());
        // the list's row shows the saved record and opens it
        detail = reopen("Alpha Neu GmbH");
        assertEquals("Potsdam", ((FieldTextView<?>) field(detail, "City.Customer")).mEditText.getText().toString());
        // offline the mask shows what was saved into the draft, also when opened again
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(detail, "City.Customer", "Koeln");
        type(detail, "Name.Customer", "Alpha Nord GmbH");
        save(detail);
        // An offline save writes exactly one draft instead of contacting the server.
        assertEquals(1, drafts());
        DetailViewLevelFragment shown = (DetailViewLevelFragment) DetailViewTest.currentLevel();
        assertEquals("Koeln", ((FieldTextView<?>) field(shown, "City.Customer")).mEditText.getText().toString());
        assertEquals("Koeln", shown.getWorkSpace().mCurrentEntry.values.get("City.Customer").value);
        // The row is still found under the server's name because the offline name was never
        // uploaded, yet the mask must show the draft's city.
        shown = reopen("Alpha Neu GmbH");
        assertEquals("Koeln", ((FieldTextView<?>) field(shown, "City.Customer")).mEditText.getText().toString());
        // with the network back (its session recovery renumbers the stored workspaces), the draft opened from Drafts
        // shows its record's logo without an error
        shadowOf(connectivity).setActiveNetworkInfo(network);
        LoginSupport.run(DetailViewTest.sMain.mRetainedFragment, new RecoverSessionCommand(false, false));
        DetailViewLevelFragment draft = openDraft();
        // The logo ImageView is found through the id generated from "Logo.Customer_image", and 32
        // is the intrinsic width expected of the loaded image.
        assertEquals(32, ((ImageView) field(draft, "Logo.Customer").findViewById(Utilities.generateViewId("Logo.Customer_image"))).getDrawable().getIntrinsicWidth());
        assertNull(draft.getActivity().getSupportFragmentManager().findFragmentByTag("HTTP_ERROR"));
        // going online with the session expired uploads the draft (after the session recovery, which renumbers the
        // stored workspaces again), and the list's row opens the saved record by its new name
        PreferenceManager.getDefaultSharedPreferences(draft.getContext()).edit().putString("sessionToken", "expired").commit();
        DefaultObservable.getInstance().setOfflineEnabled(false);
        idle();
        assertEquals(0, drafts());
        // Selects the second tab so that the list below the record can be reached again by going
        // back.
        DetailViewTest.sMain.mTabLayout.getTabAt(1).select();
        // The row is looked up by the name the list showed before the upload, while the record
        // opened from it must already carry the uploaded name.
        shown = reopen("Alpha Neu GmbH");
        assertFalse(AttributeContainerLogicController.isDraft(shown.getWorkSpace().mCurrentEntry));
        assertEquals("Koeln", ((FieldTextView<?>) field(shown, "City.Customer")).mEditText.getText().toString());
        assertEquals("Alpha Nord GmbH", shown.getDisplayName(shown.getContext()));
        DetailViewTest.back();
        // After going back the list is rebuilt, and its first row now shows the uploaded name.
        assertEquals("Alpha Nord GmbH", DetailViewTest.rows((WorkSpaceListLevelFragment) DetailViewTest.currentLevel()).get(0));
    }

    @Test
    public void refusedOrOfflineSaveKeepsTheDraft() {
        // Clearing the required name makes the server refuse the save, so the old name stays on
        // the server and the record becomes a draft.
        DetailViewLevelFragment detail = DetailViewTest.openRecord("Customer", 0);
        type(detail, "Name.Customer", "");
        save(detail);
        assertTrue(records().contains("Alpha GmbH"));
        assertEquals(1, drafts());
        assertTrue(AttributeContainerLogicController.isDraft(detail.getWorkSpace().mCurrentEntry));
        // Scans every entry of the notification list, because the refusal message need not be the
        // first or the last one.
        boolean notified = false;
        for (int i = 0; i < DetailViewTest.sMain.mNotificationMessageListAdapter.getCount(); i++) {
            notified |= "Name is required.".equals(DetailViewTest.sMain.mNotificationMessageListAdapter.getItem(i).mMessage);
        }
        assertTrue(notified);
        // The refusal also marks the empty required field with the localized error message.
        assertEquals(detail.getString(R.string.detailView_emptyRequiredFields_message), ((FieldTextView<?>) field(detail, "Name.Customer")).mEditText.getError().toString());
        // offline the changed record is kept as it is
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(detail, "Name.Customer", "Alpha AG");
        save(detail);
        assertFalse(records().contains("Alpha AG"));
        // The offline save updates the existing draft rather than adding a second one, so the
        // count stays 1.
        assertEquals(1, drafts());
        assertEquals("Alpha AG", detail.getWorkSpace().mCurrentEntry.values.get("Name.Customer").value);
        // its Drafts row opens at the first tap, and what is typed there is kept
        DetailViewLevelFragment draft = openDraft();
        assertEquals("Alpha AG", ((FieldTextView<?>) field(draft, "Name.Customer")).mEditText.getText().toString());
        type(draft, "City.Customer", "Koeln-Deutz");
        save(draft);
        // The first stored draft must hold the city typed in the mask that was opened from Drafts.
        assertEquals("Koeln-Deutz", DatabaseManager.getInstance().readEntries(DraftParcelable.class, new Predicate()).get(0).values.get("City.Customer").value);
    }

    /**
     * Opens Drafts from the drawer and taps its first row.
     */
    private static DetailViewLevelFragment openDraft() {
        // Simulates choosing Drafts in the navigation drawer, then clicks row 0. This needs at
        // least one stored draft.
        DetailViewTest.sMain.onNavigationItemSelected(DetailViewTest.sMain.mNavigationView.getMenu().findItem(R.id.drafts));
        idle();
        TaskListTest.row(((DraftsLevelFragment) DetailViewTest.currentLevel()).mRecyclerView, 0).performClick();
        idle();
        return (DetailViewLevelFragment) DetailViewTest.currentLevel();
    }

    @Test
    public void draftOpenedFromDraftsSavesWhatIsTyped() {
        // A refused save leaves one draft. Correcting it from Drafts while online must upload it
        // and remove the draft.
        DetailViewLevelFragment detail = DetailViewTest.openRecord("Customer", 0);
        type(detail, "Name.Customer", "");
        save(detail);
        DetailViewLevelFragment draft = openDraft();
        type(draft, "Name.Customer", "Alpha Fixed GmbH");
        save(draft);
        assertTrue(records().contains("Alpha Fixed GmbH"));
        assertEquals(0, drafts());
    }

    @Test
    public void newRecordOpensInTheMaskAndSaves() {
        DetailViewLevelFragment detail = DetailViewTest.openRecord("Activity", 0);
        // Creates a new entry in the same workspace as the opened Activity record. The type field
        // must show its default and the subject must be editable.
        new CreateNewEntryInWspAction(detail).execute(DetailViewTest.sMain.mRetainedFragment);
        idle();
        assertTrue(AttributeContainerLogicController.isNewEntry(detail.getWorkSpace().mCurrentEntry));
        assertEquals("W - Work", DetailViewTest.findAutoComplete(field(detail, "ActTypeKey.Activity")).getText().toString());
        assertTrue(((FieldTextView<?>) field(detail, "Subject.Activity")).isEditable());
        // refused, then corrected: the value goes out without the old status, one record and no draft
        save(detail);
        assertEquals(1, drafts());
        type(detail, "Subject.Activity", "Kick-off");
        // Typing into the field clears the error it got from the refusal.
        assertNull(((FieldTextView<?>) field(detail, "Subject.Activity")).mEditText.getError());
        save(detail);
        // A second save must not create the record again.
        save(detail);
        // Splitting with limit -1 keeps empty trailing parts, so the length is the number of
        // matches plus one. For example, "x Kick-off y" splits into 2 parts, which means exactly
        // one record with that display name.
        assertEquals(2, records().split("\"displayName\":\"Kick-off\"", -1).length);
        assertEquals(0, drafts());
        assertFalse(AttributeContainerLogicController.isDraft(detail.getWorkSpace().mCurrentEntry));
        // offline a new record gets the offline defaults
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new CreateNewEntryInWspAction(detail).execute(DetailViewTest.sMain.mRetainedFragment);
        idle();
        assertTrue(AttributeContainerLogicController.isNewEntry(detail.getWorkSpace().mCurrentEntry));
        assertTrue(((FieldTextView<?>) field(detail, "Subject.Activity")).isEditable());
        assertEquals("", ((FieldTextView<?>) field(detail, "Subject.Activity")).mEditText.getText().toString());
    }

    @Test
    public void leavingAChangedRecordAsksToSave() {
        // Changing the city makes the record differ from its base value, so going back raises the
        // close dialog.
        DetailViewLevelFragment detail = DetailViewTest.openRecord("Customer", 0);
        type(detail, "City.Customer", "Leipzig");
        // Cancel keeps the record open, and the next back asks again
        detail.getActivity().onBackPressed();
        // The neutral button cancels, and the same detail fragment stays the current level.
        answer(DialogConfigurationVO.DIALOG_TAG_CLOSE_ACTION, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(DetailViewTest.currentLevel() == detail);
        // Yes on a refused record keeps it open, and the next back asks again
        type(detail, "Name.Customer", "");
        detail.getActivity().onBackPressed();
        // Yes on a record whose save is refused stays on the record instead of leaving it.
        answer(DialogConfigurationVO.DIALOG_TAG_CLOSE_ACTION, DialogInterface.BUTTON_POSITIVE);
        assertTrue(DetailViewTest.currentLevel() == detail);
        type(detail, "Name.Customer", "Alpha GmbH");
        detail.getActivity().onBackPressed();
        // Once the name is valid, Yes saves the record and returns to the list.
        answer(DialogConfigurationVO.DIALOG_TAG_CLOSE_ACTION, DialogInterface.BUTTON_POSITIVE);
        assertTrue(records().contains("Leipzig"));
        assertTrue(DetailViewTest.currentLevel() instanceof WorkSpaceListLevelFragment);
    }

    @Test
    public void memoAndHtmlTextsComeBackIntoTheirFields() {
        DetailViewLevelFragment detail = DetailViewTest.openRecord("Customer", 0);
        // The memo's second TextView opens the memo text in a level of its own.
        FieldMemoView memo = field(detail, "Memo.Customer");
        ((TextView) DetailViewTest.findChild(memo, TextView.class, 1)).performClick();
        idle();
        MemoViewLevelFragment memoLevel = (MemoViewLevelFragment) DetailViewTest.currentLevel();
        // fab_main is clicked before the text is changed, and the insertion goes at position 0 of
        // the existing memo.
        memoLevel.getView().findViewById(R.id.fab_main).performClick();
        EditText memoText = memoLevel.getView().findViewById(R.id.textView_memo);
        memoText.getText().insert(0, "Call back.");
        memoLevel.getActivity().onBackPressed();
        // Going back asks for confirmation, and Yes writes the edited text back into the detail
        // field.
        answer(DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT, DialogInterface.BUTTON_POSITIVE);
        // The field must start with the inserted text followed by a newline and must still end
        // with its earlier text, so the edit was merged, not replaced.
        assertTrue(memo.getValue().value.startsWith("Call back.\n"));
        assertTrue(memo.getValue().value.endsWith("\n\nFirst visit in May."));
        assertTrue(memo.isChangedFromBaseValue());
        FieldHtmlView notes = field(detail, "Notes.Customer");
        // the document, the comment box and the Add button show in the field's rows
        Button add = (Button) DetailViewTest.findChild(notes, Button.class, 0);
        assertTrue(DetailViewTest.findChild(notes, WebView.class, 0).getMeasuredHeight() > 0 && add.getBottom() <= ((View) add.getParent()).getHeight());
        ((EditText) DetailViewTest.findChild(notes, EditText.class, 0)).setText("Ask for <offer>");
        add.performClick();
        idle();
        // The added comment appears HTML-escaped, and the existing "Key account" content is kept.
        assertTrue(notes.getValue().value.contains("Ask for &lt;offer&gt;"));
        assertTrue(notes.getValue().value.contains("Key account"));
    }
}
