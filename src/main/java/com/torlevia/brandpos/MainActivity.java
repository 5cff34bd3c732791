/*
 * Hosts the main shell, which keeps a status bar, a section menu bar and a section content
 * fragment in three containers. currentSection decides which menu bar and content fragments are
 * created and which title is shown, and it is saved across recreation. The section changes through
 * the bottom-sheet menu and through callbacks from the content fragments, and most of those
 * callbacks return to SPORTS. A user who is not logged in is sent to LoginActivity. Logout calls
 * the server and then clears the local session whatever the result.
 */
package com.torlevia.brandpos;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torlevia.brandpos.actions.ui.LastBetFragment;
import com.torlevia.brandpos.help.ui.RefreshFragment;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.request.AuthenticatedRequest;
import com.torlevia.brandpos.network.service.AuthApiService;
import com.torlevia.brandpos.products.ui.WebProductFragment;
import com.torlevia.brandpos.ui.MainSection;
import com.torlevia.brandpos.ui.MainSectionFragmentFactory;
import com.torlevia.brandpos.ui.MenuBottomSheetDialogFragment;
import com.torlevia.brandpos.ui.StatusBarFragment;

import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements MenuBottomSheetDialogFragment.MenuListener,
        MainSectionFragmentFactory.FilterListener, LastBetFragment.Listener,
        RefreshFragment.Listener, WebProductFragment.Listener {

    /**
     * Bundle key holding the enum name of currentSection.
     */
    private static final String STATE_SECTION = "state_section";

    private final AuthApiService authApiService = ApiClient.create(AuthApiService.class);
    /**
     * SPORTS is used on a fresh start; a saved state overrides it in onCreate.
     */
    private MainSection currentSection = MainSection.SPORTS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the activity finishes before setContentView, so no fragments are
        // added.
        if (!SessionManager.getInstance().isLoggedIn()) {
            goToLogin();
            return;
        }
        setContentView(R.layout.activity_main);

        findViewById(R.id.buttonMenu).setOnClickListener(v -> showMenu());

        // After recreation the FragmentManager restores the three fragments itself, so only
        // currentSection is read back; adding them again would stack duplicates into the
        // containers.
        if (savedInstanceState != null) {
            String sectionName = savedInstanceState.getString(STATE_SECTION);
            if (sectionName != null) currentSection = MainSection.valueOf(sectionName);
        } else {
            // The content fragment is tagged with the section's enum name, and the menu bar always
            // uses "section_menu_bar", so showSection can replace both under the same tags.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.statusBarContainer, new StatusBarFragment(), "status_bar")
                    .add(R.id.menuBarContainer, MainSectionFragmentFactory.createMenuBar(currentSection), "section_menu_bar")
                    .add(R.id.mainContentContainer, MainSectionFragmentFactory.createContent(currentSection), currentSection.name())
                    .commit();
        }
        updateSectionTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_SECTION, currentSection.name());
        super.onSaveInstanceState(outState);
    }

    private void showMenu() {
        // While a menu sheet with this tag is attached, another tap on the menu button does
        // nothing, so two sheets never open at once.
        if (getSupportFragmentManager().findFragmentByTag(MenuBottomSheetDialogFragment.TAG) != null) return;
        MenuBottomSheetDialogFragment.newInstance(currentSection)
                .show(getSupportFragmentManager(), MenuBottomSheetDialogFragment.TAG);
    }

    /** A gombmenü választása: a tartalom- és a menüsáv fragmentje együtt vált, a státuszsáv marad. */
    @Override
    public void onMenuSelected(MainSection section) {
        showSection(section);
    }

    @Override
    public void onLogoutSelected() {
        logout();
    }

    private void showSection(MainSection section) {
        // Choosing the section already shown does nothing, so its fragments are not recreated and
        // keep their state.
        if (section == currentSection) return;
        currentSection = section;
        // The menu bar and content are replaced in one transaction so they switch together; the
        // status bar container is not touched.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menuBarContainer, MainSectionFragmentFactory.createMenuBar(section), "section_menu_bar")
                .replace(R.id.mainContentContainer, MainSectionFragmentFactory.createContent(section), section.name())
                .commit();
        updateSectionTitle();
    }

    @Override
    public void onSectionFilterChanged(MainSection section, int filter, String query) {
        // The filter is forwarded to the factory together with the fragment manager, which lets it
        // reach the fragments of that section.
        MainSectionFragmentFactory.dispatchFilter(getSupportFragmentManager(), section, filter, query);
    }

    @Override
    public void onRestoreLastBet() {
        // Sportfogadás mód visszakapcsolása.
        showSection(MainSection.SPORTS);
    }

    /** Terminál-frissítés után vissza a Sportfogadás módba. */
    @Override
    public void onTerminalRefreshCompleted() {
        showSection(MainSection.SPORTS);
    }

    /** A shell adja vissza a tartalmat (SPORT-RE cserével), hogy a státuszsáv látható maradjon. */
    @Override
    public void onWebProductExit() {
        showSection(MainSection.SPORTS);
    }

    private void updateSectionTitle() {
        setTitle(currentSection.getTitleRes());
    }

    /** Szerveroldali kijelentkezés. A helyi session-törlés és a belépésre váltás
     * a hívás eredményétől függetlenül megtörténik. */
    private void logout() {
        SessionManager session = SessionManager.getInstance();
        // The logout request carries the terminal security code, the default-locale language and
        // the current user token.
        AuthenticatedRequest request = new AuthenticatedRequest(session.getTerminalSecurityCode(),
                Locale.getDefault().getLanguage(), session.getUserToken());
        // A failed call only adds a toast; the session is cleared and login opened in both cases.
        ApiExecutor.enqueue(authApiService.logout(request), result -> {
            if (!result.isSuccess()) {
                Toast.makeText(this, R.string.logout_in_progress, Toast.LENGTH_SHORT).show();
            }
            session.clearUserSession();
            goToLogin();
        });
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task, so Back cannot return to this activity after
        // logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
