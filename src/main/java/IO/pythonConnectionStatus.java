package IO;

/***
 * Python connection status class
 * 
 * Defines set of states online connection to python can occur
 *   to draw easy comparisons in code.
 *
 */
public enum pythonConnectionStatus 
{
	Connected("Connected"), /*Connection is up*/
	Disconnected("Disconnected"), /*Unexpected disconnect has occured*/
	Timeout("Disconnected : Timeout"), /*QCS Connection has timed out*/
	ReplyFail("Disconnected : Failed to respond"), /*Return message from server failed to send*/
	Connection_Required("Connection Required"),
	Connecting("Connection");
	
	
	/** Stored name for current state */
	private String statusText;

	/** Enum constructor logic using passed code */
	pythonConnectionStatus(String text)
	{
		this.statusText = text;
	}
	/** Return the saved text value attributed to this enum */
    public String getText()
    {
        return this.statusText;
    }
   /** Convert passed string to a known state */
    public static pythonConnectionStatus getByText(String str) 
    {
        // Matches the display text, not the constant name, in any case; "Disconnected : Timeout"
        // gives Timeout but "Timeout" gives null. The first match wins, so texts must stay
        // distinct.
        for(pythonConnectionStatus status : pythonConnectionStatus.values()) 
        {
            if( status.getText().equalsIgnoreCase(str) )
            {
            	return status;
            }
        }
        // Unknown text gives null, so callers must check for it.
        return null;
    }
}
