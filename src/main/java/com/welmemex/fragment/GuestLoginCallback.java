/*
 * Stores the result of a guest login request into the settings fragment's shared preferences and
 * push settings. It is handed to the request that SettingFragment.logout starts, and it uses that
 * fragment's editor, appPreferences and progressDialog, so those must be set before the request
 * answers. On success it also notifies every ListenerHub listener, and on every outcome it
 * dismisses the dialog.
 */
package com.welmemex.fragment;

import com.welmemex.ListenerHub;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.dao.UserGustModel;

final class GuestLoginCallback implements ResultCallback {
    final SettingFragment settingFragment;

    GuestLoginCallback(SettingFragment fragment) {
        settingFragment = fragment;
    }

    public final void onSuccess(Object obj) {
        UserGustModel guestModel;

        try {
            // A failed cast or a null getter lands in the catch. Puts made before the failure stay
            // pending in the shared editor until some later commit writes them.
            guestModel = (UserGustModel) obj;
            // Personal fields are blanked. Only the token, email, sex and type come from the guest
            // data.
            settingFragment.editor.putString("username", "");
            settingFragment.editor.putString("password", "");
            settingFragment.editor.putString("nickname", "");
            settingFragment.editor.putString("token_new", guestModel.getGuestLogin().getData().getToken());
            settingFragment.editor.putString("userid", "");
            settingFragment.editor.putString("email", guestModel.getGuestLogin().getData().getEmail());
            settingFragment.editor.putString("phone", "");
            settingFragment.editor.putString("birth", "");
            settingFragment.editor.putString("headpic", "");
            settingFragment.editor.putString("sign", "");
            settingFragment.editor.putString("sex", guestModel.getGuestLogin().getData().getSex());
            settingFragment.editor.putString("type", guestModel.getGuestLogin().getData().getType());
            settingFragment.editor.commit();
            String puid = guestModel.getGuestLogin().getData().getPushuid();
            String pchannelid = guestModel.getGuestLogin().getData().getPushcid();
            settingFragment.appPreferences.setPushChannelId(pchannelid);
            settingFragment.appPreferences.setPushUserId(puid);
        } catch (Exception err) {
            err.printStackTrace();
        }
        // This runs after success and after a caught failure alike, so listeners such as
        // SettingFragment.onEvent re-read the login type.
        ListenerHub.getInstance().notifyListeners();
        settingFragment.progressDialog.dismiss();
    }

    /**
     * Preferences stay as logout left them, with type "0" and an empty token. Only the dialog is
     * closed.
     */
    public final void onError(int code, String msg) {
        settingFragment.progressDialog.dismiss();
    }

    public final void onFailure() {
        settingFragment.progressDialog.dismiss();
    }
}
