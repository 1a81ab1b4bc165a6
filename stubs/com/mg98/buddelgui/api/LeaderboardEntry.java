/** Stand-in for BuddelGUI's leaderboard entry: one row of a hub leaderboard tab. */
package com.mg98.buddelgui.api;

public record LeaderboardEntry(int rank, String name, String value, boolean self) {
}
