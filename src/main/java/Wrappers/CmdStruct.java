package Wrappers;

import java.util.ArrayList;
import java.util.List;

/**
 * A message passing between the program and the server, with the replies gathered for it.
 */
public class CmdStruct {

	public String command = "";
	public List<String> response = new ArrayList<String>();
	public boolean required_response = true;
	/** -1 closes the connection after the reply */
	public int action = 0;
	/** Raw bytes sent in place of the XML reply when set */
	public byte[] bArray = null;

	public CmdStruct(String command) {
		this.command = command;
	}
}
