// Stand-in for the host (Forge's event base).
package net.minecraftforge.eventbus.api;

public class Event {
}
