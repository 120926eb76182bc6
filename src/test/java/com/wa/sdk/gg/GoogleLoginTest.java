/*
 * Drives each Google login path against a Robolectric HostActivity with ALICE as the device
 * account. Each test checks what the callback recorded and the log lines written by
 * CredentialProvider, WATrackProxy and WAUserComponent. Before each test, setUp resets the host,
 * sets the account and builds the activity; tests then change the device through DeviceAccounts
 * before calling the login. Results of the older sign-in screen arrive only when a test calls
 * answer(activity), so those tests start the login, deliver the result, then wait.
 */
package com.wa.sdk.gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.gg.example.HostActivity;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceAccounts;
import standin.GoogleSignInStandIn;

/** Credential Manager login, older Sign-In, account info, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    /**
     * ALICE.id is compared with the platform user id and with the token's sub claim; her photo URL
     * is compared with the account picture.
     */
    private static final DeviceAccounts.Account ALICE =
            new DeviceAccounts.Account("110248495921238986420", "alice@example.com", "Alice", "https://example.com/alice.png");

    private Activity activity;
    /**
     * JUnit builds a new test instance per test, so this recorder starts empty in every test.
     */
    private final TestSupport.Recorder callback = new TestSupport.Recorder();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshHost();
        DeviceAccounts.set(ALICE);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * Starts a credential login with extra "extra" and waits until the recorder has answered;
     * alreadyStarted and buttonFlow select the path under test.
     */
    private void credentialLogin(boolean alreadyStarted, boolean buttonFlow) {
        GoogleCredentialLogin.getInstance().startLogin(activity, alreadyStarted, callback, "extra", buttonFlow);
        TestSupport.await(callback::answered);
    }

    @Test
    public void firstStandardLoginRetriesShowingAllAccountsThenLogsInToTheHost() {
        credentialLogin(false, false);

        assertEquals("[success]", callback.answers.toString());
        WALoginResult result = (WALoginResult) callback.result;
        assertEquals(ALICE.id, result.getPlatformUserId());
        assertEquals("GOOGLE", result.getPlatform());
        assertTrue(result.getUserId().length() > 0);
        assertEquals(1, TestSupport.logged("CredentialProvider", "filterByAuthorizedAccounts=true offers 0").size());
        assertEquals(1, TestSupport.logged("CredentialProvider", "filterByAuthorizedAccounts=false offers 1").size());
        assertTrue(TestSupport.logged("WATrackProxy", "ghw_initiated_platform_login").size() > 0);
        assertEquals(1, TestSupport.logged("WATrackProxy", "code=200").size());
    }

    @Test
    public void olderSignInRoutesTheResultThroughTheHostToTheHostLogin() {
        GoogleOldAuthLogin.getInstance().login(activity, false, callback, "extra");
        assertEquals(WACallbackManagerImpl.RequestCodeOffset.GoogleLogin.toRequestCode(),
                shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        GoogleSignInStandIn.answer(activity);
        TestSupport.await(callback::answered);

        assertEquals("[success]", callback.answers.toString());
        WALoginResult result = (WALoginResult) callback.result;
        assertEquals(ALICE.id, result.getPlatformUserId());
        // The platform token is a JWT whose body's sub must equal ALICE's id.
        assertEquals(ALICE.id, com.wa.sdk.common.utils.WAUtil.decodedJwtBody(result.getPlatformToken()).optString("sub"));
        TestSupport.Recorder info = new TestSupport.Recorder();
        GoogleOldAuthLogin.getInstance().getGoogleAccountInfo(info);
        assertEquals(ALICE.photoUrl, ((WAUser) info.result).getPicture());
    }

    @Test
    public void olderSignInOfAnAccountWithoutEmailFailsWith400WithoutAHostLogin() {
        DeviceAccounts.set(new DeviceAccounts.Account("110248495921238986421", null, "Bob", null));
        // Both alreadyStarted values must fail with 400; across the two runs exactly one tracking
        // line with code=-1 is expected, and no host login and no code=200.
        for (boolean alreadyStarted : new boolean[]{true, false}) {
            TestSupport.Recorder answer = new TestSupport.Recorder();
            GoogleOldAuthLogin.getInstance().login(activity, alreadyStarted, answer, "extra");
            GoogleSignInStandIn.answer(activity);
            TestSupport.await(answer::answered);
            assertEquals("[error] 400", answer.answers + " " + answer.code);
        }
        assertTrue(TestSupport.logged("WAUserComponent", "loginWA").isEmpty());
        assertEquals(1, TestSupport.logged("WATrackProxy", "code=-1").size());
        assertTrue(TestSupport.logged("WATrackProxy", "code=200").isEmpty());
    }

    @Test
    public void accountInfoIsTheSignedInUserAnd400BeforeAnyLogin() {
        // Before any login the account info fails with 400; after a credential login the same
        // recorder carries id, name, platform and picture.
        TestSupport.Recorder info = new TestSupport.Recorder();
        GoogleCredentialLogin.getInstance().getGoogleAccountInfo(info);
        assertEquals("[error]", info.answers.toString());
        assertEquals(400, info.code);

        credentialLogin(false, false);
        GoogleCredentialLogin.getInstance().getGoogleAccountInfo(info);
        WAUser user = (WAUser) info.result;
        assertEquals(ALICE.id + " Alice GOOGLE " + ALICE.photoUrl,
                user.getId() + " " + user.getName() + " " + user.getPlatform() + " " + user.getPicture());
    }

    @Test
    public void signOutClearsTheCredentialStateAndTheNextRequestShowsAllAccounts() {
        // Counts span both logins: the first sends one filtered request and one unfiltered retry,
        // and the one after sign-out sends only an unfiltered request, giving 2 unfiltered and 1
        // filtered.
        credentialLogin(false, false);
        GoogleCredentialLogin.getInstance().signOut();
        // signOut answers only through the log, so the test waits for the success line before
        // logging in again.
        TestSupport.await(() -> !TestSupport.logged(GoogleLogTag.TAG, "clear google credential success").isEmpty());

        TestSupport.Recorder again = new TestSupport.Recorder();
        GoogleCredentialLogin.getInstance().startLogin(activity, false, again, "extra", false);
        TestSupport.await(again::answered);
        assertEquals(2, TestSupport.logged("CredentialProvider", "filterByAuthorizedAccounts=false").size());
        assertEquals(1, TestSupport.logged("CredentialProvider", "filterByAuthorizedAccounts=true").size());
    }

    @Test
    public void closingTheSheetCancels() {
        DeviceAccounts.setUserClosesSheet(true);
        credentialLogin(false, true);

        assertEquals("[cancel]", callback.answers.toString());
        assertEquals(1, TestSupport.logged("WATrackProxy", "code=-100").size());
    }

    @Test
    public void buttonFlowWithoutAnAccountFailsWith400() {
        // set() with no arguments leaves the device without accounts.
        DeviceAccounts.set();
        credentialLogin(false, true);

        assertEquals("[error]", callback.answers.toString());
        assertEquals(400, callback.code);
    }

    @Test
    public void deviceWithoutCredentialSupportFallsBackToTheOlderSignIn() {
        DeviceAccounts.setCredentialSupport(false);
        GoogleCredentialLogin.getInstance().startLogin(activity, false, callback, "extra", false);
        // The fallback starts the older sign-in screen asynchronously, so the test waits for that
        // start before delivering the result.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        GoogleSignInStandIn.answer(activity);
        TestSupport.await(callback::answered);

        assertEquals("[success]", callback.answers.toString());
        assertEquals(ALICE.id, ((WALoginResult) callback.result).getPlatformUserId());
    }

    @Test
    public void cancelledOlderSignInFailsWith400() {
        DeviceAccounts.setUserClosesSheet(true);
        GoogleOldAuthLogin.getInstance().login(activity, false, callback, "extra");
        // Unlike the credential sheet, a closed older sign-in screen gives error 400, not a
        // cancel, and the answer is there as soon as the result is delivered, without a wait.
        GoogleSignInStandIn.answer(activity);

        assertEquals("[error]", callback.answers.toString());
        assertEquals(400, callback.code);
    }

    @Test
    public void alreadyStartedLoginGetsTheGoogleResultWithoutAHostLogin() {
        // With alreadyStarted=true the Google result comes back with message "login google account
        // success" and no host login is made.
        credentialLogin(true, true);

        assertEquals("[success]", callback.answers.toString());
        assertEquals("login google account success", callback.message);
        assertEquals(ALICE.id, ((WALoginResult) callback.result).getPlatformUserId());
        assertTrue(TestSupport.logged("WAUserComponent", "loginWA").isEmpty());
    }
}
