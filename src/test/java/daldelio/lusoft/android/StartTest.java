package daldelio.lusoft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import daldelio.lusoft.android.login.StartActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.util.SharedData;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void freshInstallLandsOnStartAndLoginOpensMain() throws Exception {
        Activity start = launch();
        assertTrue(start instanceof StartActivity);

        MainActivity main = logIn("member@example.com", "piano1234");
        assertTrue(SharedData.shared().loadData("HttpCookie").contains("session_name"));
        assertEquals(1, SharedData.shared().loadIntData("loginState"));
        assertEquals("Pianist", SharedData.shared().loadData("MemberNick"));
        assertTrue(!main.isFinishing());
    }
}
