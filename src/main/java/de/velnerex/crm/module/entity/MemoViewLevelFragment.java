/*
 * Shows a memo attribute's text in an EditText, editable or read-only depending on the arguments,
 * with one floating action that appends memo text. When the level is closed with changed text,
 * beforeClose queues a confirm popup on the closing command and blocks the close. The dialog
 * callbacks then resume every suspended command chain; on Yes they first append a command carrying
 * the edited text, the source tag and the attribute metadata. All input comes from the argument
 * bundle that newInstance fills.
 */
package de.velnerex.crm.module.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.AppendMemoTextAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.core.level.command.HandleMemoEditorTextCommand;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.util.ArrayList;
import java.util.List;

public class MemoViewLevelFragment extends AbstractFabLevelFragment implements
		ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {
	private EditText mEditTextMemo;


	/**
	 * The initial text is stored under "webview_value"; it is both shown and later compared with
	 * the edited text to detect changes. fragmentTag is stored as a string.
	 */
	public static MemoViewLevelFragment newInstance(final AttributeMetaDataParcelable attributeMetaDataParcelable,
													final String memoText,
													boolean editable,
													final int fragmentTag,
													final String sourceTag ) {
		final MemoViewLevelFragment fragment = new MemoViewLevelFragment();
		final Bundle args = new Bundle();
		args.putString("fragmentTag", String.valueOf(fragmentTag));
		args.putString("webview_value", memoText);
		args.putString("sourceTag", sourceTag);
		args.putParcelable("attributeMetadata", attributeMetaDataParcelable);
		args.putBoolean("editable", editable);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		mEditTextMemo = view.findViewById(R.id.textView_memo);
		final boolean isEditable = getArguments().getBoolean("editable");
		mEditTextMemo.setText(getArguments().getString("webview_value"));
		mEditTextMemo.setTextColor(ContextCompat.getColor(getActivity(), isEditable ? R.color.black : R.color.color_grey));
		// accept following keyboard actions if is editable
		if (!isEditable) {
			// Removing the key listener stops keyboard input into the EditText while it still
			// shows the text.
			mEditTextMemo.setKeyListener(null);
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// getView() is non-null here because onCreateView has already returned the root view.
		initFabActions(getView());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_level_memo;
	}

	@Override
	protected void resolveActionStrategy(final View rootView) {
		this.actionResolverStrategy = new AbstractEntryActionStrategy() {

			@Override
			protected List<IButtonAction> resolveLevelFragmentFABs(boolean isReadOnly) {
				final List<IButtonAction> actions = new ArrayList<>();
				// isReadOnly is ignored: the append action is offered whether or not the memo is
				// editable.
				actions.add(new AppendMemoTextAction(MemoViewLevelFragment.this, mEditTextMemo));
				return actions;
			}
		};
	}

	@Override
	public void onDestroyView() {
		// hide keyboard if visible
		Utilities.hideKeyBoardFrom(getContext(), getView());
		super.onDestroyView();
	}

	@Override
	public String getDisplayName(final Context context) {
		// The title is the attribute's display name with its HTML converted to plain text.
		return Utilities.html2Text(((AttributeMetaDataParcelable) getArguments().getParcelable("attributeMetadata")).displayName);
	}

	@Override
	public Drawable getExtendedLevelIcon(final Context context) {
		final AttributeMetaDataParcelable attributeMetaData = getArguments().getParcelable("attributeMetadata");
		return Utilities.resolveDrawable(context, attributeMetaData.entityName );
	}

	@Override
	public Drawable getLevelIcon(final Context context) {
		return ContextCompat.getDrawable(getContext(), R.drawable.ic_document);
	}

	@Override
	public LevelType getLevelType() {
		return LevelType.ENTITY;
	}

	@Override
	public boolean beforeClose(final AbstractCommand commandProvidingListener) {
		// Returning false keeps the level open, and the queued HandlePopupCommand shows the
		// confirm dialog whose callbacks below finish the flow. With unchanged text, or before the
		// view exists, closing proceeds.
		if (mEditTextMemo != null) {
			if( !mEditTextMemo.getText().toString().equals(getArguments().getString("webview_value"))) {
				final DialogConfigurationVO dialogConfigurationVO = new DialogConfigurationVO();
				dialogConfigurationVO.mDialogTagForListener       = getTag();
				dialogConfigurationVO.mDialogCallerId       = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;
				dialogConfigurationVO.mMessage              = getString(R.string.memoView_addComment_message);
				dialogConfigurationVO.mTitle                = getString(R.string.memoView_addComment_title);
				dialogConfigurationVO.mPositiveButtonText   = getString(R.string.yes);
				dialogConfigurationVO.mNegativeButtonText   = getString(R.string.no);
				final ArrayList<AbstractCommand> commands = new ArrayList<>();
				commands.add(new HandlePopupCommand(dialogConfigurationVO));
				CommandLogicController.getINSTANCE().appendCommandsTo(commandProvidingListener, commands);
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	@Override
	public void onDialogPositiveClick(final DialogFragment dialogFragment) {
		dialogFragment.dismiss();
		final RetainedFragment retainedFragment = getRetainedVO().mRetainedFragment;
		final List<CommandChain> commandChains = retainedFragment.getCommandLogicController().getCommandChains();
		// Every suspended chain gets the memo command appended after its current command and is
		// then resumed, so the blocked close continues with that command queued.
		for( final CommandChain commandChain : commandChains ) {
			if( commandChain.isSuspended() ) {
				final String memoText = this.mEditTextMemo.getText().toString();
				final AbstractCommand handleChangeContentCommand = new HandleMemoEditorTextCommand(memoText,
							getArguments().getString("sourceTag"),
							getArguments().getParcelable("attributeMetadata"));
				handleChangeContentCommand.mContext = getActivity();
				final ArrayList<AbstractCommand> commands = new ArrayList<>();
				commands.add(handleChangeContentCommand);
				CommandLogicController.getINSTANCE().appendCommandsTo(commandChain.getCurrentCommand(), commands);
				commandChain.resume();
			}
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialogFragment) {
		dialogFragment.dismiss();

		// Declining resumes the suspended chains without passing the edited text on.
		final RetainedFragment retainedFragment = getRetainedVO().mRetainedFragment;
		final List<CommandChain> commandChains = retainedFragment.getCommandLogicController().getCommandChains();
		for( final CommandChain commandChain : commandChains ) {
			if( commandChain.isSuspended() ) {
				commandChain.resume();
			}
		}
	}


	@Override
	public void onDialogNeutralClick(final DialogFragment dialogFragment) {
		// Neutral only dismisses the dialog; suspended chains stay suspended.
		dialogFragment.dismiss();
	}
}
