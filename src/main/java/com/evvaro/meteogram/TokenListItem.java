/*
 * List item for the calendar subscription and token rows of a settings section held by a
 * ServiceHolder. Both kinds offer the same single matcher. Kind 0 fills the subscribe description
 * with help text whose {url} placeholder becomes a link built around the account id. Any other
 * kind shows the stored token, or the unset text, and makes the row clickable.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.widget.TextView;

import app.core.ServiceHolder;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class TokenListItem implements ListProvider {
    public final int kind;
    public final ServiceHolder host;

    public TokenListItem(ServiceHolder serviceHolder, int i) {
        this.kind = i;
        this.host = serviceHolder;
    }

    @Override // com.evvaro.meteogram.ListProvider
    public final List getOptions() {
        switch (this.kind) {
            case 0:
                return Collections.singletonList((PreferenceMatcher) this.host.matcher);
            default:
                return Collections.singletonList((PreferenceMatcher) this.host.matcher);
        }
    }

    @Override // com.evvaro.meteogram.ListProvider
    public final void bindTo(ItemViewHolder itemViewHolder) {
        ServiceHolder serviceHolder = this.host;
        View view = itemViewHolder.itemView;
        switch (this.kind) {
            case 0:
                String string = ((SettingsSection) serviceHolder.section).activity.getString(R.string.meteogram_generate_ics_help_paid);
                Pattern pattern = MeteogramUtils.numberPattern;
                // String.replace substitutes every {url} in the help text with the same link,
                // which has getAccountId's result inserted between a fixed prefix and suffix.
                ConfigureActivity.setLinkedText(view, R.id.subscribe_desc, string.replace("{url}", new StringBuilder("https://tokens.example/retrieveUpcoming/%7B%22email%22:%22").append(MeteogramUtils.getAccountId(((SettingsSection) serviceHolder.section).context, 0)).append("%22%7D").toString()));
                return;
            default:
                TextView asTextView = ConfigureActivity.asTextView(view);
                // The token is read under Integer.MAX_VALUE, and value_unset is shown when no
                // token is stored.
                asTextView.setText(SettingsHelper.getStringPreference(((SettingsSection) serviceHolder.section).context, Integer.MAX_VALUE, "token", R.string.value_unset));
                asTextView.setOnClickListener(((SettingsSection) serviceHolder.section).activity.onClickAction10);
                return;
        }
    }
}
