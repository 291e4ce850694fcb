package de.velnerex.crm.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.command.CleanUpDataBaseCommand;
import de.velnerex.crm.core.level.command.RemoveFilesFromCacheCommand;
import de.velnerex.crm.module.entity.command.CleanUpDocumentCacheCommand;
import de.velnerex.crm.module.entity.command.HandleDraftsCommand;
import de.velnerex.crm.module.entity.command.LoadFavoritePksCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.mycrm.command.LoadMyCrmCommand;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.module.session.LoginFragment;
import de.velnerex.crm.module.session.command.LoadAppSettingsCommand;
import de.velnerex.crm.module.session.command.LoadAttributeMetaDataCommand;
import de.velnerex.crm.module.session.command.LoadEntitiesIconsCommand;
import de.velnerex.crm.module.session.command.LoadEntityCockpitSearchesCommand;
import de.velnerex.crm.module.session.command.LoadEntityMetaDataCommand;
import de.velnerex.crm.module.session.command.LoadKeyRangesCommand;
import de.velnerex.crm.module.session.command.LoadMasksCommand;
import de.velnerex.crm.module.session.command.LoadRelationMetaDataCommand;
import de.velnerex.crm.module.session.command.LoadUserInformationCommand;
import de.velnerex.crm.module.session.command.LoginCommand;
import de.velnerex.crm.module.session.command.ProceedToCockpitCommand;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Begins tests behind the licence check: logs in through LoginActivity's LoginCommand against the stand-in, then
 * runs the login chain's commands after the module checks (which no test passes) and the lazy ones, and starts the
 * main screen that ProceedToCockpitCommand asks for.
 */
public final class LoginSupport {

    private LoginSupport() {
    }

    /**
     * Logs in as anna behind the licence check and starts CursorMainActivity (with session, metadata and the
     * lazy commands handed to the controller); waits until its commands are done.
     */
    public static ActivityController<? extends Activity> startBehindLicenceCheck() {
        TestSupport.startServer();
        return startMain(login("anna", "secret"));
    }

    /**
     * After {@link TestSupport#startServer()}: starts LoginActivity, types user and password and runs LoginCommand and the chain's commands
     * after the module checks up to ProceedToCockpitCommand; waits until the chain is done (a version conflict or an error may stop it).
     */
    public static ActivityController<LoginActivity> login(String user, String password) {
        DefaultObservable.getInstance().deleteObservers();
        CommandLogicController.getINSTANCE().disposeCommandChains();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
        ((TextView) activity.findViewById(R.id.textview_username)).setText(user);
        ((TextView) activity.findViewById(R.id.textview_password)).setText(password);
        RetainedFragment retainedFragment = (RetainedFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.RETAINED_FRAGMENT_LOGIN);
        // as in LoginFragment, the stored data of the user who logged in last stays for the same user
        boolean initialLogin = !user.equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("EnteredUsername", ""));
        run(retainedFragment, new LoginCommand(fragment.getTag()), new CleanUpDataBaseCommand(initialLogin), new CleanUpDocumentCacheCommand(initialLogin),
                new RemoveFilesFromCacheCommand(activity, null), new LoadEntityMetaDataCommand(), new LoadAppSettingsCommand(),
                new LoadMasksCommand(), new LoadEntitiesIconsCommand(), new LoadAttributeMetaDataCommand(), new LoadRelationMetaDataCommand(),
                new LoadUserInformationCommand(), new LoadEntityCockpitSearchesCommand(), new ProceedToCockpitCommand());
        CommandLogicController.getINSTANCE().appendLazyCommands(new ArrayList<AbstractCommand>(Arrays.asList(
                new HandleDraftsCommand(true, true), new LoadKeyRangesCommand(), new LoadMyCrmCommand(true), new LoadFavoritePksCommand(true))));
        return controller;
    }

    /**
     * Starts the activity the login asked for (CursorMainActivity), pausing and stopping the login screen as the system
     * would, and waits until the commands are done (also the lazy ones the main screen starts).
     */
    public static ActivityController<? extends Activity> startMain(ActivityController<LoginActivity> login) {
        Intent intent = shadowOf(login.get()).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            login.pause();
            ActivityController<? extends Activity> main = Robolectric.buildActivity(type, intent).setup();
            login.stop();
            TestSupport.waitUntil(() -> AbstractCommand.isIdle() && CommandLogicController.getINSTANCE().getCommandChains().isEmpty());
            return main;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the commands as one chain of the retained fragment and waits until the chain is done.
     */
    public static void run(RetainedFragment retainedFragment, AbstractCommand... commands) {
        List<CommandChain> before = new ArrayList<>(CommandLogicController.getINSTANCE().getCommandChains());
        CommandLogicController.getINSTANCE().createCommandChain(retainedFragment, Arrays.asList(commands));
        List<CommandChain> started = new ArrayList<>(CommandLogicController.getINSTANCE().getCommandChains());
        started.removeAll(before);
        TestSupport.waitUntil(() -> AbstractCommand.isIdle() && !CommandLogicController.getINSTANCE().getCommandChains().containsAll(started));
    }
}
