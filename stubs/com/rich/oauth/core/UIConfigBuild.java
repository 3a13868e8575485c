// Stand-in for the carrier one-key login SDK com.rich.oauth (not served by Maven Central): auth page settings, kept by name.
package com.rich.oauth.core;

import android.view.View;

import com.rich.oauth.callback.AuthLoginClickListener;
import com.rich.oauth.callback.AuthPageInListener;
import com.rich.oauth.callback.CheckboxCheckedChangeListener;
import com.rich.oauth.callback.CheckboxUnCheckedClickListener;
import com.rich.oauth.callback.PressBackListener;
import com.rich.oauth.callback.UnCheckDialogAuthLoginListener;

import java.util.HashMap;
import java.util.Map;

public class UIConfigBuild {
    /**
     * The settings are only kept by name: the one key this stub ever reads is
     * authLoginPageInListener, in RichAuth.login, while the SDK builds its auth page from them.
     */
    final Map<String, Object> values;

    private UIConfigBuild(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setAppLanguageType(int value) {
            return put("appLanguageType", value);
        }

        public Builder setAuthContentView(View value) {
            return put("authContentView", value);
        }

        public Builder setAuthLoginClickListener(AuthLoginClickListener value) {
            return put("authLoginClickListener", value);
        }

        public Builder setAuthLoginPageInListener(AuthPageInListener value) {
            return put("authLoginPageInListener", value);
        }

        public Builder setAuthPageWindowBottom(int value) {
            return put("authPageWindowBottom", value);
        }

        public Builder setAuthPageWindowHight(int value) {
            return put("authPageWindowHight", value);
        }

        public Builder setAuthPageWindowMode(boolean value) {
            return put("authPageWindowMode", value);
        }

        public Builder setAuthPageWindowOffsetX(int value) {
            return put("authPageWindowOffsetX", value);
        }

        public Builder setAuthPageWindowOffsetY(int value) {
            return put("authPageWindowOffsetY", value);
        }

        public Builder setAuthPageWindowThemeId(int value) {
            return put("authPageWindowThemeId", value);
        }

        public Builder setAuthPageWindowWith(int value) {
            return put("authPageWindowWith", value);
        }

        public Builder setAutoClosAuthPage(boolean value) {
            return put("autoClosAuthPage", value);
        }

        public Builder setBackButton(boolean value) {
            return put("backButton", value);
        }

        public Builder setBottomNavigationHidden(boolean value) {
            return put("bottomNavigationHidden", value);
        }

        public Builder setCheckBoxImageWidth(int value) {
            return put("checkBoxImageWidth", value);
        }

        public Builder setCheckBoxImageheight(int value) {
            return put("checkBoxImageheight", value);
        }

        public Builder setCheckBoxLocation(int value) {
            return put("checkBoxLocation", value);
        }

        public Builder setCheckTipText(String value) {
            return put("checkTipText", value);
        }

        public Builder setCheckboxUnCheckedClickListener(CheckboxUnCheckedClickListener value) {
            return put("checkboxUnCheckedClickListener", value);
        }

        public Builder setClauseBaseColor(int value) {
            return put("clauseBaseColor", value);
        }

        public Builder setClauseColor(int value) {
            return put("clauseColor", value);
        }

        public Builder setClauseStatusColor(int value) {
            return put("clauseStatusColor", value);
        }

        public Builder setFitsSystemWindows(boolean value) {
            return put("fitsSystemWindows", value);
        }

        public Builder setIsGravityCenter(boolean value) {
            return put("isGravityCenter", value);
        }

        public Builder setLogBtnMarginLeft(int value) {
            return put("logBtnMarginLeft", value);
        }

        public Builder setLogBtnMarginRight(int value) {
            return put("logBtnMarginRight", value);
        }

        public Builder setLogBtnOffsetY(int value) {
            return put("logBtnOffsetY", value);
        }

        public Builder setLoginBtnBg(int value) {
            return put("loginBtnBg", value);
        }

        public Builder setLoginBtnHight(int value) {
            return put("loginBtnHight", value);
        }

        public Builder setLoginBtnText(String value) {
            return put("loginBtnText", value);
        }

        public Builder setLoginBtnTextBold(boolean value) {
            return put("loginBtnTextBold", value);
        }

        public Builder setLoginBtnTextColor(int value) {
            return put("loginBtnTextColor", value);
        }

        public Builder setLoginBtnTextSize(int value) {
            return put("loginBtnTextSize", value);
        }

        public Builder setLoginBtnWidth(int value) {
            return put("loginBtnWidth", value);
        }

        public Builder setNumberColor(int value) {
            return put("numberColor", value);
        }

        public Builder setNumberOffsetX(int value) {
            return put("numberOffsetX", value);
        }

        public Builder setNumberOffsetY(int value) {
            return put("numberOffsetY", value);
        }

        public Builder setNumberSize(int value, boolean value2) {
            return put("numberSize", value).put("numberSize2", value2);
        }

        public Builder setOnCheckboxCheckedChange(CheckboxCheckedChangeListener value) {
            return put("onCheckboxCheckedChange", value);
        }

        public Builder setOnPressBackListener(PressBackListener value) {
            return put("onPressBackListener", value);
        }

        public Builder setPrivacyBookSymbol(boolean value) {
            return put("privacyBookSymbol", value);
        }

        public Builder setPrivacyContentText(String value) {
            return put("privacyContentText", value);
        }

        public Builder setPrivacyMarginLeft(int value) {
            return put("privacyMarginLeft", value);
        }

        public Builder setPrivacyMarginRight(int value) {
            return put("privacyMarginRight", value);
        }

        public Builder setPrivacyNavBgColor(int value) {
            return put("privacyNavBgColor", value);
        }

        public Builder setPrivacyNavReturnBackClauseLayoutResID(int value) {
            return put("privacyNavReturnBackClauseLayoutResID", value);
        }

        public Builder setPrivacyNavTextColor(int value) {
            return put("privacyNavTextColor", value);
        }

        public Builder setPrivacyNavTextSize(int value) {
            return put("privacyNavTextSize", value);
        }

        public Builder setPrivacyOffsetY(int value) {
            return put("privacyOffsetY", value);
        }

        public Builder setPrivacyOffsetY_B(int value) {
            return put("privacyOffsetY_B", value);
        }

        public Builder setPrivacyTextSize(int value) {
            return put("privacyTextSize", value);
        }

        public Builder setProtocol(String value, String value2) {
            return put("protocol", value).put("protocol2", value2);
        }

        public Builder setProtocolSelected(boolean value) {
            return put("protocolSelected", value);
        }

        public Builder setStatusBar(int value, boolean value2) {
            return put("statusBar", value).put("statusBar2", value2);
        }

        public Builder setUnCheckWay(int value) {
            return put("unCheckWay", value);
        }

        public Builder setUncheckDialogAuthLoginListener(UnCheckDialogAuthLoginListener value) {
            return put("uncheckDialogAuthLoginListener", value);
        }

        public UIConfigBuild build() {
            return new UIConfigBuild(new HashMap<>(values));
        }
    }
}
