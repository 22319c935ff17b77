<%@ page contentType="text/html; charset=UTF-8" import="java.util.List" %>
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <title>CAT</title>
  <link rel="stylesheet" href="../css/application.css">
<%
    List<String> cssUrls = (List<String>) request.getAttribute("plugincssurls");
    if (cssUrls != null) {
        for (String css : cssUrls) {
%>
  <link rel="stylesheet" href="<%= css %>">
<%
        }
    }
    String user = String.valueOf(request.getAttribute("username")).replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c");
%>
  <script type="text/javascript">
    var commonProperties = { username: "<%= user %>" };
  </script>
  <script type="text/javascript" src="../cat/cat.nocache.js"></script>
</head>
<body>
  <iframe src="javascript:''" id="__gwt_historyFrame" tabIndex="-1" style="position:absolute;width:0;height:0;border:0"></iframe>
  <noscript>This application needs JavaScript.</noscript>
</body>
</html>
