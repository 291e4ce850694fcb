/*
 * Edits a lookup value through an auto-complete text whose dropdown list is filled only by lookup
 * commands run through the field's detail level. Their answers come back through
 * handleLookupEvent. Focus gain asks for the preselection, and each typed change asks for
 * suggestions. Losing focus with text that no longer matches the value asks again, this time
 * flagged so that the first result is applied at once. mItems holds the last result list in the
 * same order as the dropdown labels, so a clicked position maps straight to its item.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.command.LoadLookupSymbolCommand;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupSymbolParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.entity.localCache.ImageHelper;
import de.velnerex.crm.module.lookup.command.LookupLuceneCommand;
import de.velnerex.crm.module.lookup.command.LookupPreselectionCommand;
import de.velnerex.crm.module.lookup.parcelable.LookupResultContainerParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupSelectItemParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

/**
 * A lookup value shown as "key - description". Focusing the field lists the preselection, typing
 * lists the suggestions for the text, and choosing an item sets its value. Leaving the field with
 * typed text takes the first suggestion for it.
 */
public class FieldSplittedLookupView extends AbstractFieldView<AttributeValueLookupVOParcelable> implements TextWatcher, View.OnFocusChangeListener, AdapterView.OnItemClickListener {

    private AutoCompleteTextView mTextView;
    /**
     * Replaced on every lookup result. Its positions match the adapter built in handleLookupEvent.
     */
    private final ArrayList<LookupSelectItemParcelable> mItems = new ArrayList<>();

    public FieldSplittedLookupView(Context context) {
        super(context);
    }

    @Override
    protected View getFieldView(int fieldHeight) {
        mTextView = new AutoCompleteTextView(getContext());
        mTextView.setSingleLine();
        // The list comes from the lookup commands, never from filtering the adapter.
        mTextView.setThreshold(Integer.MAX_VALUE);
        return mTextView;
    }

    @Override
    public void init(String fragmentTag) {
        super.init(fragmentTag);
        // init may run more than once, so the text watcher is removed before it is added, which
        // keeps it registered only once.
        mTextView.setEnabled(isEditable());
        mTextView.setOnFocusChangeListener(this);
        mTextView.setOnItemClickListener(this);
        mTextView.removeTextChangedListener(this);
        mTextView.addTextChangedListener(this);
    }

    @Override
    public void dispose() {
        super.dispose();
        mTextView.setOnFocusChangeListener(null);
        mTextView.setOnItemClickListener(null);
        mTextView.removeTextChangedListener(this);
    }

    @Override
    public void setValue(AttributeValueLookupVOParcelable value, FieldChangeReason reason) {
        super.setValue(value, reason);
        // The watcher is detached while the display text is written, so setting a value does not
        // start a lookup query for its own text.
        mTextView.removeTextChangedListener(this);
        mTextView.setText(getDisplay(value));
        mTextView.addTextChangedListener(this);
        // The value's symbol, as LoadLookupSymbolCommand cached it.
        Drawable symbol = null;
        // Only symbols of the image-id type are resolved; any other symbol, or none, leaves the
        // drawable null.
        if (value != null && value.value != null && value.value.symbol != null && value.value.symbol.type == LookupSymbolParcelable.LookupSymbolType.IMAGE_ID) {
            String imageId = String.valueOf(value.value.symbol.data.get(LookupSymbolParcelable.LookupSymbolType.IMAGE_ID.toString()));
            symbol = ImageHelper.resolveImage(getContext(), LoadLookupSymbolCommand.SYMBOL_FOLDER, imageId, LoadLookupSymbolCommand.SYMBOL_ATTRIBUTE, imageId);
        }
        // Setting a null drawable here also clears the symbol of a previous value.
        mTextView.setCompoundDrawablesWithIntrinsicBounds(symbol, null, null, null);
    }

    /**
     * Shows a lookup result as the field's list; after the field lost focus, its first item is
     * taken instead.
     */
    public void handleLookupEvent(LookupEvent event) {
        // Results for resolving linked entities are not handled by this field.
        if (event.getKind() != LookupEvent.Kind.LOOKUP_RESULT) {
            return;
        }
        mItems.clear();
        // The result of a lookup-result event is taken to be a LookupResultContainerParcelable.
        mItems.addAll(((LookupResultContainerParcelable) event.getResult()).items);
        if (event.isFieldFocusLost()) {
            // When focus was lost and nothing matched, the typed text and the old value both stay
            // as they are.
            if (!mItems.isEmpty()) {
                setLookupItem(mItems.get(0));
            }
            return;
        }
        ArrayList<String> labels = new ArrayList<>();
        for (LookupSelectItemParcelable item : mItems) {
            labels.add(item.getDisplay());
        }
        mTextView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, labels));
        // The dropdown is only shown while the field is attached to a window; otherwise the list
        // is set but stays closed.
        if (mTextView.getWindowToken() != null) {
            mTextView.showDropDown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setLookupItem(mItems.get(position));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            runLookup(null, false);
        } else if (!mTextView.getText().toString().equals(getDisplay(mValue))) {
            runLookup(mTextView.getText().toString(), true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A chosen item's text is no query.
        if (!mTextView.isPerformingCompletion()) {
            // Clearing the text queries with "", not null, so it asks for suggestions rather than
            // the preselection.
            runLookup(s.toString(), false);
        }
    }

    private void setLookupItem(LookupSelectItemParcelable item) {
        // A disabled item is ignored, and the field keeps its old value and text.
        if (!item.disabled) {
            // The clone keeps the field from sharing the item's value object. setValue then
            // replaces the typed text with the item's display text.
            setValue((AttributeValueLookupVOParcelable) item.lookupValue.clone(), FieldChangeReason.USER_CHANGE);
        }
    }

    /**
     * Without a query the preselection is loaded, else the suggestions for the query.
     */
    private void runLookup(String query, boolean fieldFocusLost) {
        DetailViewLevelFragment level = DetailViewLevelFragment.findLevel(getContext(), mFragmentTag);
        if (level == null || !isEditable()) {
            return;
        }
        AbstractCommand command = query == null ? new LookupPreselectionCommand(level.getWorkSpace(), mName, mFragmentTag)
                : new LookupLuceneCommand(level.getWorkSpace(), mName, query, fieldFocusLost, false, mFragmentTag);
        level.executeCommand(command);
    }

    private static String getDisplay(AttributeValueLookupVOParcelable value) {
        // With no key the field shows nothing, even if a description exists.
        if (value == null || value.value == null || Utilities.isEmpty(value.value.key)) {
            return "";
        }
        LookupVOParcelable lookup = value.value;
        // Key "A1" with an empty description shows just "A1".
        return Utilities.isEmpty(lookup.description) ? lookup.key : lookup.key + " - " + lookup.description;
    }
}
