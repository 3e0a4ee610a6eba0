/*
 * Shows a chosen crosshair image as a screen overlay from a foreground service, with a
 * notification whose buttons turn it off, open a move panel, or step to the previous or next
 * recent aim. onStartCommand reads the aim from intent extras, loads the recent aims from Realm,
 * posts the notification and then adds the overlay. Notification taps arrive as app-scoped
 * broadcasts in actionReceiver, while EventBus events change aim, color, size and offset on the
 * live view. addTargetIcon sets windowManager and layoutParams, which the move panel, moveByStep
 * and the event handlers then use, so it must run first. Offsets are saved under "x-axis.final"
 * and "y-axis.final" and read back on every rebuild.
 */
package com.obravex.customaim

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import app.App

import com.obravex.customaim.model.Aim

import io.realm.Realm

import l9.AppPreferences

import premium.PremiumStatus

import database.RealmAimQueries.getAllRecentAims

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import r9.AimChangeEvent
import r9.AxisOffsetEvent
import r9.ColorChangeEvent
import r9.OverlayStateEvent
import r9.SizeChangeEvent

import utils.AimUtils
import x9.LayoutParamsCallback
import utils.Logger
import utils.ViewUtils

class CrossHairService : Service() {

    companion object {
        /**
         * These action strings come from resources when the companion is first used, so App.get()
         * must already be set up. The intent filter and the pending intents use the same strings,
         * which is how taps reach actionReceiver.
         */
        val offAction = App.get().getString(R.string.off_action)
        val changePositionAction = App.get().getString(R.string.change_position)
        val changeRightAction = App.get().getString(R.string.change_right)
        val changeLeftAction = App.get().getString(R.string.change_left)

        @JvmStatic
        fun launchService(context: Context, aim: Aim) {
            val crosshairService = Intent(context, CrossHairService::class.java)
            crosshairService.putExtra("extra.string", aim.imageName)
            crosshairService.putExtra("extra.img", AimUtils.getImageRes(aim.imageName))
            crosshairService.putExtra("extra.color", aim.type)
            crosshairService.putExtra("extra.size", aim.offsetY)
            context.startService(crosshairService)
        }
    }

    private lateinit var mNotificationManager: NotificationManagerCompat
    /**
     * A stored 0 means no size was set, so the getter returns AimUtils.getDefaultSize() instead.
     * Setting width = 0 therefore makes later reads return the default, not 0. height works the
     * same way.
     */
    var width: Int = 0
        get() = if (field == 0) AimUtils.getDefaultSize() else field
    var height: Int = 0
        get() = if (field == 0) AimUtils.getDefaultSize() else field

    private var layoutParams: WindowManager.LayoutParams? = null
    /**
     * 0 means no resource id was given, and addTargetIcon then reuses the id saved under
     * "beforeDest".
     */
    var imageResId = 0
    /**
     * Holds the aim's type and is used as a tint color; 0 means no explicit tint, and shouldTint
     * then decides.
     */
    var color = 0
    /**
     * Assigned in onStartCommand before startForegroundNotification registers the receiver, so the
     * arrow actions never see it unset.
     */
    lateinit var recentAims: List<Aim>
    /**
     * Position of the shown aim in recentAims, found by resource id in onStartCommand; -1 when no
     * recent aim has that id.
     */
    var aimIndex = 0
    private var targetIcon: ImageView? = null
    private var windowManager: WindowManager? = null
    /**
     * onStartCommand can run many times, and this flag stops a second registerReceiver. cleanup
     * also checks it, so unregisterReceiver is only called once.
     */
    private var receiverRegistered: Boolean = false
    private lateinit var notificationBuilder: NotificationCompat.Builder

    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // Closes the notification shade, removes the icon, clears notifications, stops the
                // service and brings MainActivity to the front. toggleTargetIcon removes the icon
                // if there is one, and tearDown then removes whatever overlays remain.
                offAction -> {
                    // Android releases after R restrict this broadcast for apps, so it is only
                    // sent up to R.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                    toggleTargetIcon()
                    mNotificationManager.cancelAll()
                    tearDown()
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // service context and not from an activity.
                    val activityIntent = Intent(this@CrossHairService, MainActivity::class.java)
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(activityIntent)
                }

                changePositionAction -> {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                    toggleChangePos()
                }

                changeLeftAction -> {
                    // Steps back and wraps to the last aim. With 3 aims, index 0 becomes -1 and
                    // then 2. With no recent aims there is nothing to step to.
                    if (recentAims.isEmpty()) return
                    aimIndex--
                    if (aimIndex < 0) aimIndex = recentAims.size - 1
                    // After the wrap above, aimIndex is already in range, so the modulo leaves it
                    // unchanged.
                    val nextAim = recentAims[aimIndex % recentAims.size]
                    imageResId = AimUtils.getImageRes(nextAim.imageName)
                    imageName = nextAim.imageName
                    width = nextAim.offsetX
                    height = nextAim.offsetY
                    color = nextAim.type
                    // The chosen aim's name is saved under "lastAdd", the same key that changeAim
                    // and onStartCommand write.
                    AppPreferences.getInstance(applicationContext)
                        .putString("lastAdd", nextAim.imageName)
                    updateNotification()
                    // The overlay is rebuilt instead of changed in place, so the new image, size
                    // and tint all take effect. removeOverlays also closes the move panel if it is
                    // open.
                    removeOverlays()
                    addTargetIcon()
                }

                changeRightAction -> {
                    // aimIndex only grows, and the modulo wraps it. With 3 aims, index 4 selects
                    // aim 1. If aimIndex is -1 because the start aim was not found, the first
                    // press selects aim 0. With no recent aims there is nothing to step to.
                    if (recentAims.isEmpty()) return
                    aimIndex++
                    val nextAim = recentAims[aimIndex % recentAims.size]
                    imageResId = AimUtils.getImageRes(nextAim.imageName)
                    imageName = nextAim.imageName
                    width = nextAim.offsetX
                    height = nextAim.offsetY
                    color = nextAim.type
                    AppPreferences.getInstance(applicationContext)
                        .putString("lastAdd", nextAim.imageName)
                    updateNotification()
                    removeOverlays()
                    addTargetIcon()
                }
            }
        }
    }

    /**
     * Used for the move panel. From Android O, app overlays must use TYPE_APPLICATION_OVERLAY.
     */
    private fun getOverlayWindowType(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
    }

    private var remoteViews: RemoteViews? = null
    private var changePosView: View? = null
    private var imageName: String? = null

    private var changePosVisible = false

    /**
     * Gets the step count from the panel's text, moves the icon through positionEvent and saves
     * the new axis value so the next addTargetIcon starts there. x_minus subtracts the steps from
     * x and x_plus adds them. y_minus adds them to y and y_plus subtracts them. For example, with
     * y = 10 and steps 5, y_minus gives 15. layoutParams!! needs addTargetIcon to have run.
     */
    private fun moveByStep(v: View, stepsInput: TextView) {
        val steps = stepsInput.text.toString().toInt()
        val currentX = layoutParams!!.x
        val currentY = layoutParams!!.y
        when (v.id) {
            R.id.posman_btn_x_minus -> {
                val x = currentX - steps
                // This calls positionEvent directly, without going through EventBus. Only the icon
                // moves, not the panel.
                positionEvent(AxisOffsetEvent(x, currentY))
                AppPreferences.getInstance(applicationContext)
                    .putInt("x-axis.final", x)
            }

            R.id.posman_btn_x_plus -> {
                val x = currentX + steps
                positionEvent(AxisOffsetEvent(x, currentY))
                AppPreferences.getInstance(applicationContext)
                    .putInt("x-axis.final", x)
            }

            R.id.posman_btn_y_minus -> {
                val y = currentY + steps
                positionEvent(AxisOffsetEvent(currentX, y))
                AppPreferences.getInstance(applicationContext)
                    .putInt("y-axis.final", y)
            }

            R.id.posman_btn_y_plus -> {
                val y = currentY - steps
                positionEvent(AxisOffsetEvent(currentX, y))
                AppPreferences.getInstance(applicationContext)
                    .putInt("y-axis.final", y)
            }
        }
    }

    /**
     * Registers the receiver once, builds four broadcast pending intents and the custom
     * notification layout, and makes the service foreground. It sets mNotificationManager,
     * remoteViews and notificationBuilder, which updateNotification needs, so that method only
     * works after this one has run.
     */
    private fun startForegroundNotification() {
        if (!receiverRegistered) {
            val intentFilter = IntentFilter().apply {
                addAction(offAction)
                addAction(changePositionAction)
                addAction(changeRightAction)
                addAction(changeLeftAction)
            }
            registerReceiver(actionReceiver, intentFilter)
            receiverRegistered = true
        }

        // From Android S, a PendingIntent must state its mutability, so FLAG_MUTABLE is given
        // there. Earlier versions use FLAG_UPDATE_CURRENT.
        val pendingFlag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT

        // Each pending intent has its own action and request code (0 to 3). setPackage limits the
        // broadcast to this app, where actionReceiver picks it up.
        val toggleServiceIntent = PendingIntent.getBroadcast(
            this,
            0,
            Intent(offAction).setPackage(packageName),
            pendingFlag,
        )
        val pendingIntentChangePos = PendingIntent.getBroadcast(
            this,
            1,
            Intent(changePositionAction).setPackage(packageName),
            pendingFlag,
        )
        val pendingIntentNext = PendingIntent.getBroadcast(
            this,
            2,
            Intent(changeRightAction).setPackage(packageName),
            pendingFlag,
        )
        val pendingIntentPrevious = PendingIntent.getBroadcast(
            this,
            3,
            Intent(changeLeftAction).setPackage(packageName),
            pendingFlag,
        )
        // Maps the layout's views to actions: no_image turns off, no_image_2 toggles the move
        // panel, ic_back goes to the previous aim and ic_forward to the next.
        remoteViews = RemoteViews(packageName, R.layout.cross_hair_notification).apply {
            setOnClickPendingIntent(R.id.no_image, toggleServiceIntent)
            setOnClickPendingIntent(R.id.no_image_2, pendingIntentChangePos)
            setOnClickPendingIntent(R.id.ic_back, pendingIntentPrevious)
            setOnClickPendingIntent(R.id.ic_forward, pendingIntentNext)
        }
        // Sets the current image and tint on the layout before the first build.
        updateRemoteViews(remoteViews)
        mNotificationManager = NotificationManagerCompat.from(this)
        val id = "com.obravex.customaim"
        // Notification channels exist only from Android O, so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(id, "Crosshair", NotificationManagerCompat.IMPORTANCE_HIGH)
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(500)
            channel.description = "aim is showing"
            mNotificationManager.createNotificationChannel(channel)
        }
        notificationBuilder =
            NotificationCompat.Builder(this, id)
                .setContentTitle("Custom aim")
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setContentText("Tap here to disable Crosshair")
                .setCustomContentView(remoteViews)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.app_icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(toggleServiceIntent)
        val notification = notificationBuilder.build()
        // FLAG_NO_CLEAR keeps "clear all" from dismissing it, along with setOngoing.
        notification.flags = notification.flags or Notification.FLAG_NO_CLEAR
        // updateNotification uses the same id, so notify() replaces this notification instead of
        // adding one.
        startForeground(788241284, notification)
    }

    /**
     * No name gives false, and names containing "pro" (case-sensitive), "ic_26" or "ic_29" give
     * false. Every other name is tinted white when no color is set. For example, "ic_12" gives
     * true and "ic_29" gives false.
     */
    private fun shouldTint(): Boolean {
        val name = imageName ?: return false
        if (name.contains("pro")) return false
        return !name.contains("ic_26") && !name.contains("ic_29")
    }

    /**
     * Removes the panel only if it is attached (it has a window token). The finally block clears
     * the reference even when removal fails, so toggleChangePos then treats the panel as closed.
     */
    private fun removeChangePosView() {
        try {
            changePosView?.let {
                if (it.windowToken != null)
                    windowManager!!.removeViewImmediate(changePosView)
            }
        } catch (e: Throwable) {
            Logger.logError(e, "changePosView cannot be removed")
        } finally {
            changePosView = null
        }
    }

    /**
     * The reference is cleared only when the icon was attached. An icon whose addView failed stays
     * in targetIcon.
     */
    private fun removeTargetIcon() {
        targetIcon?.let {
            if (it.windowToken != null) {
                try {
                    windowManager!!.removeViewImmediate(targetIcon)
                } catch (e: Exception) {
                    Logger.logError(e, "target icon cannot be removed")
                } finally {
                    targetIcon = null
                }
            }
        }
    }

    /**
     * onDestroy runs cleanup again after stopSelf. By then the cleared references and
     * receiverRegistered make the removals and unregisterReceiver skip.
     */
    private fun tearDown() {
        cleanup()
        stopSelf()
    }

    private fun removeOverlays() {
        removeTargetIcon()
        removeChangePosView()
    }

    /**
     * Applies the tint before the image on the shared RemoteViews. The builder holds this same
     * object, so the next build shows the change.
     */
    private fun updateRemoteViews(remoteViews: RemoteViews?) {
        applyColorFilter(remoteViews)
        remoteViews?.setImageViewResource(R.id.ic_image, imageResId)
    }

    @SuppressLint("SetTextI18n")
    private fun setupChangePosView() {
        // Does nothing unless addChangePosView has inflated the panel.
        changePosView?.let { panelView ->
            val seekBar = panelView.findViewById<SeekBar>(R.id.floatingSeekBar)
            // The size slider ranges from 0 to four times the default size and starts at the
            // current width. With a default of 100, the range is 0 to 400.
            seekBar.max = AimUtils.getDefaultSize() * 4
            seekBar.progress = width
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    // Every move resizes the icon with exact = true, so both sides become the
                    // slider value and the icon is square. At progress 0 the layout gets 0, while
                    // the width getter reports the default size.
                    changeSize(
                        SizeChangeEvent(
                            progress,
                            progress, true
                        )
                    )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                // When the slider is released, the current width and height (0 read as default)
                // are written into the Realm Aim with the same image name, in a transaction. If no
                // aim has that name, nothing is saved. The Realm instance is opened and closed
                // here.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val realm = Realm.getDefaultInstance()
                    realm.where(Aim::class.java)
                        .equalTo(Aim.IMAGE_NAME_KEY, imageName)
                        .findFirst()?.let { aim ->
                            realm.executeTransaction {
                                aim.offsetX = width
                                aim.offsetY = height
                            }
                        }
                    realm.close()
                }

            })
            val increment = panelView.findViewById<Button>(R.id.increment)
            val decrement = panelView.findViewById<Button>(R.id.decrement)
            val stepsInput = panelView.findViewById<TextView>(R.id.steps_input)
            val imageLeft = panelView.findViewById<AppCompatImageView>(R.id.posman_btn_x_minus)
            val imageRight = panelView.findViewById<AppCompatImageView>(R.id.posman_btn_x_plus)
            val imageTop = panelView.findViewById<AppCompatImageView>(R.id.posman_btn_y_minus)
            val imageBottom = panelView.findViewById<AppCompatImageView>(R.id.posman_btn_y_plus)
            val positionCancel = panelView.findViewById<AppCompatImageView>(R.id.close)

            // Removes this panel view directly and clears changePosView in finally, like
            // removeChangePosView.
            positionCancel.setOnClickListener {
                try {
                    if (panelView.windowToken != null) windowManager!!.removeViewImmediate(panelView)
                } catch (e: Throwable) {
                    Logger.logError(e, "changePosView cannot be removed")
                } finally {
                    changePosView = null
                }
            }
            // Increment has no upper limit. Decrement stops at 1 with a toast, so moveByStep
            // always gets a step of at least 1 from these buttons.
            increment.setOnClickListener {
                var stepsCount = stepsInput.text.toString().toInt()
                stepsCount++
                stepsInput.text = stepsCount.toString()
            }
            decrement.setOnClickListener {
                var stepsCount = stepsInput.text.toString().toInt()
                if (stepsCount > 1) {
                    stepsCount -= 1
                    stepsInput.text = stepsCount.toString()
                } else
                    Toast.makeText(applicationContext, "Minimum step is 1", Toast.LENGTH_SHORT)
                        .show()
            }
            // All four arrows call moveByStep, which picks the axis and sign from the clicked
            // view's id.
            imageLeft.setOnClickListener {
                moveByStep(it, stepsInput)
            }
            imageRight.setOnClickListener {
                moveByStep(it, stepsInput)
            }
            imageTop.setOnClickListener {
                moveByStep(it, stepsInput)
            }
            imageBottom.setOnClickListener {
                moveByStep(it, stepsInput)
            }

        }
    }

    /**
     * In the shown code, whether changePosView is set decides which way this goes.
     */
    private fun toggleChangePos() {
        if (changePosVisible || changePosView != null) {
            removeChangePosView()
        } else {
            addChangePosView()
        }
    }

    private fun toggleTargetIcon() {
        if (targetIcon == null) {
            addTargetIcon()
        } else {
            removeTargetIcon()
        }
    }

    /**
     * Removes both overlays, tells EventBus subscribers the overlay is off, unregisters from
     * EventBus, takes the service out of the foreground and removes its notification, then
     * unregisters the receiver once.
     */
    private fun cleanup() {
        removeOverlays()

        EventBus.getDefault().post(OverlayStateEvent(false))
        EventBus.getDefault().unregister(this)
        stopForeground(true)
        if (receiverRegistered) {
            unregisterReceiver(actionReceiver)
            receiverRegistered = false
        }
    }

    /**
     * Uses the same order as addTargetIcon. A set color wins, otherwise white when shouldTint,
     * otherwise color, which is 0 on that branch. For example, type 0 with "ic_26" passes 0.
     */
    private fun applyColorFilter(remoteViews: RemoteViews?) {
        if (color != 0) {
            remoteViews?.setInt(R.id.ic_image, "setColorFilter", color)
        } else if (shouldTint()) {
            remoteViews?.setInt(R.id.ic_image, "setColorFilter", Color.WHITE)
        } else {
            remoteViews?.setInt(R.id.ic_image, "setColorFilter", color)
        }
    }

    @SuppressLint(
        "InflateParams",
        "SetTextI18n"
    )
    /**
     * Inflates the move panel as a floating, non-focusable window, starting half the screen width
     * and height from its origin. windowManager!! needs addTargetIcon to have run. The panel is
     * draggable through ViewUtils, and each drag callback updates its layout.
     */
    private fun addChangePosView() {
        val layoutInflater =
            this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        changePosView = layoutInflater.inflate(R.layout.change_pos_layout, null)
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            getOverlayWindowType(),
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        val size = Point()
        windowManager!!.defaultDisplay.getSize(size)
        layoutParams.x = size.x / 2
        layoutParams.y = size.y / 2
        changePosView?.let { view ->
            ViewUtils.makeDraggable(view, layoutParams, object :
                LayoutParamsCallback {
                override fun onParamsChanged(params: WindowManager.LayoutParams?) {
                    if (windowManager != null && params != null && changePosView != null) {
                        // Sets NO_GRAVITY on the captured params object before the update, so
                        // dragged x/y are no longer read relative to a gravity.
                        layoutParams.gravity = Gravity.NO_GRAVITY
                        windowManager?.updateViewLayout(changePosView, params)
                    }
                }
            })
        }
        windowManager?.addView(changePosView, layoutParams)
        // setupChangePosView runs after addView. If it throws IllegalStateException, the panel is
        // removed again.
        try {
            setupChangePosView()
        } catch (e: IllegalStateException) {
            removeChangePosView()
        }
    }

    /**
     * Creates a new ImageView each call, so callers remove the old one first (as onStartCommand
     * and the aim changes do). It also looks up the WindowManager that other methods then use.
     */
    private fun addTargetIcon() {
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

        targetIcon = ImageView(this)
        // A known resource id is saved as "beforeDest". After a sticky restart with a null intent,
        // imageResId is 0 and the saved id is shown instead.
        if (imageResId != 0) {
            App.pref().putInt("beforeDest", imageResId)
            targetIcon?.setImageResource(imageResId)
        } else {
            val res = App.pref().getInt("beforeDest")
            targetIcon?.setImageResource(res)
        }
        // width and height come through the getters, so an unset size becomes the default. The
        // not-focusable and not-touchable flags let touches pass through to the app below.
        val layoutParams = WindowManager.LayoutParams(
            width,
            height,
            getOverlayWindowTypeLegacy(),
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSPARENT
        )
        this.layoutParams = layoutParams
        // With CENTER gravity, x and y are offsets from the screen center. Saved offsets default
        // to 0, which centers the icon.
        layoutParams.gravity = Gravity.CENTER
        val offsetXFinal = AppPreferences.getInstance(applicationContext)
            .getInt("x-axis.final", 0)
        layoutParams.x = offsetXFinal
        val offsetYFinal = AppPreferences.getInstance(applicationContext)
            .getInt("y-axis.final", 0)
        layoutParams.y = offsetYFinal
        // A set color tints with SRC_IN, otherwise white when shouldTint, otherwise the filter is
        // cleared.
        if (color != 0) {
            targetIcon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        } else if (shouldTint())
            targetIcon?.setColorFilter(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                ), PorterDuff.Mode.SRC_IN
            )
        else {
            targetIcon?.colorFilter = null
        }
        // If addView fails, the error is logged and the user gets a toast. targetIcon still holds
        // the unattached view.
        try {
            windowManager?.addView(targetIcon, layoutParams)
        } catch (e: Exception) {
            Logger.logError(e, e.message)
            Toast.makeText(applicationContext, "Your phone is not supported", Toast.LENGTH_LONG)
                .show()
        }
        EventBus.getDefault().post(OverlayStateEvent(true))
    }

    /**
     * Used for the crosshair. From Android O it is TYPE_APPLICATION_OVERLAY. Before O it is
     * TYPE_TOAST only if "overlayTyp" holds exactly that value, and TYPE_SYSTEM_OVERLAY otherwise.
     */
    private fun getOverlayWindowTypeLegacy(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            val storedType = AppPreferences.getInstance(applicationContext).getInt("overlayTyp")
            if (storedType == WindowManager.LayoutParams.TYPE_TOAST)
                WindowManager.LayoutParams.TYPE_TOAST
            else
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
        }
    }

    @Subscribe
    fun changeAim(event: AimChangeEvent) {
        val newAim = event.aim
        AppPreferences.getInstance(applicationContext)
            .putString("lastAdd", newAim.imageName)
        imageResId = AimUtils.getImageRes(newAim.imageName)
        imageName = newAim.imageName
        width = newAim.offsetX
        height = newAim.offsetY
        color = newAim.type
        updateNotification()
        removeOverlays()
        addTargetIcon()
    }

    @Subscribe
    fun changeColor(event: ColorChangeEvent) {
        if (event.color != 0) {
            targetIcon?.setColorFilter(event.color, PorterDuff.Mode.SRC_IN)
        } else if (shouldTint()) {
            targetIcon?.setColorFilter(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                ), PorterDuff.Mode.SRC_IN
            )
        } else {
            targetIcon?.colorFilter = null
        }
    }

    @Subscribe
    fun changeSize(event: SizeChangeEvent) {
        height = event.height
        width = event.width
        layoutParams?.apply {
            this.height = if (event.exact) {
                event.height
            } else this@CrossHairService.height
            this.width = if (event.exact) {
                event.width
            } else this@CrossHairService.width
        }
        windowManager?.updateViewLayout(targetIcon, layoutParams)
    }

    /**
     * Refreshes the shared RemoteViews and then reposts under the foreground id. Without
     * POST_NOTIFICATIONS it only logs and returns, so the shown notification keeps its old image.
     */
    fun updateNotification() {
        updateRemoteViews(remoteViews)
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Logger.logError(
                IllegalArgumentException(),
                "no notification permission"
            )
            return
        }
        mNotificationManager.notify(788241284, notificationBuilder.build())
    }

    /**
     * EventBus throws if the same subscriber is registered twice, so registration is checked
     * first.
     */
    override fun onCreate() {
        super.onCreate()
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        cleanup()
        super.onDestroy()
    }

    /**
     * Every start re-reads the aim, reloads recent aims, re-posts the notification and replaces
     * the overlay. A null intent keeps the current field values.
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        if (intent != null) {
            imageName = intent.getStringExtra("extra.string")
            AppPreferences.getInstance(applicationContext).putString("lastAdd", imageName)
            imageResId = intent.getIntExtra("extra.img", 0)
            color = intent.getIntExtra("extra.color", 0)
            // Both sides come from the single "extra.size" extra, which launchService fills with
            // offsetY.
            width = intent.getIntExtra("extra.size", 0)
            height = intent.getIntExtra("extra.size", 0)
        }
        val realm = Realm.getDefaultInstance()
        recentAims = getAllRecentAims(realm)
        // Names containing "pro" in any case are dropped unless the user is premium or has a
        // reward.
        recentAims = recentAims.filter {
            !(it.imageName.contains("pro", true) && !PremiumStatus.isPremium() && !App.get()
                .getUserRewardManager().hasReward())
        }
        val imageResIds = recentAims.map { AimUtils.getImageRes(it.imageName) }
        // Matches by resource id, so aimIndex is -1 when the started aim is not among the filtered
        // recent aims.
        aimIndex = imageResIds.indexOf(imageResId)
        startForegroundNotification()
        // A start while the overlay shows replaces it instead of adding a second one.
        removeTargetIcon()
        addTargetIcon()

        // START_STICKY lets the system restart the service with a null intent.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Called when the user removes the app's task. The overlay and notification go away and the
     * service stops.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        cleanup()
        stopSelf()
    }

    @Subscribe
    fun positionEvent(event: AxisOffsetEvent) {
        layoutParams?.apply {
            x = event.x
            y = event.y
        }
        layoutParams?.let { windowManager?.updateViewLayout(targetIcon, it) }
    }

}
