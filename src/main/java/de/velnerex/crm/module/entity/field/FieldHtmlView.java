/*
 * Shows and edits an HTML attribute through a file kept per field. setValue either loads that
 * file, when the value is the file's uri, or writes the value into it, and then renders the text
 * in the web view. The add button sends an encoded comment, together with the file's uri, to
 * HandleHtmlEditorTextCommand. Its value change carries the uri back, which setValue resolves by
 * reading the file.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.command.HandleHtmlEditorTextCommand;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.localCache.DocumentHelper;
import de.velnerex.crm.util.Utilities;

import java.io.File;
import java.io.IOException;

/**
 * An HTML document, shown in a web view. Its value is kept in a file under htmlDocs/&lt;level
 * tag&gt;; an editable field adds the typed comment on top of it (HandleHtmlEditorTextCommand),
 * whose value change carries the file's uri.
 */
public class FieldHtmlView extends AbstractFieldView<AttributeValueStringParcelable> {

    private WebView mWebView;
    private EditText mCommentText;
    private Button mAddButton;

    public FieldHtmlView(Context context) {
        super(context);
    }

    @Override
    protected View getFieldView(int fieldHeight) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        mWebView = new WebView(getContext());
        mCommentText = new EditText(getContext());
        mCommentText.setHint(R.string.detailView_htmlComment_hint);
        mAddButton = new Button(getContext());
        mAddButton.setText(R.string.detailView_htmlComment_add);
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailViewLevelFragment level = DetailViewLevelFragment.findLevel(getContext(), mFragmentTag);
                String comment = mCommentText.getText().toString();
                // Nothing happens without a level or with an empty comment; the box is cleared
                // only when a comment is sent.
                if (level != null && !comment.isEmpty()) {
                    mCommentText.setText("");
                    // The comment is HTML-encoded, so typed markup shows as text.
                    level.executeCommand(new HandleHtmlEditorTextCommand(Uri.fromFile(getFile()).toString(), mFragmentTag,
                            mAttributeProperties, TextUtils.htmlEncode(comment)));
                }
            }
        });
        // A height of 0 with weight 1 lets the web view take whatever space the comment box and
        // button leave.
        layout.addView(mWebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(mCommentText);
        layout.addView(mAddButton);
        return layout;
    }

    @Override
    public void init(String fragmentTag) {
        super.init(fragmentTag);
        // The comment box and button show only for an editable field.
        mCommentText.setVisibility(isEditable() ? VISIBLE : GONE);
        mAddButton.setVisibility(isEditable() ? VISIBLE : GONE);
    }

    /**
     * A value holding the file's uri takes the file's content; any other value is written to the
     * file.
     */
    @Override
    public void setValue(AttributeValueStringParcelable value, FieldChangeReason reason) {
        File file = getFile();
        String uri = Uri.fromFile(file).toString();
        if (value != null && uri.equals(value.value)) {
            // The clone leaves the uri in the caller's value while the field holds the file's
            // content; an unreadable file gives a null value.
            value = (AttributeValueStringParcelable) value.clone();
            try {
                value.value = Utilities.readFile(file, "UTF-8");
            } catch (IOException e) {
                value.value = null;
            }
        } else {
            // The directory is made and the old file deleted before writing; a null value writes
            // an empty file.
            file.getParentFile().mkdirs();
            file.delete();
            DocumentHelper.getInstance().storeFileContent(file, file.getName(), (value != null && value.value != null ? value.value : "").getBytes());
        }
        super.setValue(value, reason);
        // Using the file's uri as base URL lets relative references in the HTML resolve next to
        // the file.
        mWebView.loadDataWithBaseURL(uri, value != null && value.value != null ? value.value : "", "text/html", "UTF-8", null);
    }

    private File getFile() {
        // One file per level and field: for example, tag "detail_1" and field "notes" give
        // htmlDocs/detail_1/notes.html under the app's files directory.
        return new File(getContext().getFilesDir(), "htmlDocs/" + mFragmentTag + "/" + mName + ".html");
    }
}
