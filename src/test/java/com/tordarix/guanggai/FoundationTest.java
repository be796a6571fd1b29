/*
 * Robolectric tests that drive the presenters against a stub server and check what reaches the
 * view. The three tests cover a successful reply, an HTTP 400 and an HTTP 401. Each test builds a
 * presenter around the shared Recorder and blocks in Server.await until a callback sets its
 * action. The failure tests first call signIn so that requests carry a stored token. The 401 test
 * also opens an IM session and checks that it is gone afterwards.
 */
package com.tordarix.guanggai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.hjq.base.ApiServices;
import com.hjq.base.HttpData;
import com.hjq.base.SpUtils;
import com.tordarix.guanggai.http.request.AboutLoginApi;
import com.tordarix.mvp.ipresent.OtherPresent;
import com.tordarix.mvp.ipresent.UserPresent;
import com.tordarix.mvp.iview.OtherView;
import com.tordarix.mvp.iview.RegistryAnnounceModel;
import com.tordarix.mvp.iview.UserView;
import com.tordarix.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import io.reactivex.disposables.CompositeDisposable;

/** The presenter path every screen rests on: a reply, an HTTP 400 and an HTTP 401 from the server. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /** Records what a presenter hands its view. */
    static class Recorder implements UserView, OtherView {
        /**
         * Holds the reply from the last successful call and stays null after a failure.
         */
        HttpData<?> data;
        /**
         * Both callbacks set this field, so waiting for it to be non-null ends the wait on either
         * path.
         */
        String action;
        /**
         * Only failedAction sets this field, so it keeps its value from an earlier failure until
         * overwritten.
         */
        String error;

        @Override
        public <T> void successAction(HttpData<T> data, String action) {
            this.data = data;
            this.action = action;
        }

        @Override
        public void failedAction(String errMessage, String action) {
            this.error = errMessage;
            this.action = action;
        }
    }

    /**
     * JUnit 4 creates a fresh test instance for each test method, so every test starts with an
     * empty Recorder.
     */
    private final Recorder view = new Recorder();
    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        server = Server.get();
        // The Robolectric application is the context that SpUtils needs to overwrite the stored
        // token.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void replyReachesSuccessActionWithItsData() {
        new OtherPresent(view, new CompositeDisposable()).registryAnnounce();
        // The presenter answers asynchronously, so reading view.data before this wait could find
        // it still null.
        Server.await(() -> view.action != null);

        assertEquals("registryAnnounce", view.action);
        RegistryAnnounceModel announce = (RegistryAnnounceModel) view.data.getData();
        // The expected title comes from the stub server's own data instead of a literal, so a
        // change to that data does not break the test.
        assertEquals(server.data().getAsJsonObject("registryAnnounce").get("title").getAsString(), announce.getTitle());
    }

    @Test
    public void badRequestReachesFailedActionAndShowsTheServersMessage() {
        // Signing in first makes sure the failure comes from the unknown user and not from a
        // missing token.
        signIn("13900000001");

        new UserPresent(view, new CompositeDisposable()).getUserInfo("no-such-user");
        Server.await(() -> view.action != null);

        assertEquals("getUserInfo", view.action);
        // The error text is also the assertion message, so a failed check shows what actually
        // arrived.
        assertTrue(view.error, view.error.contains("400"));
        assertEquals("用户不存在", Server.toast());
    }

    @Test
    public void unauthorizedEndsTheImSession() {
        signIn("13900000002");
        // Starts an IM session for the 401 handling to end; the login result is ignored.
        JMessageClient.login("10001", "123456", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        });
        // Replacing the stored token with an expired one makes the next request unauthorized.
        SpUtils.putString(app, "Authorization", "Bearer expired");

        new UserPresent(view, new CompositeDisposable()).getUserInfo("");
        Server.await(() -> view.action != null);

        assertEquals("登录已失效，请重新登录", Server.toast());
        assertNull(JMessageClient.getMyInfo());

        // the same with an empty body, as a gateway may answer
        JMessageClient.login("10001", "123456", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        });
        // Clearing the first reply's action makes the following wait stop on the second reply.
        view.action = null;
        // The presenter call and its wait run inside this block, while userInfo fails with an
        // empty body and the given status text.
        Server.failing("userInfo", "", "401 Unauthorized", () -> {
            new UserPresent(view, new CompositeDisposable()).getUserInfo("");
            Server.await(() -> view.action != null);
            return null;
        });

        // With no message in the body, the toast shows the HTTP status line instead.
        assertEquals("HTTP 401 Unauthorized", Server.toast());
        assertNull(JMessageClient.getMyInfo());
    }

    /** Registers a user on the server and signs in through the app's own API, which stores the token. */
    private void signIn(String phone) {
        AboutLoginApi api = ApiServices.getInstance().create(AboutLoginApi.class);
        // Registration runs only for an unknown phone, so a later call with the same phone just
        // logs in.
        if (server.userByPhone(phone) == null) {
            Map<String, String> code = new HashMap<>();
            code.put("phone", phone);
            // A code is requested before registering, and the registration sends
            // StubServer.SMS_CODE as that code.
            api.msgCode(code).blockingFirst();
            android.util.ArrayMap<String, String> reg = new android.util.ArrayMap<>();
            reg.put("phone", phone);
            reg.put("msgCode", StubServer.SMS_CODE);
            reg.put("password", "secret1");
            reg.put("rePassword", "secret1");
            reg.put("type", "0");
            reg.put("role", "ROLE_LANDLORD");
            reg.put("name", "三");
            reg.put("surname", "张");
            api.registry(reg).blockingFirst();
        }
        Map<String, String> login = new HashMap<>();
        login.put("phone", phone);
        login.put("password", "secret1");
        login.put("clientId", "test");
        assertEquals(200, api.login(login).blockingFirst().getCode());
    }
}
