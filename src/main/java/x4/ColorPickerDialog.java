/*
 * Lets the user pick a colour in a dialog fragment whose whole layout is built in code. The
 * starting colour, title, OK text, id and the alpha flag travel as fragment arguments from
 * newInstance. The working colour lives in currentColor; both the wheel and the alpha slider edit
 * it, and setCurrentColor mirrors it into the swatch. onSaveInstanceState and onCreate carry the
 * colour across recreation, and results go to the hosting activity, which is looked up afresh at
 * each click.
 */
package x4;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obravex.customaim.R;
import com.obravex.customaim.util.ColorPickerView;

/**
 * A dialog with a colour wheel, a swatch of the current colour, an optional alpha slider and the
 * buttons Reset and OK. OK hands the colour to the showing activity through
 * {@link ColorListener#onColorChanged}, Reset calls {@link ColorListener#onPickerReset}; both
 * then dismiss the dialog.
 */
public class ColorPickerDialog extends DialogFragment {

    /** Implemented by the activity that shows the dialog. */
    public interface ColorListener {
        /**
         * dialogId echoes the id given to newInstance, so one activity can tell several pickers
         * apart.
         */
        void onColorChanged(int dialogId, int color);

        void onPickerReset(int dialogId);
    }

    private static final String ARG_ID = "dialogId";
    private static final String ARG_TITLE = "title";
    private static final String ARG_OK = "okText";
    private static final String ARG_COLOR = "color";
    private static final String ARG_SHOW_ALPHA = "showAlpha";
    /**
     * This saved-state key is separate from the argument key, so after recreation the user's
     * edited colour wins over the starting colour.
     */
    private static final String STATE_COLOR = "currentColor";

    private int currentColor;
    private View swatch;

    /**
     * Everything goes into the arguments bundle rather than fields, because the framework
     * recreates fragments through the no-argument constructor and restores only the arguments.
     */
    public static ColorPickerDialog newInstance(int dialogId, String title, String okText,
            int color, boolean showAlpha) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_OK, okText);
        args.putInt(ARG_COLOR, color);
        args.putBoolean(ARG_SHOW_ALPHA, showAlpha);
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start uses the argument colour; after recreation the saved colour is used, so a
        // pick made before a rotation is kept.
        currentColor = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_COLOR)
                : getArguments().getInt(ARG_COLOR);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is part of the content view, so the window gets none of its own.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final int dialogId = args.getInt(ARG_ID);
        String title = args.getString(ARG_TITLE);
        String okText = args.getString(ARG_OK);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled to pixels: at density 2 the padding is 32 px and the
        // wheel 480 px.
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(getActivity());
        // A null title, like a null OK text below, falls back to the app's default string.
        titleView.setText(title != null ? title : getString(R.string.edit_pick_a_colour));
        titleView.setTextSize(20);
        root.addView(titleView);

        ColorPickerView picker = new ColorPickerView(getActivity());
        int wheelSize = (int) (240 * density);
        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(wheelSize, wheelSize);
        wheelParams.topMargin = padding;
        root.addView(picker, wheelParams);
        picker.setColor(currentColor);
        // Example: a working colour of 0x80FF0000 and a wheel pick of 0xFF00FF00 give 0x8000FF00,
        // keeping the half alpha.
        picker.setColorListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorPicked(int color) {
                // The wheel gives opaque colours; the alpha chosen so far is kept.
                setCurrentColor((currentColor & 0xFF000000) | (color & 0x00FFFFFF));
            }
        });

        swatch = new View(getActivity());
        LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (32 * density));
        swatchParams.topMargin = padding;
        root.addView(swatch, swatchParams);
        // The swatch starts on the working colour, so it matches the wheel before any pick.
        swatch.setBackgroundColor(currentColor);

        if (args.getBoolean(ARG_SHOW_ALPHA)) {
            TextView alphaLabel = new TextView(getActivity());
            alphaLabel.setText(R.string.edit_alpha);
            alphaLabel.setPadding(0, padding, 0, 0);
            root.addView(alphaLabel);

            SeekBar alphaBar = new SeekBar(getActivity());
            alphaBar.setMax(255);
            // The unsigned shift yields the alpha byte in 0..255. A signed shift would give a
            // negative value for alphas of 128 and up: 0x80FF0000 >> 24 is -128.
            alphaBar.setProgress(currentColor >>> 24);
            // The progress is set before the listener is attached, so the initial value does not
            // count as a change.
            alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 128 shifted up gives 0x80000000, and the low 24 bits keep the RGB,
                    // so alpha and colour are edited independently.
                    setCurrentColor((progress << 24) | (currentColor & 0x00FFFFFF));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(alphaBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = padding;
        root.addView(buttons, buttonsParams);

        Button reset = new Button(getActivity());
        reset.setText(R.string.edit_reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the listener is looked up at click time, it is the current activity even
                // after recreation. If that activity does not implement ColorListener, nothing is
                // reported but the dialog still closes.
                ColorListener listener = listener();
                if (listener != null) {
                    listener.onPickerReset(dialogId);
                }
                dismiss();
            }
        });
        buttons.addView(reset);

        Button ok = new Button(getActivity());
        ok.setText(okText != null ? okText : getString(R.string.edit_ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorListener listener = listener();
                if (listener != null) {
                    // The working colour is sent with any alpha change; with the alpha slider
                    // hidden it keeps the starting alpha.
                    listener.onColorChanged(dialogId, currentColor);
                }
                dismiss();
            }
        });
        buttons.addView(ok);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_COLOR, currentColor);
    }

    private void setCurrentColor(int color) {
        currentColor = color;
        // The swatch is null until onCreateView has built it, so an earlier call only updates the
        // colour.
        if (swatch != null) {
            swatch.setBackgroundColor(color);
        }
    }

    private ColorListener listener() {
        Activity activity = getActivity();
        // Returns null when there is no activity or the activity does not implement ColorListener.
        return activity instanceof ColorListener ? (ColorListener) activity : null;
    }
}
