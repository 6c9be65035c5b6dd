// Part of the stand-in host, not Fabric's code: a custom payload on the wire, its channel id and its encoded bytes.
package net.fabricmc.fabric.impl;

import net.minecraft.class_2596;
import net.minecraft.class_2960;

public record PayloadPacket(class_2960 channel, byte[] data) implements class_2596 {}
