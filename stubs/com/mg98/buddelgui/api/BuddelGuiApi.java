/** Stand-in for BuddelGUI's API and hub: keeps leaderboard providers and opens their tabs as text. */
package com.mg98.buddelgui.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BuddelGuiApi {
    private static final List<LeaderboardProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    public static void registerLeaderboard(LeaderboardProvider provider) {
        PROVIDERS.add(provider);
    }

    /**
     * Opens every tab, higher priority first (equal ones in registration order): asks the provider
     * for its data, then reads its entries as one line each.
     */
    public static List<String> openHub() {
        List<LeaderboardProvider> tabs = new ArrayList<>(PROVIDERS);
        tabs.sort(Comparator.comparingInt(LeaderboardProvider::priority).reversed());
        List<String> lines = new ArrayList<>();
        if (tabs.isEmpty()) {
            lines.add("[hub] no leaderboards");
            return lines;
        }
        for (LeaderboardProvider tab : tabs) {
            lines.add("[hub] " + tab.title().getString() + " (" + tab.id() + ")");
            tab.requestData();
            List<LeaderboardEntry> entries = tab.entries();
            if (entries == null) {
                lines.add("[hub]   (waiting for data)");
            } else if (entries.isEmpty()) {
                lines.add("[hub]   (no entries)");
            } else {
                for (LeaderboardEntry e : entries) {
                    lines.add("[hub]   #" + e.rank() + " " + e.name() + " - " + e.value() + (e.self() ? "  <- you" : ""));
                }
            }
        }
        return lines;
    }
}
