/*
 * Covers the room QR code screen, scanning a code from a picked photo, checking scanned links, and
 * sharing the room link or the QR image to other apps. Most tests start from home(), which waits
 * for home info before anything is tapped. They then follow started activities, permission
 * requests and share intents through Robolectric shadows. Installing packages, granting
 * permissions and setting the build brand change which branch the save and share code takes.
 * ReadingMediaShadow lets a picked PNG actually be decoded.
 */
package com.velmeren.weisivideo

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.king.zxing.util.CodeUtils
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.help.TKShareHelper
import com.velmeren.weisivideo.baselibrary.ui.activities.JoinRoomActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.MainMenuActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.QRCodeRoomActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.QRCodeScanActivity
import com.velmeren.weisivideo.baselibrary.ui.dialog.PadJoinRoomDialog
import com.velmeren.weisivideo.baselibrary.ui.fragment.HomeFragment
import com.velmeren.weisivideo.baselibrary.weiget.TKHeaderBar
import com.velmeren.weisivideo.baselibrary.weiget.dialog.TKShareDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowBuild
import java.io.File
import java.time.Duration

/** The room QR code, scanning a code, and sharing a link or an image. */
@RunWith(RobolectricTestRunner::class)
class QrShareTest {
    @get:Rule
    val app = AppRule()
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Granting up front means the code finds the permission already held and skips its own
     * request.
     */
    private fun grant(vararg permissions: String) = shadowOf(context).grantPermissions(*permissions)
    /**
     * Registers a bare package so the check for an installed target app finds it.
     */
    private fun install(packageName: String) =
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })
    private fun awaitToast(text: String) = awaitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    private fun home(): Pair<MainMenuActivity, HomeFragment> {
        val main = app.launch(MainMenuActivity::class.java)
        // The copied room id matching the server's own serial means home info has arrived.
        awaitUntil("home info") { main.findViewById<TextView>(R.id.mRoomIdCopyTv).text == app.server.state.ownSerial }
        // single() fails if the main menu holds no HomeFragment or more than one.
        return main to main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    private fun qrRoom(): QRCodeRoomActivity {
        val (main, _) = home()
        main.findViewById<View>(R.id.mHomeQrCodeLl).performClick()
        val qr = app.next(main, QRCodeRoomActivity::class.java)
        // The code image is set asynchronously, so this waits until the ImageView has a drawable.
        awaitUntil("QR code") { qr.findViewById<ImageView>(R.id.mQRCodeIv).drawable != null }
        return qr
    }

    @Test
    fun roomQrCodeShowsExpiresRefreshesAndSaves() {
        val qr = qrRoom()
        // The expiry label ends with the fixed validity suffix that follows the deadline time.
        assertTrue(qr.findViewById<TextView>(R.id.mQRCodeExpireTv).text.endsWith(" 前有效"))
        val mask = qr.findViewById<View>(R.id.mQRCodeMask)
        assertEquals(View.GONE, mask.visibility)
        // Advancing the main looper by 45 minutes of fake time runs its delayed tasks, which
        // brings up the expired mask.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(45))
        assertEquals(View.VISIBLE, mask.visibility)
        // Refreshing fetches a new code, and the mask hides again once it arrives.
        qr.findViewById<View>(R.id.mQRCodeRefresh).performClick()
        awaitUntil("a fresh code") { mask.visibility == View.GONE }

        // The first save has no storage permission, so the activity requests it. Feeding a denial
        // back shows the refusal toast; after the permission is granted, the save goes ahead and
        // the success toast appears.
        qr.findViewById<View>(R.id.mSaveBtn).performClick()
        val request = shadowOf(qr).lastRequestedPermission
        qr.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        awaitToast("无法获取存储权限, 请到设置中去开启")
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        qr.findViewById<View>(R.id.mSaveBtn).performClick()
        awaitToast("保存成功")
    }

    /** Robolectric's own MediaStore shadow answers every image with a blank 100x100 bitmap; this one reads it. */
    @Implements(MediaStore.Images.Media::class)
    class ReadingMediaShadow {
        companion object {
            @JvmStatic
            @Implementation
            fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap = resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        }
    }

    /**
     * The room code as job 1 makes it (the server's link), drawn without the logo: under Robolectric's
     * legacy graphics a Canvas draws no pixels, so the logo-composited bitmap can't be read back.
     */
    @Test
    @Config(shadows = [ReadingMediaShadow::class])
    fun aScannedRoomCodeRoundTripsToTheJoinScreen() {
        // The deadline t is the current time in seconds plus 600, ten minutes ahead, so the link
        // is not expired when checked.
        val link = app.server.url() + "wssx/enterRoom/" + app.server.state.ownSerial + "?from=qrcode&t=" + (System.currentTimeMillis() / 1000 + 600)
        val code = CodeUtils.createQRCode(link, 400)
        // Written as a PNG in the cache dir so its file URI can stand as the picked photo.
        val photo = File(context.cacheDir, "code.png").apply { outputStream().use { code.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val (main, _) = home()
        main.findViewById<View>(R.id.mHomeScanIv).performClick()
        // Peeked rather than taken, so the request stays queued for the next step. Its intent is
        // kept so the scan result can later be delivered back to main under it.
        val scanIntent = shadowOf(main).peekNextStartedActivityForResult().intent
        val scan = app.next(main, QRCodeScanActivity::class.java)
        scan.findViewById<View>(R.id.mToPicIv).performClick()
        // Tapping the picture icon starts an ACTION_PICK request, which is answered below with the
        // PNG's file URI.
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The scan screen finishes once decoding succeeds; its result carries the decoded link
        // under KEY_PARAM1.
        awaitUntil("decoded") { scan.isFinishing }
        val scanned = shadowOf(scan).resultIntent
        assertEquals(link, scanned.getStringExtra("KEY_PARAM1"))

        // Given the scanned link, main starts JoinRoomActivity with only the room serial taken
        // from the link's path.
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, scanned)
        val join = shadowOf(main).nextStartedActivity
        assertEquals(JoinRoomActivity::class.java.name, join.component!!.className)
        assertEquals(app.server.state.ownSerial, join.getStringExtra("KEY_PARAM1"))
    }

    @Test
    @Config(shadows = [ReadingMediaShadow::class])
    fun anUnreadablePhotoIsRefused() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // eraseColor(-1) fills the bitmap with opaque white (0xFFFFFFFF), a picture that contains
        // no code to decode.
        val blank = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }
        val photo = File(context.cacheDir, "blank.png").apply { outputStream().use { blank.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val scan = app.launch(QRCodeScanActivity::class.java)
        scan.findViewById<View>(R.id.mToPicIv).performClick()
        // The same pick flow as above, answered in one step with the blank photo.
        shadowOf(scan).receiveResult(shadowOf(scan).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        awaitToast("不能识别该图片")
    }

    @Test
    fun scannedLinksAreCheckedForTheRoomPathAndDeadline() {
        val (main, fragment) = home()
        val future = System.currentTimeMillis() / 1000 + 600
        // Calls the fragment's onActivityResult directly with request code 1, so each link is
        // checked without going through the scan screen.
        val scanned = { text: String -> fragment.onActivityResult(1, Activity.RESULT_OK, Intent().putExtra("KEY_PARAM1", text)) }
        // A link without the enterRoom path gets the wrong-code toast.
        scanned("https://example.com/other/123")
        assertEquals("二维码错误", ShadowToast.getTextOfLatestToast())
        // A deadline far in the past gets the expired toast.
        scanned("http://h/wssx/enterRoom/777?from=qrcode&t=1600000000")
        assertEquals("该二维码已过期", ShadowToast.getTextOfLatestToast())
        // A link with a future deadline starts the join screen with the serial from the path.
        scanned("http://h/wssx/enterRoom/777?from=qrcode&t=$future")
        assertEquals("777", shadowOf(main).nextStartedActivity.getStringExtra("KEY_PARAM1"))
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    fun aValidScannedLinkOpensTheJoinDialogOnAPad() {
        val (_, fragment) = home()
        val link = "http://h/wssx/enterRoom/778?from=qrcode&t=" + (System.currentTimeMillis() / 1000 + 600)
        fragment.onActivityResult(1, Activity.RESULT_OK, Intent().putExtra("KEY_PARAM1", link))
        val dialog = ShadowDialog.getLatestDialog() as PadJoinRoomDialog
        assertEquals("778", dialog.findViewById<TextView>(R.id.mRoomIdEt).text.toString())
    }

    @Test
    fun shareTheRoomLinkToAnInstalledApp() {
        val (main, _) = home()
        main.findViewById<View>(R.id.mHomeShareLl).performClick()
        // Tapping a target whose app isn't installed shows the not-installed toast.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mWXIv).performClick()
        assertEquals("您还没有安装微信, 请安装后重试", ShadowToast.getTextOfLatestToast())

        // Once the package is installed, tapping its icon starts a plain-text share intent aimed
        // at that package.
        install("com.alibaba.android.rimet")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mDDIv).performClick()
        // The share intent is started asynchronously, so this waits until it has been queued.
        awaitUntil("share intent") { shadowOf(main).peekNextStartedActivityForResult() != null }
        val share = shadowOf(main).nextStartedActivityForResult
        assertEquals("com.alibaba.android.rimet", share.intent.`package`)
        assertEquals("text/plain", share.intent.type)
        val text = share.intent.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("张三 邀请你加入直播房间"))
        // The shared text ends with the room link carrying from=share.
        assertTrue(text.endsWith(app.server.url() + "wssx/enterRoom/" + app.server.state.ownSerial + "?from=share"))
        // Returning RESULT_OK for the share request shows the success toast.
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, null)
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareTheQrImage() {
        install("com.tencent.mm")
        install("com.alibaba.android.rimet")
        val qr = qrRoom()
        qr.findViewById<TKHeaderBar>(R.id.mQRHeaderBar).getRightIconView().performClick()
        val dialog = ShadowDialog.getLatestDialog() as TKShareDialog
        dialog.findViewById<View>(R.id.mWXIv).performClick()
        val share = shadowOf(qr).nextStartedActivityForResult
        // The image share uses TKShareHelper's request code and a content URI from the app's
        // FileProvider authority. Exactly one non-empty image file is written to the cache share
        // folder.
        assertEquals(TKShareHelper.REQUEST_CODE_SHARE, share.requestCode)
        assertEquals("com.tencent.mm", share.intent.`package`)
        assertEquals("image/*", share.intent.type)
        assertEquals("com.velmeren.weisivideo.fileprovider", share.intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        assertTrue(File(context.cacheDir, "share").listFiles()!!.single().length() > 0)

        // With this build brand set, sharing the image to the second target is refused with a
        // toast, and the dialog stays open.
        ShadowBuild.setBrand("samsung")
        qr.findViewById<TKHeaderBar>(R.id.mQRHeaderBar).getRightIconView().performClick()
        dialog.findViewById<View>(R.id.mDDIv).performClick()
        assertEquals("此设备暂不支持分享图片到钉钉", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
    }
}
