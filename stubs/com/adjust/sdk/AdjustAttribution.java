// Stand-in for Adjust's AdjustAttribution (Adjust SDK, not served).
package com.adjust.sdk;

public class AdjustAttribution {
    public String campaign;
}
