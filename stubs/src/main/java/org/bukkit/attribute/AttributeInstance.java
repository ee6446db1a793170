// Stand-in for the Paper server API: one entity's attribute, its base value and modifiers.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {
    /**
     * The base value stays at the default, since this stub has no setBaseValue.
     */
    private final double baseValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(Attribute attribute) {
        this.baseValue = attribute.getDefaultValue();
    }

    public Collection<AttributeModifier> getModifiers() { return new ArrayList<>(modifiers); }

    public void addModifier(AttributeModifier modifier) {
        for (AttributeModifier m : modifiers) {
            if (m.getKey().equals(modifier.getKey())) throw new IllegalArgumentException("Modifier is already applied");
        }
        modifiers.add(modifier);
    }

    public void removeModifier(AttributeModifier modifier) { modifiers.remove(modifier); }

    /** Base plus ADD_NUMBER, then times 1 + the ADD_SCALAR sum, then times each 1 + MULTIPLY_SCALAR_1. */
    public double getValue() {
        double value = baseValue, scalar = 1;
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += m.getAmount();
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) scalar += m.getAmount();
        value *= scalar;
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) value *= 1 + m.getAmount();
        }
        // The result is not held to the attribute's allowed range, which the game applies.
        return value;
    }
}
