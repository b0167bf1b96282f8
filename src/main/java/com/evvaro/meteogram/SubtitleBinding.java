/*
 * Supplies the visibility conditions and subtitle text for three settings rows, using the
 * SettingsSection found in the SignalBuilder's source. Kind 0 is tied to "chartFontGroup" and sets
 * a linked description. Kinds 1 and 2 use the background and background-plot colour counts. For
 * those kinds getOptions returns one VisibilityCondition that reads the same preferences bindTo
 * uses to pick the subtitle, so a row shown by that condition gets a range text.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.signals.SignalBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Binds a settings row and supplies its visibility conditions, by kind:
 * <ol>
 *     <li>chart font group</li>
 *     <li>background colours</li>
 *     <li>background plot colours</li>
 * </ol>
 */
public final class SubtitleBinding implements ListProvider {
    public final SignalBuilder owner;
    public final int kind;

    public SubtitleBinding(SignalBuilder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final List getOptions() {
        // Every kind above 1 takes the default branch, the plot-colour case.
        int alpha = this.kind;
        List list = null;
        switch (alpha) {
            case 0:
                // The font row's condition compares "chartFontGroup" with "Custom".
                list = Collections.singletonList(new PreferenceMatcher(((SettingsSection) this.owner.source).context, "chartFontGroup", "Custom"));
                break;
            case 1:
                // VisibilityCondition kind 0 requires theme "custom" and a backgroundColors value
                // of one, two or three; kind 1 applies the same rule to backgroundPlot and
                // backgroundPlotColors.
                list = Collections.singletonList(new VisibilityCondition(this, 0));
                break;
            default:
                list = Collections.singletonList(new VisibilityCondition(this, 1));
                break;
        }
        return list;
    }

    @Override
    public final void bindTo(ItemViewHolder viewHolder) {
        SignalBuilder signal = this.owner;
        int alpha = this.kind;
        // It stays null when no case matches, so setText then clears the subtitle.
        String replacementText = null;
        switch (alpha) {
            case 0:
                ConfigureActivity.setLinkedText(viewHolder.itemView, 2131297433, ((SettingsSection) signal.source).activity.getString(R.string.desc_chartFontCustom));
                break;
            case 1:
                // The row holds either a plain TextView or a CompoundColorSwatch
                View subtitleView = viewHolder.itemView.findViewById(R.id.backgroundColorA);
                TextView subtitle = subtitleView == null ? null
                        : subtitleView instanceof TextView ? (TextView) subtitleView
                        : ((CompoundColorSwatch) subtitleView).getLabelTextView();
                if (SettingsHelper.getDefaultString(((SettingsSection) signal.source).context, "theme").equals("custom")) {
                    SettingsSection settings = (SettingsSection) signal.source;
                    String preferenceKey = SettingsHelper.getDefaultString(settings.context, "backgroundColors");
                    Context context = settings.activity;
                    // "one" gives range1, "two" or "three" give range2, and any other value leaves
                    // the text null. Example: theme "custom" with "three" shows range2.
                    switch (preferenceKey) {
                        case "one":
                            replacementText = context.getString(R.string.range1);
                            break;
                        case "two":
                        case "three":
                            replacementText = context.getString(R.string.range2);
                            break;
                    }
                }
                // Precondition: the bound row must contain the backgroundColorA view, because
                // subtitle is used here without a null check.
                subtitle.setText(replacementText);
                break;
            default:
                // Same steps as kind 1, but gated by backgroundPlot being "true" and keyed by
                // backgroundPlotColors.
                View bkgPlotSubtitleView = viewHolder.itemView.findViewById(2131296514);
                TextView bkgPlotSubtitle = bkgPlotSubtitleView == null ? null
                        : bkgPlotSubtitleView instanceof TextView ? (TextView) bkgPlotSubtitleView
                        : ((CompoundColorSwatch) bkgPlotSubtitleView).getLabelTextView();
                if (SettingsHelper.getDefaultString(((SettingsSection) signal.source).context, "backgroundPlot").equals("true")) {
                    SettingsSection settings = (SettingsSection) signal.source;
                    String preferenceKey = SettingsHelper.getDefaultString(settings.context, "backgroundPlotColors");
                    Context context = settings.activity;
                    switch (preferenceKey){
                        case "one":
                            replacementText = context.getString(R.string.range1);
                            break;
                        case "two":
                        case "three":
                            replacementText = context.getString(R.string.range2);
                            break;
                    }
                }
                bkgPlotSubtitle.setText(replacementText);
                break;
        }
    }
}
