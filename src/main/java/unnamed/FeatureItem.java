/*
 * Type and position are fixed at construction, and the enabled flag is the only mutable state.
 * Because position is final, a move cannot change it, so only an item's place in a list can
 * express a new order.
 */
package unnamed;

/**
 * One entry of the Mi Band 3 menu (MiBand2Util.FeatureType value, place in the menu, shown or not).
 */
public class FeatureItem
{
    private final int type;
    private final int position;
    private boolean enabled;

    public FeatureItem(int type, int position, boolean enabled)
    {
        this.type = type;
        this.position = position;
        this.enabled = enabled;
    }

    public int getType()
    {
        return type;
    }

    public int getPosition()
    {
        return position;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
