// Stand-in for the carrier one-key login SDK com.rich.oauth (not served by Maven Central): login tapped with the agreement unchecked.
package com.rich.oauth.callback;

import android.content.Context;

import org.json.JSONObject;

public interface CheckboxUnCheckedClickListener {
    void onCheckboxChecked(Context context, JSONObject jsonObject);
}
