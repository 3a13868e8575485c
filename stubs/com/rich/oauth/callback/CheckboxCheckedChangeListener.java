// Stand-in for the carrier one-key login SDK com.rich.oauth (not served by Maven Central): agreement checkbox changes.
package com.rich.oauth.callback;

public interface CheckboxCheckedChangeListener {
    void onCheckboxCheckedChange(boolean isChecked);
}
