package colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the colour picker library's dialog (no registry serves it): a grid of swatches,
 * the given colour first, then 12 hues in three shades and five greys. Tapping a swatch hands its
 * colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener listener;
    private final int initialColor;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        int[] colors = new int[42];
        colors[0] = initialColor;
        for (int i = 0; i < 36; i++) colors[i + 1] = Color.HSVToColor(new float[]{(i % 12) * 30f, 1f - (i / 12) * 0.3f, 1f - (i / 12) * 0.25f});
        for (int i = 0; i < 5; i++) colors[37 + i] = Color.rgb(i * 63, i * 63, i * 63);
        for (int i = 0; i < colors.length; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            View swatch = new View(getContext());
            swatch.setBackgroundColor(colors[i]);
            int color = colors[i];
            swatch.setOnClickListener(v -> {
                listener.colorChanged(color);
                dismiss();
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        setContentView(grid);
    }
}
