/*
 * Lists the sections of the main menu, each bound to a Group plus string resources for its title
 * and description and a drawable for its icon. The 31 constants sit in contiguous runs by group:
 * ten products, six reports, nine actions and six help entries, so values() yields them group by
 * group. MainSectionFragmentFactory switches over these constants and uses name() as the fragment
 * tag. Renaming a constant therefore changes its tag, and a new constant needs a case in
 * createContent.
 */
package com.torlevia.brandpos.ui;

import com.torlevia.brandpos.R;

public enum MainSection {
    /**
     * SPORTS, SPORTS2 and VIRTUAL share one icon, and several other sections below also reuse
     * drawables.
     */
    SPORTS(Group.PRODUCTS, R.string.menu_sports,
            R.string.section_sports_description, R.drawable.ic_section_sports),
    SPORTS2(Group.PRODUCTS, R.string.menu_sports2,
            R.string.section_sports2_description, R.drawable.ic_section_sports),
    VIRTUAL(Group.PRODUCTS, R.string.menu_virtual,
            R.string.section_virtual_description, R.drawable.ic_section_sports),
    SPIN_WIN(Group.PRODUCTS, R.string.menu_spin_win,
            R.string.section_spin_win_description, R.drawable.ic_section_instant_win),
    CASINO(Group.PRODUCTS, R.string.menu_casino,
            R.string.section_casino_description, R.drawable.ic_section_jackpot),
    JACKPOT(Group.PRODUCTS, R.string.menu_jackpot,
            R.string.section_jackpot_description, R.drawable.ic_section_jackpot),
    LOTTO(Group.PRODUCTS, R.string.menu_lotto,
            R.string.section_lotto_description, R.drawable.ic_section_lotto),
    RAPIDOS(Group.PRODUCTS, R.string.menu_rapidos,
            R.string.section_rapidos_description, R.drawable.ic_section_lotto),
    INSTANT_WIN(Group.PRODUCTS, R.string.menu_instant_win,
            R.string.section_instant_win_description, R.drawable.ic_section_instant_win),
    LOTTO_5_90(Group.PRODUCTS, R.string.menu_lotto_5_90,
            R.string.section_lotto_5_90_description, R.drawable.ic_section_lotto),

    /**
     * Report sections; DAILY, WEEKLY and MONTHLY share the transactions icon.
     */
    STATEMENTS(Group.REPORTS, R.string.menu_statements,
            R.string.section_statements_description, R.drawable.ic_section_statements),
    DAILY(Group.REPORTS, R.string.menu_daily,
            R.string.section_daily_description, R.drawable.ic_section_transactions),
    WEEKLY(Group.REPORTS, R.string.menu_weekly,
            R.string.section_weekly_description, R.drawable.ic_section_transactions),
    MONTHLY(Group.REPORTS, R.string.menu_monthly,
            R.string.section_monthly_description, R.drawable.ic_section_transactions),
    TRANSFERS(Group.REPORTS, R.string.menu_transfers,
            R.string.section_transfers_description, R.drawable.ic_section_transfers),
    EXPENSES(Group.REPORTS, R.string.menu_expenses,
            R.string.section_expenses_description, R.drawable.ic_section_expenses),

    /**
     * Action sections; the first three reuse the transactions icon.
     */
    GET_LAST_BET(Group.ACTIONS, R.string.menu_get_last_bet,
            R.string.section_get_last_bet_description,
            R.drawable.ic_section_transactions),
    LOAD_LAST_TICKET(Group.ACTIONS, R.string.menu_load_last_ticket,
            R.string.section_load_last_ticket_description,
            R.drawable.ic_section_transactions),
    GET_BOOKING_BET(Group.ACTIONS, R.string.menu_get_booking_bet,
            R.string.section_get_booking_bet_description,
            R.drawable.ic_section_transactions),
    WITHDRAW(Group.ACTIONS, R.string.menu_withdraw,
            R.string.section_withdraw_description, R.drawable.ic_section_withdraw),
    DEPOSIT(Group.ACTIONS, R.string.menu_deposit,
            R.string.section_deposit_description, R.drawable.ic_section_deposit),
    PREPAID(Group.ACTIONS, R.string.menu_prepaid,
            R.string.section_prepaid_description, R.drawable.ic_section_prepaid),
    CREATE_EXPENSE(Group.ACTIONS, R.string.menu_create_expense,
            R.string.section_create_expense_description, R.drawable.ic_section_expenses),
    COMMISSION(Group.ACTIONS, R.string.menu_commission,
            R.string.section_commission_description, R.drawable.ic_section_statements),
    RECHARGE_VOUCHER(Group.ACTIONS, R.string.menu_recharge_voucher,
            R.string.section_recharge_voucher_description, R.drawable.ic_section_voucher),

    /**
     * Help sections; every entry except ABOUT uses the support icon.
     */
    SUPPORT(Group.HELP, R.string.menu_support,
            R.string.section_support_description, R.drawable.ic_section_support),
    SEND_ERROR_FILE(Group.HELP, R.string.menu_send_error_file,
            R.string.section_send_error_file_description, R.drawable.ic_section_support),
    CALL_ME(Group.HELP, R.string.menu_call_me,
            R.string.section_call_me_description, R.drawable.ic_section_support),
    REFRESH(Group.HELP, R.string.menu_refresh,
            R.string.section_refresh_description, R.drawable.ic_section_support),
    CHANGE_PIN(Group.HELP, R.string.menu_change_pin,
            R.string.section_change_pin_description, R.drawable.ic_section_support),
    ABOUT(Group.HELP, R.string.menu_about,
            R.string.section_about_description, R.drawable.ic_section_about);

    /**
     * Ids are plain ints and give text or images only when resolved through Android resources.
     */
    private final Group group;
    private final int titleRes;
    private final int descriptionRes;
    private final int iconRes;

    /**
     * Arguments are positional as group, title, description and icon; swapping the two string ids
     * would still compile because both are int.
     */
    MainSection(Group group, int titleRes, int descriptionRes, int iconRes) {
        this.group = group;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.iconRes = iconRes;
    }

    public Group getGroup() {
        return group;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Headings for the menu groups; each carries only the string resource for its title.
     */
    public enum Group {
        PRODUCTS(R.string.menu_group_products),
        REPORTS(R.string.menu_group_reports),
        ACTIONS(R.string.menu_group_actions),
        HELP(R.string.menu_group_help);

        private final int titleRes;

        Group(int titleRes) {
            this.titleRes = titleRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }
}
