package com.lorbevo.items;

import com.lorbevo.items.entity.ClassEntity.LoginDataBean;
import com.lorbevo.items.entity.ClassEntity.SingleDataBean;
import com.lorbevo.items.net.Api;
import com.lorbevo.items.net.CommonApi;
import com.lorbevo.items.util.Preferences;

/** Test accounts made on the stand-in server through the app's own Api, stored as the app stores a login. */
public final class Accounts {
    private static int n = (int) (System.nanoTime() % 10000000);

    private Accounts() {}

    public static String phone() {
        return String.format("139%08d", ++n);
    }

    /** Registers a new phone user and logs in as them (Preferences.setUserProfile, as LoginActivity does). */
    public static LoginDataBean login() {
        String phone = phone();
        LoginDataBean d = Api.commonApi.phoneLogin(phone, "用户" + phone.substring(7)).blockingFirst().getData();
        Preferences.INSTANCE.setUserProfile(d);
        return d;
    }

    /** A logged-in user whose two friends have confirmed the verification requests (need_valid_contacts 0). */
    public static LoginDataBean verified() {
        return friends(login());
    }

    /** Two new friends confirm me's verification requests; the fresh profile is stored. */
    public static LoginDataBean friends(LoginDataBean me) {
        CommonApi api = Api.commonApi;
        for (int i = 0; i < 2; i++) {
            LoginDataBean friend = login();
            api.sendInvite(friend.getUser_id(), friend.getPhone(), me.getUser_id(), me.getToken()).blockingFirst();
            SingleDataBean req = api.getConfirmList(friend.getUser_id(), friend.getToken()).blockingFirst().getData().get(0);
            api.confirmRequest(req.getFrom_user_id(), req.getRequest_id(), friend.getUser_id(), friend.getToken()).blockingFirst();
        }
        LoginDataBean fresh = api.getUserInfo(me.getUser_id(), me.getToken()).blockingFirst().getData();
        Preferences.INSTANCE.setUserProfile(fresh);
        return fresh;
    }
}
