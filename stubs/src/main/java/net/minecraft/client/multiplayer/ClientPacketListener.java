/*
 * Stand-in for Minecraft 1.21.1's ClientPacketListener: the client's connection to a server. Its
 * presence (LocalPlayer.connection, Minecraft.getConnection()) is what marks the client as connected;
 * packets themselves travel through the NeoForge PacketDistributor stand-in.
 */
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
