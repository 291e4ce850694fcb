/*
 * Exercises image and signature fields: opening a record through
 * OpenWorkSpaceListLevelContainerCommand, and the image level's floating-button menu for camera,
 * gallery, removing and applying. It also checks the files under crmImages and the checksums the
 * test server stores on save. Each test opens its record with openRecord, which also sets
 * mActivity and mMain for the other helpers, and calls idle after every step that starts commands.
 * Pictures are built in memory as square PNGs of a given side, so a width assertion shows which
 * picture a field or level holds.
 */
package de.velnerex.crm.module.entity.localCache;

import static de.velnerex.crm.testsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.action.CreateNewEntryInWspAction;
import de.velnerex.crm.core.level.action.SaveEntryAction;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.ImageViewLevelFragment;
import de.velnerex.crm.module.entity.command.LoadImageCommand;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.entity.field.FieldImageView;
import de.velnerex.crm.module.entity.field.FieldTextView;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.resolver.ExtendedSearchWorkSpaceResolverParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.testsupport.LoginSupport;
import de.velnerex.crm.testsupport.TestSupport;
import de.velnerex.crm.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.imageio.ImageIO;

/**
 * Image and signature fields of a record's detail level and their image level, behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    /**
     * Set by openRecord; pick and the tests read it.
     */
    private FragmentActivity mActivity;
    private CursorMainFragment mMain;

    private DetailViewLevelFragment openRecord(String entity, int index) throws Exception {
        // Clears FileProvider's cache as DocumentTest does, so any FileProvider Uri in this test
        // resolves against the current application's files.
        DocumentTest.resetFileProvider();
        mActivity = (FragmentActivity) LoginSupport.startBehindLicenceCheck().get();
        mMain = (CursorMainFragment) mActivity.getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
        SearchParcelable search = new SearchParcelable();
        search.entity = entity;
        search.displayName = entity;
        // Opens the entity's list with the record at index shown in a detail level; the cast of
        // the current level fails if the command ends on another kind of level.
        LoginSupport.run(mMain.mRetainedFragment, new OpenWorkSpaceListLevelContainerCommand(entity, entity, index, true,
                new ExtendedSearchWorkSpaceResolverParcelable(search, true), null, mMain));
        idle();
        return (DetailViewLevelFragment) currentLevel();
    }

    private AbstractLevelFragment currentLevel() {
        return mMain.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();
    }

    private static void idle() {
        // Commands finish asynchronously; waiting until there is neither a running command nor a
        // queued chain gives each assertion a settled state.
        waitUntil(() -> AbstractCommand.isIdle() && CommandLogicController.getINSTANCE().getCommandChains().isEmpty());
    }

    /** The image the field shows. */
    private static ImageView shown(FieldImageView field) {
        // The image view is found by the id generated from the field name plus "_image", e.g.
        // "Logo.Customer_image".
        return field.findViewById(Utilities.generateViewId(field.getName() + "_image"));
    }

    private static int shownWidth(FieldImageView field) {
        // Width of the drawn bitmap; since the test pictures are square, it identifies which one
        // is shown.
        return ((BitmapDrawable) shown(field).getDrawable()).getBitmap().getWidth();
    }

    /** Opens the image level of the field. */
    private ImageViewLevelFragment open(FieldImageView field) {
        shown(field).performClick();
        idle();
        return (ImageViewLevelFragment) currentLevel();
    }

    /** Runs the level's FAB action at position of its menu. */
    private static void fab(AbstractLevelFragment level, int position) {
        // The FAB opens a popup whose content is either the ListView itself or a group holding it
        // as first child; the click goes to the item view the adapter builds for position, and
        // idle then lets the action run.
        level.getView().findViewById(R.id.fab_main).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Picks a picture of size pixels in the gallery of the level. */
    private void pick(ImageViewLevelFragment level, int size) throws Exception {
        // Position 1 of the image level's menu must launch ACTION_PICK; the answer is a file Uri
        // of a PNG in the cache folder, delivered with RESULT_OK.
        fab(level, 1);
        ShadowActivity.IntentForResult pick = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(mActivity.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(png(size));
        }
        shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    private static byte[] png(int size) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A size-by-size RGB image with no pixels set, encoded by ImageIO, so only its dimensions
        // matter.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    private static String record(String pk, String field) throws Exception {
        // Parses records.json from the test server and returns the field's checksum in the row
        // whose pk matches; it returns null when no row matches or the path has no checksum.
        for (com.fasterxml.jackson.databind.JsonNode row : new com.fasterxml.jackson.databind.ObjectMapper().readTree((String) TestSupport.server("dataJson", "records.json"))) {
            if (pk.equals(row.path("pk").asText())) {
                return row.path("values").path(field).path("checksum").asText(null);
            }
        }
        return null;
    }

    @Test
    public void imageFieldLoadsItsImageAndTheImageLevelChangesIt() throws Exception {
        DetailViewLevelFragment detail = openRecord("Customer", 0);
        FieldImageView logo = detail.getView().findViewWithTag("Logo.Customer");
        // loaded into the cache when the record opened
        File folder = new File(mActivity.getFilesDir(), "crmImages/Customer/C1_Logo.Customer");
        // The logo file is named after its checksum, inside a folder per record and field.
        assertTrue(new File(folder, "0456ba0cb55e2136a00bf18c67bba9ab").exists());
        assertEquals(32, shownWidth(logo));

        ImageViewLevelFragment level = open(logo);
        assertFalse(level.isEmpty());
        assertEquals(32, level.getBitmap().getWidth());

        // a photo (scaled to the attribute's limits, here kept at its size)
        ResolveInfo camera = new ResolveInfo();
        // A resolvable camera activity for ACTION_IMAGE_CAPTURE lets position 0 of the menu start
        // an app.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        fab(level, 0);
        ShadowActivity.IntentForResult photo = shadowOf(mActivity).getNextStartedActivityForResult();
        // The test acts as the camera: it writes a 128-pixel PNG to the EXTRA_OUTPUT Uri the level
        // passed, then reports RESULT_OK with an empty intent.
        try (OutputStream out = mActivity.getContentResolver().openOutputStream((Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(png(128));
        }
        shadowOf(mActivity).receiveResult(photo.intent, Activity.RESULT_OK, new Intent());
        assertTrue(level.isChanged());
        assertEquals(128, level.getBitmap().getWidth());

        // a picture of the gallery
        pick(level, 40);
        assertEquals(40, level.getBitmap().getWidth());
        // a gallery item that is no picture (which decodes to null, as on a device) changes nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        fab(level, 1);
        File text = new File(mActivity.getCacheDir(), "text.txt");
        try (OutputStream out = new FileOutputStream(text)) {
            out.write('t');
        }
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals(40, level.getBitmap().getWidth());

        // applied: the level closes, the field shows the cached picture
        fab(level, 3);
        assertSame(detail, currentLevel());
        String checksum = logo.getValue().checksum;
        // A single file in the folder: the applied picture's file replaced the one of the old
        // checksum.
        assertEquals(1, folder.list().length);
        assertTrue(new File(folder, checksum).exists());
        assertEquals(40, shownWidth(logo));

        // saved with the record
        new SaveEntryAction(detail).execute(mMain.mRetainedFragment);
        idle();
        // The server's stored checksum equals the one the field now holds.
        assertEquals(checksum, record("C1", "Logo.Customer"));

        // an image whose download breaks off is not cached
        AttributeValueDataDimensionParcelable first = new AttributeValueDataDimensionParcelable();
        // Requests the original checksum, whose file is no longer in the folder; the wrapped
        // stream fails after ten bytes, so nothing may be written under that name.
        first.checksum = "0456ba0cb55e2136a00bf18c67bba9ab";
        LoginSupport.run(mMain.mRetainedFragment, new LoadImageCommand("Customer", "C1", "Logo.Customer", logo.getAttributeProperties(), first, mMain) {
            @Override
            protected byte[] convertStreamToString(HttpURLConnection connection, InputStream in) {
                return super.convertStreamToString(connection, DocumentTest.breakingOff(in));
            }
        });
        assertFalse(new File(folder, first.checksum).exists());
    }

    @Test
    public void signatureIsRemovedThroughThePad() throws Exception {
        DetailViewLevelFragment detail = openRecord("ContactPerson", 0);
        FieldImageView signature = detail.getView().findViewWithTag("Signature.ContactPerson");
        assertEquals(32, shownWidth(signature));
        ImageViewLevelFragment level = open(signature);
        // the pad offers removing and applying
        fab(level, 0);
        // Position 0 of the pad's menu removes the signature.
        assertTrue(level.isEmpty());
        // On the pad, position 1 applies, whereas the image level applies with position 3.
        fab(level, 1);
        assertSame(detail, currentLevel());
        assertNull(signature.getValue().checksum);
        // After removal the checksum is null, and the field draws a 48-pixel-wide image in place
        // of the 32-pixel signature.
        assertEquals(48, shownWidth(signature));
        new SaveEntryAction(detail).execute(mMain.mRetainedFragment);
        idle();
        // Saving clears the checksum on the server as well.
        assertNull(record("P1", "Signature.ContactPerson"));
    }

    @Test
    public void imageOfANewRecordMovesToItsKeyWhenSaved() throws Exception {
        DetailViewLevelFragment detail = openRecord("Activity", 0);
        new CreateNewEntryInWspAction(detail).execute(mMain.mRetainedFragment);
        idle();
        // The new entry's key before saving; the picked image is filed under it until the save.
        String draftPk = detail.getWorkSpace().mCurrentEntry.pk;
        ImageViewLevelFragment level = open((FieldImageView) detail.getView().findViewWithTag("Photo.Activity"));
        pick(level, 40);
        fab(level, 3);
        File images = new File(mActivity.getFilesDir(), "crmImages/Activity");
        assertTrue(new File(images, draftPk + "_Photo.Activity").exists());
        FieldTextView<?> subject = detail.getView().findViewWithTag("Subject.Activity");
        subject.mEditText.requestFocus();
        subject.mEditText.setText("Site visit");
        new SaveEntryAction(detail).execute(mMain.mRetainedFragment);
        idle();
        // Saving assigns the record's server key, so the image folder must move from draftPk to
        // that key, with its file named after the checksum the server stored.
        String pk = detail.getWorkSpace().mCurrentEntry.pk;
        assertFalse(new File(images, draftPk + "_Photo.Activity").exists());
        assertTrue(new File(images, pk + "_Photo.Activity/" + record(pk, "Photo.Activity")).exists());
    }
}
