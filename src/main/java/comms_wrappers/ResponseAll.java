/*
 * The program's answer to one server request; ClientResponse fills it and JAXB marshals it as a
 * Response root element.
 */
package comms_wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The program's answer to a request from the server.
 */
@XmlRootElement(name = "Response")
public class ResponseAll {

	/**
	 * Starts true; ClientResponse sets it false when a request cannot be parsed, has an unknown
	 * type or throws while handled.
	 */
	private boolean function_complete = true;
	private boolean request_stop = false;
	/**
	 * Holds OK or FAIL for a QPS start, or the user's selection for a choice request.
	 */
	private String response = "";
	/** Values sent back, such as custom variables as "name=value" */
	private List<String> items = new ArrayList<>();

	@XmlElement(name = "FunctionComplete")
	public boolean isFunction_complete() {
		return function_complete;
	}
	public void setFunction_complete(boolean function_complete) {
		this.function_complete = function_complete;
	}
	@XmlElement(name = "RequestStop")
	public boolean isRequest_stop() {
		return request_stop;
	}
	public void setRequest_stop(boolean request_stop) {
		this.request_stop = request_stop;
	}
	@XmlElement(name = "ResponseText")
	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}
	/**
	 * Each string marshals as a repeated Item element.
	 */
	@XmlElement(name = "Item")
	public List<String> getItems() {
		return items;
	}
	public void setItems(List<String> items) {
		this.items = items;
	}
}
