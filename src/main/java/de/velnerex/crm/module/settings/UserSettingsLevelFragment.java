/*
 * Builds a settings screen that loads stored preferences into switches, text fields, cache gauges
 * and a background picture, and writes changes back when the user edits them. onViewCreated reads
 * the stored app settings once, then each set… helper fills one section of the layout and attaches
 * listeners. Text fields save only when they lose focus, through SaveOnFocusLostListener, and the
 * two switches route through onCheckedChanged. Picking a background goes from
 * OpenImageMenuListener to a camera or gallery intent, then onActivityResult scales, caches and
 * shows the bitmap. Clearing a cache first opens a confirmation dialog, and onDialogPositiveClick
 * completes the deletion; the root view kept in mView lets these later callbacks refresh the
 * layout.
 */
package de.velnerex.crm.module.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.command.ReloadLevelContainerTabsCommand;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.localCache.AbstractFileCacheHelper;
import de.velnerex.crm.module.entity.localCache.DocumentHelper;
import de.velnerex.crm.module.entity.localCache.ImageHelper;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * A level fragment that is also the listener for its own switches and for the cache-clearing
 * confirmation dialog.
 */
public class UserSettingsLevelFragment extends AbstractLevelFragment implements
        CompoundButton.OnCheckedChangeListener, ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {

    /**
     * The three folder parts below together name the cache location of the background picture; the
     * same triple is passed to resolveImage, writeToImageCache and removeImage, so they must stay
     * identical in all three calls.
     */
    public static final String FOLDER_ENTITY_NAME = "settings";
    public static final String FOLDER_PK_NAME = "usersettings";
    public static final String FOLDER_FIELDNAME_NAME = "backgroundImage";
    /**
     * Root view from onViewCreated, used by focus, result and dialog callbacks that fire after
     * layout; it is assigned last, so those callbacks must not run before onViewCreated finishes.
     */
    View mView;

    /**
     * The int tag is stored as a string under "fragmentTag" in the arguments bundle.
     */
    public static UserSettingsLevelFragment newInstance(int tag) {
        UserSettingsLevelFragment fragment = new UserSettingsLevelFragment();
        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(tag));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_level_user_settings, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        // The stored "AppSettings" string is mapped to AppSettingsParcelable; its
        // serviceRequestRecipient and versionInfo feed the mail field and server version row
        // below.
        super.onViewCreated(view, savedInstanceState);

        String metaData = PersistenceLogicController.getString(
                this.getContext(),
                "AppSettings", "");

        AppSettingsParcelable settings = ObjectMapperHelper.INSTANCE.getMappedParcelable(
                metaData, AppSettingsParcelable.class);


        setAutoLoginSwitch(view);
        setBccAddress(view, settings.serviceRequestRecipient);
        setAppVersion(view);
        setServerVersion(view, GlobalSettingsActivity.getServerVersionInfo(settings.versionInfo));
        setDocumentCache(view);
        setImageCache(view);
        setBackgroundImage(view);
        setCompactTabs(view);

        mView = view;
    }

    /**
     * Fills the image half of the shared cache card: the max-size field shows getCacheSizeInMB,
     * while the gauge gets the used size measured here. It is called again after a save to refresh
     * the section.
     */
    private void setImageCache(View view) {
        View cacheLayout = view.findViewById(R.id.user_settings_cache_cardView);

        double cacheSize = ImageHelper.getInstance().getUsedCacheSizeInMB(getActivity());
        EditText editText = cacheLayout.findViewById(R.id.user_settings_image_cache_max_size);
        editText.setText(String.valueOf(ImageHelper.getInstance().getCacheSizeInMB(getContext())));
        // A new focus listener is attached on each call, replacing the earlier one, so repeated
        // refreshes do not stack listeners.
        editText.setOnFocusChangeListener(new SaveOnFocusLostListener(editText));
        setImageCacheSize(cacheLayout, cacheSize);
        setCleanImageCacheButtonClickListener(cacheLayout);
    }

    /**
     * Document counterpart of setImageCache, looking up the same card view and using
     * DocumentHelper in place of ImageHelper.
     */
    private void setDocumentCache(View view) {
        View cacheLayout = view.findViewById(R.id.user_settings_cache_cardView);

        double cacheSize = DocumentHelper.getInstance().getUsedCacheSizeInMB(getActivity());
        EditText editText = cacheLayout.findViewById(R.id.user_settings_document_cache_max_size);
        editText.setText(String.valueOf(DocumentHelper.getInstance().getCacheSizeInMB(getContext())));
        editText.setOnFocusChangeListener(new SaveOnFocusLostListener(editText));
        setDocumentCacheSize(cacheLayout, cacheSize);
        setCleanDocumentCacheButtonClickListener(cacheLayout);
    }

    @Override
    public void onDestroyView() {
        // Hides the soft keyboard while getView still returns the view, before super tears it
        // down.
        Utilities.hideKeyBoardFrom(getContext(), getView());
        super.onDestroyView();
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getResources().getString(R.string.mainMenuSection_settings);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.settings);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.SINGLETON_SETTINGS;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Both switches share this listener, so the button id picks the action: auto login goes
        // straight to default SharedPreferences, while compact tabs also reloads the tabs.
        switch (compoundButton.getId()) {
            case R.id.pref_user_settings_auto_login_switch:
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("AutoLogin", isChecked).apply();
                break;
            case R.id.pref_user_settings_compact_tab_switch:
                changeTabsTitle(isChecked);
                break;
        }
    }

    /**
     * Reads "AutoLogin" with default false, and attaches the listener only after setChecked so
     * restoring the state does not write it back.
     */
    private void setAutoLoginSwitch(View view) {
        Switch autologin = view.findViewById(R.id.pref_user_settings_auto_login_switch);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean isChecked = sharedPreferences.getBoolean("AutoLogin", false);
        autologin.setChecked(isChecked);
        autologin.setOnCheckedChangeListener(this);
    }

    /**
     * A non-empty saved "serviceRequestMail" wins; otherwise the recipient from the app settings
     * is shown, e.g. saved "" with default "a@b" shows "a@b".
     */
    private void setBccAddress(View view, String defaultAddress) {
        EditText editText = view.findViewById(R.id.pref_user_settings_mail_sending_text_field);
        String savedAddress = PersistenceLogicController.getString(getContext(),
                "serviceRequestMail", "");

        String address = (!savedAddress.isEmpty()) ? savedAddress : defaultAddress;

        editText.setText(address);
        editText.setOnFocusChangeListener(new SaveOnFocusLostListener(editText));
    }

    /**
     * Same order as the auto login switch: set the stored state first, then attach the listener,
     * so initialising does not trigger a tab reload.
     */
    private void setCompactTabs(View view) {
        Switch compactTabs = view.findViewById(R.id.pref_user_settings_compact_tab_switch);

        boolean useCompact = PersistenceLogicController.getBoolean(getContext(),
                "useCompactTabs", false);

        compactTabs.setChecked(useCompact);
        compactTabs.setOnCheckedChangeListener(this);
    }

    /**
     * Persists the choice before running ReloadLevelContainerTabsCommand, so the reload reads the
     * new "useCompactTabs" value.
     */
    private void changeTabsTitle(boolean isChecked) {
        PersistenceLogicController.persistBoolean(getContext(),
                "useCompactTabs",
                isChecked);

        getRetainedVO().mRetainedFragment.getCommandLogicController()
                .createCommandChain(getRetainedVO().mRetainedFragment, new ReloadLevelContainerTabsCommand());
    }

    private void setAppVersion(View view) {
        Context context = view.getContext();
        TextView versionView = view.findViewById(R.id.pref_user_settings_app_version);

        // Fallback text shown when the package lookup throws NameNotFoundException.
        String appVersion = "1.0.0";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionView.setText(appVersion);

        versionView.setOnClickListener(new View.OnClickListener() {
            //놀리면 크래쉬 낸다
            int times = 0;

            // Counts taps: the 8th shows "two", the 9th shows "one", and the 10th resets the
            // counter to 0 and then throws a RuntimeException.
            public void onClick(View v) {
                times++;
                if (times == 9 || times == 8) {
                    String timesLeft = times == 9 ? "one" : "two";
                    Toast.makeText(getContext(), "Only " + timesLeft + " time left until crash!", Toast.LENGTH_SHORT).show();
                }
                if (times == 10) {
                    times = 0;
                    throw new RuntimeException("This is a crash");
                }
            }
        });
    }

    private void setServerVersion(View view, String version) {
        TextView versionView = view.findViewById(R.id.pref_user_settings_server_version);
        versionView.setText(version);
    }

    /**
     * Looks up the cached picture by the checksum stored when it was saved; the click listener
     * that opens the picture menu is attached whether or not a picture is found.
     */
    private void setBackgroundImage(View view) {
        String checksum = PersistenceLogicController.getString(
                this.getContext(),
                "background_picture_checksum", "");


        Drawable backgroundPicture = ImageHelper.resolveImage(this.getContext(), FOLDER_ENTITY_NAME, FOLDER_PK_NAME, FOLDER_FIELDNAME_NAME, checksum);

        setImageToView(backgroundPicture, view, true);
    }

    /**
     * With a null drawable the layout's own picture and background stay; a found picture gets a
     * transparent background so the colour behind it does not show.
     */
    private void setImageToView(Drawable drawable, View view, boolean setClickListener) {
        ImageView imageView = view.findViewById(R.id.pref_user_settings_imageView);
        if (setClickListener)
            imageView.setOnClickListener(new OpenImageMenuListener(getContext()));

        if (drawable == null)
            return;

        imageView.setImageDrawable(drawable);
        imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
    }

    /**
     * The delete button is made visible here, and a tap asks for confirmation only when some image
     * cache is in use.
     */
    private void setCleanImageCacheButtonClickListener(final View view) {
        ImageView imageCacheDeleteButton = view.findViewById(R.id.user_settings_image_delete);
        imageCacheDeleteButton.setVisibility(View.VISIBLE);
        imageCacheDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double cacheSize = ImageHelper.getInstance().getUsedCacheSizeInMB(getActivity());
                if (cacheSize > 0)
                    askUserCacheDeletion("crmImages");
            }
        });
    }

    /**
     * The gauge maximum is getMaxCacheSizeInMB cast to int, and progress is the used size rounded,
     * e.g. 3.6 MB becomes 4.
     */
    private void setImageCacheSize(View view, double cacheSize) {
        ImageHelper instance = ImageHelper.getInstance();
        ProgressBar imageCacheProgressBar = view.findViewById(R.id.user_settings_image_progressbar);
        imageCacheProgressBar.setMax((int) (instance.getMaxCacheSizeInMB(getContext())));
        imageCacheProgressBar.setProgress((int) Math.round(cacheSize));

        setProgressColor(imageCacheProgressBar, instance);

        TextView imageCacheCurrentSize = view.findViewById(R.id.user_settings_image_cache_current_size);
        imageCacheCurrentSize.setText(getUsedCacheSize(cacheSize));
    }

    /**
     * Formats to two decimals with the default locale, e.g. 3.456 becomes "3.46", so the decimal
     * separator follows the device language.
     */
    private String getUsedCacheSize(double cacheSize) {
        return getResources().getString(R.string.cacheSettings_usage, String.format("%.2f", cacheSize));
    }

    /**
     * usage is compared as a fraction: below 0.4 green, from 0.4 orange, from 0.8 red; e.g. 0.5
     * gives rgb(210,124,16). The track reuses that colour at alpha 204 of 255.
     */
    private void setProgressColor(ProgressBar progressBar, AbstractFileCacheHelper instance) {
        double usage = instance.getCacheUsageInPercent(getActivity());

        int cacheFillColor = Color.rgb(53, 108, 49);
        if (usage >= 0.8) {
            cacheFillColor = Color.rgb(210, 39, 7);
        } else if (usage >= 0.4) {
            cacheFillColor = Color.rgb(210, 124, 16);
        }

        progressBar.setProgressTintList(ColorStateList.valueOf(cacheFillColor));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(cacheFillColor, 204)));
    }

    /**
     * Document counterpart of the image delete button; it shows the dialog only when the used
     * document cache is above 0.
     */
    private void setCleanDocumentCacheButtonClickListener(View view) {
        ImageView buttonView = view.findViewById(R.id.user_settings_document_delete);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double cacheSize = DocumentHelper.getInstance().getUsedCacheSizeInMB(getActivity());
                if (cacheSize > 0)
                    askUserCacheDeletion("crmDocs");
            }
        });
    }

    private void setDocumentCacheSize(View view, double cacheSize) {
        DocumentHelper instance = DocumentHelper.getInstance();
        ProgressBar documentCacheProgressBar = view.findViewById(R.id.user_settings_document_progressbar);
        documentCacheProgressBar.setMax((int) (instance.getMaxCacheSizeInMB(getContext())));
        documentCacheProgressBar.setProgress((int) Math.round(cacheSize));

        setProgressColor(documentCacheProgressBar, instance);
        TextView documentCacheCurrentSize = view.findViewById(R.id.user_settings_document_cache_current_size);
        documentCacheCurrentSize.setText(getUsedCacheSize(cacheSize));
    }

    /**
     * The address goes into two stores: the persistence controller key read by setBccAddress, and
     * "bccImporterAddress" in default SharedPreferences.
     */
    private void saveBccAddress(String text) {
        PersistenceLogicController.persistString(getContext(),
                "serviceRequestMail",
                text);

        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("bccImporterAddress", text).apply();
    }

    /**
     * A maximum below the current usage is rejected by putting the stored size back in the field,
     * e.g. 10 with 12.4 MB used reverts, while 20 is stored and the whole document section is
     * rebuilt.
     */
    private void saveDocumentCacheMaxSize(String text) {
        int maxSize = Integer.parseInt(text);
        if (maxSize < DocumentHelper.getInstance().getUsedCacheSizeInMB(getActivity())) {
            View cacheLayout = mView.findViewById(R.id.user_settings_cache_cardView);
            EditText editText = cacheLayout.findViewById(R.id.user_settings_document_cache_max_size);
            editText.setText(String.valueOf(DocumentHelper.getInstance().getCacheSizeInMB(getContext())));
        } else {
            DocumentHelper.getInstance().setCacheSizeInMB(getContext(), maxSize);
            setDocumentCache(mView);
        }
    }

    /**
     * Same rule as the document limit, applied to the image cache.
     */
    private void saveImageCacheMaxSize(String text) {
        int maxSize = Integer.parseInt(text);
        if (maxSize < ImageHelper.getInstance().getUsedCacheSizeInMB(getActivity())) {
            View cacheLayout = mView.findViewById(R.id.user_settings_cache_cardView);
            EditText editText = cacheLayout.findViewById(R.id.user_settings_image_cache_max_size);
            editText.setText(String.valueOf(ImageHelper.getInstance().getCacheSizeInMB(getContext())));
        } else {
            ImageHelper.getInstance().setCacheSizeInMB(getContext(), maxSize);
            setImageCache(mView);
        }
    }

    /**
     * The PNG bytes serve twice: their md5 becomes the stored checksum, and the same bytes are
     * written to the image cache under that checksum, so setBackgroundImage and resetImage can
     * find the file later. PNG ignores the quality value 100.
     */
    private void saveBackgroundImage(Bitmap bmImage) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bitmapData = baos.toByteArray();
        String checksum = Utilities.md5(bitmapData);

        PersistenceLogicController.persistString(this.getContext(),
                "background_picture_checksum", checksum);

        ImageHelper.getInstance().writeToImageCache(getContext(), FOLDER_ENTITY_NAME, FOLDER_PK_NAME, FOLDER_FIELDNAME_NAME, checksum, bitmapData);

        // Refreshes the image cache gauge, since the new picture adds to its usage.
        setImageCache(mView);
    }

    /**
     * Width and height are picked independently from the background dimensions and halved when the
     * target exceeds the image side, e.g. target 1080 with an 800 px image gives 540, a 1200 px
     * image gives 1080; the image's aspect ratio is not kept.
     */
    private Bitmap scaleBackgroundImage(Bitmap bm) {
        int widthImage = bm.getWidth();
        int heightImage = bm.getHeight();

        int screenWidth = getResources().getDimensionPixelSize(R.dimen.background_image_width);
        int screenHeight = getResources().getDimensionPixelSize(R.dimen.background_image_height);

        screenWidth = screenWidth > widthImage ? screenWidth / 2 : screenWidth;
        screenHeight = screenHeight > heightImage ? screenHeight / 2 : screenHeight;

        return Bitmap.createScaledBitmap(bm, screenWidth, screenHeight, false);
    }

    private void getImageFromGallery() {
        // First, we need an intent to select an image
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Then we start the activity for a result, so that we learn which picture the user selected.
        startActivityForResult(intent, 1);
    }

    /**
     * Request code 0 matches the camera case in onActivityResult; if no app can take the picture,
     * nothing starts.
     */
    private void getImageFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // This one will find any app that can handle the action of "take picture".
            // If we found one, the intent is good and we can start the activity.
            startActivityForResult(takePictureIntent, 0);
        }
    }

    /**
     * Puts the default mipmap into both the settings preview and the navigation drawer header
     * background.
     */
    private void resetImage() {
        ConstraintLayout navigationLayout = (ConstraintLayout) getRetainedVO().mCursorMainFragment.mNavigationView
                .getHeaderView(0).findViewById(R.id.navigationBackground);
        ImageView imageView = mView.findViewById(R.id.pref_user_settings_imageView);

        Drawable defaultImage = ContextCompat.getDrawable(getContext(),
                R.mipmap.cursor);

        imageView.setImageDrawable(defaultImage);
        navigationLayout.setBackground(defaultImage);
        imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        // The stored checksum is read before it is cleared below, because removeImage needs it to
        // find the cached file.
        String checksum = PersistenceLogicController.getString(
                this.getContext(),
                "background_picture_checksum",
                "");

        ImageHelper.removeImage(getContext(), checksum, FOLDER_ENTITY_NAME, FOLDER_PK_NAME, FOLDER_FIELDNAME_NAME);
        PersistenceLogicController.persistString(this.getContext(),
                "background_picture_checksum", "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 0 and 1 are the ones set by getImageFromCamera and getImageFromGallery;
        // any other code leaves bm null and does nothing.
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bm = null;
        Drawable backgroundPicture = null;
        switch (requestCode) {
            case 0: //Camera Result
                if (resultCode == Activity.RESULT_OK) {
                    // Without an output URI, the camera app returns a small bitmap in the "data"
                    // extra.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap imageBitmap = (Bitmap) extras.get("data");
                        bm = scaleBackgroundImage(imageBitmap);
                    }
                }
                break;
            case 1: //Gallery Result
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    if (null != selectedImageUri) {
                        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(selectedImageUri)) {
                            // decodeStream returns null for data it cannot decode; the
                            // background then stays as it is.
                            bm = BitmapFactory.decodeStream(inputStream);
                            bm = bm != null ? scaleBackgroundImage(bm) : null;
                        } catch (IOException e) {
                            Log.e("Picture Uploading", "Error while Uploading picture");
                        }
                    }
                }
                break;
        }

        // The picture is saved and cached before it is shown, and setImageToView gets false
        // because the click listener is already attached.
        if (bm != null) {
            saveBackgroundImage(bm);
            backgroundPicture = new BitmapDrawable(getResources(), bm);
        }

        if (backgroundPicture != null) {
            setImageToView(backgroundPicture, mView, false);
        }
    }

    /**
     * cachePart is both the caller id and the key that picks the message title;
     * onDialogPositiveClick matches the dialog tag against the same two strings.
     */
    private void askUserCacheDeletion(String cachePart) {
        DialogConfigurationVO configuration = new DialogConfigurationVO();
        configuration.mDialogTagForListener = getTag();
        configuration.mDialogCallerId = cachePart;
        configuration.mMessage = getString(R.string.userSettings_clearCache_message, getString((cachePart.equals("crmImages")) ? R.string.cache_crmImages_title : R.string.cache_crmDocs_title));
        configuration.mTitle = getString(R.string.userSettings_clearCache_title);
        configuration.mPositiveButtonText = getString(R.string.yes);
        configuration.mNegativeButtonText = getString(R.string.cancel);
        CommandLogicController.getINSTANCE().createCommandChain(getRetainedVO().mRetainedFragment, new HandlePopupCommand(configuration));
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        super.onDialogPositiveClick(dialog);
        // Clearing images also deletes the cached background, so the preview and drawer header are
        // reset first; the gauges are then set straight to 0 instead of measured again.
        if (dialog.getTag().equals("crmImages")) {
            resetImage();
            ImageHelper.cleanupImageCache(getContext(), true);
            setImageCacheSize(mView, 0);
        } else if (dialog.getTag().equals("crmDocs")) {
            DocumentHelper.cleanupDocumentCache(getContext(), true);
            setDocumentCacheSize(mView, 0);
        }
    }

    /**
     * Saves a text field only when focus leaves it, and picks the save method by the field's id.
     */
    private class SaveOnFocusLostListener implements View.OnFocusChangeListener {

        EditText mEditText;

        SaveOnFocusLostListener(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus and empty text are ignored, so clearing a field never overwrites the
            // stored value.
            if (hasFocus || mEditText == null)
                return;

            String value = mEditText.getText().toString();
            if (value.isEmpty())
                return;

            switch (mEditText.getId()) {
                case R.id.pref_user_settings_mail_sending_text_field:
                    saveBccAddress(value);
                    break;
                case R.id.user_settings_image_cache_max_size:
                    saveImageCacheMaxSize(value);
                    break;
                case R.id.user_settings_document_cache_max_size:
                    saveDocumentCacheMaxSize(value);
                    break;
            }
        }
    }

    /**
     * Opens the background picture menu; a tap does nothing when the fragment had no context at
     * creation.
     */
    private class OpenImageMenuListener implements View.OnClickListener {

        Context mContext;

        OpenImageMenuListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            if (mContext == null)
                return;

            // Wraps the context in the PopupMenu style so the menu uses that theme.
            mContext = new ContextThemeWrapper(mContext, R.style.PopupMenu);
            PopupMenu popupMenu = new PopupMenu(mContext, v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_background_image, popupMenu.getMenu());

            Menu menu = popupMenu.getMenu();
            int size = menu.size();
            // Gives each item title a centred AlignmentSpan, so every entry is drawn centred.
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);
                SpannableString spannableString = new SpannableString(item.getTitle());
                spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0,
                        spannableString.length(), 0);
                item.setTitle(spannableString);
            }

            //registering popup with OnMenuItemClickListener
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_open_image_camera:
                            getImageFromCamera();
                            break;
                        case R.id.menu_open_image_photos:
                            getImageFromGallery();
                            break;
                        case R.id.menu_image_reset:
                            resetImage();
                            break;

                    }
                    // Returns true for every item, marking the click as handled even for ids not
                    // listed.
                    return true;
                }
            });
            popupMenu.show();
        }

    }

}
