/*
 * The root Request message sent to the server, with a poll or a function part and type fields
 * beside them.
 */
package comms_wrappers;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A message the program sends to the server: a poll or a function.
 */
@XmlRootElement(name = "Request")
public class RequestTemplate {

	/**
	 * The defaults describe a function request that wants a response; function_cmd relies on them
	 * and sets only the function.
	 */
	private RequestTypes request_type_enum = RequestTypes.Function;
	private String requestType = "function";
	private String responseRequired = "true";
	/**
	 * Both start null, and JAXB writes no element for a null property, so only the part that was
	 * set appears.
	 */
	private RequestPoll poll = null;
	private RequestFunction function = null;

	@XmlElement(name = "RequestTypeEnum")
	public RequestTypes getRequest_type_enum() {
		return request_type_enum;
	}
	public void setRequest_type_enum(RequestTypes request_type_enum) {
		this.request_type_enum = request_type_enum;
	}
	@XmlElement(name = "RequestType")
	public String getRequestType() {
		return requestType;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	@XmlElement(name = "ResponseRequired")
	public String getResponseRequired() {
		return responseRequired;
	}
	public void setResponseRequired(String responseRequired) {
		this.responseRequired = responseRequired;
	}
	@XmlElement(name = "Poll")
	public RequestPoll getPoll() {
		return poll;
	}
	public void setPoll(RequestPoll poll) {
		this.poll = poll;
	}
	@XmlElement(name = "Function")
	public RequestFunction getFunction() {
		return function;
	}
	public void setFunction(RequestFunction function) {
		this.function = function;
	}
}
