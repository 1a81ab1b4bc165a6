/** Stand-in for BuddelGUI's leaderboard provider: one tab of the hub. */
package com.mg98.buddelgui.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import java.util.List;

public interface LeaderboardProvider {
    ResourceLocation id();

    Component title();

    /** May be null: the tab then has no icon. */
    ResourceLocation iconTexture();

    /** Tabs with a higher priority come first. */
    int priority();

    /** Called when the tab is opened; the answer may come later. */
    void requestData();

    /** Null while the data is still awaited. */
    List<LeaderboardEntry> entries();
}
