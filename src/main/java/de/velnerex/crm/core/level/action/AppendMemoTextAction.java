/*
 * Floating-button action that prepares the memo editor for a new comment. It shows an add icon and
 * is offered offline too. It does nothing while the editor is read-only, and it drops its
 * references to the level and the editor on dispose.
 */
package de.velnerex.crm.core.level.action;

import android.widget.EditText;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.UserInfoParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Starts a new comment at the top of a memo: a memo with text gets the comment header (user and
 * time) above its text, and the cursor goes before the header, where the comment is typed.
 */
public class AppendMemoTextAction implements IButtonAction {

    private AbstractLevelFragment mLevelFragment;
    private EditText mEditText;

    public AppendMemoTextAction(AbstractLevelFragment levelFragment, EditText editText) {
        mLevelFragment = levelFragment;
        mEditText = editText;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_add;
    }

    @Override
    public int getStringRes() {
        return R.string.AppendMemoTextAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        // An EditText without a key listener takes no typing, so a read-only memo is neither
        // changed nor focused.
        if (mEditText.getKeyListener() == null) {
            return;
        }
        // An empty memo gets no header; only the focus and the cursor move.
        if (mEditText.length() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(mLevelFragment.getString(R.string.dateTimeFormat), Locale.getDefault());
            // The user name comes from the "UserInformation" string read through
            // PersistenceLogicController and mapped to UserInfoParcelable; the header format takes
            // the name first and the formatted time second.
            String commentHeader = String.format(mLevelFragment.getString(R.string.memoView_commentHeader),
                    ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(mLevelFragment.getContext(), "UserInformation", ""),
                            UserInfoParcelable.class).fullUserName,
                    sdf.format(new Timestamp(System.currentTimeMillis())));
            // The leading newline leaves an empty first line, so after setSelection(0) the cursor
            // sits above the header. The trailing "\n\n" leaves one blank line between the header
            // and the old text.
            mEditText.getText().insert(0, "\n" + commentHeader + "\n\n");
        }
        mEditText.requestFocus();
        mEditText.setSelection(0);
    }

    @Override
    public void dispose() {
        // After this call execute would dereference null, so the action must not run again.
        mLevelFragment = null;
        mEditText = null;
    }
}
