package callbacks;

import android.widget.TextView;

import com.evvaro.meteogram.ApiKeyRowBinder;
import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.ItemViewHolder;
import com.evvaro.meteogram.ResultCallback;
import com.evvaro.meteogram.SettingsHelper;

import org.json.JSONObject;

/**
 * The server's reply about the account's API key ({"accountName", "apiKey"}). Kind 5 answers
 * /getApiKey/ and shows the key in the row's text view; kind 3 answers /updateApiKey/ and rebinds
 * the "apiKey" row. Either stores the key app-wide. A failed request keeps what is shown.
 */
public final class ApiKeyFetchCallback implements ResultCallback {
    public final int kind;
    public final ApiKeyRowBinder row;
    public final String shownText;
    public final TextView textView;
    public final ItemViewHolder holder;

    public ApiKeyFetchCallback(ApiKeyRowBinder row, String shownText, TextView textView, int kind) {
        this.kind = kind;
        this.row = row;
        this.shownText = shownText;
        this.textView = textView;
        this.holder = null;
    }

    public ApiKeyFetchCallback(int kind, ApiKeyRowBinder row, ItemViewHolder holder) {
        this.kind = kind;
        this.row = row;
        this.shownText = null;
        this.textView = null;
        this.holder = holder;
    }

    @Override
    public final void onValue(Object value) {
        JSONObject reply = (JSONObject) value;
        String apiKey = reply == null ? "" : reply.optString("apiKey");
        if (apiKey.isEmpty()) return;
        SettingsHelper.setWidgetString(row.owner.owner.context, "apiKey", apiKey);
        if (kind == 3) {
            ConfigureActivity.refreshFilter(holder, new String[]{"apiKey"});
        } else if (!apiKey.equals(shownText)) {
            textView.setText(apiKey);
        }
    }
}
