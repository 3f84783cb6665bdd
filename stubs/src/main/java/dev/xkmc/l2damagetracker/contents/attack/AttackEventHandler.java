/*
 * Stand-in for L2DamageTracker's dev.xkmc.l2damagetracker.contents.attack.AttackEventHandler: the registered
 * listeners (by ascending priority) and the host's entry points that run them.
 */
package dev.xkmc.l2damagetracker.contents.attack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class AttackEventHandler {
    private static final List<Map.Entry<Integer, AttackListener>> LISTENERS = new ArrayList<>();

    private AttackEventHandler() {
    }

    public static synchronized void register(int priority, AttackListener listener) {
        LISTENERS.add(Map.entry(priority, listener));
        LISTENERS.sort(Comparator.comparingInt(Map.Entry::getKey));
    }

    private static synchronized List<AttackListener> listeners() { return LISTENERS.stream().map(Map.Entry::getValue).toList(); }

    public static void onCreateSource(CreateSourceEvent event) {
        for (AttackListener l : listeners()) l.onCreateSource(event);
    }

    /**
     * Runs a hit through every stage: any onAttack returning true cancels it (result 0); otherwise the hurt
     * modifiers, then the dealt modifiers, give the final damage that onDamageFinalized sees and that is returned.
     */
    public static float process(AttackCache cache) {
        List<AttackListener> all = listeners();
        for (AttackListener l : all) if (l.onAttack(cache)) return 0;
        for (AttackListener l : all) l.onHurt(cache);
        float damage = AttackCache.apply(cache.hurt, cache.getDamageOriginal());
        for (AttackListener l : all) l.onDamage(cache);
        cache.damageFinal = AttackCache.apply(cache.dealt, damage);
        for (AttackListener l : all) l.onDamageFinalized(cache);
        return cache.damageFinal;
    }
}
