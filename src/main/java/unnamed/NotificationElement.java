/*
 * Plain holder for one template element. Each type reads only some fields: icon for I, vibration
 * for V, delay for D, text for T/C, value for H/G and R/E, color for J; the others stay unused.
 */
package unnamed;

/**
 * One element of a notification template (NotificationTemplateActivity): its type letter and the
 * argument that type uses. variant picks the letter pair (T/C, H/G, R/E: 1 = call alert, 0 = mail
 * alert) and value is the piece count of H/G and R/E.
 */
public class NotificationElement
{
    public int type;
    public int icon;
    public int vibration;
    public int delay;
    public String text;
    public int variant;
    public int value;
    public int color;

    public NotificationElement(int type, int icon, int vibration, int delay, String text, int variant, int value, int color)
    {
        this.type = type;
        this.icon = icon;
        this.vibration = vibration;
        this.delay = delay;
        this.text = text;
        this.variant = variant;
        this.value = value;
        this.color = color;
    }
}
