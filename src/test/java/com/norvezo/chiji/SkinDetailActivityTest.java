/*
 * Robolectric tests of SkinDetailActivity, with static helpers that MainActivityTest shares:
 * launch the launcher activity, pick a grid cell, open the detail screen it starts, and wait for
 * background work. The detail button opens the input method's skin link when that package is
 * installed. Otherwise it copies an installer into the app's files dir and starts the system
 * installer on the copy. A permission result leads either to the same copy and install or to a
 * toast and the app's settings screen. runUntil drives the main looper and the wall clock
 * together, because the copy and Picasso finish on other threads.
 */
package com.norvezo.chiji;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SkinDetailActivityTest {
    /**
     * The package whose presence the detail screen checks; a test registers it in the shadow
     * package manager to take the link branch.
     */
    static final String INPUT_PKG = "com.tencent.qqpinyin";
    /**
     * Name of the installer copy in the app's files dir, which copiedInstaller resolves.
     */
    static final String INSTALLER = "QQInput_v6.6.3_3093_5002.apk";

    /**
     * Runs the main looper and moves the clock on, while background threads (the copy, Picasso,
     * whose dispatcher posts its results after a delay) go on, until done.
     */
    static void runUntil(BooleanSupplier done) {
        // Gives up after 20 s of wall time. Each pass advances the looper clock by 10 ms so
        // delayed posts run, then sleeps 10 ms so other threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static MainActivity launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the launch intent checks that the manifest's launcher entry is MainActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup runs create, start, resume and makes the window visible, so the grid can lay out
        // its cells.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Picks the skin at the position in MainActivity's grid and opens the screen it starts. */
    static SkinDetailActivity pick(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.gv_skin);
        // Idling runs the pending layout, so getChildAt finds the cell being clicked.
        shadowOf(getMainLooper()).idle();
        // The id argument equals the position, matching what QuickAdapter's getItemId returns.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return openStarted(main);
    }

    static SkinDetailActivity openStarted(MainActivity main) {
        // This takes the intent off the queue, so later getNextStartedActivity calls see only what
        // starts after it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SkinDetailActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SkinDetailActivity.class, started).setup().get();
    }

    /** Waits for the copy that the detail button starts, and returns the installer it opens. */
    static Intent awaitInstall(SkinDetailActivity detail) {
        // peek leaves the intent queued, so the next line can still take it.
        runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent install = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        return install;
    }

    static File copiedInstaller() {
        return RuntimeEnvironment.getApplication().getFileStreamPath(INSTALLER);
    }

    /** mApkPath is static and outlives a test: with its copy gone, the next test copies anew. */
    @After
    public void deleteCopiedInstaller() {
        copiedInstaller().delete();
    }

    @Test
    public void detailShowsImageNameAndAuthorLine() {
        SkinDetailActivity detail = pick(launchMain(), 0);
        assertEquals("红色", ((TextView) detail.findViewById(R.id.tv_skin_name)).getText().toString());
        assertEquals("作者:Chiji 大小:1.05 MB",
                ((TextView) detail.findViewById(R.id.tv_skin_author)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.pb_skin_detail).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_skin_detail_download).getVisibility());
        // fit() loads the image resized to the view; the placeholder, also shown on error, is 16 px
        // (this host leaves the pixels of a resized RGB_565 bitmap unread)
        ImageView image = detail.findViewById(R.id.iv_skin_detail);
        // The polling waits for Picasso's fitted bitmap, which is as wide as the view, unlike the
        // 16 px placeholder.
        runUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == image.getWidth());
    }

    @Test
    public void closeIconOutsideTapAndBackCloseTheDetail() {
        MainActivity main = launchMain();
        // 0 stands for the back key; each round picks again, because the previous detail is
        // finishing.
        for (int closer : new int[] {R.id.iv_skin_detail_close, R.id.fl_root, 0}) {
            SkinDetailActivity detail = pick(main, 0);
            if (closer == 0) {
                detail.onBackPressed();
            } else {
                detail.findViewById(closer).performClick();
            }
            // isFinishing turns true as soon as finish is called, before the lifecycle winds down.
            assertTrue(detail.isFinishing());
        }
    }

    @Test
    public void installedInputMethodOpensSkinLink() {
        PackageInfo input = new PackageInfo();
        input.packageName = INPUT_PKG;
        // Once the package is registered, the installed check succeeds, so the click opens the
        // link at once and copies nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(input);
        SkinDetailActivity detail = pick(launchMain(), 1);
        detail.findViewById(R.id.btn_skin_detail_download).performClick();
        Intent link = shadowOf(detail).getNextStartedActivity();
        // Position 1 is skin 1002, and the link embeds that id.
        assertEquals("com.tencent.qqpinyin.skin://skin?id=1002&from=weixin", link.getDataString());
    }

    @Test
    public void missingInputMethodCopiesInstallerThenInstallsCopyAtOnce() {
        MainActivity main = launchMain();
        SkinDetailActivity detail = pick(main, 0);
        Button button = detail.findViewById(R.id.btn_skin_detail_download);
        button.performClick();
        Intent install = awaitInstall(detail);
        File copy = copiedInstaller();
        // The installer intent's file uri points at the copy itself.
        assertEquals(copy.getAbsolutePath(), install.getData().getPath());
        // The copy must be complete: 20 × 1024 × 1024 = 20971520 bytes.
        assertEquals(20 * 1024 * 1024, copy.length());

        // the copy still exists: the installer opens at once, with no copy in between
        button.performClick();
        assertEquals(install.getData(), shadowOf(detail).getNextStartedActivity().getData());
        // A detail opened later for another skin also finds the copy and shows the label for that
        // state.
        assertEquals("立即启用", ((Button) pick(main, 1).findViewById(R.id.btn_skin_detail_download))
                .getText().toString());
    }

    @Test
    public void storagePermissionGrantedInstallsDeniedOpensAppSettings() {
        SkinDetailActivity detail = pick(launchMain(), 0);
        // The permission names are left empty; the outcome follows the grant results alone.
        detail.onRequestPermissionsResult(SkinDetailActivity.EXTERNAL_STORAGE_REQ_CODE,
                new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        // A grant starts the same copy and install as a click without the input method.
        assertEquals(copiedInstaller().getAbsolutePath(), awaitInstall(detail).getData().getPath());

        // A denial and an empty result, which the platform sends when the request is interrupted,
        // are both treated as not granted.
        for (int[] result : new int[][] {{PackageManager.PERMISSION_DENIED}, {}}) {
            detail.onRequestPermissionsResult(SkinDetailActivity.EXTERNAL_STORAGE_REQ_CODE,
                    new String[0], result);
            assertEquals("初始化导入失败,需要打开读写手机存储权限", ShadowToast.getTextOfLatestToast());
            Intent settings = shadowOf(detail).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            // The settings screen is opened for this app's own package through a package: uri.
            assertEquals("package:com.norvezo.chiji", settings.getDataString());
        }
    }
}
