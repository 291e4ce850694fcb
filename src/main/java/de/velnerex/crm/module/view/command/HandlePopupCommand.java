package de.velnerex.crm.module.view.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/**
 * Shows a {@link ConfirmMessageDialogFragment} (tag: the caller id) and suspends its chain; the dialog's listener
 * resumes or disposes the chain.
 */
public class HandlePopupCommand extends AbstractCommand {

	private final DialogConfigurationVO mDialogConfigurationVO;

	public HandlePopupCommand(DialogConfigurationVO dialogConfigurationVO) {
		mDialogConfigurationVO = dialogConfigurationVO;
	}

	@Override
	public void beforeCommandCall() {
		super.beforeCommandCall();
		getCommandChain().suspend();
		ConfirmMessageDialogFragment.newInstance(mDialogConfigurationVO).show(mContext.getSupportFragmentManager(), mDialogConfigurationVO.mDialogCallerId);
	}
}
