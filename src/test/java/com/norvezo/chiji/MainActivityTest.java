/*
 * Robolectric tests of MainActivity's grid and of how it reacts to package broadcasts. They reuse
 * SkinDetailActivityTest's helpers to launch the activity, pick a cell and open the detail screen
 * it starts. Several tests first let the detail button copy the installer. They then broadcast a
 * package change and check whether the picked skin's link starts and whether the copy is deleted.
 * The copy has a fixed name in the app's files dir, so the After method removes it between tests.
 */
package com.norvezo.chiji;

import static com.norvezo.chiji.SkinDetailActivityTest.INPUT_PKG;
import static com.norvezo.chiji.SkinDetailActivityTest.awaitInstall;
import static com.norvezo.chiji.SkinDetailActivityTest.copiedInstaller;
import static com.norvezo.chiji.SkinDetailActivityTest.launchMain;
import static com.norvezo.chiji.SkinDetailActivityTest.openStarted;
import static com.norvezo.chiji.SkinDetailActivityTest.pick;
import static com.norvezo.chiji.SkinDetailActivityTest.runUntil;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvezo.chiji.bean.SkinDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Lets the detail button copy the installer, and returns the copy. */
    private static File copyInstaller(SkinDetailActivity detail) {
        // No test here installs the input method, so the click copies the installer instead of
        // opening a skin link.
        detail.findViewById(R.id.btn_skin_detail_download).performClick();
        awaitInstall(detail);
        assertTrue(copiedInstaller().exists());
        return copiedInstaller();
    }

    private static void sendPackageBroadcast(String action, String pkg) {
        // The data uri carries the package name after the package: scheme, in the form the
        // platform uses; idling the main looper delivers the broadcast to registered receivers
        // before the asserts run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void deleteCopiedInstaller() {
        // The copy outlives tests where no broadcast deletes it, such as
        // otherPackageOrRemovalDoesNothing.
        copiedInstaller().delete();
    }

    @Test
    public void startShowsShippedSkinsWithNameAndImage() {
        MainActivity main = launchMain();
        GridView grid = main.findViewById(R.id.gv_skin);
        shadowOf(getMainLooper()).idle();
        // The shipped asset holds three skins, and cell 0 shows the first of them.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("红色", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        ImageView image = grid.getChildAt(0).findViewById(R.id.iv_img);
        // Picasso loads off the main thread, so this polls until the cell holds a bitmap whose
        // top-left pixel has the first skin's colour.
        runUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable())
                .getBitmap().getPixel(0, 0) == Color.rgb(229, 57, 53));
    }

    @Test
    public void pickingSkinStoresIdAndOpensItsDetail() {
        MainActivity main = launchMain();
        SkinDetailActivity detail = pick(main, 1);
        // The id is stored as a string in the preferences file named DownloadApkService, and it is
        // passed as a long extra; position 1 is skin 1002.
        assertEquals("1002", main.getSharedPreferences("DownloadApkService", Context.MODE_PRIVATE)
                .getString("share_skin_id", null));
        assertEquals(1002, detail.getIntent().getLongExtra("skinId", 0));
        assertEquals("绿色", ((TextView) detail.findViewById(R.id.tv_skin_name)).getText().toString());
    }

    @Test
    public void inputMethodAddedOrReplacedOpensPickedSkinAndDeletesCopy() {
        MainActivity main = launchMain();
        // The broadcast deletes the copy, so each round picks and copies again; both actions must
        // lead to the same result.
        for (String action : new String[] {Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED}) {
            File copy = copyInstaller(pick(main, 0));
            sendPackageBroadcast(action, INPUT_PKG);
            // The started link embeds id 1001, the skin at position 0.
            assertEquals("com.tencent.qqpinyin.skin://skin?id=1001&from=weixin",
                    shadowOf(main).getNextStartedActivity().getDataString());
            assertFalse(copy.exists());
        }
    }

    @Test
    public void otherPackageOrRemovalDoesNothing() {
        MainActivity main = launchMain();
        File copy = copyInstaller(pick(main, 0));
        // Neither another package's install nor the input method's removal may start anything or
        // delete the copy.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, INPUT_PKG);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(copy.exists());
    }

    @Test
    public void withoutPickedSkinNothingOpensButCopyIsDeleted() {
        MainActivity main = launchMain();
        GridView grid = main.findViewById(R.id.gv_skin);
        // Opening the detail directly skips the grid click, so no skin id is stored: the broadcast
        // still deletes the copy but opens no link.
        SkinDetailActivity.startAction(main, (SkinDetail) grid.getAdapter().getItem(0));
        File copy = copyInstaller(openStarted(main));
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, INPUT_PKG);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(copy.exists());
    }
}
