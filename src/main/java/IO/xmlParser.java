package IO;

import QuarchLogging.QuarchLogger;

import Wrappers.CmdStruct;
import Wrappers.LogObject_Base;
import Wrappers.LogObject_Type;
import Wrappers.LogResultStatistic;
import Wrappers.LogTestResult;

import comms_wrappers.RequestTemplate;
import comms_wrappers.ResponseAll;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * Translates between the XML of the server protocol and the program's objects.
 *
 */
public class xmlParser {

	/** Made once: building a JAXB context is costly, and every message goes through one */
	private final JAXBContext context = create_context();

	private static JAXBContext create_context() {
		try {
			return JAXBContext.newInstance(RequestTemplate.class, ResponseAll.class, csvTemplateLocal.class);
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Marshals a request for the server */
	public String request_to_string(RequestTemplate request) {
		return marshal(request);
	}

	/** Marshals the answer to a server request */
	public String marshal_response(ResponseAll response) {
		return marshal(response);
	}

	private String marshal(Object object) {
		try {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			StringWriter writer = new StringWriter();
			marshaller.marshal(object, writer);
			return writer.toString();
		} catch (Exception e) {
			QuarchLogger.logMessage(Level.WARNING, "Failed to build xml : " + e);
			return "";
		}
	}

	/**
	 * Cuts the first element with this tag out of a message and parses it
	 * @return the element, or null when the message holds none or it does not parse
	 */
	public Element parse_element(String message, String tag) {
		int start = message.indexOf("<" + tag + ">");
		int end = message.indexOf("</" + tag + ">", start);
		if (start < 0 || end < 0) {
			return null;
		}
		String xml = message.substring(start, end + tag.length() + 3);
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			QuarchLogger.logMessage(Level.WARNING, "Failed to parse xml : " + xml);
			return null;
		}
	}

	/** Text of the first child element with this tag, "" when there is none */
	public static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	/**
	 * Reads the log object of a server request
	 * @param mainPoint false hangs other objects under the last tree node
	 * @return the object, null when it does not parse
	 */
	public LogObject_Base loadXmlToLogObject(String command, boolean mainPoint) {
		Element object = parse_element(command, "object");
		if (object == null) {
			return null;
		}
		String type = text(object, "logType");
		List<String> source = new ArrayList<>();
		if (!text(object, "messageSource").isEmpty()) {
			source.add(text(object, "messageSource"));
		}
		Map<String, String> details = new HashMap<>();
		NodeList detailNodes = object.getElementsByTagName("detail");
		for (int i = 0; i < detailNodes.getLength(); i++) {
			Element detail = (Element) detailNodes.item(i);
			details.put(detail.getAttribute("key"), detail.getTextContent());
		}

		LogObject_Base log;
		LogObject_Type enumType = LogObject_Type.getByText(type);
		if (enumType == LogObject_Type.TESTRESULT || enumType == LogObject_Type.STATISTIC) {
			LogTestResult result;
			if (enumType == LogObject_Type.TESTRESULT) {
				result = new LogTestResult(text(object, "uniqueID"), text(object, "timestamp"), type, text(object, "text"),
						source, details, text(object, "testResult"));
			} else {
				LogResultStatistic statistic = new LogResultStatistic();
				statistic.setUniqueID(text(object, "uniqueID"));
				statistic.setTimestamp(text(object, "timestamp"));
				statistic.setLogType(type);
				statistic.setText(text(object, "text"));
				statistic.setMessageSource(source);
				statistic.setLogDetails(details);
				statistic.value = text(object, "value");
				statistic.units = text(object, "units");
				result = statistic;
			}
			result.setLog_group(text(object, "group"));
			result.setLog_sub_group(text(object, "subGroup"));
			result.setCheck_point_id(text(object, "checkPointId"));
			log = result;
		} else {
			log = new LogObject_Base(text(object, "uniqueID"), text(object, "timestamp"), type, text(object, "text"), source, details);
			log.setEnumType(type);
			log.set_is_main_point(mainPoint);
		}
		log.setCategory(text(object, "category"));
		return log;
	}

	/**
	 * Reads the local command of a server request
	 */
	public csvTemplateLocal loadXmlToTestObject(CmdStruct command) {
		String message = command.command;
		int start = message.indexOf("<LocalCommand>");
		int end = message.indexOf("</LocalCommand>");
		try {
			return (csvTemplateLocal) context.createUnmarshaller()
					.unmarshal(new StringReader(message.substring(start, end + "</LocalCommand>".length())));
		} catch (Exception e) {
			QuarchLogger.logMessage(Level.WARNING, "Failed to parse local command : " + message);
			return new csvTemplateLocal();
		}
	}
}
