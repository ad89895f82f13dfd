package comms_wrappers;

/**
 * Kinds of request the program sends to the server.
 */
public enum RequestTypes {
	Poll,
	Function
}
