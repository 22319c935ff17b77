<%@ page contentType="text/html; charset=UTF-8" %>
<% response.sendRedirect("/cat/app/cat#" + request.getAttribute("pageId")); %>
