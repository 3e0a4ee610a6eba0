/*
 * Lets the user adjust one crosshair overlay's color, size and preview background, then saves the
 * result. onCreate loads the Aim from the intent or from Realm, binds views, then listeners, then
 * reads default image bounds; this order keeps the initial setProgress from reaching the size
 * listener. Color and size edits are posted over EventBus while colorCode, sizeWidth and
 * sizeHeight hold the pending values. Saving writes them into the Realm Aim keyed by image name,
 * then either notifies the running overlay service or launches it, and finishes with RESULT_OK.
 * While started, the screen also closes itself when an overlay state event reports the overlay
 * hidden.
 */
package com.obravex.customaim;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obravex.customaim.model.Aim;
import com.obravex.customaim.util.ColorPickerView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.util.Locale;

import kotlin.Pair;

import l9.AppPreferences;
import l9.EventLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import r9.AimChangeEvent;
import r9.ColorChangeEvent;
import r9.OverlayStateEvent;
import r9.SizeChangeEvent;

import com.bumptech.glide.load.DecodeFormat;

import utils.AimUtils;

import ca.ConfirmDialog;

import x4.ColorPickerDialog;

/**
 * Implements the dialog's color listener so colors chosen in ColorPickerDialog arrive through
 * onColorChanged.
 */
public class EditCrossHairActivity extends BaseActivity 
        implements ColorPickerDialog.ColorListener {

    private int resId;

    private Aim aim;

    private int colorCode;

    /**
     * Current preview background, cycled by the arrow buttons through backg_1 to backg_10; it
     * starts at 6.
     */
    private int backgroundIndex = 6;

    private TextView sizeLabel;

    private SeekBar sizeSeekBar;

    /**
     * Pending overlay size; both follow the seek bar progress, and save writes sizeWidth to both
     * offsets.
     */
    private int sizeHeight;
    private int sizeWidth;
    private LinearLayout colorWheelLayout;
    private FloatingActionButton saveButton;
    private SwitchCompat hideToggle;
    private ImageView previousButton;
    private ImageView nextButton;
    private CircleImageView backgroundPreview;

    private ColorPickerView colorPicker;

    /**
     * Color loaded with the Aim, restored when the hide toggle is switched off.
     */
    private int initialColor;

    /**
     * 0 until the wheel's first callback, 1 afterwards.
     */
    private int colorPickState;
    /**
     * Taken from the intent's editing extra; false when the extra is absent.
     */
    boolean editing;

    /**
     * Opens the editor for a result with request code 12; the Aim travels as a Parcelable extra.
     */
    public static void start(BaseActivity activity, Aim aim, boolean editing) {
        Intent starter = new Intent(activity, EditCrossHairActivity.class);
        starter.putExtra("extra.aim", aim);
        starter.putExtra("editing", editing);
        activity.startActivityForResult(starter, 12);
    }

    private void loadAim() {
        // Without an aim extra, falls back to the aim stored under the lastAdd preference, or to a
        // new Aim with that image name when Realm has none.
        aim = getIntent().getParcelableExtra("extra.aim");
        if (aim == null) {
            String lastAdd = AppPreferences.getInstance(getApplicationContext()).getString("lastAdd");
            aim = Realm.getDefaultInstance().where(Aim.class).equalTo(Aim.IMAGE_NAME_KEY, lastAdd)
                    .findFirst();
            if (aim == null) {
                aim = new Aim(lastAdd);
            }
        }
        resId = AimUtils.getResId(aim.getImageName());
        colorCode = aim.getType();
        editing = getIntent().getBooleanExtra("editing", false);
        initialColor = colorCode;
        // The stored X offset seeds the pending size; a value of 0 here lets readImageBounds fill
        // in defaults later.
        sizeWidth = aim.getOffsetX();
    }

    private void bindListeners() {
        colorPicker.setColorListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorPicked(int color) {
                // The first callback is skipped; later ones apply the picked color.
                if (colorPickState == 0) {
                    colorPickState = 1;
                } else {
                    colorCode = color;
                    EventBus.getDefault().post(new ColorChangeEvent(colorCode));
                    fromWheel = true;
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps so the index stays in 1..10: from 10, it resets to 0 and the increment
                // gives 1.
                if ((backgroundIndex + 1) == 11) {
                    backgroundIndex = 0;
                }
                backgroundIndex++;
                // RGB_565 decodes at two bytes per pixel, and skipMemoryCache keeps these previews
                // out of Glide's memory cache.
                Glide.with(EditCrossHairActivity.this)
                        .load(AimUtils.getResId("backg_" + backgroundIndex))
                        .skipMemoryCache(true)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .dontAnimate()
                        .into(backgroundPreview);
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror wrap: from 1, it jumps to 11 and the decrement gives 10.
                if ((backgroundIndex - 1) == 0) {
                    backgroundIndex = 11;
                }
                backgroundIndex--;
                Glide.with(EditCrossHairActivity.this)
                        .load(AimUtils.getResId("backg_" + backgroundIndex))
                        .skipMemoryCache(true)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .dontAnimate()
                        .into(backgroundPreview);
            }
        });
        hideToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle change marks the color as not coming from the wheel, which the save
                // log reports.
                fromWheel = false;
                // Hiding posts color 0 and stores 0 in colorCode, which is the value a save then
                // persists. Showing again posts initialColor to the overlay and restores it in
                // colorCode.
                if (isChecked) {
                    colorWheelLayout.setVisibility(View.INVISIBLE);
                    colorPicker.setEnabled(false);
                    colorPicker.setVisibility(View.INVISIBLE);
                    EventBus.getDefault().post(new ColorChangeEvent(0));
                    colorCode = 0;
                } else {
                    colorWheelLayout.setVisibility(View.VISIBLE);
                    colorPicker.setEnabled(true);
                    colorPicker.setVisibility(View.VISIBLE);
                    colorCode = initialColor;
                    EventBus.getDefault().post(new ColorChangeEvent(initialColor));
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs whether the last color came from the wheel listener, as Wheel, or
                // otherwise, as Picker.
                EventLogger.INSTANCE.logEvent(EditCrossHairActivity.this,
                        "Colors", new Pair<String, String>("fromWheel",
                                fromWheel ? "Wheel" : "Picker"));

                Realm realm = Realm.getDefaultInstance();
                // A one-element array lets the transaction's inner class replace the reference
                // when it has to create the object.
                final Aim[] managed = {
                        realm.where(Aim.class)
                                .equalTo(Aim.IMAGE_NAME_KEY, aim.getImageName())
                                .findFirst()
                };
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if (managed[0] == null) {
                            // Creates the record with the image name as its primary key when none
                            // exists yet.
                            managed[0] = realm.createObject(Aim.class, aim.getImageName());
                        }
                        // Both offsets take sizeWidth, and the aim is saved as enabled.
                        managed[0].setOffsetX(sizeWidth);
                        managed[0].setOffsetY(sizeWidth);
                        managed[0].setType(colorCode);
                        managed[0].setEnabled(true);
                    }
                });
                // A running service gets the updated aim through AimChangeEvent; otherwise the
                // service is started with it.
                if (isServiceRunning(CrossHairService.class, EditCrossHairActivity.this)) {
                    EventBus.getDefault().post(new AimChangeEvent(managed[0]));
                } else {
                    CrossHairService.launchService(EditCrossHairActivity.this, managed[0]);
                }
                // Realm is closed only after managed[0] has been handed to the event or to the
                // service launch.
                realm.close();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        colorWheelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromWheel = false;
                // Opens the ColorPickerDialog starting at red; its choice comes back through
                // onColorChanged, so fromWheel stays false.
                DialogFragment fragment = ColorPickerDialog.newInstance(0, null,
                        null, Color.RED, true);
                fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
                fragment.show(getFragmentManager(), "d");
            }
        });
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows progress as a percentage of the bar maximum: progress M/2 on a bar of max
                // M reads 50%.
                sizeLabel.setText(String.format(Locale.ENGLISH,
                        "Size: %d%%",
                        mapValue(progress, 0, sizeSeekBar.getMax(), 0, 100)));
                // Width and height always take the same value, and size events are posted only
                // while the overlay service is running.
                sizeHeight = progress;
                sizeWidth = progress;
                if (isServiceRunning(CrossHairService.class, getApplicationContext())) {
                    EventBus.getDefault().post(new SizeChangeEvent(sizeWidth, sizeHeight, true));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void bindViews() {
        colorWheelLayout = findViewById(R.id.colorWheel);
        saveButton = findViewById(R.id.save);
        hideToggle = findViewById(R.id.hideOverlay);
        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        backgroundPreview = findViewById(R.id.crossBg);
        colorPicker = findViewById(R.id.colorPickerView);
        sizeSeekBar = findViewById(R.id.size_seekbar);
        // The maximum is eight times the base size from AimUtils.
        sizeSeekBar.setMax(AimUtils.getBaseSize() * 8);
        // Set before listeners are bound, so this initial progress posts no size event.
        sizeSeekBar.setProgress(AimUtils.getProgressFor(aim));
        sizeLabel = findViewById(R.id.size_label);
        sizeLabel.setText(String.format(Locale.ENGLISH,
                "Size : %d%% ",
                mapValue(sizeSeekBar.getProgress(), 0, sizeSeekBar.getMax(), 0, 100)));

    }

    /**
     * True when the last color came from the wheel listener; reset when the toggle changes or the
     * picker dialog opens.
     */
    boolean fromWheel = false;
    @Override
    public void onColorChanged(int dialogId, int color) {
        colorCode = color;
        EventBus.getDefault().post(new ColorChangeEvent(colorCode));
    }

    @Override
    public void onPickerReset(int dialogId) {

    }

    /**
     * Scans every running service and matches on the fully qualified class name; returns false
     * when none matches.
     */
    public boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Maps x linearly from [in_min, in_max] onto [out_min, out_max].
    long mapValue(long x, long in_min, long in_max,
                  long out_min, long out_max) {
        // Integer arithmetic truncates: x=1 on 0..3 mapped onto 0..100 gives 100/3 = 33. in_max
        // must differ from in_min.
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }



    /**
     * Runs only while no size is known; inJustDecodeBounds reads ic_1's width and height without
     * allocating the bitmap.
     */
    public void readImageBounds() {
        if (sizeWidth == 0 && sizeHeight == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("drawable/ic_1",
                            null, getPackageName()), options);
            sizeWidth = options.outWidth;
            sizeHeight = options.outHeight;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_crosshair);

        // Must come before bindViews, which needs aim for the seek bar's initial progress.
        loadAim();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive callback ("Yes") sets RESULT_CANCELED and closes the screen. The
                // negative one only dismisses the dialog.
                new ConfirmDialog(EditCrossHairActivity.this, ConfirmDialog.TYPE_QUESTION)
                        .setTitle("Cancel Edit")
                        .setMessage("Are you sure you want to cancel edit?")
                        .setPositiveText("Yes")
                        .setNegativeText("No")
                        .setPositiveCallback(new ConfirmDialog.Callback() {
                            @Override
                            public void onClick(ConfirmDialog dialog) {
                                dialog.dismiss();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        })
                        .setNegativeCallback(new ConfirmDialog.Callback() {
                            @Override
                            public void onClick(ConfirmDialog dialog) {
                             dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_cross);
        bindViews();
        bindListeners();
        // Runs last; sizeHeight is still 0 here, so a zero stored offset picks up ic_1's bounds.
        readImageBounds();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so overlay state events reach showHideEdit
        // only during that span.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void showHideEdit(OverlayStateEvent overlayStateEvent) {
        if (!overlayStateEvent.isVisible()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
