/*
 * Wraps the edited memo text in a string attribute value. It publishes that value through the
 * shared DefaultObservable as a value change that carries the source level's tag and the attribute
 * metadata.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.ValueChangeEvent;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

/**
 * Hands the text edited in the memo level back to the memo field of the level tagged sourceTag.
 */
public class HandleMemoEditorTextCommand extends AbstractCommand
{
	private final String mText;

	private final String mSourceTag;

	private final AttributeMetaDataParcelable mAmd;

	public HandleMemoEditorTextCommand(String text, String sourceTag, AttributeMetaDataParcelable amd)
	{
		mText = text;
		mSourceTag = sourceTag;
		mAmd = amd;
	}

	@Override
	protected boolean handleResultInUI()
	{
		AttributeValueStringParcelable value = new AttributeValueStringParcelable();
		// The text is the one captured when the command was built; edits made after queueing are
		// not included.
		value.value = mText;
		DefaultObservable.getInstance().handleValueChange(new ValueChangeEvent(mSourceTag, mAmd, value));
		return super.handleResultInUI();
	}
}
