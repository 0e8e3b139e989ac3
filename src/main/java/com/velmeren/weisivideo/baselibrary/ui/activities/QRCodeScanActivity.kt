/*
 * Reads a QR code either live from the camera preview or from an image picked from the gallery,
 * and returns the decoded text to the caller. Both paths put the text under
 * BaseConstant.KEY_PARAM1 with RESULT_OK and then finish. The camera scanner is started in
 * initData and reports through onScanResultCallback. The gallery path requests storage permissions
 * and opens the picker. In onActivityResult it loads the chosen bitmap and decodes it on a worker
 * thread before posting the outcome back to the UI thread.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.Manifest
import android.content.Intent
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.Toast

import androidx.camera.view.PreviewView

import com.google.zxing.Result
import com.king.zxing.CameraScan
import com.king.zxing.DefaultCameraScan
import com.king.zxing.util.CodeUtils
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseMvpActivity
import com.velmeren.weisivideo.baselibrary.common.BaseConstant
import com.velmeren.weisivideo.baselibrary.presenters.BasePresenter
import com.velmeren.weisivideo.baselibrary.utils.NSLog
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.IOException
import java.util.concurrent.Executors

class QRCodeScanActivity : BaseMvpActivity<BasePresenter<*>>(), CameraScan.OnScanResultCallback {
    lateinit var rxPermissions: RxPermissions

    private var mCameraScan: CameraScan? = null

    override fun onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout()
        PublicPracticalMethodFromJAVA.getInstance().transparentStatusBar(this, false, true, -0x1)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_code
    }

    override fun initData() {
        rxPermissions = RxPermissions(this)
        val previewView: PreviewView = findViewById(R.id.mPreviewView)
        // The scanner binds to the PreviewView and calls back into this activity, with vibration
        // on and the beep off.
        mCameraScan = DefaultCameraScan(this, previewView)

        mCameraScan!!.setOnScanResultCallback(this)
            .setVibrate(true)
            .setPlayBeep(false)
            .startCamera()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.mBackIv).setOnClickListener { finish() }

        findViewById<ImageView>(R.id.mToPicIv).setOnClickListener {
            // RxPermissions emits true only when both permissions are granted.
            rxPermissions.request(
                Manifest
                    .permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe { granted ->
                if (granted) {
                    startPhotoCode()
                } else {
                    Toast.makeText(this, "无法获取读取权限, 请到设置中去开启", Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

    fun startPhotoCode() {
        val localIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(localIntent, BaseConstant.REQUEST_CODE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker or any other non-OK result is ignored without a message.
        if (resultCode != RESULT_OK) return

        if (BaseConstant.REQUEST_CODE_PHOTO == requestCode) {
            // A null data intent is also ignored silently.
            if (data != null) {
                try {
                    parsePhoto(data)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, "不能识别该图片", Toast.LENGTH_SHORT).show()
                }

            }

        }
    }

    @Throws(IOException::class)
    private fun parsePhoto(data: Intent) {
        // The bitmap is loaded on the calling thread and can throw IOException, which
        // onActivityResult turns into a toast.
        val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, data.data)
        // parseCode runs off the main thread, and runOnUiThread hands the outcome back because
        // setResult, finish and Toast are called there.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(Runnable {
            val result = CodeUtils.parseCode(bitmap)
            runOnUiThread {
                // A null result means no code was found in the image.
                if (result != null) {
                    setResult(
                        RESULT_OK,
                        Intent().putExtra(
                            BaseConstant.KEY_PARAM1,
                            result
                        )
                    )
                    finish()
                } else {
                    Toast.makeText(this, "不能识别该图片", Toast.LENGTH_SHORT).show()
                }
            }

        })
        // shutdown only stops new tasks, so the decode already queued still runs and the thread
        // ends after it.
        executor.shutdown()
    }

    override fun initUiView() {

    }

    override fun onScanResultCallback(result: Result?): Boolean {
        NSLog.d("result: $result")
        // Result.toString() gives the decoded text, and a null result puts a null extra in the
        // reply.
        val mRoomId: String? = result?.toString()
        setResult(
            RESULT_OK,
            Intent().putExtra(
                BaseConstant.KEY_PARAM1,
                mRoomId
            )
        )
        finish()
        return false
    }


}
