/*
 * Runs the refer-and-earn screen. It shows the user's referral code, asks the server for the
 * referral policy with a GET_REFERRAL_POLICY emit, and lets the user copy the code or send an
 * invite through several apps. Server replies arrive as Message objects on a Handler that onResume
 * registers with SocketConnectionManager. The 2722 reply is parsed into a ReferralResponse by
 * bindResponse, which stores it and decides which share buttons are visible. Every share path
 * needs that stored response and builds its text by putting the upper-cased referral code in place
 * of %code. The image shares load the configured creative once with Glide and save it under
 * filesDir/app-share, keeping its FileProvider URI in appImageUri for reuse; the WhatsApp path may
 * also fetch or copy an APK and call itself again from the download callbacks.
 */
package `in`.ludo.supreme

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.widget.ShareDialog
import `in`.ludo.supreme.model.ReferralStep
import `in`.ludo.supreme.utils.PreferenceManagerApp
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import unnamed.ActivityReferralBinding
import unnamed.AppConfig
import unnamed.ConfigUtils
import unnamed.AnalyticsManager
import unnamed.ApkDownloader
import unnamed.Clock
import unnamed.ClickTracker
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.Glide
import unnamed.SocketConnectionManager
import unnamed.JsonHelper
import unnamed.LoaderDialog
import unnamed.ErrorReporter
import unnamed.ReferRewardBottomSheet
import unnamed.ReferralResponse
import unnamed.ReferralStepAdapter
import unnamed.EmitManager
import com.bumptech.glide.request.transition.Transition

class ActivityReferral : BaseActivityKotlin<ActivityReferralBinding>() {

    /**
     * Receives socket messages once onResume registers it. It is assigned in onCreate through
     * initHandler, so it exists before the first onResume.
     */
    private lateinit var handler: Handler
    /**
     * Progress dialog used by every step that waits on the server, a Glide load or a download.
     * showLoaderMessage sets its text and hideLoader closes it.
     */
    private var loader: LoaderDialog? = null
    private lateinit var app: PreferenceManagerApp
    /**
     * Null until the handler binds a policy reply. Each share method checks it first and shows
     * request_failed while it is still null.
     */
    private var referralResponse: ReferralResponse? = null

    /**
     * Content URI of the saved share creative. Once it is set, the WhatsApp, Telegram and Facebook
     * paths skip the Glide download and share this file directly.
     */
    private var appImageUri: Uri? = null
    /**
     * Content URI of an APK to attach to the WhatsApp share. It is set either by copying this
     * app's own APK or by a finished download in onFileReady, and stays null when neither has
     * happened.
     */
    private var apkUri: Uri? = null

    override fun createBinding(inflater: LayoutInflater): ActivityReferralBinding = ActivityReferralBinding.inflate(inflater)

    /**
     * Builds the callback that turns socket messages into screen updates by their what code. The
     * callback always returns false, which leaves the message to the Handler's own handleMessage
     * as well.
     */
    private fun initHandler() {
        handler = Handler { message ->
            when (message.what) {
                // loader progress text
                70 -> {
                    // Reads the message field of the JSON payload, and a null obj is parsed as an
                    // empty object. When the field is missing, the empty string makes
                    // showLoaderMessage do nothing, so the loader keeps its old text.
                    showLoaderMessage(JSONObject(message.obj?.toString() ?: "{}").optString("message"))
                }
                71 -> {
                    hideLoader()
                }
                // profile data received
                1004 -> {
                    hideLoader()
                    val intent = Intent(this@ActivityReferral, ProfileActivity::class.java)
                    intent.putExtra("data", message.obj.toString())
                    // REORDER_TO_FRONT brings an existing ProfileActivity instance forward instead
                    // of stacking another one. This screen stays open because finishAfterStart is
                    // false.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivitySafely(intent, finishAfterStart = false)
                }
                // referral policy response
                2722 -> {
                    try {
                        hideLoader()
                        val json = JSONObject(message.obj?.toString() ?: "{}")
                        // A failed reply shows the server's error text, or the generic message
                        // when that text is empty. It still binds an empty response, so
                        // referralResponse becomes non-null and the buttons are laid out from it.
                        if (!json.optBoolean("success")) {
                            val errorMessage = json.optString("error").takeIf { it.isNotEmpty() } ?: getString(R.string.some_error_occured)
                            Toast.makeText(this@ActivityReferral, errorMessage, Toast.LENGTH_SHORT).show()
                            bindResponse(ReferralResponse())
                            return@Handler false
                        }
                        // The whole reply object is handed to Gson, so ReferralResponse fields are
                        // filled from its top-level keys. Any parse or binding error is only
                        // logged, after the loader has already been hidden.
                        val response = AppConfig.gson.fromJson(json.toString(), ReferralResponse::class.java)
                        bindResponse(response)
                    } catch (e: Exception) {
                        ErrorReporter.logException(e)
                    }
                }
                else -> {}
            }
            false
        }
    }

    /**
     * Sets up the app reference, the loader and the handler before anything that uses them. It
     * then fills the static texts and click listeners and starts the policy request with the
     * loader showing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app = application as PreferenceManagerApp
        loader = LoaderDialog(this)
        initHandler()

        // initiated_from is an optional extra from the caller; a missing value is sent to
        // analytics as an empty string.
        val from = intent.getStringExtra("initiated_from")
        AnalyticsManager.getInstance().forContext(this)
            .pushEvent("EVENT_SCREEN_VIEW_REFER_AND_EARN", mapOf(
                "uid" to PreferenceManagerApp.getUid(),
                "date" to Date(Clock.now()),
                "packageName" to "in.crush.chocogold",
                "initiated_from" to (from ?: "")
            ))
        val referralCode = app.userData?.userDetail?.referralCode
        // Shown upper-cased with Locale.ROOT. copyReferralCode copies this displayed text, so the
        // copied code is upper-case too. A null code leaves the text empty.
        binding.referralCodeText.text = referralCode?.uppercase(Locale.ROOT)

        // Placeholder header texts, shown until bindResponse replaces them with server values.
        binding.header.title.text = getString(R.string.referral_reward_line)
        binding.header.description.text = getString(R.string.refer_your_friend_dummy_text)
        // Adds the underline flag to the existing paint flags with a bitwise or, keeping any flags
        // already set.
        binding.redeemCode.paintFlags = binding.redeemCode.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        binding.header.close.setOnClickListener(this::onCloseClick)
        binding.copyCode.setOnClickListener(this::onCopyClick)
        binding.redeemCode.setOnClickListener(this::onPolicyClick)

        binding.share.setOnClickListener(this::onShareOtherClick)
        binding.fbShare.setOnClickListener(this::onShareFacebookClick)
        binding.instaShare.setOnClickListener(this::onShareInstagramClick)
        binding.telegramShare.setOnClickListener(this::onShareTelegramClick)
        binding.whatsAppShare.setOnClickListener(this::onShareWhatsappClick)

        showLoaderMessage(messageRes = R.string.loading)
        // The handler's 2722 branch is the one that parses a ReferralResponse from a reply and
        // hides this loader.
        EmitManager.emit(JSONObject(), "GET_REFERRAL_POLICY")
    }

    override fun onResume() {
        super.onResume()
        // Registered on each resume so that socket messages are routed to this screen's handler
        // while it is in front.
        SocketConnectionManager.setHandler(handler)

        val referrer = app.userData?.userDetail?.referredBy
        // The redeem link shows only for a user who has no referrer and is not referral-eligible.
        // For example, referredBy = null with isReferralEligible = false gives VISIBLE, while any
        // referrer hides it. The check runs on every resume, so it is redone when the user returns
        // here.
        binding.redeemCode.visibility = if (referrer != null || ConfigUtils.isReferralEligible(this)) View.GONE else View.VISIBLE
    }

    /**
     * Copies this app's installed APK into filesDir/app-share as "Install <app_name>.apk" and
     * returns a FileProvider content URI for it. It returns null when no launcher activity of this
     * package resolves or when the copy fails.
     */
    private fun createApkUri(): Uri? {
        val dir = File(filesDir, "app-share")
        if (!dir.exists()) dir.mkdirs()
        val fileName = String.format("Install %s.apk", getString(R.string.app_name))

        // Resolving this package's launcher activity is how the code reaches
        // ApplicationInfo.publicSourceDir, the path of the installed APK.
        val internalApk = Intent().setPackage(packageName).addCategory(Intent.CATEGORY_LAUNCHER)
        val resolveInfo = packageManager.resolveActivity(internalApk, 0)
        if (resolveInfo != null) {
            val sourceFile = File(resolveInfo.activityInfo.applicationInfo.publicSourceDir)
            return try {
                val destinationFile = File("$dir/$fileName")
                FileInputStream(sourceFile).use { input ->
                FileOutputStream(destinationFile).use { output ->
                val buff = ByteArray(1024)
                // Copies in 1024-byte chunks. read returns -1 at end of stream, which the length
                // <= 0 test treats as the stop signal. For example, a 2500-byte APK takes three
                // writes of 1024, 1024 and 452 bytes.
                while (true) {
                    val length = input.read(buff)
                    if (length <= 0) {
                        break
                    }
                    output.write(buff, 0, length)
                }
                }
                }
                // The file must lie under a path that the FileProvider with this authority
                // exposes; otherwise getUriForFile throws and null is returned.
                val authority = String.format("%s.provider", "in.crush.choco")
                FileProvider.getUriForFile(this, authority, destinationFile)
            } catch (e: Exception) {
                ErrorReporter.logException(e)
                null
            }
        }
        return null
    }

    /**
     * Shares the referral text, the saved creative and, when available, an APK to the com.whatsapp
     * package in one ACTION_SEND_MULTIPLE intent. It can return early to wait for a download or an
     * image load, and those callbacks either finish the share or call this method again.
     */
    private fun shareToWhatsapp() {
        ClickTracker.track()
        val config = app.config
        val serviceHolder = app.userData
        val response = referralResponse
        if (config == null || serviceHolder == null || response == null) {
            Toast.makeText(this@ActivityReferral, getString(R.string.request_failed), Toast.LENGTH_SHORT).show()
            return
        }
        // Without a referral code there is nothing to put in the text, so the method stops without
        // a message.
        val referralCode = serviceHolder.userDetail?.referralCode ?: return

        // For example, referralShareText "Use %code to join" with code "ab12" gives "Use AB12 to
        // join". A null share text leaves message null, and the intent then carries a null text
        // extra.
        val message = response.referralShareText?.replace("%code", referralCode.uppercase())

        // Download branch, taken only when the gold app is missing, no APK URI exists yet and
        // config.shareGoldApk is on. The loader is shown and the method returns; onFileReady then
        // sets apkUri and calls this method again, which skips this branch because apkUri is now
        // set. A blank link falls through to the local-copy step.
        if (!ConfigUtils.isGoldAppInstalled(this) && apkUri == null && config.shareGoldApk) {
            val downloaderUrl = config.ludoSupremeGoldDownloadLink
            if (!downloaderUrl.isNullOrBlank()) {
                downloadApk(downloaderUrl)
                showLoaderMessage(messageRes = R.string.loading)
                return
            }
        }
        // Otherwise the app's own APK is copied once, when storage permission is held. Without the
        // permission, or if the copy fails, the share goes out with the image only.
        if( apkUri == null && ConfigUtils.hasStoragePermission(this)) {
            apkUri = createApkUri()
        }

        // The same referralWhatsappCreative URL feeds the Telegram and Facebook paths, so all
        // three share one saved image file.
        val imageUrl = config.referralWhatsappCreative
        if( imageUrl.isNullOrBlank() ) {
            Toast.makeText(this, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
            return
        }

        // The creative is fetched only when no URI is cached. After the first successful save,
        // every image share path takes the cached branch.
        val uri = appImageUri
        if( uri == null) {
            showLoaderMessage(messageRes = R.string.loading)
            val activityReferral = this@ActivityReferral
            // Glide.with(this) ties the load to this activity. onLoadFailed closes the loader and
            // shows the generic error. onLoadCleared has nothing to release because the bitmap is
            // copied to a file.
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        try {
                            val dir = File(filesDir, "app-share")
                            if (!dir.exists()) dir.mkdirs()
                            val destinationFile = File(dir, "shareAppImage.jpg")
                            // Writes the bitmap as a JPEG at quality 100, overwriting
                            // shareAppImage.jpg from any earlier load.
                            val fileOutputStream = FileOutputStream(destinationFile)
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                            fileOutputStream.close()
                            val authority = String.format("%s.provider", "in.crush.choco")
                            // Stored in the field before sharing so that later taps on any image
                            // share reuse the file.
                            appImageUri = FileProvider.getUriForFile(activityReferral, authority, destinationFile)
                            hideLoader()

                            if( appImageUri != null) {
                                val list = ArrayList<Uri>()
                                list.add(appImageUri!!)
                                if( apkUri != null) list.add(apkUri!!)

                                val shareIntent = Intent()
                                // ACTION_SEND_MULTIPLE with a list in EXTRA_STREAM lets the image
                                // and the APK travel together. The wildcard type is used because
                                // the two files have different MIME types.
                                shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message)
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list)
                                shareIntent.setPackage("com.whatsapp")
                                shareIntent.type = "*/*"
                                // resolveActivity returns null when no activity in the target
                                // package accepts the intent, and that case is treated as the app
                                // not being installed.
                                if (shareIntent.resolveActivity(packageManager) != null) {
                                    startActivity(shareIntent)
                                    trackShare("whatsapp")
                                } else {
                                    Toast.makeText(activityReferral, getString(R.string.whatsapp_is_not_installed), Toast.LENGTH_SHORT).show()
                                }
                            }
                            else {
                                Toast.makeText(activityReferral, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
                            }
                        }
                        catch (e: Exception) {
                            hideLoader()
                            Toast.makeText(activityReferral, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
                        }
                    } // end of onResourceReady block
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        hideLoader()
                        Toast.makeText(activityReferral, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
                    }
                }) // end of target block
        }
        else {
            // Cached-image branch: it builds the same intent as the Glide callback and sends it at
            // once. The non-null assertion holds because uri, read from this field just above, was
            // non-null.
            val list = ArrayList<Uri>()
            list.add(appImageUri!!)
            if( apkUri != null) list.add(apkUri!!)

            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND_MULTIPLE
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list)
            shareIntent.setPackage("com.whatsapp")
            shareIntent.type = "*/*"
            if (shareIntent.resolveActivity(packageManager) != null) {
                startActivity(shareIntent)
                trackShare("whatsapp")
            } else {
                Toast.makeText(this, getString(R.string.whatsapp_is_not_installed), Toast.LENGTH_SHORT).show()
            }
        }
    }



    /**
     * Shares the referral text with the saved creative as a single image/jpeg ACTION_SEND to the
     * Telegram package. It loads and caches the creative first when appImageUri is null. Unlike
     * the WhatsApp path, it never attaches an APK.
     */
    private fun shareToTelegram() {
        ClickTracker.track()
        val config = app.config
        val serviceHolder = app.userData
        val response = referralResponse
        if (config == null || serviceHolder == null || response == null) {
            Toast.makeText(this@ActivityReferral, getString(R.string.request_failed), Toast.LENGTH_SHORT).show()
            return
        }
        val referralCode = serviceHolder.userDetail?.referralCode ?: return

        val message = response.referralShareText?.replace("%code", referralCode.uppercase())
        val imageUrl = config.referralWhatsappCreative
        if( imageUrl.isNullOrBlank() ) {
            Toast.makeText(this, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
            return
        }
        val uri = appImageUri
        if( uri == null) {
            showLoaderMessage(messageRes = R.string.loading)
            val activityReferral = this@ActivityReferral
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        try {
                            val dir = File(filesDir, "app-share")
                            if (!dir.exists()) dir.mkdirs()
                            val destinationFile = File(dir, "shareAppImage.jpg")
                            val fileOutputStream = FileOutputStream(destinationFile)
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                            fileOutputStream.close()
                            val authority = String.format("%s.provider", "in.crush.choco")
                            appImageUri = FileProvider.getUriForFile(activityReferral, authority, destinationFile)
                            hideLoader()

                            if( appImageUri != null) {
                                val shareIntent = Intent()
                                shareIntent.action = Intent.ACTION_SEND
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message)
                                // A single URI goes into EXTRA_STREAM, not a list, since
                                // ACTION_SEND takes one stream.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, appImageUri)
                                shareIntent.setPackage("org.telegram.messenger")
                                shareIntent.type = "image/jpeg"
                                if (shareIntent.resolveActivity(packageManager) != null) {
                                    startActivity(shareIntent)
                                    trackShare("telegram")
                                } else {
                                    Toast.makeText(activityReferral, getString(R.string.telegram_is_not_installed), Toast.LENGTH_SHORT).show()
                                }
                            }
                            else {
                                Toast.makeText(activityReferral, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
                            }
                        }
                        catch (e: Exception) {
                            hideLoader()
                            Toast.makeText(activityReferral, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
                        }
                    } // end of onResourceReady block
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        hideLoader()
                        Toast.makeText(activityReferral, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
                    }
                }) // end of target block
        }
        else {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)
            shareIntent.putExtra(Intent.EXTRA_STREAM, appImageUri)
            shareIntent.setPackage("org.telegram.messenger")
            shareIntent.type = "image/jpeg"
            if (shareIntent.resolveActivity(packageManager) != null) {
                startActivity(shareIntent)
                trackShare("telegram")
            } else {
                Toast.makeText(this, getString(R.string.telegram_is_not_installed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sends the referral text alone, as text/plain, to the Instagram package. It needs the stored
     * response and user data but not the app config.
     */
    private fun shareToInstagram() {
        ClickTracker.track()
        val serviceHolder = app.userData
        val response = referralResponse
        if (response == null || serviceHolder == null) {
            Toast.makeText(this@ActivityReferral, getString(R.string.request_failed), Toast.LENGTH_SHORT).show()
            return
        }

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that stops the share before the text is built.
        val launchIntent = packageManager.getLaunchIntentForPackage("com.instagram.android")
        if (launchIntent == null) {
            Toast.makeText(this@ActivityReferral, getString(R.string.instagram_is_not_installed), Toast.LENGTH_SHORT).show()
            return
        }
        val referralCode = serviceHolder.userDetail?.referralCode ?: return
        val message = response.referralShareText?.replace("%code", referralCode.uppercase())

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        shareIntent.setPackage("com.instagram.android")
        shareIntent.type = "text/plain"
        if (shareIntent.resolveActivity(packageManager) != null) {
            startActivity(shareIntent)
            trackShare("instagram")
        } else {
            // When the app is installed but accepts no plain-text send, it is only opened, without
            // the text and without an analytics event.
            startActivity(launchIntent)
        }
    }

    /**
     * Handles the Facebook button. It tries the Messenger apps first with a plain-text send. Only
     * when neither is installed does it fall back to a Facebook share dialog, with the creative as
     * the photo and the text as its caption.
     */
    private fun shareToMessenger() {
        ClickTracker.track()
        val config = app.config
        val serviceHolder = app.userData
        val response = referralResponse
        if (config == null || serviceHolder == null || response == null) {
            Toast.makeText(this@ActivityReferral, getString(R.string.request_failed), Toast.LENGTH_SHORT).show()
            return
        }
        val referralCode = serviceHolder.userDetail?.referralCode ?: return

        val message = response.referralShareText?.replace("%code", referralCode.uppercase())

        // first try Facebook messenger direct share
        val messenger = packageManager.getLaunchIntentForPackage("com.facebook.orca")
            ?: packageManager.getLaunchIntentForPackage("com.facebook.mlite")
        // A found Messenger package always ends the method here, whether or not the send resolves,
        // so the Facebook dialog is not tried in that case.
        if( messenger != null ) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)
            // Targets whichever package was found: the full app first, then the lite one.
            shareIntent.setPackage(messenger.getPackage())
            shareIntent.type = "text/plain"
            if (shareIntent.resolveActivity(packageManager) != null) {
                startActivity(shareIntent)
                trackShare("facebook")
            } else {
                Toast.makeText(this@ActivityReferral, getString(R.string.facebook_messenger_app_is_not_installed), Toast.LENGTH_SHORT).show()
            }
            return
        }

        // try to share via facebook
        val isFacebookInstalled = if( packageManager.getLaunchIntentForPackage("com.facebook.katana") != null ) true else packageManager.getLaunchIntentForPackage(
            "com.facebook.lite") != null
        // Either the main or the lite Facebook app must be installed before the dialog is shown;
        // otherwise the user is told it is missing.
        if( !isFacebookInstalled ) {
            Toast.makeText(this@ActivityReferral, getString(R.string.facebook_app_is_not_installed), Toast.LENGTH_SHORT).show()
            return
        }

        val imageUrl = config.referralWhatsappCreative
        if( imageUrl.isNullOrBlank() ) {
            Toast.makeText(this, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
            return
        }
        val uri = appImageUri
        if( uri == null) {
            showLoaderMessage(messageRes = R.string.loading)
            val activityReferral = this@ActivityReferral
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        try {
                            val dir = File(filesDir, "app-share")
                            if (!dir.exists()) dir.mkdirs()
                            val destinationFile = File(dir, "shareAppImage.jpg")
                            val fileOutputStream = FileOutputStream(destinationFile)
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                            fileOutputStream.close()
                            val authority = String.format("%s.provider", "in.crush.choco")
                            appImageUri = FileProvider.getUriForFile(activityReferral, authority, destinationFile)
                            hideLoader()

                            if( appImageUri != null) {
                                // The creative's content URI is passed as the photo's image URL,
                                // and the referral text becomes its caption.
                                val sharePhoto = SharePhoto.Builder()
                                    .setCaption(message)
                                    .setImageUrl(appImageUri).build()
                                val sharePhotoContent = ShareMediaContent.Builder().addMedium(sharePhoto).build()
                                val shareDialog = ShareDialog(activityReferral)
                                // Mode.AUTOMATIC leaves the choice of how the dialog is presented
                                // to the Facebook SDK. The share is tracked as soon as the dialog
                                // is shown, not when a post completes.
                                shareDialog.show(sharePhotoContent, ShareDialog.Mode.AUTOMATIC)
                                trackShare("facebook")
                            }
                            else {
                                Toast.makeText(activityReferral, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
                            }
                        }
                        catch (e: Exception) {
                            hideLoader()
                            Toast.makeText(activityReferral, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
                        }
                    } // end of onResourceReady block
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        hideLoader()
                        Toast.makeText(activityReferral, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show()
                    }
                }) // end of target block
        }
        else {
            val sharePhoto = SharePhoto.Builder()
                .setCaption(message)
                .setImageUrl(appImageUri).build()
            val sharePhotoContent = ShareMediaContent.Builder().addMedium(sharePhoto).build()
            val shareDialog = ShareDialog(this)
            shareDialog.show(sharePhotoContent, ShareDialog.Mode.AUTOMATIC)
            trackShare("facebook")
        }
    }


    /**
     * Opens the system chooser with the referral text, and with the share header as subject, so
     * the user can pick any app that takes plain text. The share is tracked as "other" once the
     * chooser is started.
     */
    private fun shareViaChooser() {
        ClickTracker.track()
        val serviceHolder = app.userData
        val response = referralResponse
        if (serviceHolder == null || response == null) {
            Toast.makeText(this@ActivityReferral, getString(R.string.request_failed), Toast.LENGTH_SHORT).show()
            return
        }
        val referralCode = serviceHolder.userDetail?.referralCode ?: return
        val message = response.referralShareText?.replace("%code", referralCode.uppercase())

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, response.referralShareTextHeader)
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, "Invite a friend"))
        trackShare("other")
    }

    /**
     * Copies the code as shown on screen, not the stored one, so the clipboard gets the
     * upper-cased text. A thrown exception replaces the success toast with the failure toast.
     */
    private fun copyReferralCode() {
        val clipboard = ContextCompat.getSystemService(this, ClipboardManager::class.java)
        val text = binding.referralCodeText.text.toString()
        val clip = ClipData.newPlainText("Ludo referral code", text)
        try {
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(this@ActivityReferral, getString(R.string.referral_code_copied), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this@ActivityReferral, getString(R.string.failed_to_coy), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the info sheet for one referral step when its adapter row is tapped. It also logs the
     * step's title and description, using empty strings for nulls.
     */
    private fun onClickMoreInfo(step: ReferralStep) {
        ClickTracker.track()
        val tag = "ReferRewardBottomSheetD"
        // The tag check stops a second tap from stacking another sheet while one is already
        // attached.
        if( supportFragmentManager.findFragmentByTag(tag) == null ) {
            val sheet = ReferRewardBottomSheet.newInstance(step)
            sheet.show(supportFragmentManager, tag)
        }

        AnalyticsManager.getInstance().forContext(this)
            .pushEvent("EVENT_CLICK_REFER_REWARD_INFO", mapOf(
                "uid" to PreferenceManagerApp.getUid(),
                "date" to Date(Clock.now()),
                "packageName" to "in.crush.chocogold",
                "referralStepTitle" to (step.title ?: ""),
                "referralStepDescription" to (step.description ?: "")
            ))
    }

    /**
     * Emits an MP event carrying the current uid as uidForProfile, with the loader showing. Of the
     * handler's branches, 1004 is the one that hides the loader and opens ProfileActivity with a
     * reply's data.
     */
    private fun requestReferralPolicy() {
        ClickTracker.track()
        showLoaderMessage(messageRes = R.string.loading)

        EmitManager.emit(JsonHelper.build { put("uidForProfile", PreferenceManagerApp.getUid()) }, "MP")
    }

    /**
     * Logs a share event with the channel name. A failure or null while reading the referral code
     * is swallowed, and the code is then sent as an empty string.
     */
    private fun trackShare(type: String) {
        var code: String? = null
        try {
            val serviceHolder = app.userData
            code = serviceHolder?.userDetail?.referralCode
        } catch (e: Exception) {}

        AnalyticsManager.getInstance().forContext(this)
            .pushEvent("EVENT_CLICK_SHARE_REFERRAL", mapOf(
                "uid" to PreferenceManagerApp.getUid(),
                "date" to Date(Clock.now()),
                "packageName" to "in.crush.chocogold",
                "type" to type,
                "referralCode" to (code ?: "")
            ))
    }

    /**
     * A non-blank message wins over messageRes. With both blank or null, the loader is left as it
     * is. Errors from the dialog are logged, not thrown.
     */
    private fun showLoaderMessage(message: String? = null, messageRes: Int? = null) {
        try {
            if (!message.isNullOrBlank()) {
                loader?.showMessage(message)
            } else if (messageRes != null) {
                loader?.showMessage(getString(messageRes))
            }
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }

    /**
     * Starts ApkDownloader for the given URL, naming the file with a ConfigUtils timestamp so that
     * each download gets its own name. Results come back through onPermissionResult or
     * onFileReady.
     */
    private fun downloadApk(url: String) {
        val ts = ConfigUtils.timestamp(System.currentTimeMillis())
        val filename = "LudoSupreme-Gold_${ts}.apk"

        val downloader = ApkDownloader.Builder(this, filename, url)
        downloader.setPermissionCallback(this::onPermissionResult)
        downloader.setFileCallback(this::onFileReady)

        downloader.build().start()
    }

    /**
     * Download failure callback. The loader is closed first; then the permission request code gets
     * a rationale dialog, and any other code gets a long toast.
     */
    private fun onPermissionResult(requestCode: Int) {
        hideLoader()
        if( requestCode == ApkDownloader.PERMISSION_REQUEST_CODE) {
            val message = getString(R.string.permission_storage_message)
            showRationaleDialog(message, this:: onRationaleResult)
            return
        }
        Toast.makeText(this@ActivityReferral, getString(R.string.could_not_initialise_download) , Toast.LENGTH_LONG).show()
    }

    /**
     * A result of 0 from the rationale dialog retries the WhatsApp share, which starts the
     * download again because apkUri is still null. Any other result drops the share.
     */
    private fun onRationaleResult(what: Int) {
        if( what == 0 ) {
            shareToWhatsapp()
        }
    }

    /**
     * Download success callback. It turns the file into a content URI through the same provider
     * authority and runs the WhatsApp share again, which now attaches the file.
     */
    private fun onFileReady(file: File) {
        hideLoader()
        val authority = String.format("%s.provider", "in.crush.choco")
        apkUri = FileProvider.getUriForFile(this@ActivityReferral, authority, file)
        if( apkUri != null) {
            shareToWhatsapp()
        }
    }
    /**
     * Closes the loader, logging any exception instead of letting it escape.
     */
    private fun hideLoader() {
        try {
            loader?.hide(0)
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }

    /**
     * Stores the reply for the share methods and applies it to the screen. Text fields change only
     * when the reply has a value, so the placeholders from onCreate remain otherwise.
     */
    private fun bindResponse(response: ReferralResponse) {
        referralResponse = response
        if( !response.imageUrl.isNullOrBlank() )
            Glide.with(binding.header.image).load(response.imageUrl).into(binding.header.image)

        if( response.referralPolicyDemoHeader != null) binding.policyHeader.text = response.referralPolicyDemoHeader
        if( response.referAndEarnTitleV2 != null) binding.header.title.text = response.referAndEarnTitleV2
        if( response.referralText != null)binding.header.description.text = response.referralText

        // Each button is shown only when its token is in shareOptions. For example, ["WHATSAPP",
        // "OTHERS"] shows the WhatsApp and generic share buttons and hides the Telegram, Instagram
        // and Facebook ones.
        binding.whatsAppShare.visibility = if( response.shareOptions.contains("WHATSAPP")) View.VISIBLE else View.GONE
        binding.telegramShare.visibility = if( response.shareOptions.contains("TELEGRAM")) View.VISIBLE else View.GONE
        binding.instaShare.visibility = if( response.shareOptions.contains("INSTAGRAM")) View.VISIBLE else View.GONE
        binding.fbShare.visibility = if( response.shareOptions.contains("FACEBOOK")) View.VISIBLE else View.GONE
        binding.share.visibility = if( response.shareOptions.contains("OTHERS")) View.VISIBLE else View.GONE

        // Each step row is wired to onClickMoreInfo. A null step list leaves any earlier adapter
        // in place.
        response.referralSteps?.let { steps ->
            val adapter = ReferralStepAdapter(steps, this:: onClickMoreInfo)
            binding.stepsList.adapter = adapter
        }
    }

    /*****  BEGIN CLICK HANDLERS  ******/
    private fun onCloseClick(view: View) {
        ClickTracker.track()
        closeScreen()
    }

    private fun onCopyClick(view: View) {
        copyReferralCode()
    }

    /**
     * The redeem link runs requestReferralPolicy, which emits the MP request rather than
     * GET_REFERRAL_POLICY.
     */
    private fun onPolicyClick(view: View) {
        requestReferralPolicy()
    }

    /**
     * The Facebook button goes through the Messenger-first flow in shareToMessenger.
     */
    private fun onShareFacebookClick(view: View) {
        shareToMessenger()
    }

    private fun onShareInstagramClick(view: View) {
        shareToInstagram()
    }

    private fun onShareOtherClick(view: View) {
        shareViaChooser()
    }

    private fun onShareTelegramClick(view: View) {
        shareToTelegram()
    }

    private fun onShareWhatsappClick(view: View) {
        shareToWhatsapp()
    }

    /*****  END CLICK HANDLERS  ******/

}
