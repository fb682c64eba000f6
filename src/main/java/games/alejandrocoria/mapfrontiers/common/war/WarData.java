package games.alejandrocoria.mapfrontiers.common.war;

import games.alejandrocoria.mapfrontiers.common.FrontierData;

import net.minecraft.nbt.CompoundTag;

/**
 * A war between two states, named by their trimmed first names, with the banners of both. It is
 * prepared for 24 hours of server ticks before it starts, and ends once both sides offer peace.
 * Side names match trimmed and ignoring case.
 */
public class WarData {
    /**
     * 24 hours × 60 minutes × 60 seconds × 20 ticks = 1728000 ticks.
     */
    public static final long PREPARATION = 24 * 60 * 60 * 20L;

    private final String sideA;
    private final String sideB;
    private final FrontierData.BannerData bannerA;
    private final FrontierData.BannerData bannerB;
    private long remainingTicks = PREPARATION;
    private boolean peaceOfferA;
    private boolean peaceOfferB;

    public WarData(String sideA, String sideB, FrontierData.BannerData bannerA, FrontierData.BannerData bannerB) {
        this.sideA = sideA;
        this.sideB = sideB;
        this.bannerA = bannerA;
        this.bannerB = bannerB;
    }

    public String getSideA() {
        return sideA;
    }

    public String getSideB() {
        return sideB;
    }

    public String getPairKey() {
        return WarManager.createPairKey(sideA, sideB);
    }

    public boolean containsSide(String name) {
        return isSide(sideA, name) || isSide(sideB, name);
    }

    public long getRemainingTicks() {
        return remainingTicks;
    }

    /**
     * Counts the preparation down by one tick, stopping at 0.
     */
    public void tick() {
        if (remainingTicks > 0) {
            remainingTicks--;
        }
    }

    public boolean isWarStarted() {
        return remainingTicks <= 0;
    }

    /**
     * Records the side's offer; false when the name is not a side of this war.
     */
    public boolean offerPeace(String side) {
        if (isSide(sideA, side)) {
            peaceOfferA = true;
        } else if (isSide(sideB, side)) {
            peaceOfferB = true;
        } else {
            return false;
        }
        return true;
    }

    public boolean hasPeaceOfferFrom(String side) {
        return isSide(sideA, side) ? peaceOfferA : isSide(sideB, side) && peaceOfferB;
    }

    public boolean isPeaceAgreed() {
        return peaceOfferA && peaceOfferB;
    }

    public CompoundTag writeToNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("SideA", sideA);
        nbt.m_128359_("SideB", sideB);
        nbt.m_128359_("BannerA", bannerA.pattern);
        nbt.m_128359_("BannerB", bannerB.pattern);
        nbt.m_128356_("RemainingTicks", remainingTicks);
        nbt.m_128379_("PeaceOfferA", peaceOfferA);
        nbt.m_128379_("PeaceOfferB", peaceOfferB);
        return nbt;
    }

    public static WarData readFromNBT(CompoundTag nbt) {
        WarData war = new WarData(nbt.m_128461_("SideA"), nbt.m_128461_("SideB"),
                new FrontierData.BannerData(nbt.m_128461_("BannerA")), new FrontierData.BannerData(nbt.m_128461_("BannerB")));
        war.remainingTicks = nbt.m_128454_("RemainingTicks");
        war.peaceOfferA = nbt.m_128471_("PeaceOfferA");
        war.peaceOfferB = nbt.m_128471_("PeaceOfferB");
        return war;
    }

    private static boolean isSide(String side, String name) {
        return WarManager.normalizeName(side).equals(WarManager.normalizeName(name));
    }
}
