/*
 * Exercises the app's request layer against the server from AppTestSupport, which setUp restarts
 * with fresh singletons for every test. The tests check three things: that RsaEncryptor output
 * decrypts back to the same JSON, that ApiClient uses its default base address and still answers a
 * repeated request made with a cache time, and that a failure with code 808 produces the "登录失效"
 * toast followed by a start of LoginActivity.
 */
package com.rendanix.aoyuandata;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.usercenter.IsRegisterBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.crypto.RsaEncryptor;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** The request layer: RSA form, response cache, default base address, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    @Test
    public void formIsEncryptedInBlocksTheServerCanRead() throws Exception {
        JsonObject params = new JsonObject();
        // The text mixes multi-byte characters with ASCII and is longer than one RSA block, so it
        // has to be split when encrypted and joined again when decrypted.
        params.addProperty("content", "一段比一个RSA块更长的文字，用来检查分块加密。0123456789abcdefghijklmnopqrstuvwxyz0123456789");
        String form = RsaEncryptor.encrypt(params.toString(), server.publicKey());
        // Gson's JsonObject equality compares members, so key order and whitespace in the text do
        // not matter.
        assertEquals(params, server.decrypt(form));
    }

    @Test
    public void aRepeatedCachedRequestIsAnsweredAndAnEmptyBaseUsesTheDefault() {
        ApiClient client = ApiClient.create2(RuntimeEnvironment.getApplication()).setBaseUrl("");
        assertEquals("https://api.shop.example/wy-api/", client.baseUrl);
        final List<Object> answers = new ArrayList<>();
        // The two identical requests run one after the other, each waiting for its own answer
        // before the next starts, so the second can be served from what the first stored.
        for (int i = 0; i < 2; i++) {
            JsonObject params = new JsonObject();
            params.addProperty("mobile", "13800000001");
            // A new client is built for each request, so any reuse has to come from state held
            // outside the client object.
            ApiClient.create2(RuntimeEnvironment.getApplication()).setBaseUrl("").setCacheTime(30).initService()
                    .get("exist", params, new BaseSubscriber(IsRegisterBean.class) {
                        @Override
                        public void onNext(Object o) {
                            answers.add(o);
                        }

                        @Override
                        public void onFailure(ApiError.ApiException e) {
                            answers.add(e);
                        }
                    });
            final int expected = i + 1;
            AppTestSupport.waitFor(() -> answers.size() == expected);
        }
        // Only the second answer is checked; if it were a stored ApiException, this cast would
        // throw.
        assertEquals(1, ((IsRegisterBean) answers.get(1)).isExist);
    }

    @Test
    public void anExpiredSessionSendsTheUserToLogin() {
        // The expired token is stored before the request is built, so the call carries it and the
        // failure path is taken.
        AppTestSupport.session().saveToken("expired-token");
        final List<ApiError.ApiException> failures = new ArrayList<>();
        ApiClient.create2(RuntimeEnvironment.getApplication()).initService().get("user/base/information/get",
                new BaseSubscriber(Object.class) {
                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        failures.add(e);
                    }
                });
        AppTestSupport.waitFor(() -> !failures.isEmpty());
        assertEquals(808, failures.get(0).getCode());
        assertEquals("登录失效", AppTestSupport.toast());
        // The move to LoginActivity comes after the failure callback, so the looper runs a little
        // longer before the started intent is read.
        AppTestSupport.settle(200);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
