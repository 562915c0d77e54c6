// Stand-in for the Paper API: an event that a listener can cancel, so that what it reports does not happen.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
