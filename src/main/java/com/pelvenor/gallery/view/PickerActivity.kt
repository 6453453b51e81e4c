/*
 * Hosts PhotoFragment for browsing photos, with a horizontal strip of selected images underneath,
 * and handles camera captures and uCrop results. onCreate copies AppState.imageList into the
 * shared selectedImages list, attaches the shared adapter, reads the limit extras and places
 * PhotoFragment. The camera button checks the permission and starts a capture into a file from
 * createImageFile. A successful capture runs saveRotatedPhoto, which writes an upright copy,
 * registers it with MediaStore and swaps in a fresh PhotoFragment. A crop result replaces the
 * entry at AppState.currentImageIndex, syncs AppState.imageList, refreshes the strip and moves the
 * selection to the first unchecked image.
 */
package com.pelvenor.gallery.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zenrato.photovideomaker.lyricalvideo.R
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState
import com.zenrato.photovideomaker.lyricalvideo.activity.VideoPreviewActivity
import com.zenrato.photovideomaker.lyricalvideo.adapter.RelatedImagesAdapter
import com.zenrato.photovideomaker.lyricalvideo.model.ModelImages
import com.pelvenor.gallery.view.adapter.InnerImageAdapter
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PickerActivity : AppCompatActivity() {


    /**
     * Request code for the camera permission dialog that requestCameraPermission opens.
     */
    private val cameraPermissionRequestCode = 124
    /**
     * onActivityResult matches this code to tell a camera capture apart from a uCrop result.
     */
    private val captureRequestCode = 1
    /**
     * Both defaults are overwritten in onCreate from the intent extras, and a missing extra gives
     * 0, not these values.
     */
    private var imagesLimit = 100
    private var requestResultCode = 101

    /**
     * Set by createImageFile before the camera starts and read by saveRotatedPhoto when the result
     * arrives; empty until the first capture.
     */
    var imagePath: String = ""



    /**
     * Assigned in onCreate and reassigned after every capture, so onBackPressed always talks to
     * the fragment currently in photo_placeholder.
     */
    private lateinit var photoFragment: PhotoFragment

    /**
     * createImageFile makes an empty JPEG in DCIM/Camera for the camera app to fill.
     * createTempFile appends random digits to the JPEG_timestamp prefix, so two captures in the
     * same second still get separate files. An IOException from here makes
     * dispatchTakePictureIntent skip the capture.
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp
        val storageDir = File(Environment.getExternalStorageDirectory().absolutePath + "/DCIM/Camera")
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )

        // Keep the path so the captured photo can be processed afterwards
        imagePath = image.absolutePath
        return image
    }


    /**
     * Loads the captured photo from imagePath, turns it upright by its EXIF orientation, writes it
     * as a new JPEG at quality 70, deletes the original capture and registers the new file with
     * MediaStore. It then puts a new PhotoFragment in place of the old one.
     */
    private fun saveRotatedPhoto() {

        /////for new camera images rotated
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Because this name already ends in .jpg and is used as the prefix, the file is named like
        // JPEG_<stamp>.jpg<digits>.jpg.
        val imageFileName = "JPEG_$timeStamp.jpg"
        val storageDir = File(Environment.getExternalStorageDirectory().absolutePath + "/DCIM/Camera")
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        // createTempFile inserts random digits between prefix and suffix, so the rotated copy gets
        // a file of its own.
        val f = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )
        val imageUri = Uri.fromFile(File(imagePath))
        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
        // The orientation comes from the original file's EXIF data, because the decoded bitmap
        // carries none. A missing tag reads as ORIENTATION_UNDEFINED and leaves the bitmap
        // unchanged.
        val ei = ExifInterface(imagePath)
        val orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
        )
        // Only the three pure rotations are applied; mirrored or transposed orientations keep the
        // decoded pixels.
        val rotated = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bitmap, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bitmap, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bitmap, 270f)
            else -> bitmap
        }
        // Bitmap.compress writes no EXIF orientation, so the rotation is baked into the pixels of
        // the new file.
        val fos = FileOutputStream(f)
        rotated?.compress(Bitmap.CompressFormat.JPEG, 70, fos)

        // delete the original, unrotated capture
        if (File(imagePath).exists()) {
            File(imagePath).delete()
        }
        fos.close()


        // Below API 29 the file is registered through insertImage; from 29 on, a MediaStore row is
        // inserted for the finished file in DCIM/Camera.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val s = MediaStore.Images.Media.insertImage(contentResolver, f.absolutePath, f.name, f.name)
            s?.let { ContentUris.parseId(Uri.parse(it)) }
        } else {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, f.name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera")
                // IS_PENDING 0 makes the row visible to other apps at once instead of after a
                // later update.
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            }
            val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            contentResolver.insert(collection, values)
        }

        // photoFragment is rebound inside the transaction, so later back presses act on the new
        // instance.
        supportFragmentManager.beginTransaction().apply {
            photoFragment  = PhotoFragment()

            replace(R.id.photo_placeholder, photoFragment)
            commit()
        }


    }


    /**
     * checkCallingOrSelfPermission checks this app's own grant when no IPC call is being handled.
     */
    private fun checkCameraPermission(): Boolean {
        var hasCameraPermission = false
        // only true once the camera permission has been granted
        if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            hasCameraPermission = true
        }
        return hasCameraPermission
    }

    /**
     * createBitmap applies the rotation to a new bitmap; for 90 or 270 degrees width and height
     * swap, e.g. 4000x3000 becomes 3000x4000. The filter flag smooths the result.
     */
    private fun rotateBitmap(bitmap: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }


    /**
     * Does nothing if no app handles ACTION_IMAGE_CAPTURE or if the file can't be created.
     * Otherwise the camera gets a FileProvider content URI as EXTRA_OUTPUT and writes the
     * full-size photo to imagePath. The authority string has to match the app's FileProvider
     * declaration.
     */
    private fun dispatchTakePictureIntent() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    null
                }

                photoFile?.also {
                    val photoURI: Uri = FileProvider.getUriForFile(
                            this,
                            "com.zenrato.photovideomaker.lyricalvideo.fileprovider",
                            it
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, captureRequestCode)
                }
            }
        }
    }

    /**
     * There are three branches: a successful crop, a crop error for any request code, and a
     * successful capture. Canceled results and other codes fall through without any action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            val resultUri = UCrop.getOutput(data!!)


            // Only the folder path and the checked flag are set; the other fields keep ModelImages
            // defaults.
            var m = ModelImages()
            if (resultUri != null) {
                m.setStr_folder(resultUri?.path)
            }

            m.setAl_image_checked(true)

            // The cropped image replaces the entry of the slot it was cropped for (the index in its
            // file name) and is marked checked, so the scan below moves past it.
            selectedImages.set(AppState.currentImageIndex, m)

            // The shared AppState list is refilled in place rather than reassigned, so anyone
            // holding that list object sees the cropped entry.
            if (AppState.imageList != null) {
                AppState.imageList!!.clear()
                AppState.imageList!!.addAll(selectedImages)
            }



            // notifyDataSetChanged redraws the whole strip so the replaced slot shows the cropped
            // image.
            Companion?.let {
                if (getAdapters() != null) {

                    Log.v("AAA", "PickerActivity.Companion.getAdapters() " + getAdapters())

                    getAdapters()!!.notifyDataSetChanged()

                }
            }
            // After a crop, selection and edit mode are turned off and the list is flagged as
            // changed.
            RelatedImagesAdapter.imageChanged = false;
            AppState.isSelectionMode = false
            AppState.isListChanged = true
            AppState.isEditMode = false

            Companion?.let {
                // The next pick goes to the first unchecked index, which the strip marks; e.g. flags
                // [true, true, false, true] give 2. If every image is checked the mark goes back to
                // AppState.currentIndex, and the slot to crop into and
                // VideoPreviewActivity.nextImagePosition keep their old values.
                if (getImages() != null && getImages()!!.size >= AppState.currentIndex) {
                    for (j in getImages()!!.indices) {
                        if (!getImages()!!.get(j).getAl_image_checked()) {
                            AppState.selectedPosition = j
                            // previewMode and nextImagePosition get the same index as
                            // selectedPosition, so VideoPreviewActivity follows the strip's mark.
                            VideoPreviewActivity.previewMode = j
                            VideoPreviewActivity.nextImagePosition = j
                            break
                        } else {
                            AppState.selectedPosition = AppState.currentIndex
                        }
                    }
                }
            }

        }
        else if (resultCode == UCrop.RESULT_ERROR) {
            // UCrop.getError reads the Throwable stored in the result intent, and its message is
            // shown as a short toast.
            Toast.makeText(this, UCrop.getError(data!!)?.message, Toast.LENGTH_SHORT).show()
        } else if (requestCode == captureRequestCode && resultCode == Activity.RESULT_OK) {
            //From Camera
            saveRotatedPhoto()
        }

    }

    /**
     * VideoPreviewActivity's adapter is refreshed first. PhotoFragment then gets to step back
     * within its own navigation before the activity closes.
     */
    override fun onBackPressed() {
        VideoPreviewActivity.adapter!!.notifyDataSetChanged()
        if (photoFragment.canGoBack()) {
            photoFragment.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Both getters return the values read from the launching intent in onCreate.
     */
    fun getImagesLimit() = imagesLimit

    fun getRequestResultCode() = requestResultCode

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_picker)

        // appContext and recyclerView live in the companion, so they keep pointing at this
        // instance until another PickerActivity runs onCreate.
        appContext = this
        recyclerView = findViewById(R.id.sel_albumsrecyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false)
        // The list is cleared and refilled rather than replaced, because the companion adapter was
        // built around this same list object. AppState.imageList must be non-null at this point.
        selectedImages!!.clear()
        selectedImages!!.addAll(AppState.imageList!!)

        recyclerView.adapter = adapter;

        val intent = intent

        // Both extras default to 0 when the caller leaves them out.
        imagesLimit = intent.getIntExtra("IMAGES_LIMIT", 0)
        requestResultCode = intent.getIntExtra("REQUEST_RESULT_CODE", 0)

        /***** SETTING MAIN FRAGMENT  *****/
        photoFragment = PhotoFragment().also {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.photo_placeholder, it)
                commit()
            }
        }

        /* Open the camera, asking for the permission first if needed */
        findViewById<FloatingActionButton>(R.id.cameraFab).setOnClickListener {

            if (checkCameraPermission())
               dispatchTakePictureIntent()
            else
               requestCameraPermission()
        }

    }

    /**
     * Always returns true; whether the user grants the permission arrives later through the
     * permission result callback, not through this return value.
     */
    fun requestCameraPermission():Boolean {
        requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                cameraPermissionRequestCode)
        return true

    }

    /**
     * Process-wide state shared by every PickerActivity. selectedImages and its adapter are
     * created once and outlive activity recreation. appContext and recyclerView are lateinit and
     * throw if read before onCreate has run.
     */
    companion object{

        fun getAdapters(): InnerImageAdapter? {
            return adapter
        }
        fun getImages(): ArrayList<ModelImages>? {
            return selectedImages
        }


        lateinit  var appContext: Context

        lateinit var recyclerView: RecyclerView


        var selectedImages = ArrayList<ModelImages>()

/* Adapter to display selected images */
        var adapter = InnerImageAdapter(selectedImages)


    }
}
