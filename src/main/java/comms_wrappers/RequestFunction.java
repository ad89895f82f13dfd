/*
 * Holds one function request for the server; JAXB marshals it through the annotated getters inside
 * a RequestTemplate.
 */
package comms_wrappers;

import IO.csvTemplateRemote;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * A function the server is asked to carry out: a test in one of its modes, a disconnect or a shutdown.
 */
public class RequestFunction {

	/**
	 * test_controller sets run_test, disconnect or shutdown; for the last two the other fields
	 * stay empty.
	 */
	private String function_call = "";
	private String test_mode = "";
	private String test_name = "";
	/**
	 * Non-null from the start; generate_test_cmds appends to the list getLines returns.
	 */
	private List<csvTemplateRemote> lines = new ArrayList<>();

	@XmlElement(name = "FunctionCall")
	public String getFunction_call() {
		return function_call;
	}
	public void setFunction_call(String function_call) {
		this.function_call = function_call;
	}
	@XmlElement(name = "TestMode")
	public String getTest_mode() {
		return test_mode;
	}
	public void setTest_mode(String test_mode) {
		this.test_mode = test_mode;
	}
	@XmlElement(name = "TestName")
	public String getTest_name() {
		return test_name;
	}
	public void setTest_name(String test_name) {
		this.test_name = test_name;
	}
	/**
	 * Each entry marshals as its own repeated RemoteCommand element, so an empty list writes none.
	 */
	@XmlElement(name = "RemoteCommand")
	public List<csvTemplateRemote> getLines() {
		return lines;
	}
	public void setLines(List<csvTemplateRemote> lines) {
		this.lines = lines;
	}
}
