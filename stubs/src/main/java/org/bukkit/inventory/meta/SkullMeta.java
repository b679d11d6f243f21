// Stand-in of the Paper API, as the README says.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.Objects;

/** The meta of a PLAYER_HEAD. */
public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;

    /**
     * No getter; Paper's SkullMeta also has getPlayerProfile.
     */
    public void setPlayerProfile(PlayerProfile profile) { this.profile = profile; }

    @Override
    public boolean equals(Object o) { return super.equals(o) && Objects.equals(profile, ((SkullMeta) o).profile); }

    @Override
    public int hashCode() { return super.hashCode(); }
}
