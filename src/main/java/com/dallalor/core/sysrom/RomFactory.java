/*
 * Fixed set of ROM vendor tags returned by SystemParm.getRomFactory. The private constructor
 * limits instances to the constants below. equals and hashCode both use only value, so tags
 * compare correctly in equals checks such as PhoneUtil's and work as map keys.
 */
package com.dallalor.core.sysrom;

/**
 * @Description 手机ROM厂商类型，按 value 比较
 */
public class RomFactory
{
    /**
     * Equality depends on value alone, so every constant needs a distinct number. Value 1 is not
     * assigned.
     */
    public static final RomFactory OTHER         = new RomFactory(0);
    public static final RomFactory HUAWEI        = new RomFactory(2);
    public static final RomFactory MIUI          = new RomFactory(3);
    public static final RomFactory MEIZU         = new RomFactory(4);
    public static final RomFactory OPPO          = new RomFactory(5);
    public static final RomFactory VIVO          = new RomFactory(6);
    public static final RomFactory SMARTISAN     = new RomFactory(7);

    // value
    private final int    value;

    /**
     * 构造函数私有，只能使用上面定义的常量
     */
    private RomFactory(final int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final RomFactory that = (RomFactory) o;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        // Returning value keeps hashCode consistent with equals.
        return value;
    }

    @Override
    public String toString() {
        return "RomFactory{" +
                "value=" + value +
                '}';
    }
}
