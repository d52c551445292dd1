/*
 * Extends TariffOption with per-tariff feature flags. The flags are public and mutable, while the
 * default marker is final and exposed only through isActive().
 */
package app.tariffs;

import app.model.TariffOption;

/**
 * A tariff of the taxi service. The default tariff is the active one.
 */
public class Tariff extends TariffOption {

    public boolean withPreferences;
    public boolean withUserPrice;
    public boolean auction;
    public boolean bonuses;
    private final boolean isDefault;

    public Tariff(int id, String name, String comment, boolean withPreferences, boolean withUserPrice,
                  boolean isDefault, boolean auction, boolean bonuses) {
        super(id, name, comment);
        this.withPreferences = withPreferences;
        this.withUserPrice = withUserPrice;
        this.isDefault = isDefault;
        this.auction = auction;
        this.bonuses = bonuses;
    }

    /**
     * Reports the isDefault constructor argument; no other field affects it.
     */
    public boolean isActive() {
        return isDefault;
    }
}
