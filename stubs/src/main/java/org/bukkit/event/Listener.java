// Stand-in of the Paper API, as the README says.
package org.bukkit.event;

public interface Listener {}
