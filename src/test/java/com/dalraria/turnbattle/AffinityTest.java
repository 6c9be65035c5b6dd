package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumSet;
import org.junit.jupiter.api.Test;

class AffinityTest {

    @Test
    void weaknessWheelMapsHeldElementsAndDropsSelfCounters() {
        // A null weapon and a null element both count as holding nothing, and leave only PSI.
        assertEquals(EnumSet.of(Affinity.PSI), Affinity.weaknessesForWeapon(null));
        assertEquals(EnumSet.of(Affinity.PSI), Affinity.weaknessesForWeapon(new Affinity[] {null}));
        assertEquals(EnumSet.of(Affinity.ICE), Affinity.weaknessesForWeapon(new Affinity[] {Affinity.ELECTRIC}));
        // FIRE is weak to PSI and ICE to FIRE; FIRE is held, so only PSI stays.
        assertEquals(EnumSet.of(Affinity.PSI),
                Affinity.weaknessesForWeapon(new Affinity[] {Affinity.FIRE, Affinity.ICE}));
        // Holding every element removes every weakness, so the set is empty.
        assertEquals(EnumSet.noneOf(Affinity.class), Affinity.weaknessesForWeapon(Affinity.values()));
    }
}
