/*
 * Renders gym rows through GymAdapter in a bare activity. It checks the team name, egg icon,
 * countdown and join button for each raid state, how the countdown moves from start to end and
 * then stops, and that a refused join leaves the row unchanged. gym() builds each row's data with
 * times relative to now, and row() reads a laid-out row back.
 */
package com.os.goraid.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.responsemodel.findgyms.Datum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GymAdapterTest extends AppTest {
    private RecyclerView list;

    /** A gym as find_gyms answers it; level null means no raid, times are seconds from now. */
    private static Datum gym(String team, String level, int active, String going, String cp, long start, long end) {
        // Times are formatted in UTC, so a start of 3630 becomes a time one hour and thirty
        // seconds from now.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // The JSON uses single quotes and unquoted keys, which Gson's lenient parsing accepts, and
        // a null level leaves the raids array empty.
        String raid = level == null ? "" : "{raidid: 'gone', raidlevel: '" + level + "', raidbosscp: '" + cp + "', pokemon_name: 'Raikou', pokemon_image: '',"
                + " raiddatetime: '" + utc.format(new Date(now + start * 1000)) + "', raidendtime: '" + utc.format(new Date(now + end * 1000)) + "',"
                + " is_active: " + active + ", is_going: '" + going + "', total_goings: '3'}";
        return new Gson().fromJson("{gym_name: 'Gym " + team + "', distance: '1.5', team_id: '" + team + "', url: '', raids: [" + raid + "]}", Datum.class);
    }

    private void show(Datum... gyms) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The list is copied into an ArrayList, so the adapter gets a resizable list rather than
        // the fixed-size one that Arrays.asList returns.
        list.setAdapter(new GymAdapter(activity, new ArrayList<>(Arrays.asList(gyms))));
        activity.setContentView(list);
        settle();
    }

    private View row(int position) {
        // Returns null for a position that is not laid out, which is why the first test asks for a
        // tall screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void rowShowsTeamEggCountdownAndJoinByRaid() throws Exception {
        // The rows are: team 1 with no raid; team 2 with a level 2 raid starting in 3630 s; team 3
        // with an active level 3 raid the user is going to, ending in 90030 s; and team 0 with an
        // active level 5 raid.
        show(gym("1", null, 0, "0", "", 0, 0),
                gym("2", "2", 0, "0", "", 3630, 7200),
                gym("3", "3", 1, "1", "18144", -60, 90030),
                gym("0", "5", 1, "0", "42753", -60, 600));
        View none = row(0), upcoming = row(1), active = row(2), legendary = row(3);
        assertEquals("Mystic", text(none, R.id.owned_by_tv));
        assertEquals("Valor", text(upcoming, R.id.owned_by_tv));
        assertEquals("Instinct", text(active, R.id.owned_by_tv));

        assertEquals(R.mipmap.eggpink, egg(none));
        assertEquals(View.GONE, visibility(none, R.id.timerTv));
        assertEquals(View.GONE, visibility(none, R.id.i_am_going_bt));
        assertEquals(View.GONE, visibility(none, R.id.raid_level_ll));

        assertEquals(R.mipmap.eggpink, egg(upcoming));
        // 3630 s before the start reads as 01:00 plus seconds, so an upcoming raid counts down to
        // its start.
        assertTrue(text(upcoming, R.id.timerTv).matches("01:00:\\d\\d"));
        assertEquals(View.GONE, visibility(upcoming, R.id.active_raid_tv));
        assertEquals(View.VISIBLE, visibility(upcoming, R.id.i_am_going_bt));
        assertEquals(View.GONE, visibility(upcoming, R.id.raid_boss_ll));
        assertEquals("3 members going", text(upcoming, R.id.member_going_tv));

        assertEquals(R.mipmap.eggyellow, egg(active));
        // 90030 s before the end reads as 25:00 plus seconds, so hours are not wrapped at 24 and
        // an active raid counts down to its end.
        assertTrue(text(active, R.id.timerTv).matches("25:00:\\d\\d"));
        assertEquals(View.VISIBLE, visibility(active, R.id.active_raid_tv));
        assertEquals(View.GONE, visibility(active, R.id.i_am_going_bt));
        assertEquals("18144", text(active, R.id.boss_egg_size_tv));

        assertEquals(R.mipmap.eggblue, egg(legendary));
    }

    @Test
    public void countdownTurnsActiveAtTheStartAndStopsAtTheEnd() throws Exception {
        // Row 0 starts in 60 s with is_active 0, and row 1 is active and ends in 120 s. After 125
        // s of looper time, row 0 shows as active and counts to its end (7200 - 125 = 7075 s,
        // 01:57:55). Row 1 has passed its end and holds at 00:00:00.
        show(gym("1", "1", 0, "0", "", 60, 7200), gym("2", "4", 1, "0", "", -60, 120));
        ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
        settle();
        assertEquals(View.VISIBLE, visibility(row(0), R.id.active_raid_tv));
        assertTrue(text(row(0), R.id.timerTv).matches("01:5\\d:\\d\\d"));
        assertEquals("00:00:00", text(row(1), R.id.timerTv));
    }

    @Test
    public void refusedJoinShowsTheMessageAndKeepsTheRow() throws Exception {
        signIn("Brock", "Harrison", "refused@example.org");
        // The raid id set in gym() is 'gone', and the join is refused with "Raid not found."; the
        // member count and the join button must stay as they were.
        show(gym("1", "5", 1, "0", "", -60, 600));
        row(0).findViewById(R.id.i_am_going_bt).performClick();
        waitUntil(() -> "Raid not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3 members going", text(row(0), R.id.member_going_tv));
        assertEquals(View.VISIBLE, visibility(row(0), R.id.i_am_going_bt));
    }
}
