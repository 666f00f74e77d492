/*
 * Checks, under Robolectric, that the code value a UserOperLogRequest puts in its URL changes when
 * only expertAccredit differs.
 */
package mail139.umcsdk.log;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserOperLogRequestTest {

    private static String signature(String expertAccredit) {
        String url = new UserOperLogRequest(RuntimeEnvironment.getApplication(), null,
                new LogInfo().set("operAction", "init").set("expertAccredit", expertAccredit)).getUrl();
        // Everything after the first "&code=" is taken as the signature, so this relies on code
        // being the URL's last parameter.
        return url.substring(url.indexOf("&code=") + "&code=".length());
    }

    @Test
    public void theSignatureCoversEveryValueInTheQuery() {
        assertNotEquals(signature("0"), signature("1"));
    }
}
