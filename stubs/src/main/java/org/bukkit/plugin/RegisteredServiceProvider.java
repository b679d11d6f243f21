// Stand-in of the Paper API, as the README says.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final T provider;

    /**
     * Keeps only the provider, unlike Bukkit's, which also holds the service, priority and plugin.
     */
    public RegisteredServiceProvider(T provider) { this.provider = provider; }

    public T getProvider() { return provider; }
}
