/*
 * A ListView adapter that draws one row per sports event. Each row shows a sport icon picked from
 * the sport name, a meta line, the teams, a live badge with the score, three 1/X/2 price buttons
 * taken from a chosen main bet type, and a "+n" button. Taps on open odds and on the "+n" button
 * go to the Listener. Selection highlighting reads the shared BettingSlip, so rows reflect slip
 * changes only when the list is redrawn, for example through notifyDataSetChanged or submitList.
 * The static helpers for picking markets, counting and choosing icons can be used without an
 * adapter instance.
 */
package com.torlevia.brandpos.sports.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.sports.data.model.BetTypeDto;
import com.torlevia.brandpos.sports.data.model.EventDto;
import com.torlevia.brandpos.sports.data.model.OddDto;
import com.torlevia.brandpos.sports.domain.BettingSlip;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SportsEventAdapter extends BaseAdapter {
    public interface Listener {
        void onOddClicked(EventDto event, BetTypeDto betType, OddDto odd);
        void onMoreClicked(EventDto event);
    }

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The slip is only read here, through isSelected, to colour odds the user has already picked.
     */
    private final BettingSlip slip;
    private final Listener listener;
    private final List<EventDto> events = new ArrayList<>();

    public SportsEventAdapter(Context context, BettingSlip slip, Listener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.slip = slip;
        this.listener = listener;
    }

    /**
     * The incoming list's contents replace the adapter's own list rather than the reference being
     * stored; newEvents must not be null.
     */
    public void submitList(List<EventDto> newEvents) {
        events.clear();
        events.addAll(newEvents);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public EventDto getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        EventDto event = getItem(position);
        // The event id is used when present and the row position otherwise, so an event with no id
        // in row 3 gets 3.
        return event.getId() == null ? position : event.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Recycled rows reuse the Holder kept in the tag. That is why every view state below,
        // including visibility, drawables and listeners, is set on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sports_event, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        EventDto event = getItem(position);
        holder.sport.setImageResource(sportIcon(event.getSportName()));
        holder.meta.setText(safe(event.getGameNumber()) + "  •  " + safe(event.getSportName())
                + " / " + safe(event.getLeagueName()));
        holder.teams.setText(safe(event.getHome()) + "  —  " + safe(event.getAway()));

        // Only status 1 counts as in play, and a null status is not live. The null check comes
        // first because comparing a null Integer to 1 would throw on unboxing.
        boolean inPlay = event.getStatus() != null && event.getStatus() == 1;
        holder.live.setVisibility(inPlay ? View.VISIBLE : View.GONE);
        // The score is appended only when live data exists; otherwise the badge reads just "LIVE
        // ".
        holder.live.setText(inPlay ? "LIVE  " + (event.getLive() == null ? "" : event.getLive().score()) : "");
        holder.live.setCompoundDrawablesWithIntrinsicBounds(inPlay ? R.mipmap.live_inplay : 0, 0, 0, 0);
        holder.live.setCompoundDrawablePadding(inPlay ? 6 : 0);

        BetTypeDto mainBet = findMainBet(event);
        bindOdd(holder.home, event, mainBet, findNamedOdd(mainBet, "1"), "1");
        bindOdd(holder.draw, event, mainBet, findNamedOdd(mainBet, "X"), "X");
        bindOdd(holder.away, event, mainBet, findNamedOdd(mainBet, "2"), "2");

        // This counts open bet types that have at least one open odd, not individual odds. With
        // three bet types, one closed and one whose odds are all closed, it shows "+1". A count of
        // zero disables the button and clears its listener.
        int displayed = openBetTypeCount(event);
        holder.more.setText(String.format(Locale.getDefault(), "+%d", displayed));
        holder.more.setEnabled(displayed > 0);
        holder.more.setOnClickListener(displayed > 0 ? v -> listener.onMoreClicked(event) : null);
        return convertView;
    }

    private void bindOdd(Button button, EventDto event, BetTypeDto betType, OddDto odd, String fallbackLabel) {
        // A missing odd or price shows a dash, and the label is always the fixed 1, X or 2.
        String price = odd != null && odd.getPrice() != null ? odd.getPrice() : "—";
        button.setText(fallbackLabel + "\n" + price);
        // A button is clickable only when both the bet type and the odd are open.
        boolean open = betType != null && betType.isOpen() && odd != null && odd.isOpen();
        button.setEnabled(open);
        boolean selected = odd != null && slip.isSelected(event, betType, odd);
        // The selected colour is checked first, so a picked odd that has since closed still looks
        // selected, but it is disabled.
        int backgroundRes = selected ? R.color.colorOddSelected
                : open ? R.color.colorOdd : R.color.colorOddDisabled;
        button.setBackgroundColor(ContextCompat.getColor(context, backgroundRes));
        button.setOnClickListener(open ? v -> listener.onOddClicked(event, betType, odd) : null);
    }

    /**
     * Picks the first open bet type that has both a "1" and a "2" odd; a draw odd is not required.
     * Otherwise it returns the first bet type even if closed, and null only when the list is
     * empty. For example, a closed 1X2 followed by an open over/under with no 1 or 2 returns the
     * closed 1X2.
     */
    public static BetTypeDto findMainBet(EventDto event) {
        for (BetTypeDto betType : event.getBetTypes()) {
            if (betType.isOpen() && findNamedOdd(betType, "1") != null && findNamedOdd(betType, "2") != null) {
                return betType;
            }
        }
        return event.getBetTypes().isEmpty() ? null : event.getBetTypes().get(0);
    }

    public static OddDto findNamedOdd(BetTypeDto betType, String name) {
        if (betType == null) return null;
        for (OddDto odd : betType.getOdds()) {
            // Either the shortcut or the name may match, ignoring case, and nulls are treated as
            // "". The first matching odd wins.
            if (name.equalsIgnoreCase(safe(odd.getShortcut())) || name.equalsIgnoreCase(safe(odd.getName()))) {
                return odd;
            }
        }
        return null;
    }

    static int openBetTypeCount(EventDto event) {
        int count = 0;
        for (BetTypeDto betType : event.getBetTypes()) {
            if (!betType.isOpen()) continue;
            for (OddDto odd : betType.getOdds()) {
                if (odd.isOpen()) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    static int sportIcon(String sportName) {
        // The name is lowercased with Locale.US and underscores and hyphens become spaces, so
        // "Ice_Hockey" becomes "ice hockey". Checks run top-down and the first contains() match
        // wins: "Table Tennis" gets the tennis icon and "soccer" is tested before "football". "F1"
        // must match exactly, while "Formula 1" matches by substring. Anything unmatched falls
        // back to the generic sports icon.
        String value = safe(sportName).toLowerCase(Locale.US).replace("_", " ").replace("-", " ");
        if (value.contains("badminton")) return R.mipmap.badminton;
        if (value.contains("baseball")) return R.mipmap.baseball;
        if (value.contains("basket")) return R.mipmap.basket_ball;
        if (value.contains("bowl")) return R.mipmap.bowls;
        if (value.contains("box")) return R.mipmap.boxing;
        if (value.contains("formula") || value.equals("f1")) return R.mipmap.f_one;
        if (value.contains("ice hockey")) return R.mipmap.ice_hockey;
        if (value.contains("motor")) return R.mipmap.motor_sport;
        if (value.contains("rugby")) return R.mipmap.rugby;
        if (value.contains("snooker")) return R.mipmap.snooker;
        if (value.contains("tennis")) return R.mipmap.tennis;
        if (value.contains("volley")) return R.mipmap.volleyball;
        if (value.contains("golf")) return R.mipmap.golf;
        if (value.contains("soccer")) return R.mipmap.soccer;
        if (value.contains("football")) return R.mipmap.football;
        return R.mipmap.sports;
    }

    private static final class Holder {
        final ImageView sport;
        final TextView meta;
        final TextView teams;
        final TextView live;
        final Button home;
        final Button draw;
        final Button away;
        final Button more;

        Holder(View root) {
            sport = root.findViewById(R.id.imageSport);
            meta = root.findViewById(R.id.textEventMeta);
            teams = root.findViewById(R.id.textEventTeams);
            live = root.findViewById(R.id.textEventLive);
            home = root.findViewById(R.id.buttonOddHome);
            draw = root.findViewById(R.id.buttonOddDraw);
            away = root.findViewById(R.id.buttonOddAway);
            more = root.findViewById(R.id.buttonMoreOdds);
        }
    }
}
