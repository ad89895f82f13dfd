package Wrappers;

/**
 * Common interface of log entries shown in the results tree.
 */
public interface IF_Log {

	public void parseLog();

	public String getDisplayColour();

	public void setDisplayColour(String Color);
}
