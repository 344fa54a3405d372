/*
 * Robolectric tests for the profile screen, run against the stub server. setUp logs in, starts
 * Fresco for tests, opens the activity and waits until the nickname field is filled from the
 * loaded profile. One test changes the gender and the nickname and rejects bad names. The other
 * seeds a fake media store with one PNG, then goes through the permission request, the album
 * picker and the crop dialog before saving. savedProfile fetches the profile from the server
 * again, so the checks look at what was stored rather than at the views.
 */
package com.wellara.trivia.profile;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.R;
import com.wellara.trivia.login.Screens;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.profile.dialog.UserPortraitGetDialog;
import com.wellara.trivia.profile.dialog.crop.CropUriDataDialog;
import com.wellara.trivia.profile.entity.UserWrapperModel;
import com.wellara.trivia.profile.model.api.ProfileApiRequests;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.cache.FrescoInitializer;
import com.wellara.trivia.webkit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.wellara.trivia.login.Screens.nextScreen;
import static com.wellara.trivia.login.Screens.waitFor;
import static com.wellara.trivia.login.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile screen: load, nickname rule, gender, portrait from the album (crop, upload), save. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    private StubServer server;
    /**
     * Kept so tearDown can take the activity it set up through pause, stop and destroy.
     */
    private ActivityController<UserProfileActivity> controller;
    private UserProfileActivity page;
    /**
     * Read after login; the stub server's default nickname for this account is "Player" followed
     * by this number.
     */
    private int uid;

    /** The device's media store, as far as ImageScanner reads it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Only these four columns are listed; MIME_TYPE is not among them.
         */
        private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        /**
         * The rows belong to this provider instance, so each provider set up in a test starts
         * empty.
         */
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored; every inserted row is returned in the
            // order it was inserted.
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is rows.size() + 1, taken before the add, so the first insert gets id 1; the
            // returned uri ends in that same id, since the size is now 1.
            rows.add(new Object[]{rows.size() + 1, values.getAsString(MediaStore.Images.Media.DATA),
                    values.getAsString(MediaStore.Images.Media.BUCKET_ID), values.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)});
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Neither delete nor update changes any row; both report 0.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The application context is set before the stub server and the managers below are used.
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
        Screens.onWifi();
        // SoLoader is put in test mode before Fresco is initialized, so Fresco can start on the
        // JVM without native libraries.
        SoLoader.setInTestMode();
        FrescoInitializer.initialize(RuntimeEnvironment.getApplication());
        // A failed login fails in setUp, not later in a confusing way.
        assertTrue(UserManager.getInstance().login(
                PhoneLoginDataManager.getInstance().login("weixin", "code-1").toBlocking().single().getResultEntity()));
        uid = UserManager.getInstance().getUid();
        controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
        page = controller.get();
        // A filled nickname field shows that the profile request has come back.
        waitFor(() -> ((EditText) page.findViewById(R.id.et_nick)).length() > 0);
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the logout and before the server stops.
        controller.pause().stop().destroy();
        UserManager.getInstance().logout();
        server.stop();
    }

    private UserWrapperModel savedProfile() {
        // Blocks until one answer arrives from the stub server and takes its first info entry.
        return ProfileApiRequests.fetchProfile(uid).toBlocking().single().getResultEntity().infos.get(0);
    }

    @Test
    public void showsTheAccountChecksTheNicknameAndSavesNickAndGenderThenOpensTheMainPage() throws Exception {
        EditText nick = page.findViewById(R.id.et_nick);
        assertEquals("Player" + uid, nick.getText().toString());
        assertEquals(String.valueOf(uid), ((TextView) page.findViewById(R.id.tv_uid)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tv_version)).getText().toString().startsWith("V 1.0.0_")); // manifest's versionName
        page.findViewById(R.id.tv_privacy).performClick();
        // The privacy link opens WebActivity.
        assertEquals(WebActivity.class.getName(), nextScreen(page).getComponent().getClassName());

        page.findViewById(R.id.et_gender).performClick();
        // The latest dialog is the gender picker that the tap just opened.
        Dialog gender = ShadowDialog.getLatestDialog();
        gender.findViewById(R.id.choice_male).performClick();
        gender.findViewById(R.id.sure).performClick();
        final TextView genderText = page.findViewById(R.id.et_gender);
        // The label changes once the save returns; choosing male stores sex 2 on the server.
        waitFor(() -> "男".equals(genderText.getText().toString()));
        assertEquals(2, savedProfile().sex);

        // nickname rule: Chinese characters, letters and digits only
        for (String bad : new String[]{"a b", "a_b", ""}) {
            // A space, an underscore and empty text must each be refused with the same toast.
            nick.setText(bad);
            page.findViewById(R.id.btn_save).performClick();
            waitForToast("昵称只能包含汉字、字母、数字");
        }
        // No refused name reached the server.
        assertEquals("Player" + uid, savedProfile().nick);

        nick.setText("新昵称abc1");
        page.findViewById(R.id.btn_save).performClick();
        // A valid save opens the main page. The new name is then on the server and in UserManager,
        // and sex 2 from the earlier save is still there.
        assertEquals(MainPageActivity.class.getName(), nextScreen(page).getComponent().getClassName());
        assertEquals("新昵称abc1", savedProfile().nick);
        assertEquals("新昵称abc1", UserManager.getInstance().getCurrentUser().nick);
        assertEquals(2, UserManager.getInstance().getCurrentUser().sex);
    }

    @Test
    public void aPhotoFromTheAlbumIsCroppedUploadedAndSavedAsThePortrait() throws Exception {
        // A 300 by 200 PNG in the app's files directory; its path is the one the fake media store
        // lists.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Registered under the MediaStore authority, so image queries through the content resolver
        // reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_ID, "1");
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        // Sent along with the rest, but the provider's insert drops it.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // one tap asks for camera and storage; allowing them opens the picker
        page.findViewById(R.id.fl_head_container).performClick();
        // The tap made one request covering both permissions; Robolectric records it and starts
        // the REQUEST_PERMISSIONS intent checked below.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(page).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The permissions are granted, then the result is delivered by hand; an all-zero array
        // means PERMISSION_GRANTED for each one.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserPortraitGetDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photoalbum).performClick();
        final GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        // One row was inserted, so the album grid shows one photo.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Dialog crop = ShadowDialog.getLatestDialog();
        assertTrue(crop instanceof CropUriDataDialog);
        ArrayList<View> ok = new ArrayList<>();
        // The crop dialog's confirm button is found by its text.
        crop.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        waitForToast("保存后生效");

        // Saving writes the portrait: the stub server's upload URL must end up both in the fetched
        // profile and in UserManager.
        page.findViewById(R.id.btn_save).performClick();
        assertEquals(MainPageActivity.class.getName(), nextScreen(page).getComponent().getClassName());
        String url = server.baseUrl() + "/upload/image";
        assertEquals(url, savedProfile().portrait);
        assertEquals(url, UserManager.getInstance().getCurrentUser().portrait);
    }
}
