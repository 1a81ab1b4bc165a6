package com.jalnotor.ranksystem;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Info-Abschnitt: Icon-Item + kurze Beschreibung, optional mit Erz-Icon. */
record InfoLine(ItemStack stack, Component text, boolean erzIcon) {}
