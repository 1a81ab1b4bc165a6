package com.jalnotor.ranksystem;

import net.minecraft.world.item.Item;

/** Eine Reward-Spalte: Item + Stückzahl + Spaltenbreite. */
record ItemSpec(Item item, String countText, int boxW) {}
