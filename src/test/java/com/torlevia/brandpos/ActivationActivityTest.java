/*
 * Checks that ActivationActivity, when its server cannot be reached, ends with the network error
 * text and the retry button shown and the activation code field hidden.
 */
package com.torlevia.brandpos;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest extends AppTestSupport {

    @Test
    public void unreachableServerEndsInRetryWithNetworkError() throws Exception {
        int port;
        // Port 0 lets the system choose a free port; closing the socket at once leaves nothing
        // listening there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        useBaseUrl("http://127.0.0.1:" + port + "/");

        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.textError);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonRetry).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.editActivationCode).getVisibility());
        // An empty argument yields the message's fixed opening, so the check holds whatever detail
        // follows it.
        String prefix = activity.getString(R.string.activation_error_network, "");
        assertTrue(error.getText().toString().startsWith(prefix));
    }
}
