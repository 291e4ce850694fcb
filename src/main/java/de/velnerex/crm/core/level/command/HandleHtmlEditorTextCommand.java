/*
 * Inserts an HTML snippet at the top of a stored HTML memo file and then announces the memo value
 * to observers. The memo is read from the file URI in webViewValue and wrapped in a minimal html
 * and body skeleton when it has no html tag. It then receives the appended text, followed by a
 * header with the current user's name and time if the memo had content. The result is written back
 * through DocumentHelper, and a ValueChangeEvent carrying the unchanged URI is sent for the source
 * tag and attribute.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.ValueChangeEvent;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.localCache.DocumentHelper;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.UserInfoParcelable;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HandleHtmlEditorTextCommand extends AbstractCommand
{
	private final String mSourceTag;

	private AttributeMetaDataParcelable mAmd;

	/**
	 * File URI string of the memo. The same string is the value sent in the change event.
	 */
	private String mWebViewValue;

	/**
	 * HTML placed directly after the opening body tag, ahead of the comment header.
	 */
	private String mAppendedHtmlText;

	public HandleHtmlEditorTextCommand(String webViewValue, String sourceTag, AttributeMetaDataParcelable amd, String appendedHtmlText)
	{
		this.mWebViewValue = webViewValue;
		this.mSourceTag = sourceTag;
		this.mAmd = amd;
		mAppendedHtmlText = appendedHtmlText;
	}

	@Override
	protected boolean handleResultInUI()
	{
		SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.dateTimeFormat), Locale.getDefault());

		File htmlMemo = new File(URI.create(mWebViewValue));
		String memoContent = null;
		try
		{
			// A memo file that does not exist yet leaves memoContent null and is handled below like an
			// empty memo.
			memoContent = Utilities.readFile(htmlMemo, "UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// an existing memo that cannot be read is left as it is instead of being overwritten
			if (htmlMemo.exists())
			{
				return false;
			}
		}
		// The header is built only when the memo already has content, so an empty memo receives
		// the appended text alone. The user's name is mapped from the persisted "UserInformation"
		// string, and the time is formatted with the dateTimeFormat resource in the default
		// locale.
		String commentHeader =
				!Utilities.isEmptyHtml(memoContent) ?
						"<br>" + String.format(mContext.getString(R.string.memoView_commentHeader),
											   ObjectMapperHelper.INSTANCE.getMappedParcelable(
													   PersistenceLogicController
															   .getString(mContext, "UserInformation", ""),
													   UserInfoParcelable.class).fullUserName,
											   sdf.format(
													   new Timestamp(System.currentTimeMillis()))) + "<br><br>" :
						"";
		String appendedText = mAppendedHtmlText + commentHeader;
		if (memoContent == null || !memoContent.contains("<html>"))
		{
			// Null or plain text becomes "<html><body><p>text</p></body></html>", so a wrapped
			// memo always has a body tag for the insertion below.
			memoContent = "<html><body><p>" + (memoContent != null ? memoContent : "") + "</p></body></html>";
		}
		// insert the appended text directly after the opening body tag
		final int indexOfBody = memoContent.indexOf("<body");
		if (indexOfBody != -1)
		{
			// The search is for "<body" and then the next ">", so a body tag with attributes, such
			// as "<body class=x>", still gives the index just past its closing bracket. If no body
			// tag is found, the content is stored without the appended text.
			final int indexAfterBody = memoContent.indexOf(">", indexOfBody) + 1;
			memoContent = memoContent.substring(0, indexAfterBody) + appendedText + memoContent.substring(indexAfterBody);
		}
		DocumentHelper.getInstance().storeFileContent(htmlMemo, htmlMemo.getName(), memoContent.getBytes());

		AttributeValueStringParcelable value = new AttributeValueStringParcelable();
		value.value = mWebViewValue;
		// The event carries the file URI, not the content, so listeners receive the same value
		// while the file behind it has changed.
		DefaultObservable.getInstance().handleValueChange(new ValueChangeEvent(mSourceTag, mAmd, value));

		return super.handleResultInUI();
	}
}
