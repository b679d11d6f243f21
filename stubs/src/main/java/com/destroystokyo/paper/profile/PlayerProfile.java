// Stand-in of the Paper API, as the README says.
package com.destroystokyo.paper.profile;

import java.util.UUID;

/**
 * A record here, while Paper's PlayerProfile is an interface with getId() and getName().
 */
public record PlayerProfile(UUID id, String name) {}
