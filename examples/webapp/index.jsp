<%@ taglib uri="http://pritavo.net/flow4j" prefix="f" %>
<html>
<body>
<f:param name="outside" value="ignored"/>
<p><a href="<f:link flowstart="Start Flow"><f:param name="a" value="1"/><f:param name="b">x&y</f:param><f:param name="c"/></f:link>">Start Flow</a></p>
<p><a href="<f:link flowstart="Start Flow" servletpath="other"><f:param name="a" value="1"/></f:link>">Start Flow through servlet "other"</a></p>
<p><a href="<f:link flowstart="Start Flow" ignorelevels="true"/>">Start Flow, levels ignored</a></p>
</body>
</html>
