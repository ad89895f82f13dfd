// Stand-in for the licence library (not available from any registry): online check callback type.
package com.license4j;

public interface OnlineLicenseKeyCheckTimerHandler
{
}
