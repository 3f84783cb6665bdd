/*
 * Stand-in for NeoForge's net.neoforged.neoforge.network.registration.HandlerThread: whether a payload
 * handler runs on the main thread or the network thread.
 */
package net.neoforged.neoforge.network.registration;

public enum HandlerThread { MAIN, NETWORK }
