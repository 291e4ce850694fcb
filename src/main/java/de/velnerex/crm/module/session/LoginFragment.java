/*
 * Runs the login screen. It switches among three layouts (credential entry, progress, demo button)
 * and starts login by giving a headless RetainedFragment a command chain of logout, login, module
 * checks, cache cleanup and metadata loads, plus lazy commands. The RetainedFragment survives
 * recreation, and this fragment registers as its target again each time. Login results arrive as
 * notifications from DefaultObservable, which this fragment observes only between onResume and
 * onPause. Choices in confirm dialogs either resume suspended chains or dispose all of them.
 */
package de.velnerex.crm.module.session;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.configuration.AppConnectConfigService;
import de.velnerex.crm.core.level.command.CleanUpDataBaseCommand;
import de.velnerex.crm.core.level.command.RemoveFilesFromCacheCommand;
import de.velnerex.crm.module.entity.command.CleanUpDocumentCacheCommand;
import de.velnerex.crm.module.entity.command.HandleDraftsCommand;
import de.velnerex.crm.module.entity.command.LoadFavoritePksCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.mycrm.command.LoadMyCrmCommand;
import de.velnerex.crm.module.session.command.AbstractLoginCommand;
import de.velnerex.crm.module.session.command.CheckAppSignatureModuleCommand;
import de.velnerex.crm.module.session.command.CheckSmartphoneModuleCommand;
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
import de.velnerex.crm.module.session.command.LogoutCommand;
import de.velnerex.crm.module.session.command.ProceedToCockpitCommand;
import de.velnerex.crm.module.session.command.RecoverSessionCommand;
import de.velnerex.crm.module.settings.GlobalSettingsActivity;
import de.velnerex.crm.module.view.command.OpenActivityCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.Version;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Represents the View Part of Login process
 */
public class LoginFragment extends Fragment implements View.OnClickListener, Observer, ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {

    /**
     * Tag under which the RetainedFragment is added and looked up. onCreate, onClick, the editor
     * listener and the dialog callback all find the same instance through it.
     */
    public static final String RETAINED_FRAGMENT_LOGIN = "RETAINED_FRAGMENT_LOGIN";

    public enum ViewState {
        CREDENTIALS, PROGRESS, DEMO_VERSION
    }

    /**
     * Last state passed to setViewState. onSaveInstanceState stores it by name and
     * onActivityCreated restores it after recreation.
     */
    private ViewState mViewState;
    /**
     * Created in onResume and disposed and nulled in onPause, so it is non-null only while the
     * fragment is resumed.
     */
    private EditorLoginListener editorLoginListener;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the old RetainedFragment is still attached, so it is pointed at this
        // new instance to route results here.
        RetainedFragment fragment = (RetainedFragment) getFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_LOGIN);
        if (fragment != null) {
            fragment.setTargetFragment(this, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored state skips the whole first-run setup below, including adding another
            // RetainedFragment.
            setViewState(ViewState.valueOf(savedInstanceState.getString("viewState")));
        }
        else {
            // Auto-login happens only when the network is reachable and the AutoLogin preference
            // is set. The switch mirrors that combined result, so it shows off while offline even
            // if the preference is on.
            boolean isAutoLogin = Utilities.isReachable(getActivity()) && PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("AutoLogin", false);
            SwitchCompat autologinSwitch = getView().findViewById(R.id.switch_autologin);
            autologinSwitch.setChecked(isAutoLogin);

            // The retained fragment carries the shared CommandLogicController singleton, so chains
            // started here can be found again from any screen state.
            RetainedFragment dataFragment = new RetainedFragment();
            dataFragment.setTargetFragment(this, 0);
            dataFragment.setCommandLogicController(CommandLogicController.getINSTANCE());
            getFragmentManager().beginTransaction().add(dataFragment, RETAINED_FRAGMENT_LOGIN).commit();
            ((EditText) getView().findViewById(R.id.textview_username)).setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("EnteredUsername", ""));

            if (isAutoLogin) {
                setViewState(ViewState.PROGRESS);
                doLogin(dataFragment);
            }
            else {
                // The expression reduces to "debug build or not demo mode". A debug build always
                // gets CREDENTIALS; a release build in demo mode gets DEMO_VERSION.
                ViewState viewState = ((new Version().isDebugVersion()) || (!new Version().isDebugVersion()) && (!ConnectionSettings.isDemoMode(getActivity()))) ? ViewState.CREDENTIALS : ViewState.DEMO_VERSION;
                setViewState(viewState);
                // Without a wrapped app configuration, an empty mobile server URL cannot be logged
                // into, so the login error handling runs at once.
                if (!AppConnectConfigService.isAppWrapped() && Utilities.isEmpty(ConnectionSettings.getMobileServerUrl(getActivity()))) {
                    AbstractLoginCommand.handleLoginError(getActivity(), dataFragment, getTag());
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mViewState is null until setViewState has run, and then nothing is saved.
        if (mViewState != null) {
            outState.putString("viewState", mViewState.name());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ImageButton) getView().findViewById(R.id.button_globalsetttings)).setOnClickListener(null);
        ((Button) getView().findViewById(R.id.button_login)).setOnClickListener(null);
        ((Button) getView().findViewById(R.id.buttonDemoVersion)).setOnClickListener(null);
        AppCompatEditText editText = ((AppCompatEditText) getView().findViewById(R.id.textview_password));
        // Clearing the listener's fragment reference before dropping it means a late editor
        // callback cannot reach a paused fragment. This relies on onResume having created the
        // listener.
        editorLoginListener.dispose();
        editorLoginListener = null;
        editText.setOnEditorActionListener(null);
        DefaultObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ImageButton) getView().findViewById(R.id.button_globalsetttings)).setOnClickListener(this);
        ((Button) getView().findViewById(R.id.button_login)).setOnClickListener(this);
        ((Button) getView().findViewById(R.id.buttonDemoVersion)).setOnClickListener(this);

        AppCompatEditText editText = ((AppCompatEditText) getView().findViewById(R.id.textview_password));

        editorLoginListener = new EditorLoginListener(this);
        editText.setOnEditorActionListener(editorLoginListener);
        // Registers for login, version and network notifications only while the fragment is
        // visible. onPause removes the registration.
        DefaultObservable.getInstance().addObserver(this);
    }

    @Override
    public void onClick(View view) {
        // dataFragment may be null if no RetainedFragment is attached. doLogin checks for that,
        // but the settings branch does not.
        Utilities.hideKeyBoardFrom(getContext(), view);
        RetainedFragment dataFragment = (RetainedFragment) getFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_LOGIN);
        if (view.getId() == R.id.button_login) {
            setViewState(ViewState.PROGRESS);
            doLogin(dataFragment);
            return;
        }

        if (view.getId() == R.id.buttonDemoVersion) {
            setViewState(ViewState.PROGRESS);
            // Demo login turns auto-login off and fills both credential fields with a fixed value
            // before going through the normal login path.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("AutoLogin", false).apply();
            ((TextView) getView().findViewById(R.id.textview_username)).setText("ww");
            ((TextView) getView().findViewById(R.id.textview_password)).setText("ww");
            doLogin(dataFragment);
            return;
        }

        if (view.getId() == R.id.button_globalsetttings) {
            OpenActivityCommand command = new OpenActivityCommand<>(getActivity(), GlobalSettingsActivity.class);
            // Opening settings goes through the command controller like the other actions, not
            // through a direct startActivity.
            dataFragment.getCommandLogicController().createCommandChain(dataFragment, command);
            return;
        }
    }

    /**
     * An initial login is any login that cannot reuse the stored session. With no stored username
     * it is always initial. With a stored username it is initial unless the entered name is empty
     * or equal to the stored one and isServerConnectionChanged reports false.
     */
    private boolean isInitialLogin() {
        String persistentUsername = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("EnteredUsername", "");
        boolean emptyUserName = Utilities.isEmpty(persistentUsername);

        if (!emptyUserName) {
            String enteredUsername = ((EditText) getView().findViewById(R.id.textview_username)).getText().toString();
            // Same user (or none entered) on an unchanged server connection is not an initial login
            boolean sameUser = Utilities.isEmpty(enteredUsername) || enteredUsername.equals(persistentUsername);
            return !(sameUser && !isServerConnectionChanged());
        } else {
            return true;
        }
    }

    /**
     * Compares the stored profile file name with a name built from the current serverName and
     * serverPort. An empty stored name counts as changed.
     */
    private boolean isServerConnectionChanged() {
        boolean changed = true;
        String lastServerConnection = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preferencesFileName","");

        if(!Utilities.isEmpty(lastServerConnection)){
            String newProfileName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("serverName","")+"_"+
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("serverPort","");

            // Only letters, digits, underscore and space are kept, so serverName "my-host" with
            // port "443" gives "my-host_443", which filters to "myhost_443".
            String newProfileNameFiltered = newProfileName.replaceAll("[^A-Za-z0-9_ ]", "");

            // Everything after the first underscore is compared. For example "abc_myhost_443"
            // yields "myhost_443", which matches the example above and means unchanged. With no
            // underscore, indexOf gives -1 and the whole string is compared.
            String lastServerConnectionServerName = lastServerConnection.substring( lastServerConnection.indexOf("_") + 1);

            if(newProfileNameFiltered.equals(lastServerConnectionServerName)){
                changed = false;
            }
        }

        return changed;
    }

    private void doLogin(RetainedFragment dataFragment) {
        FragmentActivity activity = getActivity();
        // Observers are told a login has started before anything else, including the server URL
        // check.
        DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_IN_PROGRESS);
        if (!AppConnectConfigService.isAppWrapped() && Utilities.isEmpty(ConnectionSettings.getMobileServerUrl(activity))) {
            AbstractLoginCommand.handleLoginError(getActivity(), dataFragment, getTag());
        }
        else {
            if (dataFragment != null) {
                boolean initialLogin = isInitialLogin();
                if (initialLogin) {
                    // On an initial login every stored credential, the session token and AutoLogin
                    // are cleared, so nothing from a previous user or server carries into the new
                    // session.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("AutoLogin", false).putString("Username", "").putString("EnteredUsername", "").putString("Password",
                            "").putString("sessionToken", "").apply();
                }
                ArrayList commands = new ArrayList<>();

                // Only a continuing session is logged out before logging in again. An initial
                // login has no session to end.
                if (!initialLogin) {
                    commands.add(new LogoutCommand(getTag()));
                }
                commands.add(new LoginCommand(getTag()));
                commands.add(new CheckSmartphoneModuleCommand("SMARTPHONE", getTag()));
                commands.add(new CheckAppSignatureModuleCommand("APP_SIGNATURE", getTag()));

                // The database is cleaned only for an initial login while the network is
                // reachable. The document cache cleanup also depends on initialLogin, and the file
                // cache removal always runs.
                commands.add(new CleanUpDataBaseCommand(Utilities.isReachable(getActivity()) && initialLogin));
                commands.add(new CleanUpDocumentCacheCommand(initialLogin));
                commands.add(new RemoveFilesFromCacheCommand(getContext(), null));

                commands.add(new LoadEntityMetaDataCommand());
                commands.add(new LoadAppSettingsCommand());
                commands.add(new LoadMasksCommand());
                commands.add(new LoadEntitiesIconsCommand());

                commands.add(new LoadAttributeMetaDataCommand());
                commands.add(new LoadRelationMetaDataCommand());

                commands.add(new LoadUserInformationCommand());

                commands.add(new LoadEntityCockpitSearchesCommand());
                commands.add(new ProceedToCockpitCommand());
                // Commands run in list order: login and module checks first, then cleanup, then
                // metadata, masks, icons, user information and searches, and proceeding to the
                // cockpit last.
                dataFragment.getCommandLogicController().createCommandChain(dataFragment, commands);

                ArrayList<AbstractCommand> onResumeCommands = new ArrayList<AbstractCommand>();
                // the drafts are uploaded by the main screen, which shows the results (the login screen is paused)
                onResumeCommands.add(new HandleDraftsCommand(true, true));
                onResumeCommands.add(new LoadKeyRangesCommand());
                onResumeCommands.add(new LoadMyCrmCommand(true));
                onResumeCommands.add(new LoadFavoritePksCommand(true));
                if (!initialLogin) {
                    onResumeCommands.add(new RecoverSessionCommand(false, true));
                }
                // These are appended as lazy commands on the controller rather than run in the
                // chain above. Session recovery is added only when this is not an initial login.
                dataFragment.getCommandLogicController().appendLazyCommands(onResumeCommands);
            }
        }
    }

    @Override
    public void update(Observable observable, Object object) {
        if (object instanceof LoginStatus) {
            LoginStatus status = (LoginStatus) object;
            // A failed login returns to credential entry so the user can retry.
            if (status == LoginStatus.LOGIN_FAILED) {
                setViewState(ViewState.CREDENTIALS);
            }
            else if (status == LoginStatus.LOGIN_UPDATED) {
                // After an update notification a release build in demo mode shows the demo button.
                // Debug builds always go back to credential entry.
                if ((!new Version().isDebugVersion()) && (ConnectionSettings.isDemoMode(getContext()))) {
                    setViewState(ViewState.DEMO_VERSION);
                }
                else {
                    setViewState(ViewState.CREDENTIALS);
                }
            }
        }
        else if (object instanceof VersionStatus) {
            VersionStatus status = (VersionStatus) object;
            // Demo and update notices show the same kind of confirm dialog, tagged with the caller
            // id from the status. Its button callbacks below resume or dispose command chains.
            if (status.getVersionCode() == VersionStatus.VERSION_DEMO) {
                ConfirmMessageDialogFragment.newInstance(status.getDialogConfigVO()).show(getActivity().getSupportFragmentManager(), status.getDialogConfigVO().mDialogCallerId);
            }
            else if (VersionStatus.VERSION_UPDATE == status.getVersionCode()) {
                ConfirmMessageDialogFragment.newInstance(status.getDialogConfigVO()).show(getActivity().getSupportFragmentManager(), status.getDialogConfigVO().mDialogCallerId);
            }
            // After any version notice the view leaves PROGRESS, based only on demo mode, without
            // checking whether this is a debug build.
            ViewState viewState = ConnectionSettings.isDemoMode(getActivity()) ? ViewState.DEMO_VERSION : ViewState.CREDENTIALS;
            setViewState(viewState);
        }
        else if (object instanceof NetworkStatus) {
            NetworkStatus networkStatus = (NetworkStatus) object;
            Window window = getActivity().getWindow();
            // The status bar turns red while the notification has no network info and returns to
            // transparent when it has some.
            window.setStatusBarColor(ContextCompat.getColor(getContext(), (networkStatus.getNetworkInfo() != null) ? R.color.transparent : R.color.color_red_A400_transparent));
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The store dialog opens a market search. If no app handles the market URI, the search
        // opens as a web page instead.
        if ("OPEN_PLAY_STORE".equals(dialog.getTag())) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Vendor")));
            }
            catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example Vendor")));
            }

        }
        else {
            RetainedFragment dataFragment = (RetainedFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_LOGIN);
            // For any other dialog, a positive answer resumes every suspended chain on the
            // retained controller, letting a paused login continue.
            for (CommandChain commandChain : dataFragment.getCommandLogicController().getCommandChains()) {
                if (commandChain.isSuspended()) {
                    commandChain.resume();
                }
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
        // Cancelling or dismissing drops all chains on the singleton controller, which abandons
        // any login in progress.
        CommandLogicController.getINSTANCE().disposeCommandChains();
    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        dialog.dismiss();
        CommandLogicController.getINSTANCE().disposeCommandChains();
    }

    /**
     * Only CREDENTIALS shows the username, password, auto-login switch and login button. PROGRESS
     * shows only the progress bar and hides settings. DEMO_VERSION shows the settings and demo
     * buttons.
     */
    public void setViewState(ViewState viewState) {
        this.mViewState = viewState;
        getView().findViewById(R.id.inputLayout_Username).setVisibility(viewState == ViewState.CREDENTIALS ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.inputLayout_Password).setVisibility(viewState == ViewState.CREDENTIALS ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.switch_autologin).setVisibility(viewState == ViewState.CREDENTIALS ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.button_login).setVisibility(viewState == ViewState.CREDENTIALS ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.button_globalsetttings).setVisibility(viewState == ViewState.PROGRESS ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.progressBar_login).setVisibility(viewState == ViewState.PROGRESS ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.buttonDemoVersion).setVisibility(viewState == ViewState.DEMO_VERSION ? View.VISIBLE : View.GONE);
    }

    // Another class for the option editor to prevent mem leaks.
    private static class EditorLoginListener implements TextView.OnEditorActionListener {
        /**
         * Nulled by dispose in onPause. The listener must not fire after that, or this field is
         * dereferenced while null.
         */
        private LoginFragment mFragment;

        public EditorLoginListener(LoginFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Accepts the layout's custom login action id, DONE, or IME_NULL, which is sent for a
            // hardware Enter key. Any other action is left to the default handling by returning
            // false.
            if ((actionId == mFragment.getResources().getInteger(R.integer.login)) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {
                RetainedFragment dataFragment = (RetainedFragment) mFragment.getFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_LOGIN);
                mFragment.setViewState(ViewState.PROGRESS);
                mFragment.doLogin(dataFragment);
                Utilities.hideKeyBoardFrom(mFragment.getContext(), v);
                return true;
            }
            return false;
        }

        public void dispose() {
            mFragment = null;
        }
    };

}
