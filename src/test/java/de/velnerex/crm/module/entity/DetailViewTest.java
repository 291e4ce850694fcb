/*
 * Opens records of the server data in the detail level and checks how their fields, mask layout,
 * mask logic, lookups and relation lists behave, both online and offline. openRecord logs in, runs
 * the command that opens an entity's workspace list with the record at the given index, waits
 * until all commands are idle, and stores the main fragment in a static field. The other static
 * helpers read that field, so in each test they work only after openRecord has run; other test
 * classes reuse idle, relation and rows. The relation helpers tap a row of the detail's relation
 * list and return the level it opened, and findChild walks the view tree depth-first to reach
 * inner views of composite fields.
 */
package de.velnerex.crm.module.entity;

import static de.velnerex.crm.testsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.command.LoadDependentWorkSpaceCommand;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.FieldBooleanView;
import de.velnerex.crm.module.entity.field.FieldChangeReason;
import de.velnerex.crm.module.entity.field.FieldDecimalView;
import de.velnerex.crm.module.entity.field.FieldHtmlView;
import de.velnerex.crm.module.entity.field.FieldIntegerView;
import de.velnerex.crm.module.entity.field.FieldLocationView;
import de.velnerex.crm.module.entity.field.FieldMailView;
import de.velnerex.crm.module.entity.field.FieldMemoView;
import de.velnerex.crm.module.entity.field.FieldPasswordView;
import de.velnerex.crm.module.entity.field.FieldLongView;
import de.velnerex.crm.module.entity.field.FieldSplittedDateTimeView;
import de.velnerex.crm.module.entity.field.FieldSplittedLookupView;
import de.velnerex.crm.module.entity.field.FieldTextView;
import de.velnerex.crm.module.entity.field.FieldUrlView;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.resolver.ExtendedSearchWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.testsupport.LoginSupport;
import de.velnerex.crm.testsupport.TestSupport;
import de.velnerex.crm.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The detail level of a record, opened from its workspace list behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailViewTest {

    /**
     * Main fragment of the latest openRecord call; it is static so the static helpers can use it,
     * and it points at the previous test's screen until openRecord runs again.
     */
    static CursorMainFragment sMain;

    /**
     * Logs in and opens the record at index of the entity's workspace list (which opens it by itself).
     */
    public static DetailViewLevelFragment openRecord(String entity, int index) {
        // The licence check is passed first, so the main fragment and its retained fragment exist
        // before the command runs.
        FragmentActivity activity = (FragmentActivity) LoginSupport.startBehindLicenceCheck().get();
        sMain = (CursorMainFragment) activity.getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
        // A minimal search holding only the entity, with the entity also used as display name, is
        // enough for the resolver to list every record of that entity.
        SearchParcelable search = new SearchParcelable();
        search.entity = entity;
        search.displayName = entity;
        // The index and the true flag make the opened list open that record's detail by itself, as
        // the method comment states.
        LoginSupport.run(sMain.mRetainedFragment, new OpenWorkSpaceListLevelContainerCommand(entity, entity, index, true,
                new ExtendedSearchWorkSpaceResolverParcelable(search, true), null, sMain));
        // Without this wait, the current level could still be the list or a loading level, and the
        // cast below would fail.
        idle();
        return (DetailViewLevelFragment) currentLevel();
    }

    public static AbstractLevelFragment currentLevel() {
        return sMain.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();
    }

    public static void idle() {
        // Both conditions must hold, so the wait continues while a command is running or while any
        // command chain is still queued.
        waitUntil(() -> AbstractCommand.isIdle() && CommandLogicController.getINSTANCE().getCommandChains().isEmpty());
    }

    /**
     * Fields are tagged "Attribute.Entity"; the generic return type lets callers assign the field
     * to its view class without a cast, and a wrong class fails there with a ClassCastException.
     */
    static <T extends View> T field(AbstractLevelFragment level, String name) {
        return level.getView().findViewWithTag(name);
    }

    @Test
    public void openRecordShowsItsMaskWithFieldsByType() throws Exception {
        DetailViewLevelFragment detail = openRecord("Customer", 0);
        assertEquals("Alpha GmbH", detail.getWorkSpace().mCurrentEntry.displayName);
        FieldTextView<?> name = field(detail, "Name.Customer");
        assertEquals("Alpha GmbH", name.mEditText.getText().toString());
        assertTrue(name.isEditable());
        assertFalse(((IFieldView<?>) field(detail, "CustomerNo.Customer")).isEditable());
        assertTrue(field(detail, "Employees.Customer") instanceof FieldIntegerView);
        // Without focus, the decimal field shows its value with grouping, two decimals and the
        // unit.
        assertEquals("1,234,567.50 EUR", ((FieldDecimalView) field(detail, "Revenue.Customer")).mEditText.getText().toString());
        assertTrue(field(detail, "Active.Customer") instanceof FieldBooleanView);
        assertTrue(field(detail, "Portal.Customer") instanceof FieldPasswordView);
        assertTrue(field(detail, "Homepage.Customer") instanceof FieldUrlView);
        assertTrue(field(detail, "Mail.Customer") instanceof FieldMailView);
        assertTrue(field(detail, "Address.Customer") instanceof FieldLocationView);
        assertTrue(field(detail, "Memo.Customer") instanceof FieldMemoView);
        assertTrue(field(detail, "Notes.Customer") instanceof FieldHtmlView);
        // when the session cannot be recovered (the password changed), a record opens with its relations' counts hidden
        Object users = TestSupport.server("data", "users.json");
        Object anna = users.getClass().getMethod("get", int.class).invoke(users, 0);
        anna.getClass().getMethod("put", String.class, String.class).invoke(anna, "password", "changed");
        // Paired with the changed password, the expired token leaves the app with no session it
        // can renew.
        PreferenceManager.getDefaultSharedPreferences(detail.getContext()).edit().putString("sessionToken", "expired").commit();
        back();
        WorkSpaceListLevelFragment all = (WorkSpaceListLevelFragment) currentLevel();
        // Opening the second record loads it under that unrecoverable session, where the relation
        // counts stay hidden.
        all.onItemClicked(all.mRecyclerView, 1, null);
        idle();
        assertEquals(View.GONE, relation((DetailViewLevelFragment) currentLevel(), "Contact persons").findViewById(R.id.textView_appendix_item).getVisibility());
    }

    @Test
    public void fieldRulesNumbersRequiredAndReadOnly() {
        DetailViewLevelFragment detail = openRecord("Customer", 0);
        FieldIntegerView employees = field(detail, "Employees.Customer");
        assertEquals("120", employees.mEditText.getText().toString());
        employees.mEditText.requestFocus();
        // Typing into the focused field updates its value right away; no commit step is needed.
        employees.mEditText.setText("1500");
        assertEquals(Integer.valueOf(1500), employees.getValue().value);
        assertTrue(employees.isChangedFromBaseValue());
        // Eleven digits exceed the int range of at most 2147483647, so the text is invalid and
        // getValue keeps the last valid number, 1500.
        employees.mEditText.setText("99999999999");
        assertFalse(employees.isValid(employees.getValue()).mIsValid);
        assertEquals(Integer.valueOf(1500), employees.getValue().value);
        FieldDecimalView revenue = field(detail, "Revenue.Customer");
        revenue.mEditText.requestFocus();
        // With focus, the raw number appears without grouping or unit, and trailing zeros are
        // dropped.
        assertEquals("1234567.5", revenue.mEditText.getText().toString());
        // "1234567.50" is numerically the same as the base value, so the field does not count as
        // changed.
        revenue.mEditText.setText("1234567.50");
        assertFalse(revenue.isChangedFromBaseValue());
        // an empty required value shows its error at the field
        FieldTextView<?> name = field(detail, "Name.Customer");
        name.mEditText.requestFocus();
        name.mEditText.setText("");
        // Clearing a required field sets the error text on its edit text itself, not only in a
        // dialog.
        assertEquals(detail.getString(R.string.detailView_emptyRequiredFields_message), name.mEditText.getError().toString());
        FieldTextView<?> customerNo = field(detail, "CustomerNo.Customer");
        assertFalse(customerNo.mEditText.isEnabled());
        // a unit such as a percent sign is shown as it is
        revenue.mEditText.mAttributeProperties.unit = "%";
        revenue.setValue(revenue.getValue(), FieldChangeReason.PROGRAMMATIC_CHANGE);
        assertEquals("1,234,567.50 %", revenue.mEditText.getText().toString());
    }

    @Test
    public void maskGroupsStackBelowTheirTallestColumnsWhateverTheirWidthsAndFields() {
        DetailViewLevelFragment detail = openRecord("Customer", 0);
        // a first column of no width, a tallest one ending with a field of no attribute, then a group of an empty column
        String f = "{'type':'DEFAULT','heightFactor':1,'attributeName':'";
        // The single quotes are turned into double quotes to form the JSON mask: a first group
        // with columns A (width 0), B (two fields) and C (empty), a second group with the empty
        // column D, and a third with column E.
        EntityMetaDataLogicController.resolveEntityMetaData(sMain.mRetainedFragment, "Customer").mask = ("{'tabs':[{'groups':[{'columns':["
                + "{'title':'A','width':0,'fields':[" + f + "Name.Customer'}]},{'title':'B','width':0.5,'fields':[" + f + "City.Customer'}," + f + "Fax.Customer'}]},"
                + "{'title':'C','width':0.5,'fields':[]}]},{'columns':[{'title':'D','width':1,'fields':[]}]},"
                + "{'columns':[{'title':'E','width':1,'fields':[" + f + "Mail.Customer'}]}]}]}]}").replace('\'', '"');
        // A new layout receives the generated mask, so only the views built from this mask are
        // inspected.
        ConstraintLayout mask = new ConstraintLayout(detail.getActivity());
        MaskBuilder.generateMask(mask, detail.getActivity(), detail.mWorkSpaceTableModel, false);
        // The title ids combine the column title, the group index and the column index: D's title
        // must sit below City, the last view built in the tallest column B, and not below A or the
        // empty C.
        assertEquals(mask.findViewWithTag("City.Customer").getId(), ((ConstraintLayout.LayoutParams) mask.findViewById(Utilities.generateViewId("D1_0_title")).getLayoutParams()).topToBottom);
        // Because column D has no fields, E's title is expected directly below D's title.
        assertEquals(Utilities.generateViewId("D1_0_title"), ((ConstraintLayout.LayoutParams) mask.findViewById(Utilities.generateViewId("E2_0_title")).getLayoutParams()).topToBottom);
    }

    @Test
    public void activityMaskLogicKeepsDatesInStep() {
        DetailViewLevelFragment detail = openRecord("Activity", 0);
        // its one relation is hidden in the detail
        assertTrue(relations(detail).isEmpty());
        // The old times are read before the picker changes the start, so the expected shift can be
        // computed from them.
        FieldSplittedDateTimeView start = field(detail, "StartDate.Activity");
        long oldStart = start.getValue().value.getTime();
        long oldEnd = ((FieldSplittedDateTimeView) field(detail, "EndDate.Activity")).getValue().value.getTime();
        long oldRemind = ((FieldSplittedDateTimeView) field(detail, "RemindDate.Activity")).getValue().value.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(oldStart);
        // the date picker opened from the field answers through the level
        findChild(start, TextView.class, 1).performClick();
        waitUntil(() -> detail.getActivity().getSupportFragmentManager().findFragmentByTag("StartDate.Activity") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) detail.getActivity().getSupportFragmentManager().findFragmentByTag("StartDate.Activity")).getDialog();
        // Moving the start one day later must move the end and the reminder by the same day.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // One day is 86,400,000 ms, so end and reminder must each grow by exactly that.
        long day = 24 * 3600000L;
        assertEquals(oldEnd + day, ((FieldSplittedDateTimeView) field(detail, "EndDate.Activity")).getValue().value.getTime());
        assertEquals(oldRemind + day, ((FieldSplittedDateTimeView) field(detail, "RemindDate.Activity")).getValue().value.getTime());
        // Because the end moved along with the start, the duration stays at 60 minutes.
        assertEquals(Long.valueOf(60), ((FieldLongView) field(detail, "Duration.Activity")).getValue().value);
        // an end before the start is set back to the start, the duration follows
        FieldSplittedDateTimeView end = field(detail, "EndDate.Activity");
        // Midnight of the end's day lies before the start here, so the end is set back to the
        // start.
        end.setTime(0, 0);
        assertEquals(start.getValue().value, end.getValue().value);
        // a later end sets the duration; without a start the reminder still changes
        end.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 2);
        assertEquals(Long.valueOf(24 * 60), ((FieldLongView) field(detail, "Duration.Activity")).getValue().value);
        // Clearing the start with an empty timestamp, then changing the reminder's time, checks
        // that the mask logic copes with a missing start.
        start.setValue(new AttributeValueTimeStampParcelable(), FieldChangeReason.USER_CHANGE);
        ((FieldSplittedDateTimeView) field(detail, "RemindDate.Activity")).setTime(8, 0);
    }

    @Test
    public void lookupListsPreselectionAndSuggestionsAndSetsTheChoice() {
        DetailViewLevelFragment detail = openRecord("Activity", 0);
        FieldSplittedLookupView type = field(detail, "ActTypeKey.Activity");
        AutoCompleteTextView text = findAutoComplete(type);
        // Focusing the field loads the preselection; idle waits for that load to finish.
        text.requestFocus();
        idle();
        assertEquals(5, text.getAdapter().getCount());
        // The typed text narrows the suggestions from five to the one matching entry.
        text.setText("tel");
        idle();
        assertEquals(1, text.getAdapter().getCount());
        assertEquals("T - Telephone call", text.getAdapter().getItem(0));
        // Picking the first suggestion stores its primary key as the value and shows its label in
        // the text box.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("S_ACTTYPE-T", type.getValue().value.pk);
        assertEquals("T - Telephone call", text.getText().toString());
        // the symbols of the key range were loaded after the login
        assertTrue(text.getCompoundDrawables()[0] != null);
        // offline the stored key range is filtered: keys by case, description words ignoring it
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no network, the stored key range is filtered locally, and only one of its entries
        // matches "e" under these rules.
        text.setText("e");
        idle();
        assertEquals(1, text.getAdapter().getCount());
        assertEquals("E - E-mail", text.getAdapter().getItem(0));
        // Text that matches no stored entry can still be chosen; the value then keeps the typed
        // text as its key.
        text.setText("Zeppelin");
        idle();
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Zeppelin", type.getValue().value.key);
    }

    @Test
    public void relationsShowTheirCountsAndOpenTheirRecordsAlsoOffline() {
        // the relation lists opened online are stored for each customer and relation, a list opened twice once
        DetailViewLevelFragment beta = openRecord("Customer", 1);
        // Opening both relations of the second customer online stores their lists, which are later
        // needed offline.
        openRelation(beta, "Contact persons");
        back();
        openRelation(beta, "Activities");
        back();
        // The root of the current container is the list of all customers, and the test reuses it
        // to switch records.
        WorkSpaceListLevelFragment all = (WorkSpaceListLevelFragment) sMain.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getItem(0);
        all.onItemClicked(all.mRecyclerView, 0, null);
        idle();
        DetailViewLevelFragment customer = (DetailViewLevelFragment) currentLevel();
        // Each entry is the relation's name and its count, as built by relations.
        assertEquals(List.of("Contact persons 2", "Activities 1", "Documents 2"), relations(customer));
        openRelation(customer, "Activities");
        back();
        openRelation(customer, "Contact persons");
        back();
        // Contact persons is opened a second time here, after it was opened once before for this
        // customer.
        WorkSpaceListLevelFragment contacts = openRelation(customer, "Contact persons");
        // Two relations were opened for C1, one of them twice, and still only two stored lists
        // carry C1 as parent, so a second opening replaces the stored list instead of adding one.
        assertEquals(2, DatabaseManager.getInstance().readEntries(WorkSpaceParcelable.class, new Predicate(new Condition("LOOKUP_PARENT_PK", "C1"))).size());
        assertEquals("Contact persons", contacts.getDisplayName(contacts.getContext()));
        assertEquals(List.of("Anna Alpha", "Carla Alpha"), rows(contacts));
        // the contact's detail keeps its customer offline
        contacts.onItemClicked(contacts.mRecyclerView, 0, null);
        idle();
        DetailViewLevelFragment contact = (DetailViewLevelFragment) currentLevel();
        assertEquals("P1", contact.getWorkSpace().mCurrentEntry.pk);
        // The contact detail lists its one customer relation with a count of 1.
        assertEquals(List.of("Customer 1"), relations(contact));

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Both steps switch the app offline: the connection disappears and offline mode is turned
        // on.
        DefaultObservable.getInstance().setOfflineEnabled(true);
        idle();
        // Offline, the customer relation opens a list built from stored data.
        relation(contact, "Customer").performClick();
        idle();
        WorkSpaceListLevelFragment customers = (WorkSpaceListLevelFragment) currentLevel();
        assertEquals(List.of("Alpha GmbH"), rows(customers));
        customers.onItemClicked(customers.mRecyclerView, 0, null);
        idle();
        customer = (DetailViewLevelFragment) currentLevel();
        assertEquals("C1", customer.getWorkSpace().mCurrentEntry.pk);
        // offline its relation lists and those of C2 show the stored rows, which open
        contacts = openRelation(customer, "Contact persons");
        assertEquals(List.of("Anna Alpha", "Carla Alpha"), rows(contacts));
        // The second row of the stored list opens contact P3, so offline rows stay clickable.
        contacts.onItemClicked(contacts.mRecyclerView, 1, null);
        idle();
        assertEquals("P3", ((DetailViewLevelFragment) currentLevel()).getWorkSpace().mCurrentEntry.pk);
        // Going back twice closes the contact's detail and the contact list, so the customer
        // detail is on top again.
        back();
        back();
        assertEquals(List.of("Visit Alpha"), rows(openRelation(customer, "Activities")));
        // Opening the second customer offline checks that its lists, stored at the start of the
        // test, are kept too.
        all.onItemClicked(all.mRecyclerView, 1, null);
        idle();
        beta = (DetailViewLevelFragment) currentLevel();
        assertEquals(List.of("Bert Beta"), rows(openRelation(beta, "Contact persons")));
        back();
        assertEquals(List.of("Call Beta"), rows(openRelation(beta, "Activities")));
    }

    @Test
    public void aRelationListIsStoredUnderTheRecordItWasAskedFor() {
        DetailViewLevelFragment alpha = openRecord("Customer", 0);
        WorkSpaceParcelable customers = alpha.getWorkSpace();
        RelationMetaDataParcelable contacts = DatabaseManager.getInstance().readSingleEntry(RelationMetaDataParcelable.class,
                new Predicate(new Condition("ENTITY", "Customer")));
        // the list shares the workspace, where another record is opened before the answer comes
        LoginSupport.run(sMain.mRetainedFragment, new LoadDependentWorkSpaceCommand(customers, contacts, "relation", false, contacts.slave) {
            @Override
            public void beforeCommandCall() {
                super.beforeCommandCall();
                // Switching the current entry to the second customer after the command started
                // copies a user who opens another record before the answer arrives.
                customers.mCurrentEntry = customers.elements.get(1);
            }
        });
        // The answer is stored under C1, the record that was current when the command was created,
        // and nothing is stored under C2.
        assertEquals(1, DatabaseManager.getInstance().readEntries(WorkSpaceParcelable.class, new Predicate(new Condition("LOOKUP_PARENT_PK", "C1"))).size());
        assertTrue(DatabaseManager.getInstance().readEntries(WorkSpaceParcelable.class, new Predicate(new Condition("LOOKUP_PARENT_PK", "C2"))).isEmpty());
    }

    /** @return the list level that the relation of the detail opened */
    static WorkSpaceListLevelFragment openRelation(DetailViewLevelFragment detail, String displayName) {
        // A displayName with no matching relation gives null from relation, and the click then
        // throws.
        relation(detail, displayName).performClick();
        idle();
        // After idle, the top level is the list that the relation opened.
        return (WorkSpaceListLevelFragment) currentLevel();
    }

    /** Closes the top level. */
    static void back() {
        // The back press goes through the activity, so the main fragment's own back handling
        // closes the top level.
        sMain.getActivity().onBackPressed();
        idle();
    }

    /** @return the relations listed in the detail, each as "display name count" */
    static List<String> relations(DetailViewLevelFragment detail) {
        ViewGroup relations = detail.getView().findViewById(R.id.detail_relations);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < relations.getChildCount(); i++) {
            // Joins the name and appendix text with a space, for example "Contact persons 2"; an
            // empty appendix leaves a trailing space.
            names.add(((TextView) relations.getChildAt(i).findViewById(R.id.textView_item)).getText() + " "
                    + ((TextView) relations.getChildAt(i).findViewById(R.id.textView_appendix_item)).getText());
        }
        return names;
    }

    public static View relation(DetailViewLevelFragment detail, String displayName) {
        ViewGroup relations = detail.getView().findViewById(R.id.detail_relations);
        for (int i = 0; i < relations.getChildCount(); i++) {
            // Relations are matched by their shown name, so a translated or renamed label would
            // not be found.
            if (((TextView) relations.getChildAt(i).findViewById(R.id.textView_item)).getText().toString().equals(displayName)) {
                return relations.getChildAt(i);
            }
        }
        return null;
    }

    public static List<String> rows(WorkSpaceListLevelFragment list) {
        List<String> rows = new ArrayList<>();
        // Needs a loaded list; before its content arrives, mListContentParcelables is null and the
        // loop throws.
        for (AttributeContainerParcelable entry : list.mListContentParcelables) {
            rows.add(entry.getDisplay());
        }
        return rows;
    }

    static AutoCompleteTextView findAutoComplete(View view) {
        // The first AutoCompleteTextView in the tree, which is the text box of a lookup field.
        return (AutoCompleteTextView) findChild(view, AutoCompleteTextView.class, 0);
    }

    /**
     * @return the view of the type (or a subclass) that comes after skip others in the tree, or null
     */
    static View findChild(View view, Class<?> type, int skip) {
        ArrayList<View> views = new ArrayList<>();
        // Matches are gathered in depth-first order, a parent before its children, so skip counts
        // matches in that order.
        collect(view, type, views);
        // Returns null when there are not more than skip matches, for example skip 1 with only one
        // match.
        return views.size() > skip ? views.get(skip) : null;
    }

    private static void collect(View view, Class<?> type, ArrayList<View> views) {
        // isInstance also accepts subclasses of the type, so a search for TextView also matches
        // edit texts and auto-complete boxes.
        if (type.isInstance(view)) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            // Recurses into every child, so matches inside nested groups are found as well.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, views);
            }
        }
    }
}
