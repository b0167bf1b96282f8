package fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.HighlightViewHolder;
import com.evvaro.meteogram.SettingsFragment;

/**
 * Receives "request_section_fragment" once an opened section's views are set up: the section's
 * row takes the fragment's view and the section's selection listener binds it.
 */
public final class ConfigureFragmentCallback implements FragmentResultListener {
    public final ConfigureActivity activity;
    public final String sectionName;
    public final HighlightViewHolder holder;
    public final SettingsFragment fragment;

    public ConfigureFragmentCallback(ConfigureActivity activity, String sectionName, HighlightViewHolder holder, SettingsFragment fragment) {
        this.activity = activity;
        this.sectionName = sectionName;
        this.holder = holder;
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        holder.divider = fragment.getView();
        ConfigureActivity.notifySectionChanged(holder, activity.sectionOf(holder), true);
    }
}
