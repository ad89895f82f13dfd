#!/usr/bin/env python3
# Stand-in for the Python test server that drives modules and drives for the test program.
# A TLS server (default 127.0.0.1:9742) speaking the program's XML protocol; it runs the simple
# test functions of the shipped .des files against a small fixed set of stand-in modules and drives.
# It connects nowhere. Standard library only. Run: python3 stubs/test_server.py [--host H] [--port P]
import argparse, codecs, os, re, socket, ssl, threading, time
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape, quoteattr

FIELDS = ("Name", "ConnType", "QtlNumber", "IpAddress", "ItemType", "DrivePath", "SystemCmd", "OutputMode", "Standard", "SystemDrive")

def item(*v):
	return dict(zip(FIELDS, v))

MODULES = [
	item("Power margining module", "USB", "QTL1999-05", "", "module", "", "", "3v3", "", "false"),
	item("Hot-plug module", "TCP", "QTL2312-01", "192.0.2.10", "module", "", "", "disabled", "", "false"),
	item("Power margining module", "USB", "LOCKED MODULE", "", "module", "", "", "5V", "", "false"),
]
DRIVES = [
	item("System disk (sda)", "sata", "", "", "drive", "/dev/sda", "lsblk", "", "SATA:/dev/sda", "true"),
	item("Test disk (sdb)", "sas", "", "", "drive", "/dev/sdb", "lsblk", "", "SAS:/dev/sdb", "false"),
	item("NVMe test drive (nvme0n1)", "pcie", "", "", "drive", "/dev/nvme0n1", "nvme list", "", "PCIE:/dev/nvme0n1", "false"),
	item("NVMe test drive (nvme1n1)", "pcie", "", "", "drive", "/dev/nvme1n1", "nvme list", "", "PCIE:/dev/nvme1n1", "false"),
]

TESTS = {}     # test name -> lines from INIT
CVARS = {}     # test name -> {variable: value} from CUSTOM_VARS
REPORTS = {}   # test name -> [(request type, body)] recorded in the last START run


class Stop(Exception):
	pass


def log(msg):
	print(time.strftime("%H:%M:%S"), msg, flush=True)


def items_xml(items):
	return "".join("<Item>" + "".join("<%s>%s</%s>" % (k, escape(v), k) for k, v in it.items()) + "</Item>" for it in items)


def txt(el, tag):
	e = el.find(".//" + tag) if el is not None else None
	return (e.text or "").strip() if e is not None else ""


class Conn:
	def __init__(self, sock):
		self.sock, self.buf, self.dec = sock, "", codecs.getincrementaldecoder("utf-8")("replace")
		self.record = None

	def next_msg(self):
		"""Returns (tag, element) of the next complete <Request> or <Response>, or (None, None) on close."""
		while True:
			m = re.search(r"<(Request|Response)[\s>]", self.buf)
			if m:
				end = self.buf.find("</%s>" % m.group(1), m.start())
				if end >= 0:
					end += len(m.group(1)) + 3
					msg, self.buf = self.buf[m.start():end], self.buf[end:]
					try:
						return m.group(1), ET.fromstring(msg)
					except ET.ParseError as e:
						log("bad XML ignored: %s" % e)
						continue
			data = self.sock.recv(65536)
			if not data:
				return None, None
			self.buf += self.dec.decode(data)

	def send(self, s):
		self.sock.sendall(s.encode("utf-8"))

	def ask(self, rtype, body="", stop_check=True):
		"""Sends one request and waits for its Response; raises Stop if the answer has RequestStop true."""
		if self.record is not None and rtype in ("localCommand", "logObject"):
			self.record.append((rtype, body))
		self.send("<Request><RequestType>%s</RequestType>%s</Request>" % (rtype, body))
		while True:
			tag, el = self.next_msg()
			if tag is None:
				raise ConnectionError("client closed")
			if tag == "Response":
				break
			call = txt(el, "FunctionCall")
			if txt(el, "PollType") == "alive_poll":
				self.send("<Response><Alive>yes</Alive></Response>")
			elif call in ("disconnect", "shutdown"):
				self.sock.close()
				if call == "shutdown":
					log("shutdown requested, exiting")
					os._exit(0)
				raise ConnectionError(call)
			else:
				log("request ignored while waiting for an answer")
		if stop_check and txt(el, "RequestStop").lower() == "true":
			log("client asked to stop")
			raise Stop()
		return el

	def local(self, lid, ltype, module):
		self.ask("localCommand", "<LocalCommand><LineNumber>%s</LineNumber><LineType>%s</LineType><Module>%s</Module></LocalCommand>"
			% (escape(lid), escape(ltype), escape(module)))

	def obj(self, ltype, uid, text, source="", details=None, **kw):
		f = dict(uniqueID=uid, timestamp=time.strftime("%H:%M:%S"), logType=ltype, text=text, testResult=kw.get("testResult", ""),
			group=kw.get("group", ""), subGroup=kw.get("subGroup", ""), checkPointId=kw.get("checkPointId", ""),
			value=kw.get("value", ""), units=kw.get("units", ""), category=kw.get("category", ""), messageSource=source)
		body = "".join("<%s>%s</%s>" % (k, escape(str(v)), k) for k, v in f.items())
		det = "".join("<detail key=%s>%s</detail>" % (quoteattr(k), escape(str(v))) for k, v in (details or {}).items())
		self.ask("logObject", "<object>%s<logDetails>%s</logDetails></object>" % (body, det))

	def end(self, drive="", vals=None):
		vs = "".join("<Variable><Name>%s</Name><Value>%s</Value></Variable>" % (escape(k), escape(v)) for k, v in (vals or {}).items())
		self.ask("endOfTest", ("<Drive>%s</Drive>" % escape(drive) if drive else "") + vs, stop_check=False)


def parse_lines(fn):
	lines = []
	for rc in fn.findall("RemoteCommand"):
		params = {txt(e, "key"): (e.findtext("value") or "") for e in rc.findall("./Parameters/entry")}
		lines.append(dict(type=txt(rc, "LineType"), module=txt(rc, "Module"), func=txt(rc, "Function"), params=params))
	return lines


def variables(lines):
	return [l["params"] for l in lines if l["type"].lower() == "variable"]


def choose(c, kind, header):
	extra = []
	while True:
		items = MODULES + extra if kind == "module" else DRIVES
		r = c.ask("choice", "<ChoiceType>%s</ChoiceType><Header>%s</Header><OutputMode>%s</OutputMode>%s"
			% (kind, escape(header), "true" if kind == "module" else "false", items_xml(items)))
		v = txt(r, "ResponseText").split("choiceResponse::", 1)[-1]
		if v.startswith("rescan"):
			ip = v.partition("==")[2]
			if ip:
				extra.append(item("Module at " + ip, "TCP", "QTL-IP", ip, "module", "", "", "3v3", "", "false"))
			continue
		if v in ("", "choice-abort"):
			log("choice aborted")
			raise Stop()
		return v


def run_test(c, name, lines):
	vals = {v.get("name", ""): v.get("value", "") for v in variables(lines)}
	vals.update({k: v for k, v in CVARS.get(name, {}).items() if k in vals})
	run = [l for l in lines if l["type"].lower() != "variable"]
	st = dict(module="", drive="")
	c.record = REPORTS[name] = []
	try:
		for k, v in vals.items():
			c.obj("info", "0", "Custom variable %s = %s" % (k, v))
		for n, l in enumerate(run, 1):
			p = {k: re.sub(r"\$\{(\w+)\}", lambda m: vals.get(m.group(1), m.group(0)), v) for k, v in l["params"].items()}
			lid = p.get("id", str(n))
			c.local(lid, l["type"], l["module"])
			run_line(c, l["module"], l["func"], p, lid, st)
			c.ask("progress", "<Value>%.3f</Value>" % (n / len(run)))
	except Stop:
		pass
	finally:
		c.record = None
	c.end(st["drive"], vals)


def run_line(c, title, func, p, lid, st):
	uid, src = lid + ".1", st["module"]
	on = " [%s]" % src if src else ""
	if func == "choose_module":
		st["module"] = choose(c, "module", "Select the module for " + title)
		c.obj("info", uid, "Module selected: " + st["module"], st["module"])
	elif func == "choose_drive":
		v = choose(c, "drive", "Select the drive for " + title)
		st["drive"] = next((d["Name"] for d in DRIVES if d["Standard"] == v), v)
		c.obj("info", uid, "Drive selected: " + v, src)
	elif func == "check":
		val, lo, hi, u = p.get("value", ""), p.get("min", ""), p.get("max", ""), p.get("units", "")
		try:
			ok = float(lo) <= float(val) <= float(hi)
		except ValueError:
			ok = False
		c.obj("testResult", uid, "%s: %s%s %s %s..%s%s" % (title, val, " " + u if u else "", "within" if ok else "outside", lo, hi, on), src,
			{"min": lo, "max": hi}, testResult="true" if ok else "false", group=p.get("group", ""),
			subGroup=p.get("subgroup", ""), checkPointId=lid, value=val, units=u)
	elif func == "statistic":
		c.obj("statistic", uid, "%s: %s %s%s" % (title, p.get("value", ""), p.get("units", ""), on), src, value=p.get("value", ""),
			units=p.get("units", ""), category=p.get("category", ""), group=p.get("group", ""), subGroup=p.get("subgroup", ""))
	elif func in ("warning", "error"):
		c.obj(func, uid, "%s: %s%s" % (title, p.get("text", ""), on), src)
	elif func == "wait":
		secs = float(p.get("seconds", "0") or 0)
		c.ask("timedProcess", "<Value>%d</Value>" % round(secs))
		time.sleep(secs)
	elif func != "section":
		c.obj("warning", uid, "%s: unknown function %s" % (title, func), src)


def function(c, el):
	fn = el.find("Function")
	call, mode, name = txt(fn, "FunctionCall"), txt(fn, "TestMode"), txt(fn, "TestName")
	log("function %s %s %s" % (call, mode, name))
	if call == "disconnect":
		return "close"
	if call == "shutdown":
		return "exit"
	if call != "run_test":
		return None
	lines = parse_lines(fn) or TESTS.get(name, [])
	try:
		if mode == "INIT":
			TESTS[name] = lines
			c.send("<Response><Prepared>%s</Prepared><Lines>%d</Lines></Response>" % (escape(name), len(lines)))
		elif mode == "START":
			return run_test(c, name, lines)
		elif mode == "DOCUMENT":
			for l in lines:
				if l["type"].lower() != "variable":
					ps = " ".join("%s=%s" % kv for kv in l["params"].items() if kv[0] != "id")
					c.obj("info", l["params"].get("id", ""), "%s: %s %s" % (l["module"], l["func"], ps))
		elif mode == "GEN_REPORT":
			if not REPORTS.get(name):
				c.obj("info", "0", "No recorded run of %s to report" % name)
			for rtype, body in REPORTS.get(name, []):
				c.ask(rtype, body)
		elif mode == "CUSTOM_VARS":
			vs = "".join("<Variable><Name>%s</Name><Value>%s</Value><Description>%s</Description></Variable>"
				% tuple(escape(v.get(k, "")) for k in ("name", "value", "description")) for v in variables(lines))
			r = c.ask("customVariables", vs)
			CVARS[name] = dict(i.text.split("=", 1) for i in r.findall("Item") if i.text and "=" in i.text)
			log("custom variables for %s: %s" % (name, CVARS[name]))
	except Stop:
		pass
	c.end()


def serve(ctx, sock, addr):
	log("client %s connected" % (addr,))
	action = c = None
	try:
		c = Conn(ctx.wrap_socket(sock, server_side=True))
		while action is None:
			tag, el = c.next_msg()
			if tag is None:
				break
			if tag == "Response":
				continue
			if txt(el, "PollType") == "alive_poll":
				c.send("<Response><Alive>yes</Alive></Response>")
				if txt(el, "ScanDevices").lower() == "true":
					time.sleep(0.3)
					c.ask("deviceList", items_xml(MODULES + DRIVES), stop_check=False)
			elif el.find("Function") is not None:
				action = function(c, el)
	except (OSError, ConnectionError) as e:
		log("connection error: %s" % e)
	finally:
		(c.sock if c else sock).close()
		log("client %s closed" % (addr,))
	if action == "exit":
		log("shutdown requested, exiting")
		os._exit(0)


def main():
	ap = argparse.ArgumentParser(description="Stand-in test server")
	ap.add_argument("--host", default="127.0.0.1")
	ap.add_argument("--port", type=int, default=9742)
	a = ap.parse_args()
	here = os.path.dirname(os.path.abspath(__file__))
	ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	ctx.minimum_version = ctx.maximum_version = ssl.TLSVersion.TLSv1_2
	ctx.set_ciphers("AES128-SHA:@SECLEVEL=0")
	ctx.load_cert_chain(os.path.join(here, "server_cert.pem"), os.path.join(here, "server_key.pem"))
	srv = socket.create_server((a.host, a.port))
	log("stand-in test server listening on %s:%d" % (a.host, a.port))
	while True:
		sock, addr = srv.accept()
		threading.Thread(target=serve, args=(ctx, sock, addr), daemon=True).start()


if __name__ == "__main__":
	try:
		main()
	except KeyboardInterrupt:
		pass
