/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * A domain of routes (auth, sports, lotto ...). Each module registers its paths on the server;
 * StandInServer.modules() lists the modules, one line each.
 */
package standin;

public interface Module {

    /** Called once per start(), with that start's fresh State. */
    void register(StandInServer server, State state);
}
