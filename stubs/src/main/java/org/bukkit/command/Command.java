// Stand-in of the Paper API, as the README says.
package org.bukkit.command;

public abstract class Command {}
