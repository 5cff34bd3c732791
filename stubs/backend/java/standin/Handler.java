/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * One route: reads the request, returns the JSON reply (built with Api.ok / Api.fail). Throwing
 * ApiFailure answers with the failure envelope; returning null answers {"isSuccessfull":true}.
 * Handlers run one at a time (under the State lock), so they may change State freely.
 */
package standin;

import com.google.gson.JsonObject;

public interface Handler {

    JsonObject handle(Request req) throws Exception;
}
